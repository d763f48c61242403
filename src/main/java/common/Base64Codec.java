package common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Base64 encoding (standard alphabet, padded, no line breaks), hex decoding of key codes, random
 * ids and an e-mail check.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Decodes the hex codes of the content keys (AesUtil: a 32-character key and key ciphertext,
     * 16 bytes each, for AES-128) and of the .side signatures (an MD5 digest).
     */
    public static byte[] decode(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * A new random id: the 16 bytes of a random UUID, URL-safe base64 without padding (22 chars).
     */
    public static String generateId() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        return Base64.encodeToString(bytes.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String newId() {
        return generateId();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
