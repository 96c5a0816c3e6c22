/*
 * Checks the order in which the splash screen routes on a fresh install: consent first, then login
 * once consent is stored, then the ticket login once a ticket is also stored.
 */
package jp.jalnevex.websmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.jalnevex.websmile.common.GlobalData;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Routing happens after a delay, so 1.5 s of looper time is run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByPolicyAndTicket() {
        Context app = RuntimeEnvironment.getApplication();
        // Fresh preferences have no PrivacyRead, so the consent screen comes first.
        assertEquals(PrivacyActivity.class.getName(), route());

        app.getSharedPreferences("WebSmileData", Context.MODE_PRIVATE).edit().putInt("PrivacyRead", 1).commit();
        assertEquals(LoginActivity.class.getName(), route());

        // The ticket is only checked once consent is stored; its value is not checked against a
        // server.
        new GlobalData(app).preferences.ticket.put("stored-ticket");
        assertEquals(NonActivity.class.getName(), route());
    }
}
