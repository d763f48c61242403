/*
 * Array helper used to build attribute name lists.
 */
package com.dalnotix.android.s9ml.vocabulary;

import java.util.Arrays;

public class Util {
    @SuppressWarnings("unchecked")
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        // Sums all lengths first, and Arrays.copyOf keeps first's runtime array type: first [a, b]
        // with rest [c, d, e] and [f] gives six slots, filled from offsets 2 and 5.
        final int totalLength = first.length + Arrays.stream(rest).mapToInt(rs -> rs.length).sum();
        final T[] res = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] arr : rest) {
            System.arraycopy(arr, 0, res, offset, arr.length);
            offset += arr.length;
        }

        return res;
    }
}
