/*
 * Sends form data to a URL as an HTTP POST and returns the response body as a String. Callers set
 * the URL, timeout and key-value pairs, then call execute(), which runs doInBackground on a
 * one-thread executor and waits for it. doInBackground hands the work to Post, which encodes
 * mSendData, writes it, and reads the reply only when the status is 200. A failure inside the
 * request ends as an empty string, while a failed wait ends as null.
 */
package jp.jalnevex.websmile.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpClientCallable {
    private static final String TAG = HttpClientCallable.class.getSimpleName();

    public String mURL = null;
    public String mMethod = "get";

    /**
     * Used as both the connect timeout and the read timeout, in milliseconds, so 30000 allows 30
     * seconds for each.
     */
    public int mTimeout = 30000;

    /**
     * Entries are sent in the HashMap's iteration order, so the order of the parameters is not
     * fixed.
     */
    public Map<String,Object> mSendData;

    public HttpClientCallable(String method, String url) {
        mMethod = method.toLowerCase();
        mURL = url;
        mSendData = new HashMap<String, Object>();
    }

    public HttpClientCallable(String method, String url, int timeout) {
        mMethod = method.toLowerCase();
        mURL = url;
        mTimeout = timeout;
        mSendData = new HashMap<String, Object>();
    }

    public void setURL(String url) {
        mURL = url;
    }

    public void setMethod(String method) {
        mMethod = method.toLowerCase();
    }

    public void addData(String key, Object value) {
        mSendData.put(key, value);
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Blocks the calling thread in future.get() until the request ends, and returns null if the
     * task throws or the wait is interrupted.
     */
    public String execute() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<String> future = executorService.submit(new AsyncCallable());
        // The worker thread ends once the request is done.
        executorService.shutdown();
        try {
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String doInBackground(Integer...ints) {
        Log.d(TAG, " ------------ [in] doInBackground()");
        String resultJson = "";
        String apiPath = mURL;
        try {
            Log.d(TAG, " ------------ doInBackground() apiPath : " + apiPath);
            URL url = new URL(apiPath);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            resultJson = Post(connection);
        } catch (Exception e) {
            // 失敗時は空文字を返す
        }

        // A RuntimeException from Post lands in the catch above, so an error such as a malformed
        // URL yields the initial empty string.
        return resultJson;
    }

    private String Post(HttpURLConnection connection) throws IOException {
        try {
            String charset = StandardCharsets.UTF_8.toString();
            StringBuilder param_result = new StringBuilder();
            for (Map.Entry<String, Object> param : mSendData.entrySet()) {
                if (param_result.length() != 0) {
                    param_result.append('&');
                }
                // Builds key=value pairs joined by '&', with both sides UTF-8 form-encoded; for
                // example {a=1, b="x y"} gives "a=1&b=x+y", though the pair order may differ.
                param_result.append(URLEncoder.encode(param.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), charset));
            }

            byte[] postDataBytes = param_result.toString().getBytes(charset);
            HttpURLConnection uConnection = (HttpURLConnection)new URL(mURL).openConnection();
            uConnection.setRequestMethod("POST");
            uConnection.setDoOutput(true);
            uConnection.setConnectTimeout(mTimeout);
            uConnection.setReadTimeout(mTimeout);
            OutputStream os = uConnection.getOutputStream();
            os.write(postDataBytes);
            String tempStr = "";
            String responseStr = "";

            //レスポンスコードが200番以外の時には空文字として処理
            switch(uConnection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    return tempStr;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(uConnection.getInputStream()));
            // Lines are joined without separators, so the line breaks in the body are lost.
            while ((tempStr = br.readLine()) != null) {
                responseStr = responseStr + tempStr;
            }
            return responseStr;
        } catch (IOException e){
            // doInBackground catches this wrapper and turns it into an empty result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Adapts doInBackground to Callable so the executor can run it and hand back its String
     * through the Future.
     */
    private class AsyncCallable implements Callable<String> {
        @Override
        public String call() throws Exception {
            return doInBackground();
        }
    }
}
