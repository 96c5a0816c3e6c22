/*
 * Binds one SharedPreferences key name to the application context and forwards get, put, remove
 * and the long variants to AbsPreferences with that pair.
 */
package jp.jalnevex.websmile.common.preferences;

import android.content.Context;

public class MyPreferencesKey extends AbsPreferences {
    private static final String TAG = MyPreferencesKey.class.getSimpleName();

    private Context context;
    private String keyName;


    /** コンストラクタ */
    public MyPreferencesKey(Context context, String key){
        this.context = context.getApplicationContext();
        this.keyName = key;
    }

    public String get() {
        return getString(context, keyName);
    }

    public void put(String val) {
        putString(context, keyName, val);
    }

    public void remove() {
        remove(context, keyName);
    }

    /**
     * An absent key gives Long.MIN_VALUE here, while get() returns "" for an absent string.
     */
    public long getLong(){
        return getLong(context, keyName);
    }

    public void putLong(long val)
    {
        putLong(context, keyName, val);
    }

}
