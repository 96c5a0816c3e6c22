/*
 * Holds app-wide values: the two keys read once from Conf when the class loads, a MyPreferences
 * built for each instance, and one static notification pojo that every caller shares.
 */
package jp.jalnevex.websmile.common;

import android.content.Context;

import jp.jalnevex.websmile.common.preferences.MyPreferences;
import jp.jalnevex.websmile.conf.Conf;
import jp.jalnevex.websmile.data.NotificationPojo;

public class GlobalData {
    public static final String APPLICATION_KEY = Conf.get().APPLICATION_KEY;
    public static final String CLIENT_KEY = Conf.get().CLIENT_KEY;

    public MyPreferences preferences = null;

    /**
     * One pojo for every GlobalData, so the notification reaches the next screen.
     */
    public static NotificationPojo notificationPojo = new NotificationPojo();

    /**
     * コンストラクタ
     */
    public GlobalData(Context context){
        // Any Context works here, since MyPreferences switches to the application context.
        preferences = new MyPreferences(context);
    }

    public String getApplicationKey() {
        return APPLICATION_KEY;
    }

    public String getClientKey() {
        return CLIENT_KEY;
    }
    
}
