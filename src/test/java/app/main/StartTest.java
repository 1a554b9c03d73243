/*
 * Starts the app through its real launcher intent and also calls initialize directly, then checks
 * the resulting screens and wiring. The first test follows the licence check: the launcher opens
 * the licence screen for a result, the retry there ends with the refused message, and a cancelled
 * result finishes the launcher. The second test checks that initialize connects the session, the
 * file panel, the GraphQL client, the access service, the map and the trackers, and that a
 * downloaded file opens the alignment screen. The text helper gathers every TextView's text in a
 * view tree, so a whole screen can be printed and searched.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AuthSession;
import com.dratalia.access.service.AccessService;
import com.dratalia.activity.license.TabbedLicenseActivity;
import com.dratalia.smartdirt.R;
import com.dratalia.smartdirt.SmartDirtActivity;
import com.dratalia.smartdirt.SmartDirtAlignmentActivity;
import config.Globals;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as the launcher does and prints what its screen shows (README). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherAsksForALicenceAndShowsTheLicenceScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is read from the manifest's launch intent rather than named here, so
        // the test follows the manifest.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TabbedLicenseActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(MainActivity.LICENSE_REQUEST, next.requestCode);
        // Nothing is initialized while the licence is still pending.
        assertFalse(MainActivity.initialized);

        Activity licence = Robolectric.buildActivity(TabbedLicenseActivity.class, next.intent).setup().get();
        // Pressing retry here makes the licence screen show its refused message, which the test
        // searches the screen text for below.
        licence.findViewById(R.id.license_retry).performClick();
        String shown = text(licence.getWindow().getDecorView());
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + shown);
        assertTrue(shown.contains(context.getString(R.string.license_refused)));

        // A cancelled licence result makes the launcher finish itself.
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void initializeSetsThePartsGoing() throws Exception {
        SmartDirtActivity main = Robolectric.buildActivity(SmartDirtActivity.class).create().get();
        main.initialize();
        // Idling the main looper runs the work that initialize posted before the checks read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(AuthSession.getInstance(main), main.session);
        assertSame(main.projectFiles, main.getFragmentManager().findFragmentById(R.id.files_panel));
        assertNotNull(main.projectFiles.projectAdapter);
        // The same client object serves as both graphQL and hxdrClient.
        assertSame(main.graphQL, main.hxdrClient);
        assertEquals(AccessService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertSame(main.renderer, main.mapView.renderer);
        assertSame(main.mapProject, Globals.project);
        assertNotNull(main.surveyTracker);
        assertNotNull(main.photoTracker);

        // A downloaded archive opens the alignment screen, with the archive path passed as the
        // ARCHIVE extra.
        main.onFileDownloaded(new File(main.getCacheDir(), "north.zip"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartDirtAlignmentActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra(SmartDirtAlignmentActivity.ARCHIVE).endsWith("north.zip"));
    }

    /**
     * Walks the tree depth-first in child order and returns each TextView's text on its own line.
     * Views that are neither TextViews nor ViewGroups add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
