package common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Base64 (standard alphabet, padded, no line breaks), random ids and an e-mail check.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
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
