package app.content.download;

/**
 * Keys for {@link DownloadStatus2} and {@link DownloadTask}.
 */
public class DownloadKeys {
    /**
     * The length of downloadKey bundle history ID (prefix) portion.
     */
    private static final int BUNDLE_HISTORY_ID_LENGTH = 32;

    /**
     * The length of downloadKey part directly after the bundle history ID.
     * Used to determine the length of the chapter ID.
     */
    private static final int BUNDLE_HISTORY_ID_AND_DIVIDER_LENGTH =
        BUNDLE_HISTORY_ID_LENGTH + 1;

    /**
     * Returns the bundle history ID portion of a download key.
     */
    public static String getHistoryIdPart(String downloadKey) {
        // Keys shorter than 32 characters throw StringIndexOutOfBoundsException here.
        return downloadKey.substring(0, BUNDLE_HISTORY_ID_LENGTH);
    }

    /**
     * Returns the chapter ID portion of a download status key.
     * May be {@code null} if the key has no chapter ID portion.
     */
    public static String getChapterIdPart(String downloadKey) {
        // Expects a 32-character chapter ID after the divider at index 32. A whole-bundle key such
        // as "<32 chars>-ga" is 35 characters, so it gives null rather than "ga". A null key still
        // throws.
        try {
            return downloadKey.substring(BUNDLE_HISTORY_ID_AND_DIVIDER_LENGTH, BUNDLE_HISTORY_ID_AND_DIVIDER_LENGTH + BUNDLE_HISTORY_ID_LENGTH);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Get a DownloadStatus2 key. Content updates whose parts are all unpacked and
     * which are not yet in state 600 get the whole-bundle key.
     */
    public static String getStatusKey(DownloadStatus2 status) {
        // A type 1 update with every part unpacked shares the whole-bundle key until it reaches
        // state 600.
        final int state = status.getState();
        if (status.type == 1
                && status.isContentUpdateAllUnpacked()
                && state != 600) {
            return buildKey(status.bundleHistoryId, null);
        }
        return buildKey(status.bundleHistoryId, status.chapterId);
    }

    /**
     * Build a download key.
     */
    public static String buildKey(String bundleHistoryId, String chapterId) {
        // Same format as DownloadTask.getBaseFileName, but built from the history ID.
        return bundleHistoryId + "-" + (chapterId == null ? "ga" : chapterId);
    }
}
