/*
 * Posts JSON to the gamesec server through HttpHelper and routes each reply back by its request
 * id: post registers the asker's listener under a new id, and handleResponse hands the reply
 * (status object and raw body) to that listener once. A reply nobody waits for, such as a report's,
 * is only logged.
 */
package app.http;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {

    public interface ResponseListener {
        /**
         * response holds "status" (negative HttpHelper codes when no reply came) and, for an
         * HTTP reply, "headers"; body is null when no reply came or the reply went into a file.
         */
        void onResponse(JSONObject response, byte[] body);
    }

    public static final AtomicInteger nextRequestId = new AtomicInteger(1);
    public static final Map<Integer, ResponseListener> listeners = new ConcurrentHashMap<>();

    public static void post(String url, JSONObject headers, JSONObject body) {
        post(url, headers, body, null);
    }

    public static int post(String url, JSONObject headers, JSONObject body, ResponseListener listener) {
        int requestId = nextRequestId.getAndIncrement();
        if (listener != null)
            listeners.put(requestId, listener);
        JSONObject data = new JSONObject();
        try {
            data.put("url", url);
            JSONObject params = new JSONObject();
            params.put("headers", headers);
            data.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.handleRequest(requestId, data, body.toString().getBytes(StandardCharsets.UTF_8));
        return requestId;
    }

    public static void handleResponse(int requestId, JSONObject response, byte[] body) {
        ResponseListener listener = listeners.remove(requestId);
        if (listener == null) {
            Log.i("gamesec", "response " + requestId + ": " + response);
            return;
        }
        listener.onResponse(response, body);
    }
}
