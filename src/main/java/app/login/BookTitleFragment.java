/*
 * Shows a book's header (thumbnail, title and an author/publisher line) and drives one action
 * button whose text, enabled state and click handler follow the bundle's download and
 * content-update status. onCreate loads the bundle for the history id set by the base class and
 * finishes the activity if there is none. onViewCreated fills the header and reports its measured
 * height to the hosting activity. Between onResume and onPause the fragment is registered as a
 * download and content-update listener, and each of the five download callbacks passes its status
 * to updateDownloadUi, which picks the button's state. A content update found while visible either
 * makes the fragment start listening (auto-update on) or shows a prompt dialog posted to the UI
 * thread.
 */
package app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;

import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.graph.CursorRow;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.DownloadStatusUtils;
import app.library.util.ImageLoader;

import java.text.NumberFormat;
import java.util.List;

/**
 * This fragment is responsible for displaying the thumbnail, title, etc. for a book, as well as the
 * button which says "Continue", "Download", etc.
 */
public class BookTitleFragment extends BundleHistoryFragment implements DownloadListener,
        LibraryManager.ContentUpdateListener {
    public static final String LOG_TAG = BookTitleFragment.class.getSimpleName();

    /**
     * Chapter count recorded by the last update with a readable status. It starts at -1, so
     * onFirstProgressLoaded fires only when an update that recorded 0 is followed by one that
     * counts more than 0, for example 0 and then 3.
     */
    public int mLastProgress = -1;
    /**
     * The hosting activity, cast in onAttach. It receives the first-progress notice and the
     * start-reading request from the button.
     */
    public ContinueReadingListener mContinueListener;

    /**
     * Callbacks the hosting activity must implement; onAttach throws ClassCastException when it
     * does not.
     */
    public interface ContinueReadingListener {
        void onFirstProgressLoaded();

        void startReading(final ReadLocation readLocation);
    }

    /**
     * Bundle for this fragment's history id, loaded in onCreate. It is null when the library has
     * none, and onViewCreated then finishes the activity before reading it.
     */
    public Bundle mBundle;
    public View mRootView;
    public TextView mTitleView;
    public TextView mAuthorPublisherView;
    public ImageView mThumbnailView;
    /**
     * Assigned a Button from the layout but held as a TextView. Every button state set in
     * updateDownloadUi goes through this field.
     */
    public TextView mDownloadButton;
    public View mThumbnailShadowView;

    public NumberFormat mPercentFormat;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The history id is read here, so super.onCreate, which sets it from the saved state or
        // arguments, must run first.
        mBundle = mLibrary.getCurrentBundleSynced(getBundleHistoryId());
        if (mBundle == null) {
            String message = "Attempted to show BookTitleFragment with nonexistent api bundle."
                    + "  Requested BundleHistoryId: " + getBundleHistoryId();
            // The exception is only built to carry a stack trace to Crashlytics and the log. It is
            // not thrown, so the method goes on after finish().
            IllegalStateException e = new IllegalStateException(message);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.w(LOG_TAG, message, e);
            Toast toast = Toast.makeText(getActivity(), R.string.book_home_title_error_no_content,
                    Toast.LENGTH_LONG);
            toast.show();
            // finish() does not end this method: the formatter below is still set up, and
            // onViewCreated checks mBundle again.
            getActivity().finish();
        }

        // Fixes the output at exactly one fraction digit, so 0.125 formats as 12.5% and 0.5 as
        // 50.0% in an English locale.
        mPercentFormat = NumberFormat.getPercentInstance();
        mPercentFormat.setMinimumFractionDigits(1);
        mPercentFormat.setMaximumFractionDigits(1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_book_title, container, false);
    }

    @Override
    public void onViewCreated(final View view, final android.os.Bundle savedInstanceState) {
        DebugLog.logVerbose(LOG_TAG, "onViewCreated");
        // Stored before the lookups so that adjustHeaderHeight, called later in this method, can
        // measure the whole root.
        mRootView = view;
        super.onViewCreated(view, savedInstanceState);
        mTitleView = (TextView) view.findViewById(R.id.book_title);
        mAuthorPublisherView = (TextView) view.findViewById(R.id.book_author_publisher);
        mThumbnailView = (ImageView) view.findViewById(R.id.book_home_title_thumb);
        mThumbnailShadowView = view.findViewById(R.id.book_home_title_thumb_shadow);
        mDownloadButton = (Button) view.findViewById(R.id.book_title_download_button);

        // No bundle was found in onCreate. Finish here and skip the view setup, which reads fields
        // of mBundle.
        if (mBundle == null) {
            getActivity().finish();
            return;
        }

        mTitleView.setText(mBundle.title);

        ImageLoader imageLoader = mDalnotixContext.getImageLoader();
        // The shadow stays hidden until the bitmap arrives, so it never frames an empty thumbnail.
        mThumbnailShadowView.setVisibility(View.INVISIBLE);
        // The thumbnail view's layout width and height give the size of the rounded bitmap that is
        // requested.
        final ViewGroup.LayoutParams bitmapLayoutParams = mThumbnailView.getLayoutParams();
        imageLoader.loadRoundedSmall(mBundle.thumbnailId, bitmapLayoutParams.width,
                bitmapLayoutParams.height, new ImageLoader.BitmapListener() {
                    @Override
                    public void onBitmap(final Bitmap bitmap) {
                        // The bitmap may come back after the fragment has lost its activity.
                        // getActivity() is then null and the bitmap is dropped. Otherwise the view
                        // update is posted with runOnUiThread, which runs it at once when already
                        // on the UI thread.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getThumbView(BookTitleFragment.this).setImageBitmap(bitmap);
                                    getThumbShadowView(BookTitleFragment.this).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    // On failure the thumbnail stays blank and its shadow stays hidden.
                    @Override
                    public void onFailure() {

                    }
                }
        );

        // Display the author and publisher
        StringBuilder builder = new StringBuilder();
        // For example, author "Author" and publisher "Press" give "Author. <published-by text>
        // Press". With only a publisher, the ". " separator is skipped. With neither, the view
        // gets an empty string.
        if (!TextUtils.isEmpty(mBundle.author)) {
            builder.append(mBundle.author);
        }
        if (!TextUtils.isEmpty(mBundle.publisher)) {
            if (!TextUtils.isEmpty(mBundle.author)) {
                builder.append(". ");
            }
            builder.append(getResources().getString(R.string.book_home_published_by)).append(' ');
            builder.append(mBundle.publisher);
        }
        mAuthorPublisherView.setText(builder.toString());

        // Runs after the title and author text are set, because the number of lines they wrap to
        // changes the header's measured height.
        adjustHeaderHeight();

        // Color the button with the dark brand color, if there is one.
        Brand brand = getApplication().getAxisManager().getAxis().brand;

        // With no brand, or a dark color of 0, the button keeps the background from its layout.
        if (brand != null) {
            int brandColor = brand.darkColorInt;
            if (brandColor != 0) {
                mDownloadButton.setBackgroundColor(brandColor);
            }
        }
    }

    /**
     * Measures the root at most screen width with unbounded height, then passes the header's
     * measured height plus its top margin to the host. For example, 240 px measured plus a 16 px
     * margin gives 256. The host must be a BookHomeActivity and the header's params must be margin
     * params. The catch also takes a failed cast, so no height is reported then.
     */
    public final void adjustHeaderHeight() {
        // Get the screen size.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Calculate the measured height of the header and set the height in the activity.
        try {
            int widthMeasureSpec = View.MeasureSpec
                    .makeMeasureSpec(screenSize.x, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // An UNSPECIFIED height lets the content take its full natural height rather than
            // being limited to the screen.
            mRootView.measure(widthMeasureSpec, heightMeasureSpec);
            View headerView = mRootView.findViewById(R.id.book_title_header);
            // A layout without the header view skips the report.
            if (headerView != null) {
                ((BookHomeActivity) getActivity()).setThumbnailHeight(
                        headerView.getMeasuredHeight()
                                + ((ViewGroup.MarginLayoutParams) (headerView.getLayoutParams())).topMargin
                );
            }
        } catch (Exception e) {
            // Measuring failures are ignored.
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not,
        // it throws an exception
        try {
            mContinueListener = (ContinueReadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnContinueReadingListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the button from the current active download before registering, so it is correct
        // even if no callback arrives. A null status leaves the button as it is.
        updateDownloadUi(mLibraryManager.getActiveDownload(getBundleHistoryId()));
        CursorRow s = mLibrary.getDownloadingChapters(getBundleHistoryId());
        // The per-bundle download listener is added only while chapters are downloading or a
        // content update exists. The type listener and the content-update listener are added on
        // every resume.
        if ((s != null && s.getCount() != 0) || mLibrary.hasContentUpdate(getBundleHistoryId())) {
            mLibraryManager.addBundleDownloadListener(getBundleHistoryId(), this);
        }
        mLibraryManager.addBundleTypeDownloadListener(getBundleHistoryId(), BookTitleFragment.this);
        mLibraryManager.addContentUpdateListener(this);
    }

    @Override
    public void onPause() {
        // Pairs with the registrations in onResume, so download and content-update callbacks stop
        // while the fragment is paused.
        mLibraryManager.removeDownloadListener(this);
        mLibraryManager.removeContentUpdateListener(this);
        super.onPause();
    }

    /**
     * All download callbacks share one path: the button is redrawn from the status passed in.
     */
    @Override
    public void onDownloadFinished(final DownloadStatus2 status) {
        updateDownloadUi(status);
    }

    @Override
    public void onDownloadQueued(final DownloadStatus2 status) {
        updateDownloadUi(status);
    }

    @Override
    public void onDownloadProgress(final DownloadStatus2 status) {
        updateDownloadUi(status);
    }

    @Override
    public void onDownloadCancelled(final DownloadStatus2 status) {
        updateDownloadUi(status);
    }

    @Override
    public void onDownloadFailed(final DownloadStatus2 status) {
        updateDownloadUi(status);
    }

    /**
     * \brief Updates the download UI to reflect the current status of the download and whether
     * reading is possible.
     */
    public final void updateDownloadUi(DownloadStatus2 status) {
        // Callbacks can arrive after detach. getString and getResources need an attached fragment,
        // so both guards return early.
        if (isDetached()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // A null status changes nothing, and the button keeps its last text, state and listener.
        if (status != null) {
            // Content-update branch, tried in order: the update is fully downloaded (checked with
            // the value 600), the status belongs to an update download, or the status state is
            // 1000 and the update can be fetched. Any other status leaves the button unchanged.
            if (mLibrary.hasContentUpdate(mBundleHistoryId)) {
                if (mLibrary.isFullyDownloaded(mBundleHistoryId,
                        600)) {
                    /* The update is ready to apply; clicking the button finishes the activity. */
                    mDownloadButton.setText(getString(R.string.content_update_apply_text_in_book));
                    mDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            getActivity().finish();
                        }
                    });
                    mDownloadButton.setEnabled(true);
                } else if (status.isContentUpdate()) {
                    // CU downloading
                    if (status.isPaused()) {
                        mDownloadButton.setText(R.string.library_cell_download_status_paused);
                    } else {
                        // State 1100 and the default case show disabled text. State 0 changes only
                        // the text, and only when queued, keeping the enabled flag and click
                        // listener from before.
                        switch (status.getState()) {
                            case 1100:
                                mDownloadButton.setText(R.string.download_status_waiting);
                                mDownloadButton.setEnabled(false);
                                break;
                            case 0:
                                if (status.isQueued()) {
                                    mDownloadButton.setText(getString(R.string.download_status_waiting));
                                }
                                break;
                            default:
                                mDownloadButton.setText(R.string.content_update_downloading);
                                mDownloadButton.setEnabled(false);
                                break;
                        }
                    }
                } else if (status.getState() == 1000) {
                    // State 1000 while an update exists offers the update download on an enabled
                    // button.
                    mDownloadButton.setText(getString(R.string.content_update_text_in_book));
                    mDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The waiting text is set before the request so the tap shows feedback
                            // at once. As on the prompt's path, the fragment listens for the
                            // update's unpacking first.
                            mDownloadButton.setText(getString(R.string.download_status_waiting));
                            mLibraryManager.addBundleDownloadListener(getBundleHistoryId(),
                                    BookTitleFragment.this);
                            // Uses the same queue call as the prompt's confirm listener, with
                            // false as the last argument.
                            mLibraryManager.queueBundleDownload(getActivity(),
                                    getBundleHistoryId(), false);
                        }
                    });
                    mDownloadButton.setEnabled(true);
                }

            } else {
                // No content update. A status in state 1000, or one that is not standalone, counts
                // as readable, so the button becomes start or continue reading.
                if (status.getState() == 1000 || !status.isStandalone()) {
                    // Compared with the previous count. mLastProgress 0 followed by 2 chapters
                    // fires onFirstProgressLoaded once and stores 2. Later calls fire it again
                    // only after a count of 0 has been recorded.
                    int taskProgress = mLibrary.countChaptersInState(getBundleHistoryId());
                    if (mLastProgress == 0 && taskProgress > 0) {
                        mContinueListener.onFirstProgressLoaded();
                    }
                    mLastProgress = taskProgress;
                    mDownloadButton.setEnabled(true);

                    // Captured when the handler is built, so a tap uses the location read during
                    // this update, not one saved afterwards.
                    final ReadLocation location = mLibrary.getLastReadLocation(getBundleHistoryId());
                    // A null location picks the start-reading text and is passed to startReading
                    // as null.
                    String continueText = (location == null
                            ? getResources().getString(R.string.book_home_start_reading)
                            : getResources().getString(R.string.book_home_continue_reading));
                    mDownloadButton.setText(continueText);

                    mDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            getContinueListener(BookTitleFragment.this).startReading(location);
                        }
                    });
                } else if (status.isQueued()) {
                    // Queued but not readable: the button is disabled, and DownloadStatusUtils
                    // sets its text from the status.
                    mDownloadButton.setEnabled(false);
                    DownloadStatusUtils.applyDownloadStatus(status, mDownloadButton,
                            getResources());
                } else {
                    // Neither readable nor queued, so the button offers to download the whole
                    // bundle.
                    String allText = getResources().getString(R.string.book_home_download_all);
                    mDownloadButton.setText(allText);
                    mDownloadButton.setEnabled(true);
                    mDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DalnotixApplication dalnotixApplication = DalnotixApplication.getInstance(v.getContext());
                            AnalyticsDataSource ads = AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets());
                            // Logs the download-all analytics event before the download starts.
                            dalnotixApplication.logFirebaseEventWithParams(ads.
                                    getFirebaseAnalyticsEventWithParams(EventTypes.INKDOC_EVENT,
                                            InkDocEvents.DOWNLOAD_ALL.getLookupKey()));
                            // Disabled with waiting text at once, so the button takes no further
                            // taps until a status callback redraws it.
                            mDownloadButton.setEnabled(false);
                            mDownloadButton.setText(getResources().getString(
                                    R.string.download_status_waiting));
                            mLibraryManager.downloadBundle(getApplication(), getBundleHistoryId(),
                                    false);
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onStart(final boolean availableLocalOnly) {
    }

    @Override
    public boolean onStopContentUpdateCheck() {
        // Always answers false.
        return false;
    }

    @Override
    public void onContentUpdateFound(final String bundleHistoryId,
                                     final List<BundlePart> updatableParts) {
        // Updates for other bundles are ignored; the id must equal this fragment's history id.
        if (bundleHistoryId.equals(mBundleHistoryId)) {
            DownloadStatus2 status = mLibraryManager.getActiveDownload(bundleHistoryId);

            // With auto-update on and nothing queued yet, the fragment registers for the bundle's
            // download events, shows waiting text and redraws from the active status. With
            // auto-update off, a dialog lets the user start the download.
            if (mDalnotixContext.getApiContext().isAutoUpdateEnabled(getActivity())) {
                if (!mLibraryManager.isDownloadQueued(mBundleHistoryId)) {
                    mLibraryManager.addBundleDownloadListener(this.getBundleHistoryId(), this);
                    mDownloadButton.setText(getString(R.string.download_status_waiting));
                    updateDownloadUi(status);
                }
            } else {
                // Showing the dialog is posted with runOnUiThread; getActivity() must be non-null
                // at this point.
                getActivity().runOnUiThread(new ContentUpdatePrompt(this, status, bundleHistoryId));
            }
        }
    }

    @Override
    public void onUpdateUnpacked(final DownloadStatus2 status) {
        // Redraws the button first, so the apply text is already in place behind the dialog.
        // Confirming finishes the activity, as the apply button does; the later choice only
        // dismisses.
        updateDownloadUi(status);
        DialogUtils.showAlertDialog(getActivity(),
                getString(R.string.content_update_ready_title),
                getString(R.string.content_update_apply_description),
                getString(R.string.content_update_apply_confirm),
                getString(R.string.content_update_later), false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onError(Throwable throwable) {
    }

    /**
     * Runnable that shows the update-available dialog. It is a static nested class holding an
     * explicit fragment reference, and it reaches the fragment's views and redraw through the
     * static helpers at the end of the class.
     */
    private static class ContentUpdatePrompt implements Runnable {
        private final BookTitleFragment fragment;
        private final DownloadStatus2 status;
        private final String bundleHistoryId;

        public ContentUpdatePrompt(final BookTitleFragment fragment, final DownloadStatus2 status,
                                   final String bundleHistoryId) {
            this.fragment = fragment;
            this.status = status;
            this.bundleHistoryId = bundleHistoryId;
        }

        /**
         * Confirm handler. It registers the fragment for the bundle's download events before
         * queuing, sets waiting text, dismisses the dialog, redraws from the saved status, and
         * then queues the download for the saved history id.
         */
        private static class DownloadConfirmListener implements DialogInterface.OnClickListener {
            private final ContentUpdatePrompt prompt;

            public DownloadConfirmListener(final ContentUpdatePrompt prompt) {
                this.prompt = prompt;
            }

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                prompt.fragment.mLibraryManager
                        .addBundleDownloadListener(prompt.fragment.getBundleHistoryId(),
                                prompt.fragment);
                getDownloadButton(prompt.fragment)
                        .setText(prompt.fragment.getString(R.string.download_status_waiting));
                dialog.dismiss();
                updateDownloadState(prompt.fragment, prompt.status);
                prompt.fragment.mLibraryManager
                        .queueBundleDownload(prompt.fragment.getActivity(), prompt.bundleHistoryId,
                                false);
            }
        }

        @Override
        public void run() {

            DialogUtils.showAlertDialog(fragment.getActivity(),
                    fragment.getString(R.string.content_update_available_title),
                    fragment.getString(R.string.content_update_available_description),
                    fragment.getString(R.string.content_update_download),
                    fragment.getString(R.string.content_update_later), false,
                    new DownloadConfirmListener(this),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
            // Redraws from the saved status as soon as the dialog is shown, before the user
            // chooses.
            updateDownloadState(fragment, status);
        }


    }

    /**
     * These static helpers give the nested and anonymous classes a named route to the fragment's
     * listener, views and redraw.
     */
    public static ContinueReadingListener getContinueListener(BookTitleFragment fragment) {
        return fragment.mContinueListener;
    }

    public static TextView getDownloadButton(BookTitleFragment fragment) {
        return fragment.mDownloadButton;
    }

    public static void updateDownloadState(BookTitleFragment fragment, DownloadStatus2 status) {
        fragment.updateDownloadUi(status);
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static ImageView getThumbView(BookTitleFragment fragment) {
        return fragment.mThumbnailView;
    }

    public static View getThumbShadowView(BookTitleFragment fragment) {
        return fragment.mThumbnailShadowView;
    }
}
