/*
 * Runs CloudConfig.post and HttpHelper.handleRequest against the local server from ServerTestBase,
 * which build sets up. Replies reach a listener as a response JSON with a status plus the body
 * bytes, and tests poll with await until the listener fires.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.gamesec.ServerTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class HttpHelperTest extends ServerTestBase {

    /**
     * The listener may run on another thread, so the reply is handed back through an
     * AtomicReference.
     */
    private Object[] post(String url, JSONObject body) throws Exception {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        CloudConfig.post(url, DeviceReport.buildHeaders(), body, (response, bytes) -> reply.set(new Object[]{response, bytes}));
        await(false, () -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void replyInMemoryReachesCloudConfig() throws Exception {
        build(false, null);
        JSONObject body = new JSONObject().put("base", new JSONObject().put("sv", "2"));
        Object[] reply = post(DeviceReport.buildUrl(ctx, "update"), body);
        // The server's update reply is expected to carry update false in its body.
        assertEquals(200, ((JSONObject) reply[0]).getInt("status"));
        assertFalse(new JSONObject(new String((byte[]) reply[1], StandardCharsets.UTF_8)).getBoolean("update"));
    }

    @Test
    public void replyIntoFile() throws Exception {
        build(false, null);
        File out = new File(ctx.getCacheDir(), "download.zip");
        byte[] expected = Files.readAllBytes(pkg.toPath());
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // The listener is registered under request id 901, and handleRequest with the same id
        // routes the response to it.
        CloudConfig.listeners.put(901, (response, bytes) -> reply.set(response));
        // Setting params.file makes the body go to that file instead of memory. The file should
        // then match the pkg bytes byte for byte.
        JSONObject data = new JSONObject().put("url", DeviceReport.buildUrl(ctx, "download"))
                .put("params", new JSONObject().put("file", out.getPath()));
        HttpHelper.handleRequest(901, data, null);
        await(false, () -> reply.get() != null);
        assertEquals(200, reply.get().getInt("status"));
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));

        // a file in a missing folder is reported as FILE_ERROR
        CloudConfig.listeners.put(902, (response, bytes) -> reply.set(response));
        // The same data object is reused with a path in a folder that does not exist, under a new
        // id, 902.
        data.getJSONObject("params").put("file", new File(ctx.getCacheDir(), "missing/download.zip").getPath());
        HttpHelper.handleRequest(902, data, null);
        // No await comes first, so the test expects the file error to be reported before
        // handleRequest returns.
        assertEquals("FILE_ERROR", reply.get().getString("message"));
    }

    @Test
    public void errorStatusAndUnreachableAddress() throws Exception {
        build(false, null);
        Object[] reply = post(DeviceReport.buildUrl(ctx, "missing"), new JSONObject());
        // An error status still delivers a non-null body.
        assertEquals(404, ((JSONObject) reply[0]).getInt("status"));
        assertNotNull(reply[1]);
        server.stop();
        reply = post(DeviceReport.buildUrl(ctx, "update"), new JSONObject());
        // Once the server is stopped, a failed connection is reported as status -1005 instead of
        // throwing.
        assertEquals(-1005, ((JSONObject) reply[0]).getInt("status"));
    }
}
