/*
 * Completes a successful login: saves the returned ticket, picks the page to open through a view
 * intent, and closes the login screen. init must run first to set the context and GlobalData.
 */
package jp.jalnevex.websmile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.conf.Conf;
import jp.jalnevex.websmile.data.JsonWrapper;

public class SuccessLogic {

    /**
     * インスタンス作成時のログ表示用タグ.
     */
    private static final String TAG = "SuccessLogic";

    /** URL */
    private static final String URL_SUCCESS = Conf.get().DOMAIN + "/MyPage/index.cgi";

    private Context context;
    GlobalData globalData;


    public void init(Context context) {
        this.context = context;
        globalData = new GlobalData(context);
    }

    public void success(JsonWrapper jsonWrapper) {
        Log.i(TAG, "【Login成功！！！Login成功！！！Login成功！！！Login成功！！！】");

        // パラメータの取得
        String ticket = jsonWrapper.getString("ticket");
        String sid = jsonWrapper.getString("sid");
        String url = jsonWrapper.getString("url");
        Log.i(TAG, "ticket = ****");
        Log.i(TAG, "sid = ****");
        Log.i(TAG, "url = " + url);

        //　チケットをSharedPreferencesに保存
        globalData.preferences.ticket.put(ticket);

        //　トップページ遷移
        Uri uri = Uri.parse(URL_SUCCESS + "?pid=main:AUTHORIZE_API&sid=" + sid);
        // 退会済みユーザの場合の遷移を上書き
        if (jsonWrapper.isRetirement()) {
            // Retired users go to the url from the reply instead of the default page, which is the
            // sid appended to the login domain, e.g. sid "s1" gives
            // DOMAIN/MyPage/index.cgi?pid=main:AUTHORIZE_API&sid=s1.
            uri = Uri.parse(url);
        }

        Boolean isFinish = globalData.notificationPojo.isFinish();
        // A null isFinish means no notification URL is pending; false means one is, so its URL
        // replaces any earlier choice and is then marked finished.
        if(isFinish != null && !isFinish) {
            // プッシュ通知を押下後のInAppの場合はそちらを優先する
            uri = Uri.parse(globalData.notificationPojo.getUrl());
            globalData.notificationPojo.setUrlFinished(true);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The cast in the next step needs init to have received an Activity; any other Context
        // throws ClassCastException.
        context.startActivity(intent);

        //　自身のActivityを終了
        ((Activity) context).finish();
    }

}
