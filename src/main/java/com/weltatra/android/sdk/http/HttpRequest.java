/*
 * Sends one blocking HttpURLConnection request on a fresh thread and reports through HttpCallback
 * on that same thread. The constructor starts the thread, execute sends the request and returns
 * the body as text, and the thread parses that text into a JSONObject. Callers get no handle to
 * the thread, and anything that touches views must be passed to the main thread, as MessageHandler
 * does.
 */
package com.weltatra.android.sdk.http;

import com.weltatra.android.sdk.http.callback.HttpCallback;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One request to the account server, started on its own thread when it is constructed: a GET
 * without parameters, a form POST with them. A JSON body goes to onSuccess, any error to onFailure.
 */
public class HttpRequest {
    /**
     * Applies to both connecting and reading, so a silent server ends in onFailure after about 15
     * seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    public HttpRequest(String url, Map<String, String> headers, HttpCallback callback) {
        this(url, null, headers, callback);
    }

    public HttpRequest(String url, List<NameValuePair> params, Map<String, String> headers, HttpCallback callback) {
        new Thread(() -> {
            JSONObject json;
            // Every exception ends in onFailure: a bad URL, null headers, a non-200 status, or a
            // body that is not a JSON object. onSuccess runs outside the try, so an exception
            // thrown from it is not turned into onFailure.
            try {
                json = new JSONObject(execute(url, params, headers));
            } catch (Exception e) {
                callback.onFailure();
                return;
            }
            callback.onSuccess(json);
        }).start();
    }

    private static String execute(String url, List<NameValuePair> params, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Parameters (a, 1) and (b, x y) become the body a=1&b=x+y, with each name and value
            // URL-encoded as UTF-8; with null params the request stays a GET.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair param : params) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            // Any status other than 200, even 204, becomes a failure before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
