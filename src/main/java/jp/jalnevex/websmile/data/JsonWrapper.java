/*
 * Parses a string into a JSON object up front and reads fields with defaults, so an absent field
 * yields an empty string or false rather than an exception.
 */
package jp.jalnevex.websmile.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログインAPIのレスポンス(JSONオブジェクト)を読む.
 */
public class JsonWrapper {

    private final JSONObject json;

    /**
     * @throws JSONException JSONオブジェクトでない文字列のとき
     */
    public JsonWrapper(String strJson) throws JSONException {
        json = new JSONObject(strJson);
    }

    public boolean containName(String name) {
        return json.has(name);
    }

    /**
     * 項目がなければ空文字.
     */
    public String getString(String name) {
        return json.optString(name, "");
    }

    /**
     * "ret" が true ならログイン成功.
     */
    public boolean isReturn() {
        // optBoolean gives false when "ret" is missing or cannot be read as a boolean, so a reply
        // without it counts as a failed login here.
        return json.optBoolean("ret");
    }

    /**
     * "retirement" が true なら退会済みユーザ ("url" へ遷移する).
     */
    public boolean isRetirement() {
        return json.optBoolean("retirement");
    }
}
