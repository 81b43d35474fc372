/*
 * Posts form-encoded requests on pooled threads and reports each result to its listener. A
 * singleton holds the thread pool and the current headers. postRequest captures the headers and
 * queues the work, post builds and sends the body and reads the reply, and any failure, including
 * a non-2xx status, reaches the listener as the error with a null body.
 */
package com.obvanix.sdk.mbi.network;

import android.content.Context;

import com.obvanix.sdk.mbi.callback.ResponseListener;
import com.obvanix.sdk.mbi.log.MBILog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP client: each request runs on a background thread and its result is handed to
 * the ResponseListener on that thread.
 */
public class HttpRequest {

    private static MBILog log = MBILog.getInstance();
    private static HttpRequest instance;

    /**
     * A cached pool reuses idle threads and starts new ones as needed, so requests can run
     * concurrently.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Parameter headers = new Parameter();

    private HttpRequest() {
    }

    /**
     * The context is not used; the first call creates the one shared instance.
     */
    public static synchronized HttpRequest getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public HttpRequest setHeaders(Parameter headers) {
        this.headers = headers;
        return this;
    }

    /**
     * POSTs params as an application/x-www-form-urlencoded body; the listener gets the response
     * body on a 2xx status, else the error.
     */
    public void postRequest(final String url, final Parameter params, final ResponseListener listener) {
        // Captured when the request is queued, so a later setHeaders does not change which headers
        // object this request sends.
        final Parameter requestHeaders = headers;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    body = post(url, requestHeaders, params);
                } catch (Exception e) {
                    error = e;
                }
                // A null listener is allowed; the result is then dropped.
                if (listener != null) {
                    listener.onResponse(body, error);
                }
            }
        });
    }

    private static String post(String url, Parameter headers, Parameter params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Both key and value are URL-encoded in UTF-8, and a null value is sent as the text
            // "null". Example: a = "x y" and b = "1" give "a=x+y&b=1".
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 15 s to connect and 15 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException naming the code and the URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            log.d("post " + url + " -> " + code);
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and on every failure.
            conn.disconnect();
        }
    }
}
