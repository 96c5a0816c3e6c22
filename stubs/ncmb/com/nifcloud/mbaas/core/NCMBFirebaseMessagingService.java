// Stand-in for the NCMB SDK's messaging service (see NCMB.java), on the real Firebase one.
package com.nifcloud.mbaas.core;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NCMBFirebaseMessagingService extends FirebaseMessagingService {

    /** The message's data as a Bundle of strings. */
    protected Bundle getBundleFromRemoteMessage(RemoteMessage message) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
