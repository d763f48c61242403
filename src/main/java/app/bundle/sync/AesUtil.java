package app.bundle.sync;

import common.Base64Codec;
import common.CryptoUtil;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Utility for decrypting encoded ciphertext.
 */
public class AesUtil {

    /**
     * Decrypts data using the given keycode.
     *
     * @param keyCode the encoded key, 32 characters long.
     * @param code    encoded ciphertext, the same length as the key.
     * @return decrypted ciphertext, or null if an argument is null or invalid.
     */
    public static byte[] decrypt(final String keyCode, final String code) {
        // Both lengths are checked on the encoded strings, before any decoding.
        if (keyCode == null || code == null || keyCode.length() != 32 || keyCode.length() != code.length()) {
            // the key must be 32 characters long
            // and the ciphertext must be the same size as the key
            return null;
        }

        // Decoding happens outside the try, so errors from it are not mapped to null.
        final byte[] cipherText = Base64Codec.decode(code);
        final byte[] keyBytes = Base64Codec.decode(keyCode);

        try {
            // Only these three exceptions become null; any other exception propagates to the
            // caller.
            return CryptoUtil.getCipher(keyBytes, false).doFinal(cipherText);
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            // key or ciphertext is severely broken
            return null;
        }
    }
}
