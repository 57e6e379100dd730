/*
 * How a reply's plaintext is packed before encryption: GZ_RA is gzip, NONE is raw.
 */
package cn.melbenex.sdk.crypto;

public enum CompressionType {
    NONE,
    GZ_RA
}
