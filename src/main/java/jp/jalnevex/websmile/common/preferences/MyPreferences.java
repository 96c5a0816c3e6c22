/*
 * Groups the six preference keys the app uses, each a MyPreferencesKey bound to the application
 * context and a fixed key name, so callers read and write through fields, as in ticket.get() or
 * urlFinished.put(). print() writes the current values to the log for debugging.
 */
package jp.jalnevex.websmile.common.preferences;

import android.content.Context;
import android.util.Log;

/**
 * アプリで使うSharedPreferences群を、一括で行うクラス
 * インスタンス生成したら、print() でデバッグログへ全ての値が一回で表示される
 *　
 */
public class MyPreferences {
    private static final String TAG = MyPreferences.class.getSimpleName();

    Context rootContext;

    /**
     * The string given to each field in the constructor is the actual SharedPreferences key; for
     * example, pushNotificationUrl uses "push_notification_url".
     */
    public MyPreferencesKey ticket;
    public MyPreferencesKey applicationIdolFlg;
    public MyPreferencesKey pushNotificationUrl;
    public MyPreferencesKey pushNotificationSystemTime;
    public MyPreferencesKey messageFinished;
    public MyPreferencesKey urlFinished;

    /** コンストラクタ */
    public MyPreferences(Context context){
        Context appContext = context.getApplicationContext();
        ticket = new MyPreferencesKey(appContext, "ticket");
        applicationIdolFlg = new MyPreferencesKey(appContext, "application_idol_flg");
        pushNotificationUrl = new MyPreferencesKey(appContext, "push_notification_url");
        pushNotificationSystemTime = new MyPreferencesKey(appContext, "push_notification_system_time");
        messageFinished = new MyPreferencesKey(appContext, "message_finished");
        urlFinished = new MyPreferencesKey(appContext, "url_finished");
    }

    /**
     * 全部logに出力。デバッグ用
     */
    public void print() {
        // Every value but the ticket is read through get(), so each one is logged as a String.
        Log.i(TAG, "ticket: ****");
        // Each get() also logs the value through AbsPreferences.getString, so the debug log shows
        // it once there and once here.
        Log.i(TAG, "applicationIdolFlg: " + applicationIdolFlg.get());
        Log.i(TAG, "pushNotificationUrl: " + pushNotificationUrl.get());
        Log.i(TAG, "pushNotificationSystemTime: " + pushNotificationSystemTime.get());
        Log.i(TAG, "messageFinished: " + messageFinished.get());
        Log.i(TAG, "urlFinished: " + urlFinished.get());
    }
}
