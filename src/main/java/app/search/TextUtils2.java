/*
 * Text helpers for search output: an ellipsis on content snippets, space normalization, defaults
 * for empty strings and a CJK code point test.
 */
package app.search;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class TextUtils2 {

    static {
        new HashMap<>();
        String[] languages = {"en", "de", "fr", "zh", "ko", "ja", "es", "it", "nl", "pl", "pt", "ru", "th", "id", "cs", "sk",
                "tr", "uk", "el", "et", "lt", "lv", "ro"};
        new HashSet<>(Arrays.asList(languages));
    }

    /**
     * Only the "contents" field is changed, and fieldName must not be null. Example: "and then,"
     * becomes "and then…", "word" becomes "word…", and "Done." stays as it is.
     */
    public static String appendEllipsis(String text, String fieldName) {
        if (!fieldName.equals("contents")) {
            return text;
        }
        text = normalizeSpaces(text);
        if (text.isEmpty() || text.endsWith("!") || text.endsWith("?") || text.endsWith(".")) {
            return text;
        } else if (text.endsWith(",") || text.endsWith(";")) {
            return text.substring(0, text.length()-1) + "\u2026";
        } else {
            return text + "\u2026";
        }
    }

    public static String normalizeSpaces(String text) {
        // These are replaced before trim, because trim strips only characters up to U+0020 and
        // would leave them.
        char[] spaces = new char[]{0x3000, 0xA0, 0x2007, 0x202F};
        for (char space : spaces) {
            text = text.replace(space, ' ');
        }
        return text.trim();
    }

    /**
     * Only null and "" count as empty, so " " is returned unchanged.
     */
    public static String defaultIfEmpty(String text, String defaultText) {
        if (text != null && !text.isEmpty()) {
            return text;
        } else {
            return defaultText;
        }
    }

    /**
     * Tests ten half-open ranges and takes an int, so code points above 0xFFFF are checked too.
     * Example: 0x4e00 is true, but 0x9fcc is false because upper bounds are exclusive.
     */
    public static boolean isCjkCodePoint(int c) {
        return (c >= 0x3000 && c < 0x4e00) || (c >= 0x4e00 && c < 0x9fcc)
                || (c >= 0xac00 && c < 0xd800) || (c >= 0xf900 && c < 0xfa2e)
                || (c >= 0xfa30 && c < 0xfa6e) || (c >= 0xfa70 && c < 0xfada)
                || (c >= 0x20000 && c < 0x2a6d7) || (c >= 0x2a700 && c < 0x2b735)
                || (c >= 0x2b740 && c < 0x2b81e) || (c >= 0x2f800 && c < 0x2fa1e);
    }

}
