/*
 * Adapter that holds a single untyped object and gives it the role of whichever interface method
 * is called. Each method casts the held object to the type it expects: a content-info builder, a
 * lazy field holder, a nested scroll view, a byte array, an analytics receiver, a project manager
 * or an upload holder. The class does not check which role is held, so a caller must only invoke
 * the methods that match what it passed in. Some methods also replace the held object.
 */
package app.libversion;

import F3.N1_2;
import F3.O1_2;
import F3.S0_2;
import F3.S1_2;
import F3.U_2;
import F3.V1_2;
import F3.Z0_2;
import F3.f2;
import F3.i1_2;
import F3.j1_2;
import F3.l1_2;
import F3.m1_2;
import F3.m_2;
import F3.p1_2;
import F3.q1_2;

import L.d_2;
import L.i;

import R3.l_2;

import S3.h_2;

import T1.v_2;

import Y2.j_2;
import Y2.o_2;
import Y2.p_2;
import Y2.q_2;

import android.content.ClipData;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.widget.NestedScrollView;

import b3.u0;

import com.dratalia.smartdirt.SmartDirtActivity;

import app.account.AuthSession;
import app.cache.ProjectController;
import app.cache.ProjectManager;
import app.storage.TableHelper;
import fragment.EpsgTable;
import app.graphql.Payload;
import app.model.CostCode;
import app.project.CostCodeEntry;
import app.transform.MultiHolder;
import app.update.ResultCallback;
import app.update.TextureEntry;
import app.update.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import o2.f;
import o2.n_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObjectWrapper implements
        q1_2,
        S1_2,
        f2,
        d_2,
        ResultCallback, UploadCompletion,
        i,
        T1.b_2,
        W2.b_2,
        X2.a_2,
        f
{
  /**
   * Set by the constructors, and later replaced by q. A call made for a role other than the one
   * stored throws ClassCastException at its cast.
   */
  public Object wrapped;

  public static volatile ObjectWrapper instance = null;

  public ObjectWrapper(Object toWrap) {
    wrapped = toWrap;
  }

  /**
   * Passes false for the heading flag. Only the selection state and the row and column spans come
   * from the caller.
   */
  public static ObjectWrapper obtainCollectionItemInfo(
         boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
    return new ObjectWrapper(
            AccessibilityNodeInfo.CollectionItemInfo.obtain(
                    rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
  }

  public ObjectWrapper(Z1.a_2 wrapped) {
    v_2.g(wrapped);
    this.wrapped = wrapped;
  }

  // kind 7 wraps a list, any other kind a set
  public ObjectWrapper(int kind) {
    switch (kind) {
      case 7:
        wrapped = new ArrayList<>();
        return;
      default:
        wrapped = new HashSet<>();
        return;
    }
  }

  public ObjectWrapper(ClipData clipData, int flags) {
    this.wrapped = L.c_2.d(clipData, flags);
  }

  public ObjectWrapper(l_2 source) {
    this.wrapped = ((h_2)source);
  }

  /**
   * These four methods need the held object to be a ContentInfo.Builder. a builds it and wraps the
   * result; f, u and k set extras, flags and the link URI on it.
   */
  @Override
  public L.g_2 a() {
    return new L.g_2(new MultiHolder( ((ContentInfo.Builder)wrapped).build()  ));
  }

  @Override
  public void f(Bundle extras) {
    L.c_2.i((ContentInfo.Builder)(wrapped), extras);
  }

  @Override
  public void u(int flags) {
    L.c_2.g((ContentInfo.Builder)(wrapped), flags);
  }

  @Override
  public void k(Uri linkUri) {
    L.c_2.h((ContentInfo.Builder)(wrapped), linkUri);
  }

  public ObjectWrapper() {
  }

  /**
   * The settings argument is cast only for the null check. With null settings a warning is logged
   * and an already-completed result is returned. Otherwise two results from the job builder's
   * state are combined into one with u0.u.
   */
  @Override
  public n_2 A(Object settings) {
    // Check settings are not null
    if (((g3.c_2) settings) == null)
    {
      Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
      return u0.i((Object)null);
    }
    else {
      j_2 jobBuilder = (j_2)wrapped;
      List<n_2> list = Arrays.asList(
              Y2.l_2.a(jobBuilder.e),
              jobBuilder.e.m.k(
                      jobBuilder.e.e.a, null));

      return u0.u(list);
    }
  }

  /**
   * Throws NullPointerException through throw null when fd.o() is true or the holder has no entry
   * for fd. A stored value that is not yet an N1_2 is converted with d() and written back with n,
   * so later calls reuse the converted message.
   */
  @Override
  public void c(m_2 output, l1_2 map, Z0_2 fd) {
    if (fd.o())
    {
      throw null;
    }
    U_2 javaType = fd.j;

    m1_2 lazyField = (m1_2) wrapped;
    if (!lazyField.g(fd))
    {
      throw null;
    }
    Object value = ((V1_2)(lazyField.d)).get(fd);
    N1_2 message;

    if ((value instanceof N1_2))
    {
      message = (N1_2) value;
    }
    else
    {
      message = ((O1_2)value).d();
      lazyField.n(fd, message);
    }

    // Hands the message to output under javaType.n, together with the map.
    output.n(javaType.n, message, map);
  }

  /**
   * A zero velocity returns false and leaves the view untouched. Otherwise any running scroll
   * animation is stopped first, then the velocity is passed on cut to an int, so 1234.7 becomes
   * 1234.
   */
  @Override
  public boolean b(float velocity) {
    if (velocity == 0.0F) {
      return false;
    }
    t();
    ((NestedScrollView)wrapped).j((int) velocity);
    return true;
  }

  @Override
  public int d() {
    return 2;
  }

  /**
   * Both p and h return this, so calls can be chained. p calls a on the holder while h calls n.
   */
  @Override
  public S1_2 p(Z0_2 field, Object value) {
    ((m1_2)wrapped).a(field, value);
    return this;
  }

  /**
   * In the byte-array role, an index outside 0 to size()-1 passed to l throws
   * ArrayIndexOutOfBoundsException.
   */
  @Override
  public int size() {
    return ((byte[])wrapped).length;
  }

  @Override
  public byte l(int index) {
    return ((byte[])wrapped)[index];
  }

  @Override
  public void e(int mode) {
    ((R1.c_2)wrapped).e(mode);
  }

  @Override
  public void g() {
    ((R1.c_2)wrapped).g();
  }

  @Override
  public S1_2 h(Z0_2 field, Object value) {
    ((m1_2)wrapped).n(field, value);
    return this;
  }

  @Override
  public void j() {
    ((p1_2)wrapped).L();
  }

  /**
   * Resolves the message exactly as c does, including the write-back, but hands it to input.r
   * instead of writing it under a number.
   */
  @Override
  public void i(m_2 input, l1_2 map, Z0_2 fd) {
    if (fd.o())
    {
      throw null;
    }
    m1_2 lazyField = (m1_2)wrapped;
    if (!lazyField.g(fd))
    {
      throw null;
    }
    Object value = ((V1_2)(lazyField.d)).get(fd);
    N1_2 message;

    if ((value instanceof N1_2))
    {
      message = (N1_2) value;
    }
    else
    {
      message = ((O1_2)value).d();
      lazyField.n(fd, message);
    }

    input.r(message, map);
  }

  /**
   * Returns the negated value of the view's m().
   */
  @Override
  public float n() {
    return -( (NestedScrollView)wrapped).m();
  }

  @Override
  public void t() {
    ((NestedScrollView)wrapped).l.abortAnimation();
  }

  /**
   * Returns 2 when fd.p() is true and 1 otherwise.
   */
  @Override
  public int o(Z0_2 fd) {
    return fd.p() ? 2 : 1;
  }

  /**
   * Calling getClass on map makes a null map throw NullPointerException. The method throws
   * ClassCastException when the map already holds an entry for this containing type and field
   * number, and otherwise has no effect.
   */
  @Override
  public void m(j1_2 map, S0_2 containingType, int fieldNumber) {
    map.getClass();
    i1_2 key = new i1_2(containingType, fieldNumber);
    if (map.d.get(key) != null) {
      throw new ClassCastException();
    }
  }

  /**
   * Overwrites the held object with the receiver, so this instance's earlier role is lost after
   * the call.
   */
  @Override
  public void q(o_2 analyticsEventReceiver) {
    this.wrapped = analyticsEventReceiver;
    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
      Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
    }

  }

  /**
   * Does nothing while no receiver is held. The posted event carries the milliseconds elapsed
   * since the connector's d field. A JSONException only logs a warning, and the event is dropped.
   */
  @Override
  public void s(Bundle eventParams, String eventId) {
    o_2 analyticsEventReceiver = (o_2)wrapped;
    if (analyticsEventReceiver != null) {
      try {
        String eventJson = toEventJson(eventParams, eventId);
        String crashlyticsEventString = "$A$:" + eventJson;
        q_2 analyticsConnector = analyticsEventReceiver.a;
        analyticsConnector.getClass();
        long nowMillis = System.currentTimeMillis();
        analyticsConnector.o.a.a(
                new p_2(
                        analyticsConnector,
                        nowMillis - analyticsConnector.d,
                        crashlyticsEventString,
                        0));
      } catch (JSONException e) {
        Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
      }
    }
  }

  /**
   * For example, a bundle holding count=3 with the name tap gives an object whose name is "tap"
   * and whose parameters object maps count to 3.
   */
  public static String toEventJson(Bundle bundle, String eventName) throws JSONException {
    JSONObject eventJson = new JSONObject();
    JSONObject paramsJson = new JSONObject();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      paramsJson.put(key, value);
    }
    eventJson.put("name", eventName);
    eventJson.put("parameters", paramsJson);
    return eventJson.toString();
  }

  /**
   * On error the manager is left unchanged. On success the customer id is set first, because the
   * cost-code delete and inserts below both use it.
   */
  @Override
  public void onUpdateResult(UpdateResult result, Throwable e)
  {
    if (e != null)
    {
      Log.e("N0.f", "Secret updater got an error", e);
      return;
    }

    TextureEntry updated = (TextureEntry)result;

    ProjectManager projectManager = (ProjectManager)wrapped;

    projectManager.customerId = updated.customerId;

    projectManager.updateProjects(updated.projects);

    // replace the cached cost codes of the current customer
    TableHelper deleteTable = (TableHelper) projectManager.store.sentStatuses;
    // Deleting before inserting removes codes that are absent from the new result.
    // CONFLICT_REPLACE then overwrites any row that clashes with an inserted one.
    deleteTable.db.delete("costcode", "custid = ?", new String[] {String.valueOf(projectManager.customerId)});

    ArrayList costCodes = updated.costCodes;
    TableHelper insertTable = (TableHelper) projectManager.store.sentStatuses;
    int customerId = projectManager.customerId;
    Iterator iterator = costCodes.iterator();
    while (iterator.hasNext()) {
      // Every element of the list must be a CostCodeEntry, or this cast throws.
      CostCode costCode = (CostCodeEntry) iterator.next();
      ContentValues values = new ContentValues();
      values.put("handle", Integer.valueOf(costCode.handle));
      values.put("codelist", Integer.valueOf(costCode.codeList));
      values.put("custid", Integer.valueOf(customerId));
      values.put("code", costCode.code);
      values.put("description", costCode.description);
      insertTable.db.insertWithOnConflict("costcode", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    Log.i("N0.f", "CachedProjectManager updated Projects and CostCodes");

    // Listeners are notified only after the projects and both table steps have finished, so they
    // observe the new data.
    for (ProjectController projectController : (Vector<ProjectController>) projectManager.projectCallbacks)
    {
      projectController.onProjectsUpdated();
    }

  }

  /**
   * Counts one finished file per call. The == test means completion is requested only on the call
   * that reaches totalUploads exactly; calls past that total do nothing more.
   */
  public void checkForUploadCompletion(String assetKey)
  {
    EpsgTable upload = (EpsgTable)((MultiHolder)wrapped).payload;

    AuthSession session = upload.session;

    app.callback.ResultCallback callback = (app.callback.ResultCallback) session.callback;

    SmartDirtActivity activity = (SmartDirtActivity) (callback.owner);

    String assetId = ((Payload)session.payload).value;

    String localAsset = (String)callback.value;

    ++ activity.completedUploads;

    // Logs, for example, "completed file 2 of 5".
    Log.i("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL",
            String.format("checkForUploadCompletion: completed file %d of %d",
                    activity.completedUploads, activity.totalUploads));


    if (activity.completedUploads == activity.totalUploads)
    {
      Log.i("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL", "Ready to complete Asset");

      // A failure to start completeAsset is logged, not rethrown, so the caller continues either
      // way.
      try {
        activity.hxdrClient.completeAsset(assetId, new app.callback.ResultCallback(activity, assetId, localAsset, 18));
      } catch (Exception e) {
        Log.e("com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL", "checkForUploadCompletion - exception completeAsset", e);
      }
    }
  }

}
