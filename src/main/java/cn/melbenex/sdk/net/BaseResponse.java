/*
 * Decodes an encrypted server reply in stages. The outer JSON gives a code c and a string d; d is
 * Base64-decoded, decrypted with the request's CipherSpec, gunzipped when that spec says so, and
 * parsed as JSON holding a state and a data object. The parsed state replaces this response's
 * state, and data goes to handleData on success or to handleOptionalData otherwise. A failing
 * stage logs and returns, leaving the state as it was.
 */
package cn.melbenex.sdk.net;

import android.util.Base64;

import com.ejoysdk.aclog.log.NGLog;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import cn.melbenex.sdk.crypto.AesDecryptor;
import cn.melbenex.sdk.crypto.CipherSpec;
import cn.melbenex.sdk.crypto.CompressionType;
import cn.melbenex.sdk.utils.GzipUtil;
import cn.melbenex.sdk.utils.JsonUtil;

public abstract class BaseResponse implements NetResponse {
    private static final String requestErrorMsg = "网络请求发生异常";
    /**
     * Starts at code 2 with the generic request-error message, which callers see whenever handling
     * stops early without setting a code.
     */
    protected ResponseState state = new ResponseState();
    private static final NGLog log = NGLog.createNGLog(BaseResponse.class.getName());
    private static final AesDecryptor decryptor = new AesDecryptor();
    public BaseResponse() {}

    @Override
    public void handleResponse(byte[] body, CipherSpec encryptSpec) {
        // A missing or empty body is the only case that sets code -1 with a connection-error
        // message.
        if (body == null || body.length == 0) {
            state.code = -1;
            state.msg = "网络连接发生错误";
            return;
        }
        if (encryptSpec == null) {
            // 出错了
            log.w("encryptSpec is null");
            return;
        }
        String bodyStr = new String(body);
        EncryptedPayload payload = JsonUtil.getGson().fromJson(bodyStr, EncryptedPayload.class);
        // c must equal 1; otherwise the reply is logged as encrypted with the wrong key and the
        // state is left unchanged.
        if (payload.isSuccess()) {
            byte[] encryptData = null;
            try {
                encryptData = Base64.decode(payload.d, Base64.DEFAULT);
            } catch (Exception e) {
                log.w(e);
                return;
            }
                byte[] decryptBody = decryptor.decrypt(encryptData, encryptSpec);
                if (decryptBody == null || decryptBody.length == 0) {
                    log.w("decrypt body failed.");
                    return;
                }
                if (CompressionType.GZ_RA == encryptSpec.getCompressionType()) {
                    try {
                        decryptBody = GzipUtil.decompress(decryptBody);
                    } catch (IOException e) {
                        log.w(e);
                        // A decompression failure is reported as code 1, which isSuccess treats as
                        // a failure.
                        state.code = 1;
                        return;
                    }
                }
                JsonObject obj = JsonUtil.toJsonObject(decryptBody);
                if (obj == null) {
                    log.w("Invalid Response body.");
                    return;
                }
                try {
                    // This local shadows the field; the field changes only once a non-null state
                    // has been parsed.
                    ResponseState state = JsonUtil.getGson().fromJson(obj.getAsJsonObject("state"), ResponseState.class);
                    if (state == null) {
                        log.w("Response body without state tag.");
                        return;
                    }
                    this.state = state;
                    JsonObject data = obj.getAsJsonObject("data");
                    if (data != null) {
                        // isSuccess reads the newly assigned state, so the server's code picks the
                        // handler.
                        if (isSuccess()) {
                            handleData(data);
                        } else {
                            handleOptionalData(data);
                        }
                    }
                } catch (Exception e) {
                    log.w(e);
                }
        } else {
            log.w("request body encrypted with wrong key.");
        }
    }

    @Override
    public boolean isSuccess() {
        // Only code 2000000 counts as success; every default and error code set in this class
        // differs from it.
        return state.code == 2000000;
    }

    @Override
    public int getCode() {
        return state.code;
    }

    @Override
    public String getMessage() {
        return state.msg;
    }

    @Override
    public String getFullMessage() {
        // For example, code -1 gives "(-1)" followed by the message.
        return "("+state.code + ")"+state.msg;
    }

    protected abstract boolean handleData(JsonObject data);

    /**
     * By default, data sent with a failing state is ignored; subclasses override this to read it.
     */
    protected boolean handleOptionalData(JsonObject data) {
        return true;
    }

    private class EncryptedPayload {
        @Expose
        @SerializedName("c")
        private int c; // code
        @Expose
        @SerializedName("d")
        private String d; // data；实际上是一个JSON数据，经过加密（可能还有压缩）后，再base64转码。
        /**
         * c defaults to -1, so a reply without c counts as failed.
         */
        public EncryptedPayload() {
            c = -1;
            d = "";
        }

        public boolean isSuccess() {
            return c == 1;
        }
    }

    private class ResponseState {
        @Expose
        @SerializedName("code")
        private int code = 2;
        @Expose
        @SerializedName("msg")
        private String msg = requestErrorMsg;
    }
}
