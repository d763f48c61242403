/*
 * Download task for a bundle's search index: it has no chapter, allows one attempt, and keeps its
 * download file and unpack directory under names distinct from a bundle task's. The index version
 * and info, set together by setSearchIndexInfo, are wrapped in a snapshot that getLabel serializes
 * to JSON.
 */
package app.content.download;

import com.dalnotix.s9object.SearchIndexInfo;

import core.FileUtils;

import java.io.File;
import java.io.IOException;

/** A task being used for bundle search index downloads and unpacking */
public class SearchIndexTask extends DownloadTask {

    public int indexVersion;
    public SearchIndexInfo searchIndexInfo;

    public SearchIndexTask(String bundleHistoryId, int type, boolean isAutoDownload) {
        super(bundleHistoryId, null, type, isAutoDownload);
        // Lowers the default of 2 attempts set by the base constructor.
        setMaxAttempts(1);
    }

    @Override
    public File createUnpackDir() throws IOException {
        // getUnpackDir resolves to the index directory, so this clears only the index's output and
        // not a bundle task's unpack directory.
        File dir = getUnpackDir();
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        if (!dir.mkdirs()) {
            throw new IOException("Unable to create unpack dir: " + dir);
        }
        return dir;
    }

    public final SearchIndexSnapshot getSearchIndexSnapshot() {
        return new SearchIndexSnapshot(indexVersion, searchIndexInfo);
    }

    public SearchIndexInfo getSearchIndexInfo() {
        return searchIndexInfo;
    }

    public void setSearchIndexInfo(SearchIndexInfo searchIndexInfo, int indexVersion) {
        this.indexVersion = indexVersion;
        this.searchIndexInfo = searchIndexInfo;
    }

    @Override
    public File getDownloadFile() {
        if (downloadFile != null) {
            return downloadFile;
        }
        // For bundleId b1 this is b1-index, beside the b1-ga file a bundle task would use in the
        // same temp dir.
        downloadFile = new File(tempDir, getIndexFileName());
        return downloadFile;
    }

    @Override
    public String getLabel() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // serializeNulls keeps a missing searchIndexInfo as an explicit null, so the label always
        // has both the version and searchIndexInfo keys.
        builder.serializeNulls();
        return builder.create().toJson(getSearchIndexSnapshot());
    }

    @Override
    public File getUnpackDir() {
        if (unpackDir != null) {
            return unpackDir;
        }
        if (tempDir == null) {
            throw new IllegalStateException("Temp dir must be set before getUnpackDir is called.");
        }
        unpackDir = new File(tempDir, getIndexUnpackDirName());
        return unpackDir;
    }

    private String getIndexFileName() {
        return bundleId + "-index";
    }

    private String getIndexUnpackDirName() {
        // For bundleId b1 this gives b1-ga-unpack-index, apart from a bundle task's b1-ga-unpack.
        return bundleId + "-ga-unpack-index";
    }

    @Override
    public boolean isBundleDownload() {
        return false;
    }

    @Override
    public boolean isSearchIndexDownload() {
        return true;
    }

    /** Json serializable index search snapshot */
    public static class SearchIndexSnapshot {
        public int version;
        public SearchIndexInfo searchIndexInfo;

        public SearchIndexSnapshot(int indexVersion, SearchIndexInfo searchIndexInfo) {
            version = indexVersion;
            this.searchIndexInfo = searchIndexInfo;
        }
    }
}
