package lib.shared.common;

import java.text.Normalizer;
import java.util.Locale;

/** Text helpers. */
public class TextUtil {
    /**
     * A key that sorts titles case- and accent-insensitively: "Émile Zola" gives "emile zola".
     * Null gives "".
     */
    public static String toSortable(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
