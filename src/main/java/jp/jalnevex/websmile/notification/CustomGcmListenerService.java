/*
 * Receives push messages through the NIFCLOUD mbaas Firebase messaging service and either posts a
 * system notification or rebroadcasts the payload inside the app. onMessageReceived logs the
 * payload and then reads applicationIdolFlg from the preferences: an empty flag leads to
 * showNotifi, any other value to a broadcast. showNotifi makes sure the notification channel
 * exists and builds a notification whose tap opens SplashActivity with the payload attached. It
 * posts that notification only when notification permission is granted. GlobalData is created in
 * onCreate, so it is ready before any message is handled.
 */
package jp.jalnevex.websmile.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;

import java.util.List;
import java.util.Set;

import jp.jalnevex.websmile.R;
import jp.jalnevex.websmile.SplashActivity;
import jp.jalnevex.websmile.common.GlobalData;

/**
 * GCMリスナーサービス.
 */
public class CustomGcmListenerService extends NCMBFirebaseMessagingService {

    /**
     * インスタンス作成時のログ表示用タグ.
     */
    private static final String TAG = "CustomGcmListenerService";

    /**
     * グローバルデータ.
     */
    GlobalData globalData;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // インスタンス取得
        globalData = new GlobalData(getApplicationContext());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "プッシュ通知！！！！！！！！！！！！");
        // Payload Data
        Bundle extras = getBundleFromRemoteMessage(message);
        printPayloadData(extras);


        // フラグが空なら通知を表示し、それ以外はブロードキャストで飛ばす。
        String applicationIdolFlg = globalData.preferences.applicationIdolFlg.get();
        // Only this branch adds notification_start_up=true; broadcast payloads go out without it.
        if (applicationIdolFlg.isEmpty()){
            Log.d(TAG, "（スプラッシュ画面、チケットログイン中、手動ログインのボタン押下後）");
            extras.putBoolean("notification_start_up", true);
            // 通知を表示
            showNotifi(getApplicationContext(), R.mipmap.push, extras);
        }else{
            Log.d(TAG, "（手動ログインのボタン押下前）");

            // 通常ルート
            sendBroadcast("broadcast_push_notification", extras);
        }

    }

    /**
     * ブロードキャストを送る.
     *
     * @param action ブロードキャスト名
     * @param extras メッセージなど
     */
    private void sendBroadcast(String action, Bundle extras) {
        // Receivers of the given action get the whole payload as extras.
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        getBaseContext().sendBroadcast(intent);
    }

    /**
     * ペイロードのログを表示.
     *
     * @param extras ペイロード
     */
    private void printPayloadData(Bundle extras) {
        Set<String> keys = extras.keySet();

        for (String key : keys) {
            // Bundle.getString returns null for values that are not strings, so such entries log
            // as "null".
            String value = extras.getString(key);
            // 値をログ表示
            Log.i(TAG, key + " = " + value);
        }
    }

    /**
     * 通知を表示させます.
     *
     * @param context   コンテキスト
     * @param iconResId アイコンID
     * @param extras    GCMを受け取った時のExtra情報
     */
    public void showNotifi(Context context, int iconResId, Bundle extras) {

        // idの重複を回避
        int notifyId = (int) System.currentTimeMillis();

        String title = extras.getString("title");
        String message = extras.getString("message");

        // プッシュ通知のボタン押下後のInAppの場合はそちらを優先する
        String inApp = extras.getString("com.nifcloud.mbaas.RichUrl");
        // A rich URL in the payload is moved under the plain "url" key, so the intent extras carry
        // it as url and no longer under the mbaas key.
        if(inApp != null) {
            extras.putString("url", inApp);
            extras.remove("com.nifcloud.mbaas.RichUrl");
        }


        String chainnelId = getString(R.string.default_notification_channel_id);
        String chainnelTitle = getString(R.string.default_notification_channel_name);

        NotificationManager notificationManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        List<NotificationChannel> channels = notificationManage.getNotificationChannels();
        int flg = 0;
        // flg counts the channels whose id matches the default id; the loop also logs each
        // channel's name.
        for( int i=0; i < channels.size(); i++  ){
            String name = channels.get(i).getName().toString();
            String id = channels.get(i).getId();
            Log.i(TAG,"##### NotificationChannel : " + notifyId + "  : " + name);
            if( chainnelId.equals(id) ) flg++;           // 過去のチャンネルがあれば＋１
        }
        // 過去のチャンネルがないとき
        if( flg==0 ){
            // The channel is created only when none with this id exists, so an existing channel
            // and the user's settings on it are left as they are.
            NotificationChannel channel = new NotificationChannel(
                    chainnelId,
                    chainnelTitle,
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManage.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chainnelId);

        builder.setSmallIcon(R.mipmap.push);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher));

        // Public visibility shows the full content on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(NotificationCompat.CATEGORY_PROMO);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setAutoCancel(true);

        // The defaults cover vibration and lights only, not sound.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // プッシュ通知の開封回数計測のためにパラメータにidを付与する
        extras.putInt("id", notifyId);
        extras.putString("abc", "ABC");
        extras.putString("xz", "XZ");

        // The tap opens SplashActivity in a new task, which a service needs because it has no
        // activity task of its own; the payload, now carrying id, travels as extras.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtras(extras);
        intent.putExtra("x", "vferegfre");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using notifyId as the request code keeps each notification's PendingIntent distinct;
        // with FLAG_UPDATE_CURRENT, a shared code would overwrite the extras of an earlier intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notifyId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );

        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.setBigContentTitle(title);

        bigText.bigText(message);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // 通知の権限がない場合は表示しない
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Without POST_NOTIFICATIONS granted, the built notification is dropped without
            // notice.
            return;
        }
        // Posting again with the same id would replace an existing notification; a fresh id adds a
        // new one.
        notificationManager.notify(notifyId, builder.build());
    }


}
