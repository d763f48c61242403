package app.login;

import android.text.TextUtils;

import java.text.Collator;
import java.util.regex.Pattern;

/**
 * This class represents a sort key for book titles. Titles are compared part by part, with
 * numeric parts compared as numbers and other parts compared with a {@link Collator}.
 */
public class TitleSortKey implements Comparable<TitleSortKey> {

    public final String mValue;

    /**
     * Carried with the key; compareTo does not read it.
     */
    public final int sortIndex;
    public Collator collator;

    public TitleSortKey(String value, int sortIndex, Collator c) {
        mValue = value;
        this.sortIndex = sortIndex;
        this.collator = c;
    }

    /**
     * This pattern is used to split numerical sequences into strings for sorting.
     */
    public static final Pattern DIGIT_BOUNDARY_PATTERN = Pattern
            .compile("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

    /**
     * Split each string into parts representing numeric or string values. Then for numeric
     * components, we do numeric comparison. And for string components, we compare with the
     * collator. For example, "Book 10.txt" will be split into the following parts: {"Book ",
     * "10", ".txt"} This allows for us to compare to filenames numerically. This is the
     * desired behavior. For the example, we want "Book 2.txt" to come before "Book 10.txt".
     */
    @Override
    public int compareTo(TitleSortKey another) {
        // Null or empty titles sort before all others and equal each other.
        if (TextUtils.isEmpty(mValue) && TextUtils.isEmpty(another.mValue))
            return 0;
        if (TextUtils.isEmpty(mValue))
            return -1;
        if (TextUtils.isEmpty(another.mValue))
            return 1;
        // Splitting at digit boundaries turns "Vol 2a" into {"Vol ", "2", "a"}.
        String[] parts1 = DIGIT_BOUNDARY_PATTERN.split(mValue);
        String[] parts2 = DIGIT_BOUNDARY_PATTERN.split(another.mValue);

        for (int i = 0; i < parts1.length && i < parts2.length; i++) {
            // Parts that are equal as strings are skipped. If either differing part is not a whole
            // int, the collator decides. "02" and "2" parse equal, so the length check settles it:
            // "Book 02" vs "Book 2" gives 1.
            if (parts1[i].compareTo(parts2[i]) != 0) {
                int number1, number2;
                try {
                    number1 = Integer.parseInt(parts1[i]);
                    number2 = Integer.parseInt(parts2[i]);
                } catch (NumberFormatException e) {
                    /* Non-numeric parts are compared with the collator. */
                    return collator.compare(parts1[i], parts2[i]);
                }
                if (number1 - number2 != 0)
                    return number1 - number2;
            }
        }
        /* Both parts alike up to the shorter length. The longer string sorts last. */
        return mValue.length() - another.mValue.length();
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    @Override
    public String toString() {
        return mValue;
    }

}
