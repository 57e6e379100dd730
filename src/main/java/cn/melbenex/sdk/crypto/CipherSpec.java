/*
 * Key material of one request (AES key and CBC IV) and the compression its reply uses.
 */
package cn.melbenex.sdk.crypto;

public class CipherSpec {
    private final byte[] key;
    private final byte[] iv;
    private final CompressionType compressionType;

    public CipherSpec(byte[] key, byte[] iv, CompressionType compressionType) {
        this.key = key;
        this.iv = iv;
        this.compressionType = compressionType;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public CompressionType getCompressionType() {
        return compressionType;
    }
}
