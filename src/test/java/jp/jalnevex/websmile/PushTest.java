/*
 * Robolectric tests of push handling with a local MyPage server. Each push delivers a message
 * through CustomGcmListenerService. With no screen active, it posts a notification whose tap
 * starts SplashActivity with the URL. With the login screen up, it shows an alert instead. The
 * tests check that the pushed URL opens once, after login or after the ticket login's alert, and
 * that the static GlobalData.notificationPojo is reset between tests.
 */
package jp.jalnevex.websmile;

import static jp.jalnevex.websmile.LoginActivityTest.awaitLogin;
import static jp.jalnevex.websmile.LoginActivityTest.browserPage;
import static jp.jalnevex.websmile.LoginActivityTest.globalData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.conf.Conf;
import jp.jalnevex.websmile.data.NotificationPojo;
import jp.jalnevex.websmile.notification.CustomGcmListenerService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The retired-user page on the local server serves as a URL that the browser helper can fetch.
     */
    private static final String RICH_URL = Conf.get().DOMAIN + "/MyPage/index.cgi?pid=main:RETIRED";

    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // The notification permission is granted so posting is not blocked, and PrivacyRead is set
        // to 1 so SplashActivity routes past the consent screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences("WebSmileData", Context.MODE_PRIVATE).edit().putInt("PrivacyRead", 1).commit();
        server = MyPage.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // GlobalData.notificationPojo is static, so it is replaced to keep one test's pending URL
        // from reaching the next.
        GlobalData.notificationPojo = new NotificationPojo();
    }

    private static void push() {
        CustomGcmListenerService service = Robolectric.buildService(CustomGcmListenerService.class).create().get();
        // The data carries the title, the message and the URL under the key the service reads.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "お知らせ")
                .addData("message", "新着があります").addData("com.nifcloud.mbaas.RichUrl", RICH_URL).build());
        // The idle runs whatever the service posted to the main looper, such as showing the alert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push's alert is showing: press its OK. */
    private static void pushAlertOk() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("お知らせ", shadowOf(alert).getTitle().toString());
        assertEquals("新着があります", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the notification posted last: SplashActivity starts with its intent and routes. */
    private Intent tapNotification() {
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The saved intent is the one the tap would fire; it must target SplashActivity and carry
        // the pushed URL as "url".
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RICH_URL, intent.getStringExtra("url"));
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Idling 1.5 s lets the splash screen's delayed routing start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static LoginActivity login(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(MyPage.EMAIL);
        ((EditText) activity.findViewById(R.id.password)).setText(MyPage.PASSWORD);
        activity.findViewById(R.id.login_button).performClick();
        awaitLogin(activity);
        return activity;
    }

    @Test
    public void pushWhileBusyPostsNotificationOnOneChannel() {
        push();
        push();
        // Two pushes still create one notification channel, with the default channel id.
        assertEquals(1, notifications().getNotificationChannels().size());
        assertEquals(app.getString(R.string.default_notification_channel_id), notifications().getNotificationChannels().get(0).getId());

        Intent intent = tapNotification();
        // No ticket is stored, so the tap leads to the login screen.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void pushWhileLoginIsIdleReachesLoginScreen() throws IOException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        push();
        // With the login screen in front, the push posts no notification and shows an alert
        // instead.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        pushAlertOk();
        // The alert shows once: a later resume does not show it again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ((EditText) activity.findViewById(R.id.email)).setText(MyPage.EMAIL);
        ((EditText) activity.findViewById(R.id.password)).setText(MyPage.PASSWORD);
        activity.findViewById(R.id.login_button).performClick();
        awaitLogin(activity);
        // After login the browser opens the pushed URL rather than MyPage.
        assertTrue(browserPage(activity).startsWith(RICH_URL));
    }

    @Test
    public void openingNotificationOpensRichUrlOnceAfterLogin() throws IOException {
        push();
        Intent next = tapNotification();
        // Tapping the notification removes it.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        LoginActivity activity = login(next);
        // The push alert appears only after the login from the notification's intent has finished.
        pushAlertOk();
        assertTrue(browserPage(activity).startsWith(RICH_URL));

        // The next login opens MyPage, and a start from the launcher leaves no URL waiting.
        globalData().preferences.ticket.remove();
        // The same intent now leads to MyPage, so the URL was consumed by the first login.
        assertTrue(browserPage(login(next)).contains("pid=main:AUTHORIZE_API"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A launcher start carries no "url", and isFinish returning null shows that no URL is left
        // waiting.
        assertNull(GlobalData.notificationPojo.isFinish());
    }

    @Test
    public void ticketLoginFromNotificationWaitsForAlert() throws IOException {
        // A valid stored ticket makes the notification tap route to NonActivity.
        globalData().preferences.ticket.put(MyPage.ticket());
        push();
        Intent next = tapNotification();
        assertEquals(NonActivity.class.getName(), next.getComponent().getClassName());

        NonActivity activity = Robolectric.buildActivity(NonActivity.class, next).setup().get();
        // NonActivity holds back the browser until the push alert is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        pushAlertOk();
        // browserPage reads the application's queue of started activities, so no activity is
        // needed.
        assertTrue(browserPage(null).startsWith(RICH_URL));
    }
}
