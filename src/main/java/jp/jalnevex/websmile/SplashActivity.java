/*
 * Launch screen that picks the next screen after a 1500 ms delay. init reads the "PrivacyRead"
 * flag; once consent is stored it initializes the push SDK, registers the device and tracks the
 * app open. If the launching intent came from a notification, that notification is cancelled and
 * its data replaces the one in GlobalData unless the ids match; otherwise the held notification's
 * URL is cleared. The delayed task opens NonActivity when a ticket is stored, else PrivacyActivity
 * without consent, else LoginActivity, and finishes. onResume posts the task and onPause removes
 * it.
 */
package jp.jalnevex.websmile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBPush;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.common.NiftyCloudRegistor;
import jp.jalnevex.websmile.data.NotificationPojo;

public class SplashActivity extends Activity {
	/**
	 * Const
	 */


	private static final int MILLISEC = 1500;

	/**
	 * Data
	 */
	GlobalData globalData;

	/**
	 * Set in init and read by the delayed task; 0 means no consent has been stored.
	 */
	private static int privacyRead = 0;

	/**
	 * DEBUG
	 */
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Activity
	 */
	private final Context myActivity = this;

	/**
	 * Delayハンドル
	 */
	private static final Handler mHandler = new Handler();
	/**
	 * Delayハンドル runnable
	 */
	private Runnable task;

	/**
	 * Create application
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		init();

	}

	/**
	 * application initialize
	 */
	void init(){

		Log.d(TAG,"init");

		//インスタンス化
		globalData = new GlobalData(this);

		// プライバシーポリシー状態を整数管理変数に転記
		SharedPreferences meDATA = getSharedPreferences("WebSmileData", Context.MODE_PRIVATE);
		// The default of 0 makes a first launch count as not agreed, so push setup is skipped.
		privacyRead = meDATA.getInt("PrivacyRead", 0);

		// ログ表示
		Log.d(TAG, "PrivacyRead: " + privacyRead);

		//Inventの設定
		Intent theIntent;
		theIntent = this.getIntent();

		//プッシュ通知から遷移した場合、プッシュ通知に関する情報を渡さなければならない
		//Intentの情報からPojoを生成
		//プライバシーポリシー未同意の場合、プッシュ通知は取得しない
		if(privacyRead > 0){

			//NCMB初期化(Context,applicationKey,clientKey)
			NCMB.initialize(this,globalData.getApplicationKey(),globalData.getClientKey());
			//platformデバイスToken取得
			NiftyCloudRegistor.registrationId();

			//イベント取得
			NCMBPush.trackAppOpened(getIntent());

			// Get Bundle
			Bundle bundle;
			bundle = theIntent.getExtras();

			// Use Pojo
			NotificationPojo pojo = new NotificationPojo();
			pojo.setBundle(bundle);

			//通知からの起動と判明
			if(pojo.isNotificationStartUp()){

				//通知そのものを消去する
				NotificationManager notificationManager;
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// Cancelling by the pojo's id removes the notification that started the app from
				// the tray.
				notificationManager.cancel(pojo.getId());

				//同じIDの通知でなければ入れ替える
				if(!pojo.sameId(globalData.notificationPojo)){
					Log.d(TAG, "【通知オブジェクトを入れ替え】");
					globalData.notificationPojo = pojo;
				}

			}
			else{

				//通知からの起動でない場合はURLを空にする
				globalData.notificationPojo.setUrl("");

			}

			//結果を予め表示
			globalData.notificationPojo.print();

		}


		//呼び出し
		task = new Runnable() {
			@Override
			public void run() {

				String tik = globalData.preferences.ticket.get();
				Log.i(TAG, "tikect = ****");
				// The stored ticket is checked before consent, so a ticket leads to NonActivity
				// even when the flag is 0.
				if(tik.isEmpty()){

					if(privacyRead == 0){

						// 0 の場合、プライバシーポリシー画面へ
						Intent intent_privacy = new Intent(myActivity, PrivacyActivity.class);
						startActivity(intent_privacy);

					}else {

						//ログイン画面へ
						Intent intent_login = new Intent(myActivity, LoginActivity.class);
						startActivity(intent_login);

					}

				}
				else{

					Intent intent_non;

					theIntent.getExtras();
					//チケットがある場合はNonActivityへ
					intent_non = new Intent(myActivity, NonActivity.class);
					startActivity(intent_non);
					//元のインテントに空のBundleを追加
					theIntent.putExtras(new Bundle());

					//アニメーションなし
					overridePendingTransition(0, 0);

				}
				// Every branch ends here, so Back never returns to the splash screen.
				finish();
			}
		};


	} //end of init

	/**
	 * onResume
	 */
	@Override
	public void onResume(){

		super.onResume();
		Log.d(TAG,"onResume");

		// Because onPause removes the task, leaving during the delay cancels navigation, and the
		// next resume starts the full 1500 ms again.
		mHandler.postDelayed(task,MILLISEC);

		Log.d(TAG,"MILLISEC = "+MILLISEC);

	}

	/**
	 * onPause
	 */
	@Override
	public void onPause(){

		super.onPause();
		Log.d(TAG,"onPause");
		mHandler.removeCallbacks(task);

	}

}
