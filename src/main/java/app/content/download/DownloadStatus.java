/*
 * Read access to a download's bundle id, state code and progress.
 */
package app.content.download;

public interface DownloadStatus {

    String getBundleId();

    int getState();

    int getProgress();
}
