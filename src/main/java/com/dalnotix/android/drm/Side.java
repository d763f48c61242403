/*
 * Plain holder for an encrypted file's name, algorithm, IV, signature and decrypted size.
 */
package com.dalnotix.android.drm;

public class Side {
    public int decryptedFileSize;
    public String signature;
    public String iv;
    public String encryptedFileName;
    public String algorithm;
}
