/*
 * Orders strings using Collator rules for Locale.ROOT, which is locale-independent, creating a
 * fresh Collator on each comparison.
 */
package app.login;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CollatorComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        Collator collator = Collator.getInstance(Locale.ROOT);
        return collator.compare(lhs, rhs);
    }
};
