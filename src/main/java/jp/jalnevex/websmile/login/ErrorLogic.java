/*
 * Turns an error reply from the server into a message for the user, either shown at once as an
 * OKDialog or returned as an AlertDialog builder. Both paths do nothing for replies where
 * isReturn() is true, and both strip markup tags from err_message before showing it.
 */
package jp.jalnevex.websmile.login;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import jp.jalnevex.websmile.common.OKDialog;
import jp.jalnevex.websmile.data.JsonWrapper;

public class ErrorLogic {

    private static final String TAG = "ErrorLogic";
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public boolean displayErrorMessage(FragmentManager fragmentManager, JsonWrapper jsonWrapper) {
        // Returns false so the caller knows no dialog was shown.
        if(jsonWrapper.isReturn()) {
            return false;
        }

        // エラーメッセージをダイアログ表示
        // err_code は取得のみで未使用
        String code = jsonWrapper.getString("err_code");
        String message = jsonWrapper.getString("err_message");
        // The non-greedy pattern removes each tag on its own and keeps the text between tags, so
        // "<b>Bad</b> id" becomes "Bad id".
        message = message.replaceAll("<.*?>", "");
        final OKDialog okDialog = OKDialog.newInstance(null, message);
        // "dialog_fragment" is the FragmentManager tag under which the dialog is shown.
        okDialog.show(fragmentManager, "dialog_fragment");
        return true;
    }
    public AlertDialog.Builder getErrorMessageDialog(Context context
            , JsonWrapper jsonWrapper) {

        if(jsonWrapper.isReturn()) {
            // Null signals that no dialog is needed, matching the false return of
            // displayErrorMessage.
            return null;
        }

        // エラーメッセージからタグを除去
        final String message
                = jsonWrapper.getString("err_message").replaceAll("<.*?>", "");

        // エラーメッセージダイアログ生成
        return mkErrorDialog(context, message);
    }

    /**
     * エラーメッセージダイアログを生成して返します.
     *
     * @param activity    エラー用ダイアログを表示させるActivity
     * @param errMessage エラーメッセージ
     * @return エラーメッセージダイアログ
     */
    private AlertDialog.Builder mkErrorDialog(Context activity, String errMessage) {

        final AlertDialog.Builder ad =
                new AlertDialog.Builder(activity);
        ad.setMessage(errMessage);

        return ad;
    }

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


}
