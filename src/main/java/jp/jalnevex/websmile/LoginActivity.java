package jp.jalnevex.websmile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import jp.jalnevex.websmile.common.GlobalData;
import jp.jalnevex.websmile.data.JsonWrapper;
import jp.jalnevex.websmile.data.NotificationPojo;
import jp.jalnevex.websmile.login.AuthLogic;
import jp.jalnevex.websmile.login.ErrorLogic;
import jp.jalnevex.websmile.login.SuccessLogic;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

	//Data
	GlobalData	globalData;
	AuthLogic	authLogic;
	JsonWrapper	jsonWrap;
	SuccessLogic successLogic;
	ErrorLogic	errorLogic;

	/**
	 * DEBUG
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();

	//Control
	AutoCompleteTextView txt_email;
	EditText txt_password;
	EditText txt_ticket;
	Button button;
	LinearLayout layout_login;
	LinearLayout layout_login_form;

	TextView textView01;
	TextView textView02;
	TextView textView03;

	//Activity
	Context myActivity = this;
	ConstraintLayout progressView;

	//アイドル中に届いたプッシュ通知のブロードキャストを、onPostResumeの通知処理へ渡す
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setIntent(intent);
			onPostResume();
		}
	};

	//Android13 通知の許可を求める
	private final ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
				// Do nothing.
			});

	/**
	 * Create application
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		//こっそり初期化
		globalData = new GlobalData(this);
		authLogic = new AuthLogic();
		//いずれもthisはこのActivity
		successLogic = new SuccessLogic();
		successLogic.init(this);
		errorLogic = new ErrorLogic();
		errorLogic.init(this);

		//Set Control Object
		// Set up the login form.
		this.txt_email = findViewById(R.id.email);
		this.txt_password = findViewById(R.id.password);
		this.txt_ticket = findViewById(R.id.ticket);
		this.button = findViewById(R.id.login_button);
		this.layout_login = findViewById(R.id.layout_login);
		this.layout_login_form = findViewById(R.id.layout_login_form);
		this.textView01 = findViewById(R.id.textView01);
		this.textView02 = findViewById(R.id.textView02);
		this.textView03 = findViewById(R.id.textView03);

		this.progressView = this.findViewById(R.id.progresView);
		this.progressView.setVisibility(View.VISIBLE);
		// The overlay starts visible and is drawn above the other views. onResume hides it again
		// before any automatic ticket login.
		this.progressView.setElevation(1000);

		//Universal Listener
		findViewById(R.id.login_button)
				.setOnClickListener(
				view -> {
					Log.v(TAG, "Click");
					// Clearing the idle flag before authenticating marks the screen busy. onResume
					// and the OK button of a non-ticket error dialog set it back to "true".
					globalData.preferences.applicationIdolFlg.remove();

					//ServiceTicketを削除し、ユーザ認証からログイン
					auth(false);
				});

		// Start Set Message
		init();

		//Android13のアプリアクセス許可を求める
		askNotificationPermission();

	}


	/**
	 * 	Android 13からリクエストの許可をユーザーに求める
	 */
	private void askNotificationPermission() {
		// This is only necessary for API level >= 33 (TIRAMISU)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// A request is made only on API 33+, and only when the permission is not yet granted
			// and no rationale is due. The result of the request is ignored.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
					PackageManager.PERMISSION_GRANTED) {
				// The app can already post notifications.
			} else if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
				// 説明が必要な場合は何もしない
			} else {
				// 通知許可ウインドウを表示
				requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
			}
		}
	}

	/**
	 * Show Dialog
	 */
	void showDia_UI(){

		progressView.setVisibility(View.VISIBLE);

	}

	/**
	 * Close Dialog
	 */
	void closeDia_UI(){

		progressView.setVisibility(View.GONE);

	}

	/**
	 *  One Time Ticketを置き換える
	 */
	void ticketClear(){

		txt_ticket.setText("");

	}

	/**
	 * ログインフォーム表示
	 */
	void dispLayoutLoginForm(boolean flg){

		// A hidden form uses INVISIBLE, so it keeps its layout space. isDispLayoutLoginForm treats
		// INVISIBLE and GONE alike as not shown.
		int vis = View.INVISIBLE;
		if(flg){ vis = View.VISIBLE; }

		layout_login_form.setVisibility(vis);

	}

	/**
	 * ログインフォームが表示されているか返す
	 */
	boolean isDispLayoutLoginForm(){

		boolean ret = false;
		if(layout_login_form.getVisibility() == View.VISIBLE){ ret = true; }

		return	ret;

	}

	/**
	 * エラーアラートを起動する
	 */
	void errorProcess(AlertDialog.Builder errorDialog, boolean ticketFlg){

		if(ticketFlg){

			// In ticket mode, OK shows the form again and retries with the ticket still in the
			// hidden field.
			errorDialog.setPositiveButton("OK", (dialog, which) -> {
				// OKボタン処理
				Log.i(TAG, "---- Error Dialog OK Click ----");
				// ログインフォームをonにし
				dispLayoutLoginForm(true);
				//渡されたチケットでトライ
				auth(true);

			});


		}
		else{
			// Without a ticket, OK only restores the idle flag, and the user stays on the form.
			errorDialog.setPositiveButton("OK", (dialog, which) -> {

				// OKボタン処理
				globalData.preferences.applicationIdolFlg.put("true");

			});
		}

		//返答を待たずアラートを起動する
		errorDialog.setCancelable(false);
		errorDialog.show();


	}

	/**
	 * ログインメッセージを書き込み
	 */
	void init(){

		// Without LinkMovementMethod, links inside the HTML strings would render but could not be
		// tapped. One instance is shared by all three views.
		MovementMethod mMethod = LinkMovementMethod.getInstance();

		Spanned html;
		html = Html.fromHtml(getString(R.string.login_page_string01), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT);
		textView01.setText(html);
		textView01.setMovementMethod(mMethod);

		html = Html.fromHtml(getString(R.string.login_page_string02), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT);
		textView02.setText(html);
		textView02.setMovementMethod(mMethod);

		html = Html.fromHtml(getString(R.string.login_page_string03), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT);
		textView03.setText(html);
		textView03.setMovementMethod(mMethod);


		//プッシュ通知があったとき、finishして無ければアラートを表示する
		Boolean ret;
		ret = globalData.notificationPojo.isFinish();
		// Only an explicit false shows the alert. Both null and true skip it.
		if(ret != null){
			if(!ret){
				globalData.notificationPojo.alert(myActivity);
			}
		}

	}

	/**
	 * OnResume override
	 */
	@Override
	public void onResume() {

		super.onResume();

		Log.d(TAG, "onResume");
		IntentFilter filter = new IntentFilter("broadcast_push_notification");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushReceiver, filter);
		}
		closeDia_UI();
		// The ticket field is never shown. It only carries the stored ticket to auth(), which
		// reads the ticket from this field rather than from preferences.
		txt_ticket.setVisibility(View.GONE);

		// 保存済みのワンタイムチケットがあれば、IDとパスワードを
		// 再度入力させず、入力画面表示の無効化も含めワンタイムチケットを
		// 使用して認証を再度実行させる
		String ticket = globalData.preferences.ticket.get();
		txt_ticket.setText(ticket);

		//ログインフォームが非表示の場合
		if(!isDispLayoutLoginForm()){

			globalData.preferences.applicationIdolFlg.put("true");

			// auth(true) hides the form, so a resume after a ticket attempt returns here and does
			// not retry on its own.
			return;

		}

		// An automatic ticket login needs both a visible form and a non-empty stored ticket.
		if(!"".equals(ticket)){auth(true);}


		globalData.preferences.applicationIdolFlg.put("true");


	}

	/**
	 * onPostResume override
	 */
	@Override
	protected void onPostResume() {

		super.onPostResume();

		//プッシュ通知から遷移した場合、
		// プッシュ通知に関する情報を渡さなければならない
		// IntentのActionから判断する
		// Intentがない場合は流す

		// Get calling intent object.
		Intent intent = this.getIntent();
		if(intent == null)
		{
			Log.d("tag","no intent.");
			return;
		}
		// Get calling action
		String action = intent.getAction();
		// Only intents with this action carry notification extras. A normal launch stops here.
		if(!"broadcast_push_notification".equals(action)){

			return;

		}
		// The intent is handled once, so a later resume does not show its alert again.
		intent.setAction(null);
		//pojoにIntentの情報を移す
		NotificationPojo nPojo = new NotificationPojo();
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			return;
		}

		nPojo.setBundle(bundle);
		// The cast keeps only the low 32 bits and can go negative. For example, 1,700,000,000,000
		// ms becomes -807,049,216.
		int id = (int) System.currentTimeMillis();
		String url = bundle.getString("com.nifcloud.mbaas.RichUrl");
		nPojo.setId(id);
		nPojo.setUrl(url);
		// The forced move is set only for a URL that is neither null nor empty.
		if(url != null){if(!url.isEmpty()){
			nPojo.setUrlForceMoveFlg(true);
		}
		}

		//globalDataに通知を保持し、プッシュ通知アラートを表示する
		globalData.notificationPojo = nPojo;
		nPojo.alert(myActivity);

	}



	/**
	 * On pause override
	 */
	@Override
	public void onPause() {

		super.onPause();

		// This pairs with the "true" written in onResume. While paused, the flag is absent.
		globalData.preferences.applicationIdolFlg.remove();
		unregisterReceiver(pushReceiver);

		Log.d(TAG, "onPause");

	}

	/**
	 * Login 認証
	 */
	protected void auth(boolean needTicket){

		//ログイン情報取り出し
		if(!needTicket){ ticketClear(); }
		// When needTicket is false, the field was just cleared, so ticket is "". The else branch
		// passes "" explicitly in any case.
		String userId = txt_email.getText().toString();
		String pWord = txt_password.getText().toString();
		String ticket = txt_ticket.getText().toString();

		showDia_UI();
		if(needTicket){ dispLayoutLoginForm(false); }

		// The wait and the request run on a worker thread, so the overlay is drawn and the
		// screen answers. The result is handled on the UI thread while the screen is started.
		MutableLiveData<Boolean> done = new MutableLiveData<>();
		new Thread(() -> {
			if(needTicket){
				authLogic.init(userId, pWord, ticket);
				SystemClock.sleep(500);
				jsonWrap = authLogic.auth();
			}
			else{
				authLogic.init(userId, pWord, "");
				SystemClock.sleep(500);
				jsonWrap = authLogic.auth();
			}
			done.postValue(true);
		}).start();

		done.observe(this, finished -> {
			closeDia_UI();

			// A non-null dialog is checked first and ends the handling. errorLogic and the success path
			// run only when it is null.
			AlertDialog.Builder errorDialog = authLogic.getErrorMessageDialog(myActivity);
			if(errorDialog != null){
				if(needTicket){
					dispLayoutLoginForm(false);
					errorProcess(errorDialog, true);
				}
				else{
					errorProcess(errorDialog, false);
				}

				return;
			}
			//エラー標準ロジック GraphQL総合エラー（APIの構文ミス等も含む）
			errorLogic.init(myActivity);
			// When an error is displayed, the ticket is dropped from both the field and preferences,
			// so later resumes stop retrying with it, and the form hidden for a ticket login shows again.
			if(errorLogic.displayErrorMessage(this.getSupportFragmentManager(), jsonWrap)){
				ticketClear();
				globalData.preferences.ticket.remove();
				dispLayoutLoginForm(true);
				return;
			}
			//ログイン成功時の処理
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden for both inputs before the success handling runs.
			imm.hideSoftInputFromWindow ( txt_email.getWindowToken(), 0);
			imm.hideSoftInputFromWindow ( txt_password.getWindowToken(), 0);

			successLogic.init(myActivity);
			successLogic.success(jsonWrap);
		});

	} //end of auth

}
