/*
 * Sends a form-encoded POST and reports the outcome through RequestListener. request starts a new
 * thread for each call, builds the body with formBody and reads the answer with read. It posts the
 * outcome to the main looper, so listeners run on the UI thread after request has already
 * returned.
 */
package com.garvito.utils.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvito.utils.request.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts params as a form on a background thread and hands the answer to the listener on the
 * main thread.
 */
public class RequestUtils {

    /**
     * Applies separately to connecting and to reading, so a silent server fails each phase after
     * about 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public static void request(Context context, String url, Map<String, String> params, RequestListener listener) {
        // Bound to the main looper whichever thread calls request.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Closing the stream before asking for the status completes the body;
                // try-with-resources closes it even if the write throws.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody(params).getBytes(StandardCharsets.UTF_8));
                }
                // Blocks until the server answers or the read timeout passes.
                int status = connection.getResponseCode();
                // Only 200 counts as success; other 2xx codes such as 201 go to onFail with the
                // status message.
                if (status == HttpURLConnection.HTTP_OK) {
                    String body = read(connection.getInputStream());
                    mainHandler.post(() -> listener.onSuccess(body));
                } else {
                    String message = connection.getResponseMessage();
                    mainHandler.post(() -> listener.onFail(status, message));
                }
                connection.disconnect();
            } catch (IOException e) {
                // Timeouts, refused connections and errors reading the body all arrive here,
                // reported with status -1.
                mainHandler.post(() -> listener.onFail(-1, e.toString()));
            }
        }).start();
    }

    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent empty, so {a: "x y", b: null} becomes a=x+y&b= in the map's
            // iteration order; a null map or key throws.
            String value = param.getValue() == null ? "" : param.getValue();
            body.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until end of stream, so the whole body ends up in memory.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
