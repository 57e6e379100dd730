/*
 * Builds reply bodies as the server would. The JSON text is optionally gzipped, encrypted with
 * AES/CBC/PKCS5Padding under a CipherSpec's key and IV, and Base64-encoded into d beside a flag c.
 * Reply records which handler BaseResponse.handleResponse calls: handleData for a success state
 * and handleOptionalData otherwise. The second test feeds empty, keyless, wrongly keyed and
 * ungzipped bodies, plus one with c set to 0. It checks the code and message each stage leaves.
 */
package cn.melbenex.sdk.net;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melbenex.sdk.crypto.CipherSpec;
import cn.melbenex.sdk.crypto.CompressionType;

@RunWith(RobolectricTestRunner.class)
public class BaseResponseTest {
    /**
     * GZ and RAW share the same key and IV and differ only in compression type.
     */
    private static final CipherSpec GZ = spec((byte) 1, CompressionType.GZ_RA);
    private static final CipherSpec RAW = spec((byte) 1, CompressionType.NONE);
    private static final String OK = "{\"state\":{\"code\":2000000,\"msg\":\"ok\"},\"data\":{\"x\":1}}";

    static class Reply extends BaseResponse {
        JsonObject data, optional;
        /**
         * Each handler stores what it receives and returns true, so a null field shows that
         * handler was never called.
         */
        @Override protected boolean handleData(JsonObject d) { data = d; return true; }
        @Override protected boolean handleOptionalData(JsonObject d) { optional = d; return true; }
    }

    private static CipherSpec spec(byte k, CompressionType type) {
        byte[] key = new byte[16];
        java.util.Arrays.fill(key, k);
        return new CipherSpec(key, new byte[16], type);
    }

    private static byte[] body(int c, String json, boolean gzip, CipherSpec spec) throws Exception {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) { gz.write(plain); }
            plain = out.toByteArray();
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(spec.getKey(), "AES"), new IvParameterSpec(spec.getIv()));
        String d = Base64.getEncoder().encodeToString(cipher.doFinal(plain));
        // c is written as given; with 0 the reply keeps its initial state, as the second test
        // shows.
        return ("{\"c\":" + c + ",\"d\":\"" + d + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static Reply handle(byte[] body, CipherSpec spec) {
        Reply r = new Reply();
        r.handleResponse(body, spec);
        return r;
    }

    @Test
    public void decodesEncryptedReplyToTheHandlerTheStateChooses() throws Exception {
        Reply ok = handle(body(1, OK, true, GZ), GZ);
        assertTrue(ok.isSuccess());
        assertEquals(1, ok.data.get("x").getAsInt());
        // getFullMessage formats the decoded state as the code in parentheses followed by msg.
        assertEquals("(2000000)ok", ok.getFullMessage());

        // Code 5001 is not success, so the same data goes to handleOptionalData and handleData is
        // not called.
        Reply failed = handle(body(1, OK.replace("2000000", "5001"), false, RAW), RAW);
        assertFalse(failed.isSuccess());
        assertNull(failed.data);
        assertEquals(1, failed.optional.get("x").getAsInt());
    }

    @Test
    public void failingStagesSetOrKeepTheState() throws Exception {
        Reply empty = handle(new byte[0], GZ);
        // An empty body sets code -1 together with its fixed message.
        assertEquals(-1, empty.getCode());
        assertEquals("(-1)网络连接发生错误", empty.getFullMessage());

        // This is the state a new Reply starts with; each of the next three bodies fails before
        // any state is read, so the state stays unchanged.
        String untouched = "(2)网络请求发生异常";
        assertEquals(untouched, handle(body(0, OK, true, GZ), GZ).getFullMessage());
        assertEquals(untouched, handle(body(1, OK, true, GZ), null).getFullMessage());
        // A key filled with the byte 2 cannot decrypt a body encrypted under the key filled with
        // 1.
        assertEquals(untouched, handle(body(1, OK, true, GZ), spec((byte) 2, CompressionType.GZ_RA)).getFullMessage());

        Reply badGzip = handle(body(1, OK, false, GZ), GZ);
        // The body decrypts but is not gzip data, although GZ asks for decompression; the code
        // becomes 1 and no handler receives data.
        assertEquals(1, badGzip.getCode());
        assertNull(badGzip.data);
    }
}
