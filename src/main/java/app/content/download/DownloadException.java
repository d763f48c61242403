/*
 * Checked exception for a failed download that can carry the failing DownloadTask; the task-based
 * constructor uses the task's description as the message and its error's throwable as the cause.
 */
package app.content.download;

public class DownloadException extends Exception {

    public DownloadTask download;

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DownloadException(DownloadTask download) {
        // The task must already have an error set, because getError() is dereferenced here.
        this(download.toString(), download.getError().error);
        this.download = download;
    }

    public DownloadTask getDownload() {
        return download;
    }
}
