/*
 * Robolectric tests for shared helpers: the progress dialog fragment tagged "dia" is shown and
 * then removed, and URL encoding escapes characters that the standard encoder leaves alone.
 */
package jp.jalnevex.websmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.jalnevex.websmile.common.MDialogFragment;
import jp.jalnevex.websmile.common.Util;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void progressDialogShowsAndCloses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MDialogFragment.showDia(activity, "wait");
        // Fragment transactions commit on the main looper, so it must run before the tag lookup
        // finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dia = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dia");
        assertTrue(dia.getDialog().isShowing());

        MDialogFragment.closeDia(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // After closing, the fragment is removed entirely rather than just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dia"));
    }

    @Test
    public void urlEncodeEncodesSpaceAsteriskAndHyphen() {
        // The standard URLEncoder would give "a+b*-" followed by the UTF-8 escapes; here the space
        // becomes %20, "*" becomes %2A and "-" becomes %2D, and the non-ASCII character becomes
        // its percent-encoded UTF-8 bytes.
        assertEquals("a%20b%2A%2D%E3%81%82", Util.urlEncode("a b*-あ"));
    }
}
