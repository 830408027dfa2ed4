/*
 * Stand-in for xUtils 3's HTTP client (org.xutils, not served by the registry), returned by x.http().
 * Requests run on a worker thread over HttpURLConnection, so Java's http(s).proxyHost/proxyPort settings
 * apply; the callback runs on the main (UI) thread. A 2xx reply goes to onSuccess as text, any other
 * status to onError with an HttpException (code, message, body), a connection failure to onError with
 * its IOException; onFinished follows each outcome.
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public final class HttpManager {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });
    private static final int TIMEOUT_MS = 15000;

    HttpManager() {
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("POST", params, callback);
    }

    private <T> Callback.Cancelable request(final String method, final RequestParams params,
                                            final Callback.CommonCallback<T> callback) {
        final Task task = new Task();
        EXECUTOR.execute(() -> {
            Throwable error = null;
            String body = null;
            try {
                body = send(method, params);
            } catch (Throwable t) {
                error = t;
            }
            final Throwable ex = error;
            final String result = body;
            task.deliver(() -> {
                if (ex != null) {
                    callback.onError(ex, false);
                } else {
                    // The reply text is passed on as T unconverted: xUtils parses a reply into the
                    // callback's result type (such as a JSONObject), while this stub suits only
                    // String callbacks, and for another type the failing cast inside onSuccess is
                    // reported to onError with isOnCallback true.
                    @SuppressWarnings("unchecked") T typed = (T) result;
                    try {
                        callback.onSuccess(typed);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        callback.onError(e, true);
                    }
                }
            }, callback);
        });
        return task;
    }

    static String send(String method, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                byte[] form = params.toFormBody().getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(form.length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                HttpException ex = new HttpException(code, conn.getResponseMessage());
                InputStream err = conn.getErrorStream();
                if (err != null) ex.setResult(readText(err));
                throw ex;
            }
            return readText(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    static String readText(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = is.read(chunk)) != -1) buf.write(chunk, 0, n);
            return buf.toByteArray();
        }
    }

    /** A request's cancel flag and its hand-over to the main thread. */
    static final class Task implements Callback.Cancelable {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            // This only sets a flag that is checked when the outcome reaches the main thread, so
            // the request still runs to its end; xUtils's cancel also stops the request in flight.
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        void deliver(Runnable outcome, Callback.CommonCallback<?> callback) {
            MAIN.post(() -> {
                if (cancelled) {
                    callback.onCancelled(new Callback.CancelledException("cancelled before the reply was handed on"));
                } else {
                    outcome.run();
                }
                callback.onFinished();
            });
        }
    }
}
