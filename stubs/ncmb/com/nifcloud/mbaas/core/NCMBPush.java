// Stand-in for the NCMB SDK's push API (see NCMB.java): with no push server it only logs the
// opening that the SDK would report.
package com.nifcloud.mbaas.core;

import android.content.Intent;
import android.util.Log;

public class NCMBPush {

    public static void trackAppOpened(Intent intent) {
        Log.i("NCMBPush", "trackAppOpened: " + intent.getExtras());
    }
}
