/*
 * Runs the app as a device would, under Robolectric. It starts the local MyPage server and seeds
 * the stored consent flag and ticket from system properties. It then follows the chain of screens
 * from the launcher intent, building each requested activity in turn. It prints every screen, a
 * final browser URL, and any dialog left showing.
 */
package jp.jalnevex.websmile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import jp.jalnevex.websmile.common.GlobalData;

/**
 * The start command (README), not a test: starts the MyPage stand-in, then the manifest's launcher
 * activity under Robolectric, starts each screen that the app asks for as Android would, and
 * reports them. -DPrivacyRead=1 and -Dticket=... give what the device has stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * The method runs as a JUnit test only so that Robolectric supplies the Android environment;
     * it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        HttpServer server = MyPage.start();
        Context app = RuntimeEnvironment.getApplication();
        // PrivacyRead defaults to 0, which starts the chain at the consent screen; any other value
        // is stored exactly as given.
        app.getSharedPreferences("WebSmileData", Context.MODE_PRIVATE).edit()
                .putInt("PrivacyRead", Integer.getInteger("PrivacyRead", 0)).commit();
        // With no -Dticket the stored ticket is the empty string.
        new GlobalData(app).preferences.ticket.put(System.getProperty("ticket", ""));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop stops once no activity was started or the started intent names no component, as
        // with a browser view intent.
        while (intent != null && intent.getComponent() != null) {
            System.out.println("screen: " + intent.getComponent().getClassName());
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Idling 1.5 s of main-looper time lets delayed posts, such as a splash screen's
            // routing, fire before the queue is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            // getNextStartedActivity removes the intent from the queue, so each screen is reported
            // and built once.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            System.out.println("browser: " + intent.getDataString());
        }
        // Only the newest dialog is checked; earlier dialogs are not reported.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        // Stopping with delay 0 frees the API port at once.
        server.stop(0);
    }
}
