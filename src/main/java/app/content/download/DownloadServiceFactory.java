package app.content.download;

import com.dalnotix.android.library.ContentDownloadService;

/**
 * Creates DownloadNotifiers for a ContentDownloadService.
 */
public interface DownloadServiceFactory {

    /**
     * Create a notifier around a ContentDownloadService.
     */
    DownloadNotifier createHandle(ContentDownloadService service);
}
