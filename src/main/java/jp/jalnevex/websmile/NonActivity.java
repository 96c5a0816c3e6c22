/*
 * Logs in with only the stored one-time ticket, with no form shown. init builds GlobalData and
 * reads the ticket; if a held notification is not finished, its alert is shown and the login waits
 * for OK, otherwise the login runs at once. auth checks the AuthLogic dialog first and the
 * ErrorLogic dialog second. Either error shows a non-cancelable dialog whose OK opens
 * LoginActivity and finishes this screen, and an ErrorLogic error also removes the stored ticket.
 * On success SuccessLogic takes the response and this screen finishes.
 */
package jp.jalnevex.websmile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.data.JsonWrapper;
import jp.jalnevex.websmile.login.AuthLogic;
import jp.jalnevex.websmile.login.ErrorLogic;
import jp.jalnevex.websmile.login.SuccessLogic;

/**
 * 白紙
 */
public class NonActivity extends AppCompatActivity {

	//Activity
	Context	myActivity = this;

	//Data
	GlobalData globalData;
	/**
	 * Stays null unless the stored ticket is non-empty, and auth sends it as the only credential.
	 */
	String argTicket;
	AuthLogic authLogic;
	JsonWrapper jsonWrap;
	SuccessLogic successLogic;
	ErrorLogic errorLogic;

	/**
	 * DEBUG
	 */
	private static final String TAG = NonActivity.class.getSimpleName();

	/**
	 * Create application
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_non);

		init();

	}

	/**
	 * 初期起動
	 */
	void init(){

		//こっそり初期化
		globalData = new GlobalData(this);
		globalData.preferences.print();

		//prefsからチケットを読み出す
		if(!globalData.preferences.ticket.get().isEmpty()){
			argTicket = globalData.preferences.ticket.get();
		}

		Log.i(TAG, "Extras  ****");

		//初期化
		authLogic = new AuthLogic();
		successLogic = new SuccessLogic();
		errorLogic = new ErrorLogic();

		//プッシュ通知があったとき、finishして無ければアラートを表示し、OK後に認証する
		Boolean ret;
		ret = globalData.notificationPojo.isFinish();
		if(ret != null){
			if(!ret){
				// The listener runs auth only after the alert's button is pressed, and the return
				// below keeps auth from also running right away.
				DialogInterface.OnClickListener listener = (dialog, which) -> auth();
				globalData.notificationPojo.alert(myActivity, listener);
				return;
			}
		}

		auth();
	} //end of init

	/**
	 * エラーアラートを起動し、OKでログイン画面へ遷移する
	 */
	void errorProcess(AlertDialog.Builder errorDialog){

		errorDialog.setPositiveButton("OK", (dialog, which) -> {
			// OKボタン処理
			Log.i(TAG, "---- Error Dialog OK Click ----");

			Intent intent = new Intent(myActivity, LoginActivity.class);
			startActivity(intent);

			//情報を破棄する
			finish();

		});
		//返答を待たずアラートを起動する
		errorDialog.setCancelable(false);
		errorDialog.show();

	}


	//authLogic.auth()
	protected void auth(){

		// User id and password are null, so the login rests on the ticket alone.
		authLogic.init(null, null, argTicket);
		jsonWrap = authLogic.auth();

		//通信およびJSON構造レベルエラー判定
		AlertDialog.Builder errorDialog;
		errorDialog = authLogic.getErrorMessageDialog(myActivity);
		// A non-null builder from AuthLogic ends the handling before ErrorLogic sees the response.
		if(errorDialog != null){

			//通信系エラー処理
			errorProcess(errorDialog);
			return;

		}

		//エラー標準ロジック GraphQL総合エラー（APIの構文ミス等も含む）
		//レスポンスボディのJSONにエラーが存在した場合
		errorLogic.init(myActivity);
		errorDialog = errorLogic.getErrorMessageDialog(this, jsonWrap);
		if(errorDialog != null){
			//エラーならばチケットを消す
			globalData.preferences.ticket.remove();
			errorProcess(errorDialog);
			return;
		}

		//ログイン成功時の処理
		successLogic.init(this);
		successLogic.success(jsonWrap);
		// Finishing after success keeps this blank screen off the back stack.
		finish();

	} //end of auth

} //end of NonActivity
