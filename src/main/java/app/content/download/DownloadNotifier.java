/*
 * Turns download lifecycle callbacks into Android notifications. There are per-download progress
 * and error notifications keyed by a status key, one group notification per book keyed by its
 * bundle history id, and a fixed-id foreground notification. Each callback skips auto and index
 * downloads and hands the rest of its work to AsyncTask.execute. Shared state is pendingChapters
 * and completedChapters, which are status-key lists per book, plus progressNotifications and
 * bookNotifications, which hold cached builders that thumbnail callbacks later update and re-post.
 * loadResources and the library, service and manager fields must be set before any callback
 * arrives. A book's lists must be created by onDownloadQueued before removeDownload or
 * updateGroupNotification reads them.
 */
package app.content.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.library.ContentDownloadService;
import com.dalnotix.android.library.ContentDownloadService.TimedNotification;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.s9object.Bundle;

import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.graph.GraphNode;
import app.graph.ParamBinder;
import app.library.util.DebugLog;
import app.library.util.DisplayUtils;
import app.library.util.ImageLoader;
import app.library.util.TextFormatter;
import com.dalnotix.android.R;
import app.resources.StringIds;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DownloadNotifier
        implements DownloadListener, ContentBundle.ContentBundleObserver
{

    public final String logTag = DownloadNotifier.class.getSimpleName();

    /**
     * Later cast to BitmapDrawable, as are readIcon and launcherIcon, so each resource must decode
     * to a bitmap drawable.
     */
    public Drawable homeBookIcon;
    /**
     * Drawable resource id that loadResources picks from useAxisBranding. It is reapplied by
     * ThumbnailCallback.
     */
    public int notificationIcon;
    public Drawable launcherIcon;
    public Drawable readIcon;

    /**
     * No shown method assigns these three fields. Every builder is created against service, and
     * the library lookups run on the notification paths, so all three must be set before the first
     * callback.
     */
    public Library library;
    public LibraryManager libraryManager;
    public ContentDownloadService service;

    /**
     * Delivers thumbnails asynchronously to ThumbnailCallback, which finds the cached builder
     * again by key.
     */
    public ImageLoader imageLoader;

    public int accentColor;
    public NotificationManager notificationManager;
    /**
     * Bundle history id mapped to the status keys of chapter downloads still queued or running. It
     * is created in addPendingDownload and shrunk in removeDownload.
     */
    public Map<String, List<String>> pendingChapters;
    /**
     * Bundle history id mapped to the status keys of chapter downloads that finished successfully.
     * It is filled only by removeDownload with success set to true.
     */
    public Map<String, List<String>> completedChapters;
    /**
     * Status key (or a book-only key in predownload mode) mapped to the cached progress builder
     * and the time of its last refresh. Access is guarded by locking on the map itself.
     */
    public Map<String, TimedNotification> progressNotifications;
    /**
     * Bundle history id mapped to the group notification builder. An entry is created on the first
     * updateGroupNotification call for that book.
     */
    public Map<String, TimedNotification> bookNotifications;

    /**
     * Thumbnail edge in pixels, set by loadResources from 64 dp. It is used for both width and
     * height of the requested image.
     */
    public int thumbnailSize;

    public String installingText;
    public String unpackingText;
    public String downloadingText;
    public String completedDownloadsPluralText;
    public String pendingDownloadsPluralText;
    public String completedDownloadsText;
    /**
     * tocText and chapterText are used as String.format patterns that take one argument, the state
     * word such as downloadingText or pausedText.
     */
    public String pendingDownloadsText;
    public String chapterText;
    public String tocText;
    public String startReadingTapText;
    public String startReadingText;
    public String genericDescriptionText;
    public String predownloadDalnotixText;
    public String dalnotixText;

    public String pausedText;
    public String pausedNoConnectionText;
    public String pausedStorageLowText;

    public String failedSubText;
    public String insufficientDiskSpaceText;
    public String generalErrorText;

    /**
     * Must be set before loadResources, because notificationIcon is chosen there. When true,
     * accentColor is also applied to every builder.
     */
    public boolean useAxisBranding;

    /**
     * When true, progress for a book is looked up under a key with no chapter part. In that mode
     * only standalone statuses get progress text from updateProgressNotification, and chapter
     * counts are pushed into that builder by updateGroupNotification.
     */
    public boolean predownloadMode;

    /**
     * Predownload mode display unit of work as whole publication and display only one notification for whole publication
     * @param enable enable predownload mode
     */
    public void setPredownloadMode(boolean enable) {
        predownloadMode = enable;
    }

    /**
     * Starts with empty tracking maps, branding off and predownload mode off. Resources and
     * collaborators still have to be supplied afterwards.
     */
    public DownloadNotifier() {

        this.pendingChapters = new HashMap<>();
        this.completedChapters = new HashMap<>();

        this.progressNotifications = new HashMap<>();
        this.bookNotifications = new HashMap<>();

        this.useAxisBranding = false;
        this.predownloadMode = false;

    }

    /**
     * Tap target that opens a book. It is used by standalone progress notifications, by group
     * notifications (both tap and the read action), and as a fallback for chapters. It can receive
     * a null id when a chapter status has none.
     */
    public abstract PendingIntent createBookIntent(String bundleHistoryId);

    public abstract PendingIntent createDefaultIntent();

    /**
     * Posts a failure notification for one download. It reads downloadStatus.getError() without a
     * null check, so it expects a status that carries an error. Error code 10 selects the
     * disk-space text and anything else selects the general text. If the title lookup fails,
     * nothing is posted.
     */
    public final void showDownloadNotification(DownloadStatus2 downloadStatus) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "Dalnotix_download_channel");
        builder.setAutoCancel(true);

        // Without branding, a fixed error icon is used and no accent color is set.
        if (!useAxisBranding) {
            builder.setSmallIcon(R.drawable.ic_notification_download_error);
        } else {
            builder.setSmallIcon(notificationIcon);
            builder.setColor(accentColor);
        }

        // Error code 10: insufficient disk space
        if (downloadStatus.getError().errorCode == 10) {
            builder.setContentText(insufficientDiskSpaceText);
        } else {
            builder.setContentText(generalErrorText);
        }

        // Sub text
        builder.setSubText(failedSubText);

        // Standalone statuses are titled with the book title. A disk I/O error while reading it is
        // reported to Crashlytics and logged, and the notification is dropped.
        if (downloadStatus.isStandalone()) {
            // Book title
            try {
                GraphNode book = library.getTitleObject(downloadStatus.bundleHistoryId);
                builder.setContentTitle(TextFormatter.format("%s", library.getBundle(book).title));
            } catch (SQLiteDiskIOException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                DebugLog.logErrorWithException(logTag, "Error reading partial object from database", ex);
                return;
            }
        } else {
            // Chapter statuses are titled "designation enumeration title". A LibraryException from
            // opening the bundle or from the lookup drops the notification.
            try {

                // Open book content handle
                ContentBundle bundle = libraryManager.openBundle(downloadStatus.bundleHistoryId, this);

                // Chapter title
                GraphNode chapterObject = library.getChapterObject(
                        downloadStatus.bundleHistoryId, downloadStatus.chapterId);
                Bundle.Chapter chapter = library.toChapter(chapterObject);
                builder.setContentTitle(TextFormatter.format("%s %s %s",
                        chapter.designation, chapter.enumeration, chapter.title));

                // Close book content handle
                libraryManager.releaseBundle(bundle, this);

            } catch (LibraryException e) {
                DebugLog.logVerboseError(logTag, null, e);
                return;
            }
        }

        // This is the same key that progress notifications use outside predownload mode. Posting
        // under its hash replaces the download's progress notification; onDownloadFailed has
        // already cancelled it through removeDownload.
        String identifier = DownloadKeys.getStatusKey(downloadStatus);
        // Tapping the error restarts the download through ContentDownloadService. Standalone
        // statuses use the DOWNLOAD_TOC action and chapters use DOWNLOAD, carrying the ids and the
        // auto-download flag.
        Intent downloadIntent = new Intent(service, ContentDownloadService.class);
        downloadIntent.setAction(downloadStatus.isStandalone() ?
                "com.dalnotix.action.DOWNLOAD_TOC" : "com.dalnotix.action.DOWNLOAD");
        downloadIntent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", downloadStatus.bundleHistoryId);
        downloadIntent.putExtra("com.dalnotix.CHAPTER_ID", downloadStatus.chapterId);
        downloadIntent.putExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", downloadStatus.isAutoDownload);
        // Using the key's hash as request code keeps one PendingIntent per download.
        // PendingIntents that differ only in extras would otherwise be shared, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingDownloadIntent
                = PendingIntent.getService(service, identifier.hashCode(), downloadIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingDownloadIntent);

        notificationManager.notify(identifier.hashCode(), builder.build());

    }

    /**
     * Tap target for a chapter download. It receives the content node id resolved from the
     * chapter's first exhibit.
     */
    public abstract PendingIntent createChapterIntent(
            ContentDownloadService service,
            DownloadStatus2 downloadStatus,
            String contentId);

    /**
     * Builds the service's foreground notification with the predownload message as title and the
     * default intent as tap target.
     */
    public void showForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "Dalnotix_download_channel");
        NotificationCompat.InboxStyle style;

        String message = predownloadDalnotixText;

        style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(dalnotixText);

        PendingIntent defaultIntent = createDefaultIntent();

        // Both casts require BitmapDrawable resources and throw ClassCastException otherwise.
        builder.setLargeIcon(((BitmapDrawable) homeBookIcon).getBitmap());
        builder.setContentTitle(message);
        builder.setStyle(style);
        builder.setContentIntent(defaultIntent);
        builder.setLargeIcon(((BitmapDrawable) launcherIcon).getBitmap());
        builder.setSmallIcon(notificationIcon);
        if (useAxisBranding) {
            builder.setColor(accentColor);
        }

        // Always post a new notification in place of the current one
        if (!ContentDownloadService.keepAlive) {
            // This fixed id is also cancelled by stopForegroundNotification. While keepAlive is
            // true nothing is posted here.
            service.startForeground(97403076, builder.build());
        }

    }

    /**
     * Refreshes the progress notification of one download. On the first call for an entry it
     * builds and caches the builder with title, icon, thumbnail request and tap intent. Every call
     * then rewrites the state text and progress and re-posts under the key's hash.
     */
    public final void updateProgressNotification(DownloadStatus2 downloadStatus) {

        // In predownload mode the chapter is left out of the key, so all of a book's updates
        // address one book-wide notification.
        String identifier;
        // In predownload mode we do not care chapters
        if (predownloadMode) {
            identifier = DownloadKeys.buildKey(downloadStatus.bundleHistoryId, null);
        } else {
            identifier = DownloadKeys.getStatusKey(downloadStatus);
        }
        TimedNotification timedNotification;
        synchronized (progressNotifications) {
            timedNotification = progressNotifications.get(identifier);
        }
        // No entry means onDownloadProgress never registered this key, or removeDownload or
        // cancelProgressNotifications dropped it. Returning keeps an update queued before removal
        // from bringing the notification back.
        if (timedNotification == null) {
            return;
        }

        NotificationCompat.Builder builder = timedNotification.builder;
        PendingIntent pendingIntent = null;

        // The builder is created once per entry, and later calls reuse it. The title, intent and
        // icons set below therefore persist until the entry is removed.
        if (builder == null) {

            builder = new NotificationCompat.Builder(service, "Dalnotix_download_channel");
            timedNotification.builder = builder;

            builder.setSmallIcon(notificationIcon);
            if (useAxisBranding) {
                builder.setColor(accentColor);
            }

            GraphNode book = library.getTitleObject(downloadStatus.bundleHistoryId);
            // If the book is not found, the new builder gets no title or tap intent but is still
            // posted with state text below.
            if (book != null) {
                Bundle bundle = library.getBundle(book);
                String title;
                // A null history id is only reported to Crashlytics and does not stop the
                // notification.
                if (downloadStatus.bundleHistoryId == null) {
                    Exception notExceptionWithExistingId = new Exception("Bundle history id should exist when building download notification.");
                    FirebaseCrashlytics.getInstance().recordException(notExceptionWithExistingId);
                }

                if(!downloadStatus.isStandalone()) {

                    ContentBundle bundle2;
                    try {
                        // If the bundle cannot be opened, removeDownload drops this download from
                        // tracking and cancels its notification without marking it completed.
                        bundle2 = libraryManager.openBundle(downloadStatus.bundleHistoryId, this);
                    } catch (LibraryException e) {
                        DebugLog.logErrorWithException(logTag, "Content bundle null when attempting to show download notification, removing notification", e);
                        removeDownload(downloadStatus, false);
                        return;
                    }
                    try {

                        GraphNode chapterObject = library.getChapterObject(
                                downloadStatus.bundleHistoryId,
                                downloadStatus.chapterId);
                        Bundle.Chapter chapter = library.toChapter(chapterObject);

                        title = TextFormatter.format("%s %s %s", chapter.designation, chapter.enumeration, chapter.title);

                        // readIcon is a placeholder. The callback swaps in the rounded chapter
                        // thumbnail once it loads, finding the builder in progressNotifications
                        // under this identifier.
                        builder.setLargeIcon(((BitmapDrawable) readIcon).getBitmap());
                            imageLoader.loadRoundedFromSource(downloadStatus.chapterId, this.thumbnailSize,
                                    this.thumbnailSize, 0, bundle2, new ThumbnailCallback(identifier, this.progressNotifications));

                        // Use the chapter id to retrieve a book navigator chapter
                        BookNavigator.Chapter navChapter = bundle2.getContentAccessor() == null ? null : bundle2.getContentAccessor().findChapter(downloadStatus.chapterId);
                        // Without a navigator chapter there is nothing to link to, so the download
                        // is dropped from tracking. The return still runs the finally block that
                        // releases bundle2.
                        if (navChapter == null) {
                            DebugLog.logError(logTag, "ToC/Chapter null when attempting to show download notification, removing notification");
                            removeDownload(downloadStatus, false);
                            return;
                        }

                        // Use the chapter to build a pending intent on the default chapter
                        ParamBinder chapterExhibits = navChapter.getExhibits();

                        // With no exhibits or no history id, the tap opens the book. Otherwise the
                        // first exhibit (index 0) is wrapped as an ExhibitItem, and its node id
                        // becomes the chapter intent's target.
                        if (chapterExhibits == null || downloadStatus.bundleHistoryId == null) {
                            pendingIntent = createBookIntent(downloadStatus.bundleHistoryId);
                        } else {
                            GraphNode defaultObject = chapterExhibits.getValueAs(0, GraphNode.class);
                            BookNavigator.ContentNode node = bundle2.getContentAccessor().new ExhibitItem(defaultObject, chapter.chapterId);
                            pendingIntent = createChapterIntent(service, downloadStatus, node.id);
                        }

                        // Only chapter progress notifications are ongoing, so the user cannot
                        // swipe them away while they run.
                        builder.setOngoing(true);

                    } finally {
                        // Releases the bundle on every path out of the try, including both early
                        // returns and any thrown exception.
                        libraryManager.releaseBundle(bundle2, this);
                    }
                } else {
                    // Standalone downloads use only the bundle title
                    title = TextFormatter.format("%s", bundle.title);

                    // Standalone downloads show homeBookIcon until the book thumbnail loads into
                    // the same cached builder.
                    builder.setLargeIcon(((BitmapDrawable) homeBookIcon).getBitmap());
                    imageLoader.loadImage(bundle.thumbnailId, this.thumbnailSize,
                            this.thumbnailSize, new ThumbnailCallback(identifier, this.progressNotifications));

                    pendingIntent = createBookIntent(downloadStatus.bundleHistoryId);
                }

                builder.setContentTitle(title);

                builder.setContentIntent(pendingIntent);

            }

        }

        String contentDownloadStateDescription;
        if (downloadStatus.isStandalone()) {
            contentDownloadStateDescription = tocText;
        } else {
            contentDownloadStateDescription = chapterText;
        }
        boolean showProgressBar = false;

        // Only the retry state sets a subtext, so it is cleared on every pass to keep a stale
        // countdown from lingering on a reused builder.
        builder.setSubText(null);

        // In predownload mode only standalone downloads show progress here
        if (!predownloadMode || downloadStatus.isStandalone()) {
            if (!downloadStatus.isPaused()) {

                // Handle content update states
                if (downloadStatus.isContentUpdateAllUnpacked()) {
                    builder.setContentText(service.getString(
                            StringIds.content_update_notification_applying_update_text));
                    showProgressBar = true;
                } else {

                    // State codes map to text as follows: 400 is downloading, 500 is unpacking,
                    // 800 is installing, and 1100 is waiting to retry. Any other code gets the
                    // generic description with a progress bar.
                    switch (downloadStatus.getState()) {
                        case 400:
                            builder.setContentText(String.format(contentDownloadStateDescription, downloadingText));
                            showProgressBar = true;
                            break;
                        case 500:
                            builder.setContentText(String.format(contentDownloadStateDescription, unpackingText));
                            showProgressBar = true;
                            break;
                        case 800:
                            builder.setContentText(String.format(contentDownloadStateDescription, installingText));
                            showProgressBar = true;
                            break;
                        case 1100:
                            builder.setContentText(service.getString(
                                    StringIds.content_download_notification_pending_retry_text));
                            // The gap between max progress and progress is divided into whole
                            // seconds. For example, max 30000 and progress 12500 give 17500 / 1000
                            // = 17.
                            builder.setSubText(service.getString(
                                    StringIds.content_download_notification_pending_retry_sub_text,
                                    (int)(downloadStatus.getMaxProgress() - downloadStatus.getProgress()) / 1000));
                            showProgressBar = false;
                            break;
                        default:
                            builder.setContentText(genericDescriptionText);
                            showProgressBar = true;
                            break;
                    }

                }

            } else {
                showProgressBar = false;
                // A paused status with error code 30 shows the no-connection text and code 40
                // shows the low-storage text. Any other error, or no error at all, shows the plain
                // paused text.
                TaskError error = downloadStatus.getError();
                if (error != null) {
                    switch (error.errorCode) {
                        case 30:
                            builder.setContentText(String.format(contentDownloadStateDescription, pausedNoConnectionText));
                            break;
                        case 40:
                            builder.setContentText(String.format(contentDownloadStateDescription, pausedStorageLowText));
                            break;
                        default:
                            builder.setContentText(String.format(contentDownloadStateDescription, pausedText));
                            break;
                    }
                } else {
                    builder.setContentText(String.format(contentDownloadStateDescription, pausedText));
                }
            }

            if (showProgressBar) {
                // Shows a determinate bar plus a percentage padded to three characters. For
                // example, 250 of 1000 gives 25.0, formatted as " 25%".
                builder.setProgress((int) downloadStatus.getMaxProgress(), (int) downloadStatus.getProgress(), false);
                builder.setContentInfo(String.format("%3.0f%%",
                        (downloadStatus.getProgress() * 100.0 / downloadStatus.getMaxProgress())));
            } else {
                // A maximum of 0 removes the bar from the notification.
                builder.setProgress(0, 0, false);
                builder.setContentInfo(null);
            }
        }

        // In predownload mode, chapter statuses skip the text update above, but the cached builder
        // is still re-posted.
        notificationManager.notify(identifier.hashCode(), builder.build());

    }

    // Gathers stats for a book and creates a notification for that book if it
    // doesn't exist already, refreshes it otherwise.
    public final void updateGroupNotification(DownloadStatus2 downloadStatus) {

        // The list lookups have no null check, so onDownloadQueued must already have created both
        // lists for this book.
        TimedNotification timedNotification = bookNotifications.get(downloadStatus.bundleHistoryId);
        List<String> pendingChapters = this.pendingChapters.get(
                downloadStatus.bundleHistoryId);
        List<String> completedChapters = this.completedChapters.get(
                downloadStatus.bundleHistoryId);

        // A type 0 status for a book with no pending and no completed chapters removes the group
        // notification instead of refreshing it.
        if (downloadStatus.type == 0 &&
                pendingChapters.size() + completedChapters.size() == 0) {
            cancelNotificationById(downloadStatus.bundleHistoryId);
            return;
        }

        GraphNode book = library.getTitleObject(downloadStatus.bundleHistoryId);
        // A missing title object leaves any existing group notification as it is. A missing
        // bundle, by contrast, cancels it.
        if (book == null) {
            return;
        }

        Bundle bundle = library.getBundle(book);
        if (bundle == null) {
            cancelNotificationById(downloadStatus.bundleHistoryId);
            return;
        }

        NotificationCompat.Builder builder;

        if (timedNotification == null) {
            builder = new NotificationCompat.Builder(service, "Dalnotix_download_channel");
            // The entry is stored before the thumbnail request, so a callback that arrives quickly
            // can already find the builder in bookNotifications.
            this.bookNotifications.put(downloadStatus.bundleHistoryId, new TimedNotification(builder));

            builder.setContentText(TextFormatter.format("%s", bundle.title));
            builder.setLargeIcon(((BitmapDrawable) homeBookIcon).getBitmap());

            imageLoader.loadImage(bundle.thumbnailId, this.thumbnailSize,
                    this.thumbnailSize, 
                    new ThumbnailCallback(downloadStatus.bundleHistoryId, this.bookNotifications));

            builder.setSmallIcon(notificationIcon);
            if (useAxisBranding) {
                builder.setColor(accentColor);
            }
            // With only-alert-once off, each re-post of the group notification may alert again.
            builder.setOnlyAlertOnce(false);
            builder.setAutoCancel(true);

            PendingIntent pendingIntent = createBookIntent(downloadStatus.bundleHistoryId);
            builder.setContentIntent(pendingIntent);

            // The "start reading" action and the tap share the same book intent.
            builder.addAction(R.drawable.ic_notification_action_read_normal, startReadingText, pendingIntent);

        } else {
            builder = timedNotification.builder;
        }

        // A content update that reached state 1000 is shown as "book updated" with the title.
        // Chapter counts and content info are left unchanged in this case.
        if (downloadStatus.isContentUpdate()
                && downloadStatus.getState() == 1000) {
            builder.setContentTitle(bundle.title);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(service.getString(
                    StringIds.content_update_notification_book_updated_text));
            builder.setStyle(bigTextStyle);

        } else {

            StringBuilder numbersTxt = new StringBuilder();
            // The subtext is dalnotixText followed by the author, or the publisher when there is
            // no author, or an empty string when neither exists.
            String authorTxt = TextFormatter.format("%s",
                    dalnotixText + " " + (bundle.author != null ? bundle.author :
                            (bundle.publisher != null ? bundle.publisher : "")));

            // Completed chapters take precedence. For example, 2 completed gives "2 " plus the
            // plural completed text and adds the tap hint, while 0 completed and 1 pending gives
            // "1 " plus the singular pending text.
            if (completedChapters.size() > 0) {
                numbersTxt.append(completedChapters.size()).append(" ");
                numbersTxt.append(completedChapters.size() == 1 ? completedDownloadsText : completedDownloadsPluralText);
                authorTxt += " " + startReadingTapText;

            } else {
                numbersTxt.append(pendingChapters.size()).append(" ");
                numbersTxt.append(pendingChapters.size() == 1 ? pendingDownloadsText : pendingDownloadsPluralText);
            }

            builder.setContentTitle(numbersTxt.toString());
            builder.setSubText(authorTxt);

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // Inbox lines list the completed chapters if any exist, otherwise the pending ones.
            // Each status key is split back into history id and chapter id to look up the chapter
            // title.
            String[] chapterNames =
                    completedChapters.size() > 0 ? completedChapters.toArray(new String[0]) :
                            pendingChapters.toArray(new String[0]);

            for (String downloadKey : chapterNames) {

                GraphNode chapterObject = library.getChapterObject(
                        DownloadKeys.getHistoryIdPart(downloadKey),
                        DownloadKeys.getChapterIdPart(downloadKey));

                Bundle.Chapter chapter = library.toChapter(chapterObject);

                style.addLine(TextFormatter.format("%s %s %s",
                        chapter.designation, chapter.enumeration, chapter.title));

            }

            style.setBigContentTitle(this.dalnotixText);

            // Set the styling
            builder.setStyle(style);

            // For example, 3 completed of 5 total gives "3/5", and 5 of 5 gives "5". When both
            // counts are 0 the text is "0".
            final int totalChapters = pendingChapters.size() + completedChapters.size();
            final StringBuilder progressText = new StringBuilder();

            if (totalChapters == completedChapters.size()) {
                progressText.append(totalChapters);
            } else {
                progressText.append(completedChapters.size())
                        .append("/")
                        .append(totalChapters);
            }

            // In predownload mode, chapter counts are also written into the book-wide progress
            // builder. For example, 3 of 4 gives " 75%" and a bar at 3/4. That builder is not
            // re-posted here; the change shows on its next notify.
            if (predownloadMode) {

                String identifierPredownload =
                        DownloadKeys.buildKey(downloadStatus.bundleHistoryId, null);

                TimedNotification timedNotificationPredownload;
                synchronized (progressNotifications) {
                    timedNotificationPredownload = progressNotifications.get(identifierPredownload);
                }

                if (timedNotificationPredownload != null) {
                    NotificationCompat.Builder builderPredownload =
                            timedNotificationPredownload.builder;

                    if (builderPredownload != null) {
                        String progressPredownload =
                          "Downloaded chapters: " + completedChapters.size() +
                          " of " + totalChapters;

                        builderPredownload.setContentText(progressPredownload);
                        builderPredownload.setContentInfo(String.format("%3.0f%%",
                                ((double)completedChapters.size()/ totalChapters * 100))
                        );

                        builderPredownload.setProgress(
                                totalChapters,
                                completedChapters.size(),
                                false);
                    }
                }
            }

            builder.setContentInfo(progressText.toString());
        }

        // The id is the hash of the bundle history id, separate from the status-key ids of
        // per-download notifications.
        notificationManager.notify(downloadStatus.bundleHistoryId.hashCode(), builder.build());

    }

    public void cancelAllNotifications() {
        // Only posted notifications are removed. The tracking maps and cached builders are left as
        // they are.
        notificationManager.cancelAll();
    }

    @Override
    public void onDownloadCancelled(DownloadStatus2 downloadStatus) {
        // Auto and index downloads never get notifications. The callbacks below hand their work to
        // AsyncTask's default serial executor, so queued steps run one at a time, in order.
        if (downloadStatus.isAutoDownload || downloadStatus.isIndex()) {
            return;
        }
        AsyncTask.execute(() -> removeDownload(downloadStatus, false));
    }

    @Override
    public void onDownloadFailed(DownloadStatus2 downloadStatus) {
        if (downloadStatus.isAutoDownload || downloadStatus.isIndex()) {
            return;
        }
        // The order matters. removeDownload first drops the key from pending and cancels the
        // progress notification, then the error is posted under that same id, then the group count
        // is refreshed without this chapter.
        AsyncTask.execute(() -> {
            removeDownload(downloadStatus, false);
            showDownloadNotification(downloadStatus);
            updateGroupNotification(downloadStatus);
        });
    }

    @Override
    public void onDownloadFinished(DownloadStatus2 downloadStatus) {
        if (downloadStatus.isAutoDownload || downloadStatus.isIndex()) {
            return;
        }

        // A type 1 status only refreshes the group notification, and only when standalone. Other
        // types are removed from tracking, and only those with a chapter id count as completed and
        // refresh the group.
        if (downloadStatus.type == 1) {
            if (downloadStatus.isStandalone()) {
                AsyncTask.execute(() -> updateGroupNotification(downloadStatus));
            }
        } else {
            AsyncTask.execute(() -> {
                removeDownload(downloadStatus, downloadStatus.chapterId != null);
                if (downloadStatus.chapterId != null) {
                    updateGroupNotification(downloadStatus);
                }
            });
        }
    }

    @Override
    public void onDownloadProgress(DownloadStatus2 downloadStatus) {
        // Only statuses that are neither auto nor index downloads create or refresh progress
        // notifications.
        if (downloadStatus.isAutoDownload || downloadStatus.isIndex()) {
            return;
        }

        // The entry is created here under the map lock, which is what lets
        // updateProgressNotification find a builder slot later.
        String identifier = DownloadKeys.getStatusKey(downloadStatus);
        TimedNotification timedNotification;
        synchronized (progressNotifications) {
            timedNotification = progressNotifications.get(identifier);
            if (timedNotification == null) {
                timedNotification = new TimedNotification();
                progressNotifications.put(identifier, timedNotification);
            }
        }

        // An update passes only if more than 500 ms have passed since the stored timestamp. A new
        // entry's timestamp has not been set by this class yet. For example, with a last refresh
        // at 10000, an update at 10400 is skipped and one at 10600 passes. Paused statuses always
        // pass so a pause is shown at once.
        if (downloadStatus.getLastUpdateTime() - timedNotification.timestamp > 500
                || downloadStatus.isPaused()) {
            AsyncTask.execute(() -> {
                // A type 1 status in state 600 ends its tracking instead of refreshing its
                // progress.
                if (downloadStatus.type == 1
                        && downloadStatus.getState() == 600) {
                    removeDownload(downloadStatus, false);
                } else {
                    updateProgressNotification(downloadStatus);
                }
            });
            // The timestamp is taken from SystemClock.uptimeMillis on the caller's thread right
            // after queueing. It is compared with getLastUpdateTime, so both are treated as the
            // same clock.
            timedNotification.timestamp = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onDownloadQueued(DownloadStatus2 downloadStatus) {
        if (downloadStatus.isAutoDownload || downloadStatus.isIndex()) {
            return;
        }
        AsyncTask.execute(() -> {
            // Any earlier notification for this key, such as a failure, is cleared before the
            // download is tracked again. Only statuses with a chapter id are added to the pending
            // list.
            cancelDownloadNotification(downloadStatus);
            addPendingDownload(downloadStatus, downloadStatus.chapterId != null);
        });
    }

    // Remove all progress notifications and clear internal progress notifications
    // map.
    public void cancelProgressNotifications() {
        synchronized (progressNotifications) {
            // Each key's hash is the id it was posted under. The pending and completed lists are
            // not touched.
            for (String key : progressNotifications.keySet()) {
                notificationManager.cancel(key.hashCode());
            }
            progressNotifications.clear();
        }
    }

    /**
     * Locks on this, the same monitor as removeDownload. Both lists for the book are always
     * created here, even when no chapter is added. Keys are not deduplicated, so queuing one key
     * twice adds it twice.
     */
    public final synchronized void addPendingDownload(
            DownloadStatus2 downloadStatus, boolean addChapter) {

        List<String> chapterList = pendingChapters.get(downloadStatus.bundleHistoryId);
        if (chapterList == null) {
            chapterList = new ArrayList<>();
            pendingChapters.put(downloadStatus.bundleHistoryId, chapterList);
        }

        if (addChapter) {
            chapterList.add(DownloadKeys.getStatusKey(downloadStatus));
        }

        chapterList = completedChapters.get(downloadStatus.bundleHistoryId);
        if (chapterList == null) {
            chapterList = new ArrayList<>();
            completedChapters.put(downloadStatus.bundleHistoryId, chapterList);
        }

    }

    public void loadResources(Resources resources) {
        // Converts 64 dp to pixels using the current display metrics.
        thumbnailSize = (int) DisplayUtils.dpToPx(64, resources.getDisplayMetrics());

        dalnotixText = resources.getString(StringIds.content_download_notification_dalnotix);
        predownloadDalnotixText = resources.getString(StringIds.content_predownload_notification_dalnotix);
        genericDescriptionText = resources.getString(StringIds.content_download_notification_generic_description);
        startReadingText = resources.getString(StringIds.content_download_notification_start_reading);
        startReadingTapText = resources.getString(StringIds.content_download_notification_start_reading_tap);
        tocText = resources.getString(StringIds.content_download_notification_toc);
        chapterText = resources.getString(StringIds.content_download_notification_chapter);

        pendingDownloadsText = resources.getString(StringIds.content_download_notification_pending_downloads);
        completedDownloadsText = resources.getString(StringIds.content_download_notification_completed_downloads);

        pendingDownloadsPluralText = resources.getString(StringIds.content_download_notification_pending_downloads_plural);
        completedDownloadsPluralText = resources.getString(StringIds.content_download_notification_completed_downloads_plural);

        downloadingText = resources.getString(StringIds.content_download_notification_downloading);
        unpackingText = resources.getString(StringIds.content_download_notification_unpacking);
        installingText = resources.getString(StringIds.content_download_notification_installing);

        pausedText = resources.getString(StringIds.content_download_notification_paused);
        pausedNoConnectionText = resources.getString(StringIds.content_download_notification_paused_no_connection);
        pausedStorageLowText = resources.getString(StringIds.content_download_notification_paused_storage_low);

        failedSubText = resources.getString(StringIds.content_download_notification_failed_sub);
        insufficientDiskSpaceText = resources.getString(StringIds.content_download_notification_error_insufficient_disk_space);
        generalErrorText = resources.getString(StringIds.content_download_notification_error_general);

        // These must be bitmap drawables, because every use casts them to BitmapDrawable.
        readIcon = resources.getDrawable(R.drawable.ic_menu_read_normal);
        homeBookIcon = resources.getDrawable(R.drawable.ic_menu_book_home);
        launcherIcon = resources.getDrawable(R.drawable.ic_launcher);

        accentColor = resources.getColor(R.color.dalnotix_4_viridian);

        // The branding flag is read here, so changing useAxisBranding later does not change the
        // icon.
        if (!useAxisBranding) {
            notificationIcon = R.drawable.ic_notification_dalnotix;
        } else {
            notificationIcon = R.drawable.ic_axis_notification_icon;
        }

        onResourcesLoaded();
    }

    
    public final void onResourcesLoaded() {}

    /**
     * Stops tracking one download. It drops its progress entry so queued updates return early,
     * removes one occurrence of its key from the pending list, and on success appends it to
     * completed. It then cancels its notification. The pending list for the book must already
     * exist.
     */
    public final synchronized void removeDownload(DownloadStatus2 downloadStatus, boolean success) {

        String identifier = DownloadKeys.getStatusKey(downloadStatus);
        synchronized (progressNotifications) {
            progressNotifications.remove(identifier);
        }

        List<String> chapterList = pendingChapters.get(downloadStatus.bundleHistoryId);
        chapterList.remove(identifier);

        if (success) {
            chapterList = completedChapters.get(downloadStatus.bundleHistoryId);
            chapterList.add(identifier);
        }

        notificationManager.cancel(identifier.hashCode());

    }

    public final void cancelDownloadNotification(DownloadStatus2 downloadStatus) {
        // Uses the same id as the download's progress and error notifications.
        notificationManager.cancel(DownloadKeys.getStatusKey(downloadStatus).hashCode());
    }

    public final void cancelNotificationById(String identifier) {
        // Used with a bundle history id to drop a book's group notification.
        notificationManager.cancel(identifier.hashCode());
    }

    @Override
    public void onContentGraphWillBeUpgraded() {
        // not need in this notification
    }

    @Override
    public void onContentGraphUpgraded(boolean success) {
        // not need in this notification
    }

    @Override
    public void onUpdateUnpacked(DownloadStatus2 downloadStatus) {}

    // Stops showing the foreground download notification
    public void stopForegroundNotification() {
        // This is the fixed id used by showForegroundNotification. When keepAlive is false,
        // stopForeground(true) also removes the service's foreground notification.
        notificationManager.cancel(97403076);
        if (!ContentDownloadService.keepAlive) {
            service.stopForeground(true);
        }
    }

    /**
     * Applies a loaded thumbnail to the notification builder stored under the given key
     * and re-posts that notification.
     */
    public class ThumbnailCallback implements ImageLoader.BitmapListener {

        /**
         * Serves both as the lookup key in notificationMap and, through its hash, as the id the
         * notification is re-posted under.
         */
        public String notificationKey;
        public Map<String, TimedNotification> notificationMap;

        public ThumbnailCallback(String key, Map<String, TimedNotification> map) {
            notificationKey = key;
            notificationMap = map;
        }

        /**
         * The builder is looked up at delivery time, so if the entry was removed while the image
         * loaded, nothing is posted and a finished or cancelled notification stays gone.
         */
        public void applyThumbnail(Bitmap b) {
            TimedNotification timedNotification;
            synchronized (notificationMap) {
                timedNotification = notificationMap.get(notificationKey);
            }
            if (timedNotification != null) {
                NotificationCompat.Builder builder = timedNotification.builder;
                if (builder != null) {
                    builder.setLargeIcon(b);
                    builder.setSmallIcon(notificationIcon);
                    if (useAxisBranding) {
                        builder.setColor(accentColor);
                    }
                    notificationManager.notify(notificationKey.hashCode(), builder.build());
                }
            }
        }

        @Override
        public void onBitmap(Bitmap bitmap) {

            // Bitmaps delivered on the main thread are applied through AsyncTask, so building and
            // posting happen off that thread. Other threads apply them directly.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

                AsyncTask.execute(() -> {
                    applyThumbnail(bitmap);
                });

            } else {

                applyThumbnail(bitmap);

            }

        }

        @Override
        public void onFailure() {}

    }

}
