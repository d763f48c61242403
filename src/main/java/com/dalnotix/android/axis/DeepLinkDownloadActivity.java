/*
 * Drives a screen that, for a deep link into a content bundle, gets the bundle's table of contents
 * and the chapter holding the target exhibit, then opens that exhibit in the reader. onResume and
 * each download callback feed into updateDownloadStatus, which switches between a download-now
 * button, a progress label, an error dialog and a delayed reader launch. initDownloadInfo decides
 * which exhibit and chapter to use, and falls back to the first exhibit when none is given or the
 * given one is not found. The exhibit and chapter ids, the resolved title and the two analytics
 * events are shared across these paths. Whether the errored event exists decides which dialog is
 * shown and which event is logged. The activity removes itself as a download listener in onPause,
 * and hands an unfinished TOC download to a static listener that starts the chapter download on
 * its own.
 */
package com.dalnotix.android.axis;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.android.BundleHistoryActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.EventInfo;

import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.book.navigation.BookNavigator;
import app.library.util.DebugLog;
import app.library.util.DisplayUtils;
import app.library.util.DownloadStatusUtils;
import app.library.util.ImageLoader;
import app.library.util.ReadUrls;
import app.library.util.TextFormatting;

/**
 * Shows the download state of deep-linked content and opens the linked exhibit once its
 * chapter is available.
 */
public class DeepLinkDownloadActivity extends BundleHistoryActivity implements DownloadListener {
    public static final String TAG = DeepLinkDownloadActivity.class.getSimpleName();

    /**
     * Intent extra keys. EXHIBIT_ID_KEY and CHAPTER_ID_KEY are also the keys used in the saved
     * instance state, though onCreate reads only the exhibit id from the intent.
     */
    public static final String EXHIBIT_ID_KEY = "com.dalnotix.android.EXHIBIT_ID_KEY";
    public static final String CHAPTER_ID_KEY = "com.dalnotix.android.CHAPTER_ID_KEY";
    public static final String LOGGED_IN_KEY = "com.dalnotix.android.LOGGED_IN";
    public static final String SITE_MISMATCH_KEY = "com.dalnotix.android.SITE_MISMATCH_KEY";

    /**
     * The delay in ms before opening the reader once the download has finished.
     */
    public static final int OPEN_READER_DELAY_MILLIS = 1500;

    /**
     * Rounded corners of the content thumbnail.
     */
    public static final float ROUNDED_CORNER_RADIUS_DP = 2f;

    public DalnotixApplication mApplication;
    public TextView mDownloadProgressTextView;
    public Button mDownloadButton;
    public View mActionableUiGroupView;
    public ImageView mTitleThumbnailImageView;
    /**
     * Starts as the linked exhibit, if any, and is overwritten by initDownloadInfo with the first
     * exhibit when it is missing or cannot be found; startExhibitActivity opens whatever it holds.
     */
    public String mExhibitId;
    /**
     * Null on a fresh launch; set from the resolved exhibit's chapter, or restored from saved
     * state. Once set, initDownloadInfo no longer consults the TOC.
     */
    public String mChapterId;
    /**
     * Stays null until an exhibit is resolved from the TOC, so getContentTitle shows the bundle
     * title until then.
     */
    public String mExhibitTitle;
    public String mDocumentTitle;
    public TextView mMessageView;
    public EventInfo.DeepLinkOpened mDeepLinkOpenedEvent;
    /**
     * Null until the first redirect or error. Its presence makes a finished download show the
     * invalid-exhibit dialog, and makes startExhibitActivity log it instead of the opened event.
     */
    public EventInfo.DeepLinkErrored mDeepLinkErroredEvent;
    /**
     * At most one detached listener per activity instance; onPause unregisters the previous one
     * before registering a new one.
     */
    private DetachedDownloadListener mDetachedListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = DalnotixApplication.getInstance(this);
        mDeepLinkOpenedEvent = new EventInfo.DeepLinkOpened();
        mDeepLinkOpenedEvent.contentDownloaded = false;
        // A missing extra counts as logged in; a missing site-mismatch extra counts as no
        // mismatch.
        mDeepLinkOpenedEvent.loggedIn = getIntent().getBooleanExtra(
                LOGGED_IN_KEY, true);
        mDeepLinkOpenedEvent.siteMismatch = getIntent().getBooleanExtra(
                SITE_MISMATCH_KEY, false);
        mDeepLinkOpenedEvent.linkUrl = getIntent().getData().toString();

        // The exhibit id normally comes with the intent; fall back to the saved instance state.
        // Only if both are null do we continue without specifying an exhibit
        mExhibitId = getIntent().getStringExtra(EXHIBIT_ID_KEY);
        if (mExhibitId == null && savedInstanceState != null) {
            mExhibitId = savedInstanceState.getString(EXHIBIT_ID_KEY);
        }

        // If we have some saved instance, we might have a chapter id as well
        if (savedInstanceState != null) {
            // The chapter id is never taken from the intent, so a fresh launch always resolves the
            // chapter through the TOC in initDownloadInfo.
            mChapterId = savedInstanceState.getString(CHAPTER_ID_KEY);
        }

        final com.dalnotix.s9object.Bundle contentBundle = mLibrary.getCurrentBundleSynced(getBundleHistoryId());
        // Without a current bundle there is nothing to show. Finishing here, before
        // setContentView, is fine because a finish() from onCreate skips onResume, so the unset
        // view fields are never touched.
        if(contentBundle == null) {
            finish();
            return;
        }
        mDocumentTitle = contentBundle.title;

        setContentView(R.layout.chapter_download);

        mMessageView = (TextView) findViewById(R.id.stub_exhibit_message);
        mDownloadButton = (Button) findViewById(R.id.stub_exhibit_download_button);
        // Initial UI: button visible, progress group hidden. showDownloadingUi and
        // hideDownloadingUi later use the button's visibility as the flag for which mode is on
        // screen.
        mDownloadButton.setVisibility(View.VISIBLE);

        mTitleThumbnailImageView = (ImageView) findViewById(R.id.stub_exhibit_title_thumbnail);
        findViewById(R.id.stub_exhibit_chapter_thumbnail_group).setVisibility(View.GONE);
        mActionableUiGroupView = findViewById(R.id.stub_exhibit_downloading_indicator_group);
        mActionableUiGroupView.setVisibility(View.GONE);
        mDownloadProgressTextView = (TextView) findViewById(R.id.stub_exhibit_downloading_progress_label);

        Brand brand = mApplication.getAxisManager().getAxis().brand;
        // A darkColorInt of 0 is treated as "no brand colour", and the layout's default button
        // background is kept.
        if (brand != null && brand.darkColorInt != 0) {
            mDownloadButton.setBackgroundColor(brand.darkColorInt);
        }

        setupActionBar(contentBundle.thumbnailId);

        final int roundedCornerRadiusPx =
                (int)DisplayUtils.dpToPx(ROUNDED_CORNER_RADIUS_DP, getResources().getDisplayMetrics());
        final ViewGroup.LayoutParams layoutParams = mTitleThumbnailImageView.getLayoutParams();
        // The target size is the thumbnail view's layout width and height. The bitmap is posted to
        // the UI thread, so the view is updated there whichever thread delivers it. On failure the
        // image stays empty.
        mDalnotixContext.getImageLoader().loadRoundedCorners(contentBundle.thumbnailId, layoutParams.width, layoutParams.height,
                roundedCornerRadiusPx, new ImageLoader.BitmapListener() {
                    @Override
                    public void onBitmap(final Bitmap bitmap) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTitleThumbnailImageView.setImageBitmap(bitmap);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {}
                });
    }

    /**
     * Unpack updates do not change this screen.
     */
    @Override
    public void onUpdateUnpacked(final DownloadStatus2 downloadState) {
    }

    @Override
    public void onDownloadQueued(final DownloadStatus2 downloadState) {
        updateDownloadStatus(downloadState);
    }

    @Override
    public void onDownloadProgress(final DownloadStatus2 downloadState) {
        // Progress events only rewrite the progress label. The message and button are left to
        // updateDownloadStatus.
        switch (downloadState.getState()) {

            // The two download states pass complementary fractions to computeProgressPercent:
            // weight 0.75 from offset 0.0 here, and 0.25 from offset 0.75 below.
            case 400:
                final int tocPercent =
                        DownloadStatusUtils.computeProgressPercent(downloadState, 0.75, 0.0);
                mDownloadProgressTextView.setText(getString(R.string.downloading_with_progress_button_title, String.valueOf(tocPercent)));
                break;


            case 500:
                final int chapterPercent =
                        DownloadStatusUtils.computeProgressPercent(downloadState, 0.25, 0.75);
                mDownloadProgressTextView.setText(getString(R.string.downloading_with_progress_button_title, String.valueOf(chapterPercent)));
                break;

            // The cast applies to the difference before the integer division, so the seconds are
            // truncated: max 5000 and progress 2500 give 2500/1000 = 2.
            case 1100:
                //show download retry in how many seconds
                int untilRetry = (int)(downloadState.getMaxProgress() - downloadState.getProgress())/1000;
                mDownloadProgressTextView.setText(getString(R.string.pending_retry_button_title, untilRetry));
                break;

            default:
                // Don't update percentage
                break;
        }
    }

    @Override
    public void onDownloadCancelled(final DownloadStatus2 downloadState) {
        // The listener is removed before the update. A non-active state then shows the download
        // button again, and that button's click re-registers.
        mLibraryManager.removeDownloadListener(this);
        updateDownloadStatus(downloadState);
    }

    @Override
    public void onDownloadFailed(final DownloadStatus2 downloadState) {
        mLibraryManager.removeDownloadListener(this);
        updateDownloadStatus(downloadState);
    }

    @Override
    public void onDownloadFinished(final DownloadStatus2 downloadState) {
        // in case we were downloading a TOC or the chapter, remove our listeners to save resources
        mLibraryManager.removeDownloadListener(this);
        // Unregistering first matters because updateDownloadStatus may start another download,
        // which registers again through downloadChapter.
        updateDownloadStatus(downloadState);
    }

    /**
     * Updates the UI state of the page based on information about the given downloadState
     *
     * @param downloadState info to update the UI state with
     */
    private void updateDownloadStatus(final DownloadStatus2 downloadState) {
        // State 1000 is the finished branch. Other states split on isActive into either the
        // download-now button or the downloading message.
        if (downloadState.getState() == 1000) {
            if (downloadState.isStandalone()) { // Standalone
                // Resolves the exhibit and chapter from the finished TOC. If mChapterId is already
                // set, the passed state is ignored and the chapter's own state is looked up.
                DownloadStatus2 tocDownloadStatus = initDownloadInfo(downloadState);
                if (tocDownloadStatus == null) {
                    goToBookHomeOnError();
                }
                else { // TOC downloaded, download chapter
                    // Relies on initDownloadInfo having just set mChapterId.
                    downloadChapter();
                }
            }
            // did we have troubles finding an exhibit to display?
            else if (mDeepLinkErroredEvent != null) {
                // Reached when initDownloadInfo had to redirect to the first exhibit. The dialog's
                // button then opens that exhibit.
                goToFirstExhibitOnError();
            }
            else {
                mDownloadProgressTextView.setText(R.string.opening_exhibit);
                // show the "opening" message for a moment before the reader starts
                mDownloadProgressTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startExhibitActivity();
                    }
                }, OPEN_READER_DELAY_MILLIS);
            }
        } else if (!downloadState.isActive()) {
            hideDownloadingUi();
            mMessageView.setText(TextFormatting.htmlToSpanned(getString(R.string.content_not_downloaded, getContentTitle())));
            mDownloadButton.setText(getString(R.string.download_now_button_title));

            // Replaces any earlier click listener. The choice between chapter and TOC is made from
            // the state captured at this update, but downloadChapter uses mChapterId.
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showDownloadingUi();
                    if (downloadState.chapterId != null) {
                        downloadChapter();
                    } else {
                        downloadToc();
                    }
                }
            });
        } else {
            mMessageView.setText(TextFormatting.htmlToSpanned(getString(R.string.content_downloading, getContentTitle())));
            //register for further updates
            mLibraryManager.addChapterDownloadListener(downloadState.bundleHistoryId, downloadState.chapterId, this);
            showDownloadingUi();
        }
    }

    /**
     * Does nothing unless the downloading mode is showing, so repeated calls are harmless.
     */
    private void hideDownloadingUi() {
        if (mDownloadButton.getVisibility() == View.GONE) {
            mActionableUiGroupView.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if the button is already hidden. The button text is changed before it is
     * hidden, but updateDownloadStatus overwrites it when hideDownloadingUi shows the button
     * again.
     */
    private void showDownloadingUi() {
        // update UI to take the progress information
        if (mDownloadButton.getVisibility() != View.GONE) {
            mDownloadButton.setText(R.string.downloading_button_title);
            mDownloadButton.setVisibility(View.GONE);
            mActionableUiGroupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads the table of contents of the content
     */
    private void downloadToc() {
        // The listener is added before the download is started, so the activity is already
        // listening when the TOC download begins.
        mLibraryManager.addBundleDownloadListener(getBundleHistoryId(), this);
        mLibraryManager.downloadToc(this, getBundleHistoryId());
    }

    /**
     * Downloads the chapter of the content
     */
    private void downloadChapter() {
        // Uses the mChapterId field rather than any id from a download state, so it must already
        // be resolved.
        mLibraryManager.addChapterDownloadListener(getBundleHistoryId(), mChapterId, this);
        mLibraryManager.downloadChapter(this, getBundleHistoryId(), mChapterId);
    }

    /**
     * Creates the initial well-formed download state info for use in updating the UI for the current
     * content.
     *
     * @param tocDownloadInfo the info on the currently-downloaded toc
     * @return the info to use for the current UI
     */
    private DownloadStatus2 initDownloadInfo(final DownloadStatus2 tocDownloadInfo) {
        // Returns null when no TOC state exists or the bundle cannot be opened. It returns the TOC
        // state while the TOC is still unfinished, and otherwise the chosen chapter's state. It
        // also sets mExhibitId, mChapterId and mExhibitTitle, and fills the redirect fields of the
        // events.
        DownloadStatus2 resultDownloadInfo;
        // if we already have a chapter to render, use that
        if (mChapterId != null) {
            resultDownloadInfo = mLibraryManager.getDownloadState(getBundleHistoryId(), mChapterId);
        }
        // otherwise, pick the first chapter if one was not provided through the intent
        else {
            // first, validate that we have a proper TOC to deal with
            final DownloadStatus2 downloadInfo = tocDownloadInfo != null
                    ? tocDownloadInfo
                    : mLibraryManager.getDownloadState(getBundleHistoryId(), null);
            // The caller treats null as unrecoverable and shows the book-home error dialog.
            if (downloadInfo == null) {
                resultDownloadInfo = null;
            } else if (downloadInfo.getState() != 1000) {
                //still waiting for updates, most likely we are waiting for TOC
                resultDownloadInfo = downloadInfo;
            } else {
                try {
                    final BookNavigator bookNavigator =
                            mLibraryManager.openBundle(getBundleHistoryId(), null).getContentAccessor();
                    BookNavigator.ExhibitItem exhibitItem = null;
                    if (mExhibitId != null) {
                        try {
                            // requireExhibit signals a missing exhibit with ContentException. The
                            // fallback records the error event, which later routes the finished
                            // download through the invalid-exhibit dialog.
                            exhibitItem = bookNavigator.requireExhibit(mExhibitId);
                        } catch (final ContentException e) {
                            DebugLog.logVerbose(TAG, "Failed to find Exhibit " + mExhibitId);
                            exhibitItem = bookNavigator.getFirstExhibit();
                            mExhibitId = exhibitItem.id;
                            getDeepLinkErroredEvent().redirectReason = "EXHIBIT_NOT_FOUND";
                            getDeepLinkErroredEvent().redirectDestination =
                                    ReadUrls.pageUrl(mExhibitId, getBundleHistoryId(), mApplication);
                        }

                    } else {
                        exhibitItem = bookNavigator.getFirstExhibit();
                        mExhibitId = exhibitItem.id;
                        // A link without an exhibit is not an error. The redirect is recorded on
                        // the opened event, and the errored event stays null.
                        mDeepLinkOpenedEvent.redirectReason = "EXHIBIT_UNSPECIFIED";
                        mDeepLinkOpenedEvent.redirectDestination =
                                ReadUrls.pageUrl(mExhibitId, getBundleHistoryId(), mApplication);
                    }
                    mChapterId = exhibitItem.chapterId;
                    mExhibitTitle = exhibitItem.getTitle(this);
                    // Looks up the chapter state only after the exhibit and chapter ids are fixed.
                    resultDownloadInfo = mLibraryManager.getDownloadState(getBundleHistoryId(), mChapterId);
                } catch (final LibraryException e) {
                    DebugLog.logVerboseError(TAG, "Failed to obtain content bundle for " + getBundleHistoryId(), e);
                    resultDownloadInfo = null;
                }
            }
        }
        return resultDownloadInfo;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, because onPause removed this listener. updateDownloadStatus
        // registers again if the download is still active.
        final DownloadStatus2 downloadInfo = initDownloadInfo(null);
        if (downloadInfo == null) {
            goToBookHomeOnError();
        } else {
            updateDownloadStatus(downloadInfo);
        }
    }

    private void startExhibitActivity() {
        try {
            // Opens mExhibitId, which may be the first-exhibit fallback chosen in
            // initDownloadInfo.
            final Intent exhibitIntent = mApplication.createContentIntent(
                    getApplicationContext(), mExhibitId, null, getBundleHistoryId());

            exhibitIntent.putExtra("homeButtonState", 1);
            startActivity(exhibitIntent);

            // Exactly one event is logged per successful launch: the errored event if one was
            // created, otherwise the opened event.
            if (mDeepLinkErroredEvent != null) {
                mApplication.logEvent(mDeepLinkErroredEvent);
            } else {
                mApplication.logEvent(mDeepLinkOpenedEvent);
            }

            finish();
        } catch (final NavigationManager.NavigationException | LibraryException e) {
            // A failure to build or start the reader intent ends in the book-home dialog, which
            // logs the errored event.
            goToBookHomeOnError();
        }

    }

    private void goToFirstExhibitOnError() {
        final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setMessage(R.string.invalid_exhibitid_error);
        // Not cancelable, so the user must press the button, which always goes on to open the
        // exhibit.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.alert_dismiss_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startExhibitActivity();
            }
        });
        dialogBuilder.show();
    }

    private void goToBookHomeOnError() {
        // Always overwrites any earlier redirect reason, points the destination at the chapter
        // URL, and logs the event straight away, before the dialog shows.
        getDeepLinkErroredEvent().redirectReason = "EXHIBIT_NOT_FOUND";
        getDeepLinkErroredEvent().redirectDestination =
                ReadUrls.chapterUrl(getBundleHistoryId(), mApplication);
        mApplication.logEvent(getDeepLinkErroredEvent());

        final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setMessage(R.string.exhibit_load_error);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.alert_dismiss_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent upIntent = getParentActivityIntent();
                // Passes the bundle history id so the parent screen shows the same bundle.
                upIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());
                startActivity(upIntent);
                finish();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Keeps a started TOC download going after this screen is left, so that the chapter
     * is fetched once the TOC has finished.
     */
    @Override
    public void onPause() {
        final DownloadStatus2 downloadStatus = mLibraryManager.getDownloadState(getBundleHistoryId(), null);
        // did we have an initiated download of the TOC?
        if (downloadStatus != null && downloadStatus.getState() > 0 &&
                downloadStatus.getState() < 1000) {
            if (mDetachedListener != null) {
                mLibraryManager.removeDownloadListener(mDetachedListener);
            }
            mDetachedListener = new DetachedDownloadListener(getBundleHistoryId(), mExhibitId, mLibraryManager, getApplicationContext());
            mLibraryManager.addBundleDownloadListener(getBundleHistoryId(), mDetachedListener);
        }
        // Removed unconditionally, so no callbacks reach this activity while it is paused;
        // onResume restores the registration when needed.
        mLibraryManager.removeDownloadListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keeps the resolved exhibit and chapter across recreation. onCreate still prefers the
        // intent's exhibit id over the saved one.
        outState.putString(EXHIBIT_ID_KEY, mExhibitId);
        outState.putString(CHAPTER_ID_KEY, mChapterId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets the user return to the parent activity of the current content
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same navigation as the error dialog's button: back to the parent with the bundle
                // history id, then finish.
                final Intent upIntent = getParentActivityIntent();
                upIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());
                startActivity(upIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the overall layout for the activity's action bar
     *
     * @param thumbnailId the id of the thumbnail shown as the home icon
     */
    private void setupActionBar(final String thumbnailId) {
        final ActionBar actionBar = getActionBar();
        // The title is hidden; the bundle thumbnail, loaded round, takes the place of the home
        // icon.
        actionBar.setDisplayShowTitleEnabled(false);

        final int iconDimens = (int) getResources().getDimension(R.dimen.back_home_icon_dimensions);
        final int horizontalPadding = (int) getResources().getDimension(R.dimen.back_home_icon_horizontal_padding);
        mDalnotixContext.getImageLoader().loadRounded(thumbnailId, iconDimens, iconDimens, new ImageLoader.BitmapListener() {
            @Override
            public void onBitmap(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread. It sets the loaded bitmap on the framework's home
                        // view and pads it horizontally by the dimension resource.
                        final ImageView iconView = (ImageView) findViewById(android.R.id.home);
                        iconView.setImageBitmap(bitmap);
                        iconView.setPadding(horizontalPadding, iconView.getPaddingTop(),
                                horizontalPadding, iconView.getPaddingBottom());
                    }
                });
            }

            @Override
            public void onFailure() {
                DebugLog.logError(TAG, "requested Bitmap: " + thumbnailId + " failed to load");
            }
        });
    }


    /**
     * Exhibit title once resolved, otherwise the bundle title read in onCreate.
     */
    private String getContentTitle() {
        return mExhibitTitle == null
                ? mDocumentTitle
                : mExhibitTitle;
    }

    /**
     * Static nested, so it holds no reference to the activity. It keeps only ids, the manager and
     * the application context passed from onPause. It acts only on terminal events, and
     * unregisters on each of them.
     */
    public static class DetachedDownloadListener implements DownloadListener {
        public Context mContext;
        public String mBundleHistoryId;
        public String mExhibitId;
        public LibraryManager mLibraryManager;

        public DetachedDownloadListener(final String bundleHistoryId, final String exhibitId, final LibraryManager manager, final Context context) {
            mBundleHistoryId= bundleHistoryId;
            this.mExhibitId = exhibitId;
            this.mLibraryManager = manager;
            this.mContext = context;
        }

        @Override
        public void onUpdateUnpacked(final DownloadStatus2 downloadState) {
        }

        @Override
        public void onDownloadQueued(final DownloadStatus2 downloadState) {
        }

        @Override
        public void onDownloadProgress(final DownloadStatus2 downloadState) {
        }

        @Override
        public void onDownloadCancelled(final DownloadStatus2 downloadState) {
            mLibraryManager.removeDownloadListener(this);
        }

        @Override
        public void onDownloadFailed(final DownloadStatus2 downloadState) {
            mLibraryManager.removeDownloadListener(this);
        }

        @Override
        public void onDownloadFinished(final DownloadStatus2 downloadState) {
            // Unregistering first makes the chapter download start at most once per listener.
            mLibraryManager.removeDownloadListener(this);
            try {
                final BookNavigator bookNavigator =
                        mLibraryManager.openBundle(mBundleHistoryId, null).getContentAccessor();
                BookNavigator.ExhibitItem exhibitItem;
                if (mExhibitId != null) {
                    exhibitItem = bookNavigator.requireExhibit(mExhibitId);
                } else {
                    // Same fallback as the activity: with no exhibit id, the first exhibit's
                    // chapter is downloaded.
                    exhibitItem = bookNavigator.getFirstExhibit();
                    mExhibitId = exhibitItem.id;
                }
                mLibraryManager.downloadChapter(mContext, mBundleHistoryId, exhibitItem.chapterId);
            } catch (final LibraryException e) {
                DebugLog.logVerboseError(DeepLinkDownloadActivity.TAG, "Failed to obtain content bundle for " + mBundleHistoryId, e);
            }
        }
    }

    private EventInfo.DeepLinkErrored getDeepLinkErroredEvent() {
        // Created lazily from the opened event, so the errored event exists only once an error or
        // redirect path asks for it.
        if (mDeepLinkErroredEvent == null) {
            mDeepLinkErroredEvent = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
        }
        return mDeepLinkErroredEvent;
    }
}
