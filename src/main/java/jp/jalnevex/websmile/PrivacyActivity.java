/*
 * Shows the privacy policy in a WebView and keeps the agree button disabled until a page has
 * finished loading. Pressing the button initializes the push SDK with keys from GlobalData,
 * registers the device, stores 1 under "PrivacyRead" in the "WebSmileData" preferences, and
 * replaces this screen with LoginActivity. SplashActivity reads the same value to decide whether
 * this screen is needed.
 */
package jp.jalnevex.websmile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.nifcloud.mbaas.core.NCMB;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.common.NiftyCloudRegistor;

public class PrivacyActivity extends AppCompatActivity {

	/**
	 * Data
	 */
	GlobalData globalData;

	/**
	 * DEBUG
	 */
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Activity
	 */
	private final Context myActivity = this;

	/**
	 * ログイン画面へ遷移 by button on click
	 */
	private final View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "Click");

			//NCMB初期化
			NCMB.initialize(myActivity,globalData.getApplicationKey(),globalData.getClientKey());
			//platformデバイスToken取得
			NiftyCloudRegistor.registrationId();

			// プライバシーポリシー状態を整数管理
			SharedPreferences meDATA = getSharedPreferences("WebSmileData", Context.MODE_PRIVATE);
			// The old value, 0 when the key is absent, is only logged; the write below does not
			// depend on it.
			int privacyRead = meDATA.getInt("PrivacyRead", 0);

			// ログ表示
			Log.d(TAG, "PrivacyRead: " + privacyRead + " -> 1");

			// 同意済みとして1を保存（初期値０）
			SharedPreferences.Editor editor = meDATA.edit();
			// Any value above 0 counts as agreed in SplashActivity, which then sets up push
			// handling on launch and skips this screen; apply saves it in the background.
			editor.putInt("PrivacyRead", 1);
			editor.apply();

			// 遷移
			Intent intent = new Intent(myActivity, LoginActivity.class);
			startActivity(intent);
			((Activity)myActivity).finish();

		}
	};

	/**
	 * Create application
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		//インスタンス化
		globalData = new GlobalData(this);

		WebView webView = findViewById(R.id.webView);

		//プライバシーポリシー URL
		String strUrl = "https://www.sample-corp.example/privacy/";
		webView.loadUrl(strUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Button button = findViewById(R.id.btnAgree);
				button.setEnabled(true);
			}
		});

		//button配置とボタンイベント設定
		Button button = findViewById(R.id.btnAgree);
		// The button starts disabled so consent cannot be given before onPageFinished enables it.
		button.setEnabled(false);
		button.setOnClickListener(clicked);

	}


}
