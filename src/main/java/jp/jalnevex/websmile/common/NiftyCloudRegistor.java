/*
 * Looks up the current NCMB installation and writes it and its "deviceToken" value to the debug
 * log.
 */
package jp.jalnevex.websmile.common;

import android.util.Log;

import com.nifcloud.mbaas.core.NCMBInstallation;

import jp.jalnevex.websmile.conf.Conf;

public class NiftyCloudRegistor {

    static final String TAG = NiftyCloudRegistor.class.getSimpleName();

    static final String PROJECT_NUMBER = Conf.get().PROJECT_NUMBER;
    static Exception error = null;
    static Boolean TestCompletion = false;

    public static void registrationId() {
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        Log.d(TAG, "installation: " + installation);

        // String concatenation prints a null token as "null" rather than failing.
        String deviceToken = installation.getString("deviceToken");
        Log.d(TAG, "deviceToken: " + deviceToken);
    }
}
