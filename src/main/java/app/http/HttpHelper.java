/*
 * Sends POST requests described by a JSON object through one shared DefaultRequest, and turns each
 * outcome into JSON for CloudConfig.handleResponse under the caller's request id. handleRequest
 * chooses the callback: JsonCallback keeps the reply in memory, and FileCallback streams it into
 * the file named in params. onFailure maps exceptions to negative status codes, and mapToJson
 * flattens headers. The callbacks use both helpers.
 */
package app.http;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Created by the first handleRequest call and reused by every later request.
     */
    public static DefaultRequest client;
    /**
     * Order matters because the checked types are nested. SocketTimeoutException is an
     * InterruptedIOException, and all of them are IOExceptions. A timeout therefore yields -1002
     * rather than -1003 or -1006. Anything that is not an IOException gives -1100.
     */
    public static int onFailure(Throwable e) {
        return (e instanceof SSLException) ? -1001 :
                (e instanceof SocketTimeoutException) ? -1002 :
                        (e instanceof InterruptedIOException) ? -1003 :
                                (e instanceof UnknownHostException) ? -1004 :
                                        (e instanceof SocketException) ? -1005 :
                                                (e instanceof IOException) ? -1006 : -1100;
    }
    /**
     * Keeps only the first value of each header, so {"Set-Cookie": ["a", "b"]} becomes
     * {"Set-Cookie": "a"}. An entry whose get(0) or put throws, such as an empty value list, is
     * skipped. Null headers give an empty object.
     */
    public static JSONObject mapToJson(Map<String, List<String>> headers) {
        JSONObject json = new JSONObject();
        if (headers != null)
            for (Map.Entry<String, List<String>> entry : headers.entrySet())
                try {
                    json.put(entry.getKey(), entry.getValue().get(0));
                } catch (Exception ignored) {
                }
        return json;
    }
    /**
     * data must hold a "params" object, because optJSONObject returns null when it is absent and
     * params is dereferenced next. A missing "url" becomes "" through optString.
     */
    public static void handleRequest(final int requestId, JSONObject data, byte[] body) {
        if (client == null)
            client = new DefaultRequest();
        DefaultRequest request = client;

        String url = data.optString("url");
        JSONObject params = data.optJSONObject("params");

        File file = null;
        // An absent or empty "file" key selects the in-memory JSON callback.
        String filePath = params.optString("file");
        if (filePath.equals(""))
            request.sendRequest(HttpMethod.POST, url, params, body, new JsonCallback(requestId));
        else {
            file = new File(filePath);
            // Creating then deleting checks that the path can be written, and it also removes any
            // file already there before the download starts. On IOException, file becomes null, so
            // no request is sent and the FILE_ERROR response goes to CloudConfig for this id.
            try {
                file.createNewFile();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    JSONObject response = new JSONObject();
                    response.put("status", 0);
                    response.put("message", "FILE_ERROR");
                    CloudConfig.handleResponse(requestId, response, null);
                } catch (JSONException ignored) {
                }
                file = null;
            }
            if (file != null)
                request.sendRequest(HttpMethod.POST, url, params, body, new FileCallback(requestId, file));
        }
    }
    /**
     * Delivers the status, the first value of each header, and the raw body to CloudConfig under
     * the stored request id.
     */
    public static class JsonCallback extends ResponseCallback {
        public int requestId;
        public JsonCallback(int requestId) {
            this.requestId = requestId;
        }
        @Override
        public void onSuccessResponse(int status, Map<String, List<String>> headers, byte[] body) {
            try {
                JSONObject response = new JSONObject();
                response.put("status", status);
                response.put("headers", mapToJson(headers));
                CloudConfig.handleResponse(requestId, response, body);
            } catch (JSONException ignored) {
            }
        }
        /**
         * Error statuses are forwarded with the same shape as successes, so CloudConfig must tell
         * them apart by the status value.
         */
        @Override
        public void onErrorResponse(int status, Map<String, List<String>> headers, byte[] body) {
            try {
                JSONObject response = new JSONObject();
                response.put("status", status);
                response.put("headers", mapToJson(headers));
                CloudConfig.handleResponse(requestId, response, body);
            } catch (JSONException ignored) {
            }
        }
        /**
         * No HTTP exchange completed, so the object carries only the negative code from
         * HttpHelper.onFailure, with no headers key and a null body.
         */
        @Override
        public void onFailure(Throwable e) {
            try {
                JSONObject error = new JSONObject();
                error.put("status", HttpHelper.onFailure(e));
                CloudConfig.handleResponse(requestId, error, null);
            } catch (JSONException ignored) {
            }
        }
    }
    /**
     * Streams the reply into file through FileResponseHandler.
     */
    public static class FileCallback extends FileResponseHandler {
        public int requestId;
        public FileCallback(int requestId, File file) {
            super(file);
            this.requestId = requestId;
        }
        /**
         * Deletes the partly written file so a failed download leaves nothing at the path.
         */
        @Override
        public void onFailure(Throwable e) {
            try {
                JSONObject error = new JSONObject().put("status", HttpHelper.onFailure(e));
                reportFileStatus();
                CloudConfig.handleResponse(requestId, error, null);
                file.delete();
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
        public final void reportFileStatus() {
            try {
                JSONObject fileStatus = new JSONObject();
                fileStatus.put("file", file.getPath());
                fileStatus.put("received", -1);
            } catch (JSONException ignored) {
            }
        }
        /**
         * Called after each chunk with the running byte count and the size given to readStream.
         */
        @Override
        public void onProgress(long len, long size) {
            try {
                JSONObject fileStatus = new JSONObject();
                fileStatus.put("file", file.getPath());
                fileStatus.put("received", len);
                fileStatus.put("total", size);
            } catch (JSONException ignored) {
            }
        }
    }
}
