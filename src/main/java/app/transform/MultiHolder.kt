/*
 * Wraps one payload object behind many platform and library callback interfaces, and the
 * constructor's kind records which payload type was stored. Most methods cast payload to the type
 * they need and forward to it, so a holder works only for the methods that match its payload; the
 * others throw ClassCastException. The Int constructor, for kinds other than 9 and 12, stores a
 * 4x4 double matrix that setIdentity, multiply, rotate, scale, translate, setRow and transform
 * edit and apply in place. The Context-and-Uri constructor stores EXIF data that getAttribute and
 * getDouble read, with cachedExifData shared between calls.
 */
package app.transform

import accessibility.NodeInfo
import accessibility.NodeProviderBridge
import adapters.ResponseParserAdapter
import adapters.ScheduleCallback
import adapters.SessionEvent
import analytics.EventRules
import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.TextView
import androidx.lifecycle.J_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import api.ConnectionFailedHandler
import base.ControllerRef
import base.ProviderImpl
import com.dratalia.smartdirt.SmartDirtActivity
import com.google.android.gms.internal.measurement.j0_2
import com.google.android.gms.internal.measurement.l0_2
import common.ConnectionResult
import connection.BaseClient
import connection.ConnectionFailedListener
import connection.ServiceBindingCallbacks
import connector.AnalyticsConnector
import content.ContentInfoSource
import crash.CrashController
import crash.CrashHandlerCallable
import crash.TaskAwait
import app.event.Encoding
import app.event.Event
import app.event.Priority
import datatransport.TransportFactory
import extras.EmptyExtras
import failure.FailureCallback
import failures.FailureDelegate
import flowcollect.SafeCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import fragments.FragmentContainer
import fragments.FragmentManager
import fragments.UploadTask
import geometry.AlignResult
import inject.InstanceProvider
import inject.Supplier
import listeners.EventListener
import media.ExifData
import observers.Listener
import persistence.SchemaManager
import proto.ByteSource
import proto.Bytes
import proto.FieldAccessor
import proto.FieldDescriptor
import proto.LiteMessage
import proto.MapFieldAccessor
import proto.MessageBuilder
import proto.MessageInfo
import proto.NetworkResult
import proto.PendingValue
import providers.Provider
import result.ActivityResult
import result.ActivityResultCallback
import settings.SettingsProvider
import store.DataFlow
import store.DataStore
import store.DataStoreImpl
import taskutil.TaskResults
import tasks.SuccessContinuation
import tasks.Task
import text.TextViewWrapper
import transport.TransportFactoryImpl
import ui.UiTask
import app.libversion.ObjectWrapper
import work.WorkItem
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern
import kotlin.coroutines.coroutineContext

// Holds a payload whose meaning depends on kind; kind 6 (and other plain kinds) is a 4x4 matrix.
open class MultiHolder : FieldAccessor, ByteSource, MapFieldAccessor, ContentInfoSource, Supplier, FailureCallback,
    ServiceBindingCallbacks, ConnectionFailedListener, DataStore, EventListener, SuccessContinuation,
    ActivityResultCallback, Flow<Any?> {

    /**
     * Set once by every constructor, and it never changes; onError, onSuccess and toString branch
     * on it, and it must agree with the payload's runtime type.
     */
    @JvmField
    val kind: Int
    /**
     * Its type depends on the constructor used, for example a 4x4 DoubleArray matrix, an
     * ExifInterface, a ContentInfo, a Bundle or a ProviderImpl. It may be null (kind 12, or an
     * unreadable image).
     */
    @JvmField
    var payload: Any? = null
    // Raw EXIF text of this holder's image, read once when a tag is missing from ExifInterface
    @JvmField
    var cachedExifData: String? = null

    /**
     * Only kinds 9 and 12 skip the matrix; any other number, not just 6, gets an identity matrix.
     */
    constructor (kind: Int) {
        this.kind = kind
        when (kind) {
            // The bridge receives this holder, so it can call the overridable performAction,
            // createNodeInfo and findFocus.
            9 -> payload = NodeProviderBridge(this)
            // Kind 12 leaves payload null until the two-argument constructor or a later assignment
            // sets it.
            12 -> {}
            else ->
            {
                // The rows start as zeros, and setIdentity then puts 1.0 on the diagonal, so a
                // fresh matrix leaves points unchanged.
                payload = Array(4){ DoubleArray(4){ 0.0 } }
                this.setIdentity()
            }
        }
    }

    /**
     * Stores any payload unchecked; the caller must pair kind and payload so the later casts
     * succeed.
     */
    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Backs getViewModel and other callers that treat payload as ProviderImpl.
     */
    constructor(store: ViewModelStore, factory: J_2) {
        this.kind = 23
        payload = ProviderImpl(store, factory, EmptyExtras.INSTANCE)
    }

    /**
     * Makes a deep copy entry by entry, so later edits to either matrix do not affect the other.
     * The copy is always kind 6, whatever m's kind is.
     */
    constructor(m: MultiHolder) {
        this.kind = 6
        payload = Array(4){ DoubleArray(4) }
        for (i in 0 until 4)
            for (j in 0 until 4)
                (payload as Array<DoubleArray>)[i][j] = (m.payload as Array<DoubleArray>)[i][j]
    }

    constructor(ci: ContentInfo) {
        this.kind = 7
        payload = ci
    }

    /**
     * Reads the application's manifest meta-data. A missing meta-data bundle becomes Bundle.EMPTY,
     * so isSessionsEnabled never casts null.
     */
    constructor(context: Context) {
        this.kind = 2
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        this.payload = metaData ?: Bundle.EMPTY
    }

    constructor(view: TextView) {
        this.kind = 19
        payload = TextViewWrapper(view)
    }

    /**
     * A missing file or denied permission is logged and leaves payload null. Other IOExceptions
     * from ExifInterface propagate to the caller.
     */
    @Throws(IOException::class)
    constructor(context: Context, uri: Uri) {
        this.kind = 0

        var inputStream: InputStream? = null
        var exif: ExifInterface? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri)
            exif = ExifInterface(inputStream!!)
        } catch (e: FileNotFoundException) {
            Log.e(MultiHolder::class.java.name, "EXIFParser getImageExifData: ", e)
        } catch (e: SecurityException) {
            Log.e(MultiHolder::class.java.name, "EXIFParser getImageExifData: ", e)
        } finally {
            // The stream is closed whether or not parsing succeeded, and a failure to close is
            // ignored.
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
        }
        // At this point exif is null when opening failed, which getAttribute treats as "no tags".
        payload = exif
        // cachedExifData belongs to this holder. Clearing it makes getAttribute build the raw text
        // from this image.
        cachedExifData = null
    }

    /**
     * Looks up the message class's static getDefaultInstance by reflection, invokes it with no
     * receiver, and passes the default instance to requireMapFields.
     */
    constructor(info: MessageInfo, messageClass: Class<*>) {
        this.kind = 4
        this.payload = info

        val methodName = "getDefaultInstance"
        val getDefaultInstance = LiteMessage.findMethod(messageClass, methodName, *arrayOf<Class<*>>())
        val returnValue = LiteMessage.invokeMethod(getDefaultInstance, null, *arrayOf<Any?>()) as LiteMessage
        this.requireMapFields(returnValue)
    }

    /**
     * Forwards to the ConnectionFailedHandler that this holder wraps.
     */
    override fun onConnectionFailed(result: ConnectionResult) { (payload as ConnectionFailedHandler).onConnectionFailed(result) }
    override fun onFailure(item: WorkItem, error: Throwable) { (payload as FailureDelegate).onFailure(item, error) }
    /**
     * Exposes the wrapped DataStoreImpl's flow unchanged.
     */
    override val data: Flow<Any?>
        get() = (payload as DataStoreImpl).data
    override fun newBuilderForField(field: FieldDescriptor): MessageBuilder =
        throw UnsupportedOperationException("Nested builder not supported for map fields.")
    override fun setField(field: FieldDescriptor, value: Any?)
    {   val flags = (payload as MessageInfo).schema.flags
        throw  RuntimeException("No map fields found in ".plus(field.javaClass.name)) }
    override fun addRepeatedField(field: FieldDescriptor, value: Any?)
    {   val flags = (payload as MessageInfo).schema.flags
        throw  RuntimeException("No map fields found in ".plus(field.javaClass.name)) }
    /**
     * Creates a new SchemaManager on every call, using the context from the wrapped
     * InstanceProvider and a fixed database name.
     */
    override fun get(): Any
    {   val context = (payload as InstanceProvider).instance as Context
        val version = SchemaManager.SCHEMA_VERSION
        return SchemaManager(version, context, "com.google.android.datatransport.events")
    }
    override fun readField(message: LiteMessage): Any
    {   requireMapFields(message)
        throw NullPointerException()
    }
    override fun getFieldValue(field: FieldDescriptor): Any
    {   val flags = (payload as MessageInfo).schema.flags
        throw  IllegalArgumentException("No map fields found in ".plus(field.javaClass.name)) }
    override fun hasField(message: LiteMessage): Boolean =
        throw  UnsupportedOperationException("hasField() is not supported for repeated fields.")
    override fun hasFieldValue(field: FieldDescriptor): Boolean =
        throw  UnsupportedOperationException("hasField() is not supported for repeated fields.")

    /**
     * SafeCollector ties emissions to the caller's coroutine context. The finally block releases
     * it even if collection throws or is cancelled.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (payload as DataFlow).collect(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    override fun dispatch() { (payload as NetworkResult).dispatch() }
    /**
     * With null settings it logs and returns an already completed task, so startup continues
     * without sending cached reports.
     */
    override fun then(settings: Any?): Task {
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return TaskResults.forResult(null)
        }
        val ref = payload as ControllerRef
        // The controller must be ready before its report coordinator and worker set are used.
        CrashController.ensureReady(ref.controller)
        val controller = ref.controller
        controller.reportCoordinator.sendReports(controller.workerSet.common, null)
        // Completes reportSentTask only after sendReports has been called, so anything waiting on
        // it sees that order.
        controller.reportSentTask.trySetResult(null)
        return TaskResults.forResult(null) }
    /**
     * size and byteAt forward to wrapped Bytes, so valid indexes for byteAt run from 0 to size()
     * minus 1.
     */
    override fun size(): Int = (payload as Bytes).size()
    override fun getClip(): ClipData = (payload as ContentInfo).clip
    override fun getSource(): Int = (payload as ContentInfo).source
    override fun getFlags(): Int = (payload as ContentInfo).flags
    override fun getWrapped(): ContentInfo = payload as ContentInfo
    override fun newBuilder(): MessageBuilder = throw  NullPointerException()
    /**
     * Wraps the suspending transform in a lambda, so DataStoreImpl calls it with the current value
     * and stores what it returns.
     */
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        (payload as DataStoreImpl).updateData { transform(it) }
    override fun byteAt(index: Int): Byte = (payload as Bytes).byteAt(index)

    /**
     * Status code 0 counts as success and requests the remote service with the client's scopes.
     * Any other code goes to the failure listener, if one is set.
     */
    override fun onReportServiceBinding(result: ConnectionResult)
    {   val isSuccess = result.statusCode == 0
        val client = payload as BaseClient
        if (isSuccess) {
            client.getRemoteService(null, client.getScopes())
        } else client.failedListener?.onConnectionFailed(result)
    }
    /**
     * Only kind 7 (ContentInfo) gets a custom text; other kinds use the default Object text.
     */
    override fun toString(): String = when (kind) {
        7    -> "ContentInfoCompat{" + (payload as ContentInfo) + "}"
        else -> super.toString()
    }

    /**
     * Default answer for the node provider bridge; subclasses override it to handle accessibility
     * actions.
     */
    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false
    /**
     * Results are matched with launches last-in-first-out. pollLast removes the entry, so each
     * result uses up one launched fragment record.
     */
    override fun onActivityResult(result: Any?)
        {
        val activityResult = result as ActivityResult
        val fragmentManager = payload as FragmentManager
        val launchedFragmentInfo = fragmentManager.launchedFragments.pollLast()
        if (launchedFragmentInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = launchedFragmentInfo.who
        val fragment = fragmentManager.fragmentStore.findFragment(who)
        // The fragment is looked up by its who key. If it has been removed since launch, the
        // result is logged and dropped.
        if (fragment == null) Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
        else  fragment.onActivityResult(launchedFragmentInfo.requestCode, activityResult.resultCode, activityResult.data)
    }

    // Firebase Analytics listener: forwards the "_ae" event to the "clx" origin unless filtered out.
    override fun onEvent(bundle: Bundle) {
        val connector = payload as AnalyticsConnector
        if (!EventRules.blockedOrigins.contains("clx")) {
            val eventBlocked = EventRules.blockedEvents.contains("_ae")
            var shouldLog = false
            if (!eventBlocked) {
                val blockedParams = EventRules.blockedParams
                shouldLog = true
                for (index in 0 until blockedParams.length) {
                    if (bundle.containsKey(blockedParams.get(index) as String)) {
                        shouldLog = false
                        break
                    }
                }
            }
            if (shouldLog) {
                // The extra long value is added to the caller's bundle itself, before it is handed
                // on.
                bundle.putLong("_r", 1L)
                val sdk = connector.measurement.sdk as j0_2
                sdk.b(l0_2(sdk, "clx", "_ae", bundle, 1))
            }
        }
    }

    /**
     * Stores the provider before notifying, so every waiter sees the value when notifyReady runs.
     * Clearing the list means later calls do not notify the same waiters again.
     */
    fun attach(provider: ProviderImpl)
    {   val pending = payload as PendingValue
        pending.value = provider
        val waiters = pending.waiters
        for (waiter in waiters) (waiter as Listener).notifyReady()
        waiters.clear()
    }

    /**
     * Kind 28 only logs. Any other kind also counts the failed upload in the activity's
     * finishedUploads, so an error still advances that counter.
     */
    fun onError(message: String) {
        when (kind) {
            28 -> {
                Log.e(TAG, "checkForUploadCompletion - error triggerUAVProcessing")
                println(message)
            }
            else ->
            {
                Log.e(TAG, "handleFlightData - error uploadFile")
                println(message)
                val task = payload as UploadTask
                ((task.record.owner as ProviderImpl).activity as SmartDirtActivity).finishedUploads++
            }
        }
    }

    /**
     * Kind 28 hides the activity's progress view. Other kinds count the upload and post a UI task
     * to the main looper, then ask the activity's GraphQL client to complete the multipart upload.
     */
    fun onSuccess(result: String) {
        when (kind) {
            28 -> {
                Log.i(TAG, "UAV Processing triggered: " + result)
                ((payload as ProviderImpl).activity as SmartDirtActivity).progressView.visibility = View.INVISIBLE
            }
            else ->
            {
                val task = payload as UploadTask
                ((task.record.owner as ProviderImpl).activity as SmartDirtActivity).finishedUploads++
                val record = task.record
                Handler(((record.owner as ProviderImpl).activity as SmartDirtActivity).baseContext.mainLooper)
                    .post(UiTask(10, this))
                // The completion call gets the record key, the result string, the part value and a
                // wrapper around this holder. Exceptions from it are logged, not rethrown.
                try {
                    ((record.owner as ProviderImpl).activity as SmartDirtActivity).graphQL.completeMultipartUpload(
                        record.key as String, result, task.part.value, ObjectWrapper(this))
                } catch (e: Exception) {
                    Log.e(TAG, "handleFlightData - exception completeMultipartUpload", e)
                }
            }
        }
    }

    /**
     * Holds the controller's lock for the whole handling, so concurrent uncaught exceptions are
     * handled one at a time.
     */
    fun handleUncaughtException(settingsProvider: SettingsProvider, thread: Thread, ex: Throwable) {
        val controller = payload as CrashController
        synchronized(controller) {
            val message = "Handling uncaught exception \"" + ex + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            val currentTimeMillis = System.currentTimeMillis()
            val worker = controller.workerSet.common
            val callable = CrashHandlerCallable(controller, currentTimeMillis, ex, thread, settingsProvider)
            // Under the worker's lock, the crash task is chained after the current tail and
            // becomes the new tail, so queued worker tasks run in order.
            val task = synchronized(worker.lock) {
                val next = worker.tail.continueWithTask(worker.executor, ResponseParserAdapter(19, callable))
                worker.tail = next
                next
            }
            try {
                // Blocks the crashing thread until the chained task finishes. A timeout or other
                // failure is logged, and the method returns normally.
                TaskAwait.await(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    /**
     * Gets a fresh factory from the provider on each call and sends the event as JSON at default
     * priority. This holder, wrapped in ResponseParserAdapter, serves as the transformer.
     */
    fun sendSessionEvent(event: SessionEvent)
    {   val factory = (payload as Provider).get() as TransportFactory
        val encoding = Encoding("json")
        val transformer = ResponseParserAdapter(0, this)

        (factory as TransportFactoryImpl).getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
            .schedule(Event(event, Priority.DEFAULT), ScheduleCallback(7))
    }

    /**
     * Asks the container's owner to invalidate itself.
     */
    fun onClick()                           { (payload as FragmentContainer).owner.invalidate() }

    /**
     * createNodeInfo and findFocus return null by default, meaning no node; subclasses can
     * override them.
     */
    open fun createNodeInfo(virtualViewId: Int): NodeInfo? = null

    open fun findFocus(focus: Int): NodeInfo? = null

    /**
     * Local and anonymous classes have no qualified name and are rejected. Other classes get a key
     * made of the fixed prefix plus the class's qualified name, so one class maps to one ViewModel
     * per store.
     */
    fun getViewModel(modelClass: Class<*>): ViewModel
    {   val kClass = modelClass.kotlin
        val canonicalName = kClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return (payload as ProviderImpl).get(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(canonicalName))
    }

    fun getDouble(tag: String): Double {
        val value = getAttribute(tag) ?: return 0.0
        return value.toDouble()
    }

    fun requireMapFields(message: LiteMessage) {
        val flags = (payload as MessageInfo).schema.flags
        throw IllegalArgumentException("No map fields found in ".plus(message.javaClass.name))
    }

    /**
     * Returns null when the key is absent, so callers can tell "not configured" apart from an
     * explicit false.
     */
    fun isSessionsEnabled(): Boolean? {
        val bundle = payload as Bundle
        if (bundle.containsKey("firebase_sessions_enabled")) {
            return bundle.getBoolean("firebase_sessions_enabled")
        }
        return null
    }

    // Falls back to searching the raw EXIF text for tag="value" when ExifInterface lacks the tag.
    fun getAttribute(tag: String): String? {
        // An image that could not be read has no metadata, so every tag is missing.
        val exif = payload as ExifInterface? ?: return null
        // ExifInterface's own parsing is tried first; the raw-text search runs only when it
        // returns null.
        val attribute = exif.getAttribute(tag)
        if (attribute == null) {
            // The raw text is built once, then reused for every missing tag of this image.
            if (cachedExifData == null) {
                val bytes = ExifData.toBytes(exif)
                cachedExifData = String(bytes)
            }
            // Splits the raw text at the first tag=" marker. Example: for tag Foo and text a
            // Foo="12" b, parts[1] is 12" b, and splitting that at the quote gives 12. The tag is
            // used as a regular expression.
            val parts = Pattern.compile(tag + "=\"").split(cachedExifData)
            // No marker means one part. A marker at the very end of the text also gives one part,
            // because Pattern.split drops trailing empty strings.
            if (parts.size == 1) {
                return null
            }
            return Pattern.compile("\"").split(parts[1])[0]
        }
        return attribute
    }

    /**
     * Overwrites all 16 entries in place, which resets any earlier rotate, scale or translate.
     */
    fun setIdentity() {
        val m = payload as Array<DoubleArray>
        for (row in 0 until 4)
            for (col in 0 until 4)
                m[row][col] = if (row == col) 1.0 else 0.0
    }

    // Replaces this matrix with the product of this matrix and the other one.
    fun multiply(other: MultiHolder) {
        val product = MultiHolder(6)
        val result = product.payload as Array<DoubleArray>
        val left = payload as Array<DoubleArray>
        val right = other.payload as Array<DoubleArray>
        for (row in 0 until 4)
            for (col in 0 until 4)
                // Entry (row, col) sums other's row times this matrix's column. Because transform
                // treats a point as a row vector, the new matrix acts on points before the
                // existing one. Example: translate, then rotate, applies the rotation to a point
                // first.
                result[row][col] = left[0][col] * right[row][0] + left[1][col] * right[row][1] +
                        left[2][col] * right[row][2] + left[3][col] * right[row][3]
        // The product is built in a separate matrix, then copied back, because writing into left
        // while reading it would corrupt later sums.
        for (i in 0 until 4)
            for (j in 0 until 4)
                (payload as Array<DoubleArray>)[i][j] = (product.payload as Array<DoubleArray>)[i][j]
    }

    /**
     * Angle is in radians. Example: rotate(PI/2) on an identity matrix, then transform of (1,0,0),
     * gives about (0,1,0), since x = cos 0 and y = sin 1.
     */
    fun rotate(angle: Double) {
        val sin = Math.sin(angle)
        val cos = Math.cos(angle)
        val rotation = MultiHolder(6)
        val m = rotation.payload as Array<DoubleArray>
        m[0][0] = cos
        m[1][0] = -sin
        m[0][1] = sin
        m[1][1] = cos
        multiply(rotation)
    }

    /**
     * Scales x and y only; z stays at 1.0 and the translation row is unchanged.
     */
    fun scale(x: Double, y: Double) {
        val scaling = MultiHolder(6)
        val m = scaling.payload as Array<DoubleArray>
        m[0][0] = x
        m[1][1] = y
        m[2][2] = 1.0
        multiply(scaling)
    }

    /**
     * Rows outside 0..3 are ignored silently. The fourth column is forced to 0.0.
     */
    fun setRow(row: Int, x: Double, y: Double, z: Double)
    {   if (row in 0..3)
            with((payload as Array<DoubleArray>)[row]) {
                set(0, x)
                set(1, y)
                set(2, z)
                set(3, 0.0)
            }
    }

    /**
     * Treats the point as (x, y, z, 1) times the matrix, so row 3 adds the translation. The fourth
     * column is never read, and a new AlignResult is returned without changing the input.
     */
    fun transform(point: AlignResult): AlignResult {
        val m = payload as Array<DoubleArray>
        val transformed = AlignResult()
        transformed.x = m[0][0] * point.x + m[1][0] * point.y + m[2][0] * point.z + m[3][0]
        transformed.y = m[0][1] * point.x + m[1][1] * point.y + m[2][1] * point.z + m[3][1]
        transformed.z = m[0][2] * point.x + m[1][2] * point.y + m[2][2] * point.z + m[3][2]

        return transformed
    }

    /**
     * Fills row 3 of an identity matrix. Example: translate(2,0,0) on identity, then transform of
     * (1,1,1), gives (3,1,1).
     */
    fun translate(x: Double, y: Double, z: Double)
    {   val translation = MultiHolder(6)
        val row = (translation.payload as Array<DoubleArray>)[3]
        row[0] = x
        row[1] = y
        row[2] = z
        multiply(translation)
    }

    companion object {
        /**
         * Log tag used by onError and onSuccess.
         */
        private const val TAG = "com.dratalia.smartdirt.SmartDirtActivity.HxDRGraphQL"
    }

}
