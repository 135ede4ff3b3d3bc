/*
 * Runs a GET request on AsyncTask's shared thread pool and posts the outcome back through a
 * Handler on the main looper. As a result, fetch() blocks only a pool thread, and the callback
 * always runs on the main thread. fetch() turns every failure into null: a bad URL, an IO error, a
 * timeout or a status outside 2xx.
 */
package com.elrevik.android.andy.diy.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * Fetches url off the main thread and hands the body, or null on any failure, to callback on
     * the main thread.
     */
    public static void get(final Object tag, final String url, final HttpCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = fetch(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(tag, result);
                    }
                });
            }
        });
    }

    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 s to connect and 30 s between reads; a timeout throws and so gives
            // null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status outside 200 to 299, such as 404 (404 / 100 = 4), returns null before the
            // body is read.
            if (conn.getResponseCode() / 100 != 2) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Decodes the whole body as UTF-8, whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != conn) conn.disconnect();
        }
    }
}
