/*
 * URL-encodes text for use in URLs, with UTF-8 as the default charset.
 */
package jp.jalnevex.websmile.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {

    private static final String TAG = Util.class.getSimpleName();
    private static final String DEFAULT_CHARSET = "UTF-8";

    public static String urlEncode(String Source){
        return urlEncode(Source, DEFAULT_CHARSET);
    }
    public static String urlEncode(String Source, String Charset){
        String Result =null;
        try {
            Result = URLEncoder.encode(Source, Charset);
            // URLEncoder変換後の補正
            Result = Result.replace("*", "%2A");
            Result = Result.replace("-", "%2D");
            Result = Result.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
        // Null when the charset name is not supported.
        return Result;
    }
}
