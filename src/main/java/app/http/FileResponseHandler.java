/*
 * Base for callbacks that write a response body to a file instead of holding it in memory.
 * readStream copies the stream into the file and reports each chunk through the abstract
 * onProgress. The success and error handlers assume the instance is a FileCallback, use it to
 * build file status, hand the status to CloudConfig under its request id with a null body, and
 * the error path deletes the file.
 */
package app.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpHelper.FileCallback;

public abstract class FileResponseHandler extends ResponseCallback {
    public File file;

    public FileResponseHandler(File file) {
        this.file = file;
    }

    /**
     * Copies in 8192-byte reads until read returns -1, adding each count to downloaded. A
     * 20000-byte body read in full chunks reports 8192, 16384, then 20000. Returns null because
     * the body is on disk. The output stream is opened before the null check, so the file is
     * created or truncated even when is is null.
     */
    @Override
    public byte[] readStream(InputStream is, long size) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            if (is == null) return null;
            for (long downloaded = 0; ; ) {
                int read = is.read(buffer, 0, buffer.length);
                if (read == -1) break;
                fos.write(buffer, 0, read);
                downloaded += read;
                onProgress(downloaded, size);
            }
            fos.flush();
            return null;
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, so an IOException reaches the caller as
            // itself.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public void onSuccessResponse(int status, Map<String, List<String>> headerFields, byte[] bytes) {
        // Only FileCallback instances work here. Any other subclass throws ClassCastException at
        // this cast.
        FileCallback callback = (FileCallback) this;
        try {
            JSONObject header = new JSONObject();
            header.put("status", status);
            header.put("headers", HttpHelper.mapToJson(headerFields));
            callback.reportFileStatus();
            CloudConfig.handleResponse(callback.requestId, header, null);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onErrorResponse(int status, Map<String, List<String>> headerFields, byte[] bytes) {
        FileCallback callback = (FileCallback) this;
        try {
            JSONObject header = new JSONObject();
            header.put("status", status);
            header.put("headers", HttpHelper.mapToJson(headerFields));
            callback.reportFileStatus();
            // The file holds an error body rather than the requested content, so it is removed.
            callback.file.delete();
            CloudConfig.handleResponse(callback.requestId, header, null);
        } catch (JSONException ignored) {
        }
    }

    public abstract void onProgress(long downloaded, long total);
}
