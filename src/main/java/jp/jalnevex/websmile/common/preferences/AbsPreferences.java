/*
 * Reads and writes single values in the app's default SharedPreferences, always through the
 * application context, so the same file is used whatever Context is passed. Missing strings come
 * back as "" and missing longs as Long.MIN_VALUE, and both reads log the value. Writes use
 * apply(), which saves in the background, but a later read in the same process already sees the
 * new value.
 */
package jp.jalnevex.websmile.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class AbsPreferences {

    private static final String TAG = AbsPreferences.class.getSimpleName();


    protected String getString(Context context,String key) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String val = p.getString(key,"");
        // The ticket is a login credential, so its value is masked.
        Log.i(TAG, key + " = " + ("ticket".equals(key) ? "****" : val));
        return val;
    }


    protected long getLong(Context context,String key) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Long.MIN_VALUE marks an absent key, so callers can tell it apart from a stored 0.
        long val = p.getLong(key, Long.MIN_VALUE);
        Log.i(TAG, key + " = " + val);
        return val;
    }

    protected void putString(Context context,String key,String val) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = p.edit();
        edit.putString(key, val);
        edit.apply();
    }


    protected void putLong(Context context,String key,long val) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = p.edit();
        edit.putLong(key, val);
        edit.apply();
    }


    /**
     * Removing a key that is not stored changes nothing.
     */
    protected void remove(Context context, String key) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = p.edit();
        edit.remove(key);
        edit.apply();
    }
}
