/*
 * Holds one push notification's title, message, URL and numeric id, taken from the notification's
 * extras bundle, plus flags that track whether its URL has been opened yet. isFinish folds URL
 * presence and the finished flag into a three-state answer. alert shows the title and message in a
 * dialog that only its OK button can close. urlForceMoveFlg is only stored and logged here.
 */
package jp.jalnevex.websmile.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

/**
 * プッシュ通知の内容と、そのURLへの遷移状態.
 */
public class NotificationPojo {

    private static final String TAG = NotificationPojo.class.getSimpleName();

    private String title;
    private String message;
    private String url;
    private int id;
    private boolean notificationStartUp;
    private boolean urlForceMoveFlg;
    private boolean urlFinished;

    /**
     * CustomGcmListenerService.showNotifi が通知に付けたペイロードを読む. nullなら何もしない.
     */
    public void setBundle(Bundle bundle) {
        // A null bundle keeps every field as it was, so a start without extras leaves any earlier
        // notification in place.
        if (bundle == null) {
            return;
        }
        title = bundle.getString("title");
        message = bundle.getString("message");
        url = bundle.getString("url");
        // getInt gives 0 when "id" is absent, so two notifications without an id compare equal in
        // sameId.
        id = bundle.getInt("id");
        notificationStartUp = bundle.getBoolean("notification_start_up");
    }

    public boolean isNotificationStartUp() {
        return notificationStartUp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A null argument is never the same, even when this id is 0.
     */
    public boolean sameId(NotificationPojo pojo) {
        return pojo != null && id == pojo.id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlForceMoveFlg(boolean urlForceMoveFlg) {
        this.urlForceMoveFlg = urlForceMoveFlg;
    }

    /**
     * 開くURLがなければnull、URLが開かれるのを待っていればfalse、開いた後はtrue.
     */
    public Boolean isFinish() {
        // With no URL the finished flag is ignored; for example, url "" with urlFinished true
        // still yields null.
        if (url == null || url.isEmpty()) {
            return null;
        }
        return urlFinished;
    }

    public void setUrlFinished(boolean urlFinished) {
        this.urlFinished = urlFinished;
    }

    public void alert(Context context) {
        alert(context, null);
    }

    /**
     * 通知のタイトルとメッセージをアラート表示し、OKで listener を呼ぶ.
     */
    public void alert(Context context, DialogInterface.OnClickListener listener) {
        // Because the dialog is not cancelable, back or an outside tap cannot close it; with a
        // null listener OK only dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setCancelable(false)
                .show();
    }

    public void print() {
        Log.i(TAG, "id: " + id);
        Log.i(TAG, "title: " + title);
        Log.i(TAG, "message: " + message);
        Log.i(TAG, "url: " + url);
        Log.i(TAG, "notificationStartUp: " + notificationStartUp);
        Log.i(TAG, "urlForceMoveFlg: " + urlForceMoveFlg);
        Log.i(TAG, "urlFinished: " + urlFinished);
    }
}
