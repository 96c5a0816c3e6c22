// Stand-in for the NCMB (NIFCLOUD mobile backend) SDK, which no registry here serves: it keeps the
// keys given to initialize() on the device, as the SDK's setup does, and talks to no server.
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.content.SharedPreferences;

public class NCMB {

    static SharedPreferences data;

    public static void initialize(Context context, String applicationKey, String clientKey) {
        data = context.getApplicationContext().getSharedPreferences("NCMB", Context.MODE_PRIVATE);
        data.edit().putString("applicationKey", applicationKey).putString("clientKey", clientKey).apply();
    }
}
