/*
 * Robolectric tests of NonActivity, which logs in with the stored ticket alone. A valid ticket
 * opens MyPage in the browser and finishes. A refused ticket, or an unreachable server, shows a
 * dialog whose OK opens the login screen. The two failures differ in whether the ticket is kept.
 */
package jp.jalnevex.websmile;

import static jp.jalnevex.websmile.LoginActivityTest.dialogMessage;
import static jp.jalnevex.websmile.LoginActivityTest.globalData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import jp.jalnevex.websmile.conf.Conf;

@RunWith(RobolectricTestRunner.class)
public class NonActivityTest {

    private HttpServer server;

    /**
     * The port comes from the settings and is shared by every test, so it must be freed after each
     * one.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void goodTicketOpensMyPageAndFinishes() throws IOException {
        server = MyPage.start();
        globalData().preferences.ticket.put(MyPage.ticket());

        NonActivity activity = Robolectric.buildActivity(NonActivity.class).setup().get();
        // Setup alone is enough: the ticket login finishes during setup here, with no extra idling
        // before the browser intent is queued.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith(Conf.get().DOMAIN + "/MyPage/index.cgi?pid=main:AUTHORIZE_API&sid="));
        assertTrue(activity.isFinishing());
    }

    /**
     * OK must start LoginActivity next and finish this activity; dialogMessage(true) idles the
     * looper so that start happens first.
     */
    private void assertOkOpensLogin(NonActivity activity, String message) {
        assertEquals(message, dialogMessage(true));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedTicketIsDroppedAndServerDownKeepsIt() throws IOException {
        server = MyPage.start();
        // The server does not know this ticket, so it refuses it with the expired-login message.
        globalData().preferences.ticket.put("unknown-ticket");
        assertOkOpensLogin(Robolectric.buildActivity(NonActivity.class).setup().get(),
                "ログインの有効期限が切れました。もう一度ログインしてください。");
        // A refused ticket is removed from storage.
        assertEquals("", globalData().preferences.ticket.get());

        // With the server down the same login fails at the connection instead.
        server.stop(0);
        globalData().preferences.ticket.put("kept-ticket");
        NonActivity activity = Robolectric.buildActivity(NonActivity.class).setup().get();
        assertOkOpensLogin(activity, activity.getString(R.string.login_network_error_message));
        // A network failure keeps the ticket, so a later start can retry it.
        assertEquals("kept-ticket", globalData().preferences.ticket.get());
    }
}
