/*
 * Works out where a notice's bundle stands: whether it is accessible, up to date, downloaded or
 * downloading. It asks `Library` about global assets, title objects and bundle revisions, and asks
 * `LibraryManager` about opened bundles and per-chapter download states. `getNoticeContentStatus`
 * runs its checks in a fixed order and hands off to `getStatusInsideLibrary` for the final
 * download-state lookup. The other public methods expose pieces of the same lookups, and
 * `commenceDownload` compares a synced bundle's revision to choose a next step. Failures while
 * opening a bundle are logged and turned into a status or null rather than rethrown.
 */
package com.dalnotix.android.axis.notices.repository

import android.util.Log
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.content.ContentException
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryException
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.api.Notice
import com.dalnotix.s9object.Bundle
import app.book.navigation.BookNavigator
import app.graph.GraphNode

class LibraryContentRepository(
    private val library: Library,
    private val libraryManager: LibraryManager
) : DalnotixRepository {

    /**
     * The first check that fails decides the result: missing id or version, then no global asset,
     * then a stale bundle revision, then the in-library download state. For example, a notice
     * version of 5 with a local bundle revision of 4 gives INKDOC_UPDATE_REQUIRED, while a
     * revision of 5 or more falls through to the download-state lookup.
     */
    fun getNoticeContentStatus(selectedNotice: Notice): ContentStatus {
        val bundleHistoryId = selectedNotice.bundleHistoryId
        // This guard is what keeps the later `!!` on bundleVersion from throwing on this path.
        if (bundleHistoryId.isNullOrEmpty() || selectedNotice.bundleVersion == null) {
            return ContentStatus.NOTICE_MISSING_DETAILS
        }
        if (!library.hasGlobalAsset(selectedNotice.bundleHistoryId)) {
            return ContentStatus.NO_ACCESS_TO_INKDOC
        } else {
            val title: GraphNode = library.getTitleObject(selectedNotice.bundleHistoryId)
            // A null bundle skips the revision comparison and goes straight to the download-state
            // lookup.
            val bundle = library.getBundle(title)
            return if (bundle != null) {
                val isBundleRevisionUpToDate = bundle.revision >= selectedNotice.bundleVersion!!
                if (!isBundleRevisionUpToDate) {
                    // We need to download latest version of InkDoc
                    ContentStatus.INKDOC_UPDATE_REQUIRED
                } else {
                    getStatusInsideLibrary(selectedNotice)
                }
            } else {
                getStatusInsideLibrary(selectedNotice)
            }
        }
    }

    private fun getStatusInsideLibrary(selectedNotice: Notice): ContentStatus {
        // Fetched before the try so that both the no-contents branch and the LibraryException
        // handler can report a download that is still running.
        val activeDownload = libraryManager.getActiveDownload(selectedNotice.bundleHistoryId)
        try {
            val bundle = libraryManager.openBundle(selectedNotice.bundleHistoryId, null)
            val contentAccessor = bundle.contentAccessor
            if (contentAccessor != null) {
                // A null or empty exhibitId targets the bundle's first exhibit; otherwise the
                // notice's own exhibit is looked up.
                val exhibitItem =
                    if (selectedNotice.exhibitId.isNullOrEmpty()) contentAccessor.firstExhibit else contentAccessor.requireExhibit(
                        selectedNotice.exhibitId
                    )
                // Download state is kept per chapter, so two exhibits in the same bundle can
                // report different statuses.
                val state =
                    libraryManager.getDownloadState(selectedNotice.bundleHistoryId, exhibitItem.chapterId)

                // 1000 is the installed download state
                return if (state == null) {
                    ContentStatus.DOWNLOAD_INFO_MISSING
                } else if (state.state == 1000) {
                    ContentStatus.INKDOC_DOWNLOADED
                } else if (!state.isActive()) {
                    ContentStatus.INKDOC_DOWNLOAD_REQUIRED
                } else {
                    ContentStatus.INKDOC_DOWNLOAD_IN_PROGRESS
                }
            } else {
                // no table of contents for the bundle
                return if (activeDownload.isActive()) ContentStatus.INKDOC_DOWNLOAD_IN_PROGRESS
                else ContentStatus.INKDOC_DOWNLOAD_REQUIRED
            }
        } catch (e: ContentException) {
            // Only ContentException is logged and sent to Crashlytics.
            Log.e(TAG, "Error getting content status", e)
            Firebase.crashlytics.recordException(e)
            return ContentStatus.CONTENT_STATUS_CHECK_ERROR
        } catch (e: LibraryException) {
            // A LibraryException from opening the bundle is not reported; the status falls back to
            // whether the active download is running.
            return if (activeDownload.isActive()) ContentStatus.INKDOC_DOWNLOAD_IN_PROGRESS
            else ContentStatus.INKDOC_DOWNLOAD_REQUIRED
        }
    }

    /**
     * Returns true only when the exhibit's chapter is found and its state is 1000 or is flagged as
     * a content update. A null exhibit, an unknown chapter or a missing state all give false.
     */
    fun isExhibitDownloaded(toc: BookNavigator, exhibitId: BookNavigator.ExhibitItem?, bundleHistoryId: String): Boolean {
        if (exhibitId != null) {
            val chapter = toc.findChapter(exhibitId.chapterId)
            if (chapter != null) {
                val notesState = libraryManager.getDownloadState(bundleHistoryId, chapter.id) ?: return false
                return notesState.state == 1000 || notesState.isContentUpdate
            }
        }
        return false
    }


    /**
     * Returns null when either the title object or its bundle is null.
     */
    fun getNoticeThumbId(selectedNotice: Notice): String? {
        val title: GraphNode? = library.getTitleObject(selectedNotice.bundleHistoryId)
        var thumbId: String? = null
        if (title != null) {
            val bundle = library.getBundle(title)
            if (bundle != null) {
                thumbId = bundle.thumbnailId
            }
        }
        return thumbId
    }

    /**
     * Null is returned both when the bundle has no contents or exhibit and when opening it fails,
     * so callers cannot tell these cases apart.
     */
    fun getFirstExhibitId(bundleHistoryId: String): String? {
        try {
            val bundle = libraryManager.openBundle(bundleHistoryId, null)
            bundle.contentAccessor?.firstExhibit?.let {
                return it.exhibitId
            }
        } catch (e: ContentException) {
            Log.e(TAG, "Failed to find first exhibit.", e)
        } catch (e: LibraryException) {
            Log.e(TAG, "Failed to obtain content bundle for bundleHistoryId = $bundleHistoryId", e)
        }
        return null
    }

    /**
     * Besides the two logged exception types, any other Exception is swallowed silently, so null
     * stands for every kind of failure.
     */
    fun getToc(bundleHistoryId: String): BookNavigator? {
        var toc: BookNavigator? = null
        try {
            toc = libraryManager.openBundle(bundleHistoryId, null)?.contentAccessor
        } catch (e: ContentException) {
            Log.e(TAG, "Failed to find first exhibit.", e)
        } catch (e: LibraryException) {
            Log.e(TAG, "Failed to obtain content bundle for bundleHistoryId = $bundleHistoryId", e)
        } catch (e: Exception) {
            // any other failure leaves the toc null
        }
        return toc
    }

    /**
     * Uses the same exhibit-selection rule as `getStatusInsideLibrary`.
     */
    fun getExhibit(toc: BookNavigator, notice: Notice): BookNavigator.ExhibitItem {
        return if (notice.exhibitId.isNullOrEmpty()) {
            toc.getFirstExhibit()
        } else {
            toc.requireExhibit(notice.exhibitId)
        }
    }

    /**
     * With no global asset the result is FETCH_DATA. If the synced bundle's revision already meets
     * the notice version, the result is DOWNLOAD. Otherwise the title's revision decides: at least
     * the version gives UPDATE_NEEDED, while lower or no title gives CHECK_FOR_LATEST. For
     * example, version 7, synced revision 6 and title revision 7 give UPDATE_NEEDED.
     */
    fun commenceDownload(notice: Notice): ContentStatus {
        var currentStatus: ContentStatus = ContentStatus.FETCH_DATA
        if (!library.hasGlobalAsset(notice.bundleHistoryId)) {
            currentStatus = ContentStatus.FETCH_DATA
        } else {
            if (bundleNeedsUpdating(notice)) {
                val title = library.getTitleObject(notice.bundleHistoryId)
                if (title != null) {
                    val isBundleRevisionUpToDate =
                        library.getRevision(title) >= notice.bundleVersion!!
                    if (isBundleRevisionUpToDate) {
                        currentStatus = ContentStatus.UPDATE_NEEDED
                    } else {
                        currentStatus = ContentStatus.CHECK_FOR_LATEST
                    }
                } else {
                    currentStatus = ContentStatus.CHECK_FOR_LATEST
                }
            } else {
                currentStatus = ContentStatus.DOWNLOAD
            }
        }
        return currentStatus
    }

    /**
     * The first eight values come only from the `getNoticeContentStatus` path, and the last four
     * only from `commenceDownload`.
     */
    enum class ContentStatus {
        NOTICE_MISSING_DETAILS,
        DOWNLOAD_INFO_MISSING,
        NO_ACCESS_TO_INKDOC,
        CONTENT_STATUS_CHECK_ERROR,
        INKDOC_UPDATE_REQUIRED,
        INKDOC_DOWNLOADED,
        INKDOC_DOWNLOAD_IN_PROGRESS,
        INKDOC_DOWNLOAD_REQUIRED,
        FETCH_DATA,
        UPDATE_NEEDED,
        DOWNLOAD,
        CHECK_FOR_LATEST
    }

    /**
     * No synced bundle counts as needing an update; otherwise it needs one when its revision is
     * below the notice's version.
     */
    private fun bundleNeedsUpdating(notice: Notice): Boolean {
        val currentBundle: Bundle? = library.getCurrentBundleSynced(notice.bundleHistoryId)
        return when {
            currentBundle == null -> {
                true
            }
            else -> {
                currentBundle.revision < notice.bundleVersion!!
            }
        }
    }

    companion object {
        val TAG = LibraryContentRepository::class.simpleName
    }
}
