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
        assertEquals(200, ((JSONObject) reply[0]).getInt("status"));
        assertFalse(new JSONObject(new String((byte[]) reply[1], StandardCharsets.UTF_8)).getBoolean("update"));
    }

    @Test
    public void replyIntoFile() throws Exception {
        build(false, null);
        File out = new File(ctx.getCacheDir(), "download.zip");
        byte[] expected = Files.readAllBytes(pkg.toPath());
        JSONObject data = new JSONObject().put("url", DeviceReport.buildUrl(ctx, "download"))
                .put("params", new JSONObject().put("file", out.getPath()));
        HttpHelper.handleRequest(1, data, null);
        await(false, () -> out.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void errorStatusAndUnreachableAddress() throws Exception {
        build(false, null);
        Object[] reply = post(DeviceReport.buildUrl(ctx, "missing"), new JSONObject());
        assertEquals(404, ((JSONObject) reply[0]).getInt("status"));
        assertNotNull(reply[1]);
        server.stop();
        reply = post(DeviceReport.buildUrl(ctx, "update"), new JSONObject());
        assertEquals(-1005, ((JSONObject) reply[0]).getInt("status"));
    }
}
