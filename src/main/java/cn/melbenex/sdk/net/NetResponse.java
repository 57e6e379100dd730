/*
 * A reply handler: it decodes the raw body with the request's CipherSpec and reports the outcome.
 */
package cn.melbenex.sdk.net;

import cn.melbenex.sdk.crypto.CipherSpec;

public interface NetResponse {
    void handleResponse(byte[] body, CipherSpec encryptSpec);

    boolean isSuccess();

    int getCode();

    String getMessage();

    String getFullMessage();
}
