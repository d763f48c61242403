package lib.shared.android.manifest;

import com.google.gson.annotations.SerializedName;

/** The tocManifest.json of a downloaded bundle, as written from LibraryFolder.BookInfo. */
public class Toc {
    public static class Manifest {
        public String title;
        @SerializedName("historyId")
        public String bundleHistoryId;
        public int revision;
        public String thumbnailId;
        @SerializedName("buildNumber")
        public int trackBuildNumber;
        public String author;
    }
}
