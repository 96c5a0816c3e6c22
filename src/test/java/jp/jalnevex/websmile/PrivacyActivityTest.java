/*
 * Checks the consent screen: its agree button turns on only after the page finishes loading.
 * Pressing it records consent, copies the push keys from the settings into a second preferences
 * file, and opens login.
 */
package jp.jalnevex.websmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.jalnevex.websmile.conf.Conf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void agreeAfterPageLoadsStoresConsentAndOpensLogin() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        Button agree = activity.findViewById(R.id.btnAgree);
        // Agreement is blocked until the policy page has finished loading.
        assertFalse(agree.isEnabled());

        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand
        // with the URL the activity requested.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(agree.isEnabled());
        agree.performClick();

        // PrivacyRead set to 1 is what moves SplashActivity's routing past this screen, as
        // SplashActivityTest shows.
        assertEquals(1, activity.getSharedPreferences("WebSmileData", Context.MODE_PRIVATE).getInt("PrivacyRead", 0));
        SharedPreferences ncmb = activity.getSharedPreferences("NCMB", Context.MODE_PRIVATE);
        // The application and client keys are copied from Conf.
        assertEquals(Conf.get().APPLICATION_KEY, ncmb.getString("applicationKey", null));
        assertEquals(Conf.get().CLIENT_KEY, ncmb.getString("clientKey", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
