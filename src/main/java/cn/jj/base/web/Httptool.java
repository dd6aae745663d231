/*
 * Performs one HTTP request per call on a new background thread and hands the outcome to a Lua
 * callback. The thread parses the JSON params, opens the URL and writes the optional UTF-8 body.
 * It then reads the status and the body, using the error stream for 400 and above. In every case
 * it builds a {code,data} JSON answer and routes it through JJUtil.RefreshByGL. Any exception
 * before the status is stored leaves code at -1 and puts the exception text in data.
 */
package cn.jj.base.web;

import cn.jj.base.log.JJLog;
import cn.jj.base.util.JJUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the game's HTTP requests off the main thread and answers Lua with the result.
 */
public class Httptool {
    private static final String TAG = "Httptool";

    /**
     * params: {"url":..,"method":"GET"|"POST"|..,"body":..}; the answer to {@code callback} is
     * {"code":<HTTP status, or -1>,"data":<the response body, or the error>}.
     */
    public static void startHttpRequest(final String params, final int callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless the whole exchange succeeds; code is assigned only after the
                // body is read, so a failure while reading still reports -1 even though a status
                // arrived.
                int code = -1;
                String data;
                try {
                    JSONObject request = new JSONObject(params);
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.getString("url")).openConnection();
                    conn.setRequestMethod(request.optString("method", "GET"));
                    if (request.has("body")) {
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(request.getString("body").getBytes("UTF-8"));
                        os.close();
                    }
                    int status = conn.getResponseCode();
                    // getInputStream throws for error statuses, so those bodies come from
                    // getErrorStream, which can return null; for example a 404 reports its error
                    // page as data with code 404.
                    InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    data = is == null ? "" : read(is);
                    code = status;
                    conn.disconnect();
                } catch (Exception e) {
                    JJLog.e(TAG, "startHttpRequest " + e);
                    data = e.toString();
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("code", code);
                    answer.put("data", data);
                    JJUtil.RefreshByGL(callback, answer.toString());
                } catch (JSONException e) {
                    JJLog.e(TAG, e.toString());
                }
            }
        }).start();
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
