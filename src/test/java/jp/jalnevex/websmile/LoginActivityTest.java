/*
 * Robolectric tests of the login screen against the local MyPage server, driving the form, the
 * stored ticket and the dialogs. The static helpers log in, wait for the background login to
 * finish, read dialogs, and fetch the page the browser was sent to. PushTest and NonActivityTest
 * reuse those helpers. Each test that starts a server relies on the @After hook to free the port.
 */
package jp.jalnevex.websmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.conf.Conf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Left null by tests that need the server to be unreachable.
     */
    private HttpServer server;

    /**
     * Every test binds the same port taken from the settings, so the server must stop before the
     * next test starts.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * A new GlobalData is made on each call, so every read goes back to shared preferences and
     * sees what the activity stored.
     */
    static GlobalData globalData() {
        return new GlobalData(RuntimeEnvironment.getApplication());
    }

    static LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The overlay check right after the click shows that the login runs off the main thread
        // and has not yet finished.
        activity.findViewById(R.id.login_button).performClick();
        // The screen is free while the login runs: the overlay shows until it comes back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progresView).getVisibility());
        awaitLogin(activity);
        return activity;
    }

    /** Runs the main looper until the screen's login has come back and closed the overlay. */
    static void awaitLogin(LoginActivity activity) {
        View overlay = activity.findViewById(R.id.progresView);
        // Each round parks for 10 ms so the worker thread can progress, then runs the main-looper
        // callbacks it posted. With 1000 rounds the wait is about 10 s before the assertion fails.
        for (int i = 0; i < 1000 && overlay.getVisibility() == View.VISIBLE; i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** The message of the dialog shown last, after pressing OK when asked. */
    static String dialogMessage(boolean pressOk) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        if (pressOk) {
            // The idle lets OK's click handler and anything it posts, such as a retry, run before
            // returning.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message;
    }

    /** The page the browser was sent to, fetched from the stand-in, or null when none. */
    static String browserPage(LoginActivity activity) throws IOException {
        // Taking the intent removes it from the application's queue, so a second call sees the
        // next started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page is fetched over real HTTP, so the local server must still be running.
        HttpURLConnection connection = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The result is the URL, a newline, then the body; callers split on the first newline.
            return intent.getDataString() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void goodCredentialsStoreTicketAndOpenMyPage() throws IOException {
        server = MyPage.start();
        LoginActivity activity = login(MyPage.EMAIL, MyPage.PASSWORD);

        // A successful login stores a ticket.
        assertFalse(globalData().preferences.ticket.get().isEmpty());
        String page = browserPage(activity);
        assertTrue(page, page.startsWith(Conf.get().DOMAIN + "/MyPage/index.cgi?pid=main:AUTHORIZE_API&sid="));
        // The body holds the account's email, which shows that the sid maps to that user on the
        // server.
        assertTrue(page, page.contains(MyPage.EMAIL));
        assertTrue(activity.isFinishing());
        // Neither the ticket nor the sid goes to the log.
        String ticket = globalData().preferences.ticket.get();
        // The sid runs from "sid=" up to the newline added by browserPage. For example,
        // "...&sid=XYZ\n<html>" gives "XYZ", so this only works while sid is the URL's last
        // parameter.
        String sid = page.substring(page.indexOf("sid=") + 4, page.indexOf('\n'));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(ticket) || item.msg.contains(sid));
        }
    }

    @Test
    public void withdrawnUserOpensResponseUrl() throws IOException {
        server = MyPage.start();
        String page = browserPage(login("hanako@sample-corp.example", "hanako-pass"));
        // A withdrawn account is sent to the URL given in the response rather than to MyPage.
        assertTrue(page, page.contains("pid=main:RETIRED"));
        assertEquals("", globalData().preferences.ticket.get());
    }

    @Test
    public void refusedLoginShowsServerMessageWithoutTagsAndDropsTicket() throws IOException {
        server = MyPage.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The ticket is stored after setup, so the resume did not use it; the refused login must
        // then clear it.
        globalData().preferences.ticket.put("old-ticket");
        ((EditText) activity.findViewById(R.id.email)).setText(MyPage.EMAIL);
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        activity.findViewById(R.id.login_button).performClick();
        awaitLogin(activity);
        // Passing false leaves the dialog open; the next login builds a new activity anyway.
        assertEquals("メールアドレスまたはパスワードが違います。", dialogMessage(false));
        assertEquals("", globalData().preferences.ticket.get());

        // The empty-field case also passes through the overlay and awaitLogin, as the login helper
        // asserts.
        login("", "");
        assertEquals("メールアドレスとパスワードを入力してください。", dialogMessage(false));
    }

    @Test
    public void serverDownShowsNetworkMessageAndOkRestoresIdleFlag() {
        // No server is started, so the connection fails.
        LoginActivity activity = login(MyPage.EMAIL, MyPage.PASSWORD);
        // The idle flag reads empty while the error dialog is up, and becomes "true" only once OK
        // is pressed.
        assertEquals("", globalData().preferences.applicationIdolFlg.get());
        assertEquals(activity.getString(R.string.login_network_error_message), dialogMessage(true));
        assertEquals("true", globalData().preferences.applicationIdolFlg.get());
    }

    @Test
    public void storedTicketLogsInOnResume() throws IOException {
        server = MyPage.start();
        // The ticket comes from a real login, so the server accepts it.
        String ticket = MyPage.ticket();
        globalData().preferences.ticket.put(ticket);

        // Setup runs onResume, which logs in with the stored ticket without any input.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitLogin(activity);
        assertTrue(browserPage(activity).contains(MyPage.EMAIL));
        // A ticket login replaces the stored ticket with a newly issued one.
        assertNotEquals(ticket, globalData().preferences.ticket.get());
    }

    @Test
    public void ticketLoginErrorOkShowsFormAndRetriesWithTicket() throws IOException {
        server = MyPage.start();
        // The server that issued the ticket is stopped, and the replacement started later does not
        // know that ticket.
        globalData().preferences.ticket.put(MyPage.ticket());
        server.stop(0);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = activity.findViewById(R.id.layout_login_form);
        // The form stays hidden while a ticket login is in progress.
        assertEquals(View.INVISIBLE, form.getVisibility());

        // The new stand-in has not issued the ticket: its refusal shows that OK retried with it.
        server = MyPage.start();
        awaitLogin(activity);
        // Pressing OK on the network error triggers a second ticket login, which is why the test
        // waits again.
        assertEquals(activity.getString(R.string.login_network_error_message), dialogMessage(true));
        awaitLogin(activity);
        // The new server refuses the ticket: the expired-login message appears, the form is shown,
        // and the ticket is cleared.
        assertEquals("ログインの有効期限が切れました。もう一度ログインしてください。", dialogMessage(false));
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("", globalData().preferences.ticket.get());
    }

    @Test
    public void asksNotificationPermissionOnlyWhenNotGranted() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the permission, setup asks for it once.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Once granted, the screen makes no request at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}
