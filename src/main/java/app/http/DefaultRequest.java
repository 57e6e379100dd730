/*
 * Sends requests over HttpURLConnection on its own background threads and reports each outcome to
 * the given ResponseCallback: the status, the headers and the body (an empty array when there is
 * none). params may hold "headers" (request header names to values) and "timeout" (milliseconds).
 */
package app.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DefaultRequest {
    public static final int DEFAULT_TIMEOUT = 15000;

    public final ExecutorService executor = Executors.newCachedThreadPool();

    public void sendRequest(final HttpMethod method, final String url, final JSONObject params,
                            final byte[] body, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(method, url, params, body, callback);
            }
        });
    }

    public void send(HttpMethod method, String url, JSONObject params, byte[] body, ResponseCallback callback) {
        HttpURLConnection conn = null;
        int status;
        Map<String, List<String>> headers;
        byte[] bytes;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int timeout = params == null ? DEFAULT_TIMEOUT : params.optInt("timeout", DEFAULT_TIMEOUT);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            JSONObject requestHeaders = params == null ? null : params.optJSONObject("headers");
            if (requestHeaders != null) {
                Iterator<String> keys = requestHeaders.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    conn.setRequestProperty(key, requestHeaders.optString(key));
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            status = conn.getResponseCode();
            headers = conn.getHeaderFields();
            InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try {
                bytes = callback.readStream(is, conn.getContentLengthLong());
            } finally {
                if (is != null) is.close();
            }
        } catch (Throwable e) {
            callback.onFailure(e);
            return;
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (bytes == null) bytes = new byte[0];
        if (status >= 200 && status < 300)
            callback.onSuccessResponse(status, headers, bytes);
        else
            callback.onErrorResponse(status, headers, bytes);
    }
}
