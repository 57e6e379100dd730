/*
 * AES/CBC/PKCS5Padding decryption with a CipherSpec's key and IV; null when decryption fails.
 */
package cn.melbenex.sdk.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds a fresh Cipher on each call from the spec's key and IV and decrypts the whole buffer in
 * one doFinal.
 */
public class AesDecryptor {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public byte[] decrypt(byte[] data, CipherSpec spec) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(spec.getKey(), "AES"),
                    new IvParameterSpec(spec.getIv()));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure lands here, including a null spec, a key that is not a valid AES length,
            // or bad padding.
            return null;
        }
    }
}
