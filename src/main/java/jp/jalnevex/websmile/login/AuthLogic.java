/*
 * Logs a user in by POSTing either an email and password or a saved ticket to the API's MyPage
 * endpoint, then parsing the reply as JSON. auth() drives the sequence: loginInit clears the
 * previous result, loginAuth sends the request and sorts the outcome into authResult, and
 * loginAuthWait blocks until isFinished is set. It returns the parsed reply, or null when no reply
 * arrived or it could not be parsed. getErrorMessageDialog reads authResult, so it must follow
 * auth() on the same instance, and init must run before auth() to supply the credentials.
 */
package jp.jalnevex.websmile.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import jp.jalnevex.websmile.R;
import jp.jalnevex.websmile.common.HttpClientCallable;
import jp.jalnevex.websmile.conf.Conf;
import jp.jalnevex.websmile.data.JsonWrapper;

import org.json.JSONException;

public class AuthLogic {

    /**
     * インスタンス作成時のログ表示用タグ.
     */
    private static final String TAG = "AuthLogic";

    /**
     * URL
     */
    private static final String URL_API = Conf.get().API_DOMAIN + "/MyPage/index.cgi";

    /**
     * ネットワークのタイムアウト(ミリ秒).
     */
    private static final int TIMEOUT_MILLISEC = 30000;

    // region 処理結果
    public enum AuthResult {
        /**
         * 認証された(パラメータ"ret"あり)もしくはログイン失敗.
         */
        AUTH_SUCCESS_OR_ERROR,

        /**
         * JSONファイル不正.
         */
        JSON_FORMAT_ERROR,

        SERVER_CONNECTED_ERROR
    }
    // endregion

    // 入力
    String id;
    String password;
    String ticket;

    // 出力
    AuthResult authResult;
    /**
     * Null when no reply came back, and also after a parse failure because loginInit reset it;
     * when the reply parses but lacks "ret" it holds that parsed object while authResult reports a
     * format error.
     */
    JsonWrapper jsonWrap = null;

    boolean isFinished;

    public void init(String id,String password,String ticket) {
        Log.i(TAG, "inti() "
                + "id=" + id
        );
        this.id = id;
        this.password = password;
        this.ticket = ticket;
    }

    public AlertDialog.Builder mkErrorDialog(Context context, String string) {

        final AlertDialog.Builder ad =
                new AlertDialog.Builder(context);
        ad.setMessage(string);

        return ad;
    }

    public JsonWrapper auth() {

        loginInit();

        Log.i(TAG, "つうしんかいし");
        loginAuth();

        loginAuthWait();

        Log.i(TAG, "つうしん終了");

        return jsonWrap;
    }

    /**
     * 初期化.
     */
    protected void loginInit() {
        isFinished = false;
        jsonWrap = null;
    }



    /**
     * エラー時のダイアログ画面を返します.
     *
     * @param activity    エラー表示に使うActivity
     * @return エラー画面のダイアログ画面
     */
    public AlertDialog.Builder getErrorMessageDialog(Context activity) {

        String errStr;

        // authResult is set only by loginAuth, so calling this before auth() switches on null and
        // throws NullPointerException.
        switch (authResult) {
            case AUTH_SUCCESS_OR_ERROR:
                // Null means no dialog here, even when the reply itself reports a failed login.
                return null;
            case JSON_FORMAT_ERROR:
                // Both failure kinds show the same network message.
                errStr = activity.getString(R.string.login_network_error_message);
                break;
            case SERVER_CONNECTED_ERROR:
                errStr = activity.getString(R.string.login_network_error_message);
                break;
            default:
                errStr = "";
                break;
        }

        // エラーメッセージダイアログ生成
        return mkErrorDialog(activity, errStr);
    }

    protected void loginAuth() {

        String strJson = sendLoginData();

        // A null reply is classified as a connection error, with no JSON kept.
        if (strJson == null) {
            jsonWrap = null;
            authResult = AuthResult.SERVER_CONNECTED_ERROR;
            isFinished = true;
            return;
        }

        // The response holds the ticket and sid, so it is masked like them.
        Log.i(TAG, "responce = ****");

        try {

            jsonWrap = new JsonWrapper(strJson);

            // ※JSONが不正な場合ここで例外発生

            // 必須項目チェック
            if (!jsonWrap.containName("ret")) {
                // A reply that parses but lacks "ret" goes through the same catch as malformed
                // JSON, so both end as JSON_FORMAT_ERROR.
                throw new JSONException("Not exist parameter. name is \"ret\".");
            }

            authResult = AuthResult.AUTH_SUCCESS_OR_ERROR;
        } catch (JSONException e) {
            authResult = AuthResult.JSON_FORMAT_ERROR;
        }

        isFinished = true;
    }



    /**
     * ログイン処理が終わるまで待機.
     */
    private void loginAuthWait() {

        // loginAuth runs on the calling thread and sets isFinished on every path before it
        // returns, so when called from auth() this loop exits on its first check.
        while (!isFinished) {
            // 100ミリ秒スリープ
            SystemClock.sleep(100);
        }
    }

    /**
     * ログイン情報をサーバに送信します.
     *
     * @return サーバから返ってきた文字列
     */
    private String sendLoginData() {

        final HttpClientCallable httpClient = new HttpClientCallable("POST", URL_API, TIMEOUT_MILLISEC);
        // An empty ticket selects email and password login; any other value, including null, sends
        // the ticket alone.
        if ("".equals(this.ticket)) {
            Log.i("sendLoginData","チケットなし");
            httpClient.addData("pid", "main:LOGIN_API");
            httpClient.addData("users.email", this.id);
            httpClient.addData("pass", this.password);
        } else {
            Log.i("sendLoginData","チケットあり");
            httpClient.addData("pid", "main:LOGIN_API");
            httpClient.addData("ticket", this.ticket);
        }
        return httpClient.execute();
    }
}
