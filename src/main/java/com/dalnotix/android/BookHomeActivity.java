/*
 * Runs the home screen of one book. onCreate finishes at once when there is no access token, no
 * local bundle or no usable download state; otherwise it builds the layout, and setupTitleBar
 * attaches the title fragment and loads a blurred cover and a rounded cover icon. onResume chooses
 * the outline fragment from the overall download state, and the library manager's download and
 * content callbacks either refresh that outline or close the screen when the book is removed.
 * Scroll offsets reported by the outline fragment fade the action bar background and switch
 * between the home icon and the cover, using the shared crossFadeDrawable and the customViewShown
 * flag. Outline clicks, continue reading and an intent naming a chapter and exhibit all start an
 * exhibit activity with one request code, and onActivityResult logs the screen event again when it
 * returns.
 */
package com.dalnotix.android;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.s9ml.OutlineItem;
import com.dalnotix.android.service.NavigationManager;

import app.login.BookTitleFragment;
import app.login.BookTitleFragment2;
import app.login.KeyValueRegistry;
import app.login.OutlineFragment;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.graph.GraphNode;
import app.graph.ParamBinder;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.cso.store.CsoScope;
import app.cso.store.CsoSyncManager;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.DisplayUtils;
import app.library.util.Flavor;
import app.library.util.ImageLoader;
import app.library.util.SupportLinks;
import app.library.util.TextFormatter;

import java.util.Set;

/**
 * Responsible for displaying the book cover, table of contents, thumbnail with action bar, and triggering downloads for
 * entire chapters.
 */
public class BookHomeActivity extends BundleHistoryActivity
        implements BookTitleFragment2.ScrollOffsetListener,
                   TocOutlineFragment.OutlineListener,
                   BookTitleFragment.ContinueReadingListener,
                   DownloadListener,
                   LibraryManager.ContentListener {

    /**
     * Log tag, also exposed through getTag() so the anonymous download listener can log with it.
     */
    public static final String TAG = BookHomeActivity.class.getSimpleName();

    /**
     * Crash reporter assigned in onCreate; setupTitleBar and onResume set book-identifying custom
     * keys on it, so it must be assigned before setupTitleBar runs.
     */
    public FirebaseCrashlytics crashlytics;

    /**
     * Full-width image behind the title that shows the blurred cover; onScrollOffset hides it when
     * the list reports the bottom and shows it again otherwise.
     */
    public ImageView thumbnailView;
    /**
     * Rounded cover wrapped as a drawable; stays null until the rounded image load calls back.
     */
    public Drawable thumbnailDrawable;
    /**
     * Two-layer cross fade from the home icon to the rounded cover, used as the action bar icon.
     * It stays null until the cover loads, and showCustomTitle and hideCustomTitle dereference it,
     * so their callers check it first.
     */
    public TransitionDrawable crossFadeDrawable;
    /**
     * Whichever outline fragment is attached, the table-of-contents one or the plain one;
     * updateOutlineFragment reassigns it on each call.
     */
    public BookTitleFragment2 outlineFragment;
    /**
     * True while the compact title and cover icon are shown; the scroll thresholds check it so the
     * same animation is not restarted, and onResume replays its state with zero duration.
     */
    public boolean customViewShown;

    /**
     * Back arrow or home icon, chosen from the homeButtonState extra; its intrinsic size also sets
     * the size requested for the rounded cover icon.
     */
    public Drawable homeIcon;
    /**
     * Looked up lazily in onScrollOffset; its height minus the action bar height and titleOffset
     * is the scroll distance over which the bar fades in.
     */
    public View titleFrame;
    /**
     * Twenty dp converted to pixels in onCreate and kept out of the scroll range in
     * onScrollOffset.
     */
    public int titleOffset;
    /**
     * Mutated copy of the black color drawable, so alpha changes here do not reach other users of
     * that resource; alpha 0 is transparent and 255 opaque.
     */
    public Drawable actionBarBackground;
    /**
     * Arguments shared by the title and outline fragments: the bundle history id, any saved list
     * positions and whether the outline must show the book title.
     */
    public Bundle fragmentArgs;
    public DalnotixApplication app;
    /**
     * Set only by openExhibitFromIntent while it waits for one chapter download before opening an
     * exhibit.
     */
    public DownloadListener downloadListener;

    /**
     * The formatted title and the bundle id are cached by setupTitleBar so onResume can repeat the
     * crash report keys; both stay null if the synced bundle was not available.
     */
    public String bookTitle;
    public String bundleId;

    /**
     * Each failed check finishes the activity before any layout is set: no access token, no local
     * bundle (which also reopens MainActivity), or no usable download state. The methods that run
     * later can therefore assume thumbnailView, homeIcon and actionBarBackground exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logVerbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        app = DalnotixApplication.getInstance(this);
        crashlytics = FirebaseCrashlytics.getInstance();
        if (!mDalnotixContext.getApiClient().hasAccessToken()) {
            finish();
            return;
        }

        // Displaying the book title requires that we have the bundle locally.
        if (mLibrary.getCurrentBundleObject(mBundleHistoryId) == null) {
            Toast.makeText(this, R.string.error_loading_library_content, Toast.LENGTH_LONG).show();
            Intent intentMainActivity = new Intent(this, MainActivity.class);
            // Clear activity stack, except for activity which is target of intent.
            intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMainActivity);

            // Finish this Activity immediately so that we don't recreate the activity if the
            // user presses the back button.
            finish();
            return;
        }

        // The screen event is logged only on a fresh start, not when the activity is recreated
        // from saved state, and only in the public build flavor.
        if (Flavor.isPublicFlavor() && savedInstanceState == null) {
            DalnotixApplication.getInstance(this).logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion.getInstance(getAssets())
                            .getFirebaseAnalyticsEventWithParams(
                                    EventTypes.INKDOC_EVENT,
                                    InkDocEvents.SCREEN_NAME.getLookupKey()
                            )
            );
        }

        // The read timestamp is updated before the download-state check, so a screen that closes
        // right after still updates it.
        mLibrary.updateLastReadTimestamp(mBundleHistoryId);

        // No overall download state, or a content-update part being ingested (800), closes the screen at once.
        if (/* There is no download state for this bundle history */
                mLibraryManager.getDownloadState(mBundleHistoryId, null) == null ||

                        /* A part of the content update is being ingested */
                        mLibrary.isAnyPartInState(mBundleHistoryId, 800)) {

            finish();
            return;
        }

        setContentView(R.layout.activity_book_home);

        ImageView homeView = (ImageView)findViewById(android.R.id.home);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Adds 7 dp, converted with the current display metrics, of padding on the left and right
        // of the action bar home icon.
        homeView.setPadding(
                (int)DisplayUtils.dpToPx(7, displayMetrics),
                0,
                (int)DisplayUtils.dpToPx(7, displayMetrics),
                0
        );

        // Must be found before setupTitleBar, which measures this view and loads the blurred cover
        // into it.
        thumbnailView = (ImageView) findViewById(R.id.book_home_blur_container);

        final Intent intent = getIntent();

        //get the thumbnail icon
        if (intent.getIntExtra("homeButtonState", 3) == 2) {
            // homeButtonState 2 selects the back arrow; any other value, including the default 3
            // used when the extra is missing, selects the home icon.
            homeIcon = getResources().getDrawable(R.drawable.ic_axis_back);
        } else {
            homeIcon = getResources().getDrawable(R.drawable.ic_action_home);
        }

        // If this activity is resuming from a notification, clear the notification.
        if (intent.getBooleanExtra("intentFromNotification", false)) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels by the hash code of the bundle history id, so this only clears a
            // notification that was posted under that same id.
            notificationManager.cancel(mBundleHistoryId.hashCode());
        }

        // get the width of the screen in pixels
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // get actionBar
        ActionBar actionBar;

        //setup the transparent background that "lerps"
        actionBarBackground = getResources().getDrawable(R.color.black).getConstantState().newDrawable().mutate();
        // Starts fully transparent; setupTitleBar raises it to 247 when the layout has a title
        // frame, and onScrollOffset then drives it between 0 and 255.
        actionBarBackground.setAlpha(0);

        actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(actionBarBackground);
        }

        titleOffset = (int) DisplayUtils.dpToPx(20, getResources().getDisplayMetrics());

        // Needs crashlytics, actionBarBackground, homeIcon and thumbnailView, all of which are
        // assigned above.
        setupTitleBar(savedInstanceState);

        // if axis has brand, we need to change the color of the overflow menu button
        if (app.getAxisManager().getAxis().brand != null) {
            setOverflowMenuButtonColor(Color.WHITE);
        }

        // open the requested exhibit once its content is downloaded
        if (!intent.getBooleanExtra("is_content_downloaded", true)) {
            // A chapter or exhibit is opened, or the table of contents requested, only when the
            // intent says content is not yet downloaded; a missing extra counts as downloaded.
            openExhibitFromIntent(intent);
        }
    }

    /**
     * With both chapterId and exhibitId present, this starts the chapter download unless one is
     * already active and registers a listener that opens the exhibit once that chapter finishes,
     * copying the highlighting extras into the exhibit intent. If either id is missing it only
     * requests the table of contents.
     */
    public final void openExhibitFromIntent(final Intent openExhibitingIntent) {
        final String chapterId = openExhibitingIntent.getStringExtra("chapterId");
        final String exhibitId = openExhibitingIntent.getStringExtra("exhibitId");
        final String highlightingTerm = openExhibitingIntent.getStringExtra("highlightingTerm");
        final boolean usesHighlightingTokens = openExhibitingIntent.getBooleanExtra("usesHighlightingTokens", false);

        // If we were trying to open a chapter or exhibit let's start the download if
        // it's not already in progress.
        if (chapterId != null && exhibitId != null) {

            // If the download of the chapter that this exhibit is in is already in progress,
            // leave it in progress and open it as normal once it is finished downloading.
            // If there isn't a download of the chapter this exhibit is in happening, start
            // the download.
            DownloadStatus2 downloadStatus =
                    mLibraryManager.getDownloadState(getBundleHistoryId(), chapterId);
            // A null status means no download record exists for this chapter yet; both that case
            // and an inactive status request the chapter again.
            if (downloadStatus == null || !downloadStatus.isActive()) {
                mLibraryManager.downloadChapter(this,
                        getBundleHistoryId(),
                        chapterId);
            }

            // Add a download listener so that if we need to wait for the download completion
            // we can do that,
            // Kept in a field so onPause can unregister it.
            downloadListener = new DownloadListener() {
                @Override
                public void onDownloadFinished(DownloadStatus2 downloadStatus) {
                    // Try to open the relevant exhibit and catch any errors.
                    Intent intent = null;
                    try {
                        // Any exception leaves intent null, so no activity starts; content and
                        // unsupported-type errors show a dialog, while navigation and library
                        // errors are only logged.
                        intent = ((DalnotixApplication) BookHomeActivity.this.getApplication()).createContentIntent(
                                BookHomeActivity.this,
                                exhibitId,
                                null,
                                BookHomeActivity.this.mBundleHistoryId
                        );

                        intent.putExtra("highlightingTerm", highlightingTerm);

                        final String highlightingFtsKey = "Bold_Highlight";
                        intent.putExtra(highlightingFtsKey, true);

                        intent.putExtra("usesHighlightingTokens", usesHighlightingTokens);

                    } catch (AbstractExhibitActivity.ExhibitContentException exhibitError) {

                        DialogUtils.showDialogFromActivity(
                                BookHomeActivity.this,
                                BookHomeActivity.this.getString(R.string.content_error_alert_title),
                                BookHomeActivity.this.getString(R.string.content_error_alert_message,
                                        exhibitError.getChapterTitle(),
                                        exhibitError.getChapter().id,
                                        exhibitError.getLocalizedMessage()),
                                false,
                                "adialog"
                        );

                    } catch (AbstractExhibitActivity.ExhibitNotSupportedException exhibitError) {

                        DialogUtils.showDialogFromActivity(
                                BookHomeActivity.this,
                                BookHomeActivity.this.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                                exhibitError.getLocalizedMessage(),
                                false,
                                "adialog"
                        );

                    } catch (NavigationManager.NavigationException exception) {
                        Log.w(BookHomeActivity.getTag(), "Navigation Exception", exception);
                    } catch (LibraryException exception) {
                        Log.w(BookHomeActivity.getTag(), "Library Exception", exception);
                    }

                    // Open the relevant exhibit
                    if (intent != null) {
                        // Uses the same request code as startReading and onOutlineItemClick, so
                        // onActivityResult logs the screen event when the exhibit returns.
                        BookHomeActivity.this.startActivityForResult(intent, 21023);
                    }

                    // The exhibit has been handled, so remove this completion listener.
                    BookHomeActivity.this.mLibraryManager.removeDownloadListener(this);
                }

                // The remaining callbacks are empty, so after a failed or cancelled chapter
                // download this listener stays registered until onPause removes it.
                @Override
                public void onDownloadProgress(DownloadStatus2 downloadStatus) {
                }

                @Override
                public void onDownloadFailed(DownloadStatus2 downloadStatus) {
                }

                @Override
                public void onDownloadCancelled(DownloadStatus2 downloadStatus) {
                }

                @Override
                public void onDownloadQueued(DownloadStatus2 downloadStatus) {
                }

                @Override
                public void onUpdateUnpacked(DownloadStatus2 downloadStatus) {
                }
            };

            // Add a completion listener so that when the chapter download finishes we open the
            // exhibit.
            mLibraryManager.addChapterDownloadListener(getBundleHistoryId(),
                    chapterId,
                    downloadListener);
        }
        // without a chapter and exhibit, download the table of contents
        else {
            mLibraryManager.downloadToc(this, getBundleHistoryId());
        }
    }

    // Find the first exhibit in the book.
    public BookNavigator.ExhibitItem findFirstExhibit() throws LibraryException {
        // openBundle and releaseBundle are paired with this same observer instance; its callbacks
        // do nothing.
        final ContentBundle.ContentBundleObserver contentListener =
                new ContentBundle.ContentBundleObserver() {
                    @Override
                    public void onContentGraphUpgraded(boolean success) {
                        // unused - this is a read-only operation
                    }

                    @Override
                    public void onContentGraphWillBeUpgraded() {
                        // unused - this is a read-only operation
                    }
                };

        // Stays null until openBundle succeeds, so the finally block releases only a bundle that
        // was actually opened.
        ContentBundle bundle = null;
        try {
            // openBundle() can throw a LibraryException
            bundle = mLibraryManager.openBundle(getBundleHistoryId(), contentListener);
            BookNavigator navigator = bundle.getContentAccessor();

            // Chapters in flattened outline order; the loop reads entries 0 up to getIndex() minus
            // one.
            ParamBinder outlineList = mLibrary.getFlattenedChapters(getBundleHistoryId());
            GraphNode firstPart = null;
            GraphNode firstDivision = null;

            // Picks the first chapter whose state is 1000, the value onResume compares with for a
            // full download, else the first with any positive state. Example: states 0, 500, 1000
            // set firstDivision at index 1, then firstPart at index 2, and the loop breaks at the
            // start of the next pass.
            for (int index = 0; index < outlineList.getIndex(); ++index) {
                GraphNode node = outlineList.getValueAs(index, GraphNode.class);
                int type = mLibrary.getDownloadState(node);
                if (firstPart != null) {
                    break;
                }

                if (type == 1000) {
                    firstPart = node;
                }
                else if (type > 0 && firstDivision == null) {
                    firstDivision = node;
                }
            }

            GraphNode sectionNode;
            if (firstPart != null) {
                sectionNode = firstPart;
            }
            else if (firstDivision != null) {
                sectionNode = firstDivision;
            }
            else {
                // When no chapter has a positive state, the first outline entry is used.
                sectionNode = outlineList.getValueAs(0, GraphNode.class);
            }

            // The node is converted to a chapter record only for its id; the navigator then looks
            // the chapter up, and its exhibit at index 0 is taken.
            com.dalnotix.s9object.Bundle.Chapter chapter = sectionNode.toObject(com.dalnotix.s9object.Bundle.Chapter.class);
            BookNavigator.Chapter firstChapter = navigator.findChapter(chapter.chapterId);
            GraphNode firstExhibitNode = firstChapter.getExhibits().getValueAs(0, GraphNode.class);

            // ExhibitItem is an inner class of BookNavigator, so it is created through this
            // navigator instance.
            return navigator.new ExhibitItem(firstExhibitNode, firstChapter.id);
        } finally {
            if (bundle != null) {
                mLibraryManager.releaseBundle(bundle, contentListener);
            }
        }
    }

    /**
     * Clears customViewShown before the action bar check, so the flag changes even without an
     * action bar, then reverses the icon cross fade and fades the custom title out over the given
     * milliseconds. crossFadeDrawable must be non-null when this runs.
     */
    public void hideCustomTitle(int duration) {
        customViewShown = false;
        ActionBar actionBar = getActionBar();

        if (actionBar == null) {
            return;
        }

        crossFadeDrawable.reverseTransition(duration);

        View v = actionBar.getCustomView();

        if (v != null){
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(duration);
            // Keeps the view at alpha 0 after the animation ends instead of letting it snap back.
            anim.setFillAfter(true);
            v.startAnimation(anim);
        }
    }

    /**
     * Sets the blurred cover height through its current layout params.
     */
    public void setThumbnailHeight(int height) {
        thumbnailView.getLayoutParams().height = height;
    }

    /**
     * The outline fragment calls this with its scroll offset, or -1 at the bottom of the list. The
     * titleFrame lookup runs on the caller's thread; the bar and title changes are posted to the
     * UI thread.
     */
    @Override
    public void onScrollOffset(final int offset) {
        if (titleFrame == null) {
            titleFrame = findViewById(R.id.book_title_frame);
        }
        if (titleFrame == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                ActionBar actionBar = getActionBar();
                if (actionBar == null) {
                    return;
                }

                // if we hit the bottom
                float scrollPercent;
                if (offset == -1) {
                    scrollPercent = 1f;
                    // hide thumbnail
                    getThumbnailView(BookHomeActivity.this).setVisibility(View.INVISIBLE);
                }
                else {
                    // show thumbnail
                    getThumbnailView(BookHomeActivity.this).setVisibility(View.VISIBLE);
                    // fraction of the title frame scrolled under the action bar:
                    // 0 = title fully visible, 1 = title fully covered by the action bar
                    int navbarHeight = getTitleFrame(BookHomeActivity.this).getHeight()
                            - actionBar.getHeight()
                            - getTitleOffset(BookHomeActivity.this);

                    // Clamps the offset to 0..navbarHeight before dividing. Example: title frame
                    // 600, action bar 112 and titleOffset 40 give navbarHeight 448; offset 224
                    // gives 0.5 and an alpha of 127.
                    int boundedScrollY = Math.min(Math.max(offset, 0), navbarHeight);
                    scrollPercent = (float) boundedScrollY / navbarHeight;
                }
                // if the thumbnail is nearly invisible
                if (scrollPercent > 0.9f && !isCustomViewShown(BookHomeActivity.this)) {
                    // show the custom view
                    if (actionBar.getCustomView() == null) {
                        // Reinstalls the title layout when the action bar has no custom view;
                        // setupTitleBar normally sets it.
                        actionBar.setCustomView(R.layout.ab_title);
                    }
                    // Without the cross-fade drawable, meaning the cover has not loaded, nothing
                    // animates and customViewShown stays false, so this branch is tried again on
                    // later scrolls.
                    if (getCrossFadeDrawable(BookHomeActivity.this) != null) {
                        showCustomTitle(300);
                    }
                }
                // else if the thumbnail is nearly visible
                else if (scrollPercent < 0.8f && isCustomViewShown(BookHomeActivity.this)) {
                    // The 0.8 and 0.9 thresholds leave a band where neither branch runs, so
                    // scrolling back and forth near one threshold does not keep toggling the
                    // title.
                    if (getCrossFadeDrawable(BookHomeActivity.this) != null) {
                        hideCustomTitle(300);
                    }
                }

                // Use alpha from scroll position
                actionBarBackground.setAlpha((int) (scrollPercent * 255));
            }
        });
    }

    /*
     * Attaches the book title and outline fragments and sets up the action bar
     * with the book title and thumbnail.
     */

    public final void setupTitleBar(Bundle savedInstanceState) {
        // Must run before updateOutlineFragment, which creates outline fragments with the
        // fragmentArgs built here.
        FragmentManager fm = getSupportFragmentManager();
        fragmentArgs = new Bundle();
        fragmentArgs.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());
        // Restores list positions saved by onSaveInstanceState so a recreated outline can return
        // to the same place.
        if (savedInstanceState != null) {
            int [] listPos = savedInstanceState.getIntArray("ListPosKey");
            if (listPos != null) {
                fragmentArgs.putIntArray("ListPosKey", listPos);
            }
        }

        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.title_frame);
        boolean hasTitleFrame = frameLayout != null;

        // Make sure book title details are visible (depending on layout)
        if (hasTitleFrame) {
            // the layout has a title frame: attach the book title fragment there
            if (fm.findFragmentById(R.id.title_frame) == null) {
                // The fragment is added only when the frame is empty, because after recreation the
                // fragment manager restores the existing one and a second add would stack another
                // copy.
                Fragment fragment = Fragment.instantiate(this, BookTitleFragment.class.getName(), fragmentArgs);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.title_frame, fragment);
                ft.commit();
            }
            fragmentArgs.putBoolean("NeedsShowBookTitleKey", false);
        }
        else {
            // no title frame: the outline fragment shows the book title
            fragmentArgs.putBoolean("NeedsShowBookTitleKey", true);
        }

        // Pass the arguments to an already attached outline fragment.
        outlineFragment = (BookTitleFragment2) getSupportFragmentManager().findFragmentByTag(
                "com.dalnotix.android.toc_outline_fragment"
        );
        // An outline fragment restored by the fragment manager keeps its old arguments, so the new
        // ones are passed in with readArguments; on a first start neither tag is found.
        if (outlineFragment == null) {
            outlineFragment = (BookTitleFragment2) getSupportFragmentManager().findFragmentByTag(
                    "com.dalnotix.android.no_toc_outline_fragment"
            );
        }
        if (outlineFragment != null) {
            outlineFragment.readArguments(fragmentArgs);
        }

        if (hasTitleFrame) {
            // With a title frame, the bar starts at 247 of 255 opacity instead of transparent.
            actionBarBackground.setAlpha(247); // initial opacity of the action bar background
        }

        // When the synced bundle is null, no title, crash keys or images are set, and only the
        // action bar is configured.
        com.dalnotix.s9object.Bundle bundle = mLibrary.getCurrentBundleSynced(getBundleHistoryId());

        final ActionBar actionBar = getActionBar();
        final View v;

        if (actionBar == null) {
            // Without an action bar the title, crash keys and both image loads below are skipped
            // as well.
            return;
        }

        actionBar.setIcon(homeIcon);

        actionBar.setTitle(null);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.ab_title);

        v = actionBar.getCustomView();

        // The cast requires the root of the ab_title layout to be a TextView.
        TextView titleTextView = (TextView) v;

        if (bundle != null) {
            if (bundle.title == null) {
                // A null title is replaced with an empty string before formatting, so the stored
                // title is never null here.
                bundle.title = "";
            }

            bookTitle = TextFormatter.format(bundle.title);

            // Cache the bundleId for the crash report keys
            bundleId = bundle.s9id;

            crashlytics.setCustomKey("book_name", bookTitle);
            crashlytics.setCustomKey("bundle_history_id", getBundleHistoryId());
            crashlytics.setCustomKey("bundle_id", bundleId);
            // The chapter and exhibit keys are cleared while this screen is shown; onResume sets
            // the same five keys again.
            crashlytics.setCustomKey("chapter_id", "");
            crashlytics.setCustomKey("exhibit_id", "");

            // The key ends with a space, so any reader of this registry entry must use the
            // identical string.
            KeyValueRegistry.put("CURRENT_BOOK_BUNDLE_HISTORY_ID ", getBundleHistoryId());

            if (titleTextView != null) {
                titleTextView.setText(bookTitle);
            }

            // get the width of the screen in pixels
            Display disp = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);

            // start at measured size, but resize to match width
            thumbnailView.measure(
                    View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );

            // The exact measure spec makes the measured width equal the screen width, so the
            // blurred cover is requested at that width.
            mDalnotixContext.getImageLoader().loadBlurred(bundle.thumbnailId, thumbnailView.getMeasuredWidth(), -1, 64, new ImageLoader.BitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    getThumbnailView(BookHomeActivity.this).setImageBitmap(bitmap);
                }

                // A failed load leaves the blurred view without an image.
                @Override
                public void onFailure() {

                }
            });

            // The rounded cover is requested at the home icon's intrinsic size so both layers of
            // the cross fade have the same size.
            mDalnotixContext.getImageLoader().loadRounded(bundle.thumbnailId, homeIcon.getIntrinsicWidth(), homeIcon.getIntrinsicHeight(), new ImageLoader.BitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    // Stored before the switch to the UI thread; the runnable reads it back
                    // through the static accessor.
                    setThumbnailDrawable(BookHomeActivity.this, new BitmapDrawable(getResources(), bitmap));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getThumbnailDrawable(BookHomeActivity.this) != null) {
                                // Layer 0 is the home icon and layer 1 the cover, so
                                // startTransition shows the cover and reverseTransition returns to
                                // the icon.
                                setCrossFadeDrawable(BookHomeActivity.this, new TransitionDrawable(new Drawable[]{getHomeIcon(BookHomeActivity.this), getThumbnailDrawable(BookHomeActivity.this)}));
                                getCrossFadeDrawable(BookHomeActivity.this).setCrossFadeEnabled(true);

                                // Replays the current title state with zero duration so the icon
                                // matches the scroll position when the cover arrives;
                                // resetTransition snaps back to layer 0.
                                if (isCustomViewShown(BookHomeActivity.this)) {
                                    showCustomTitle(0);
                                }
                                else {
                                    hideCustomTitle(0);
                                    getCrossFadeDrawable(BookHomeActivity.this).resetTransition();
                                }

                                // The cross fade replaces homeIcon as the action bar icon from
                                // here on.
                                getActionBar().setIcon(getCrossFadeDrawable(BookHomeActivity.this));
                            } else {
                                setCrossFadeDrawable(BookHomeActivity.this, null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Mirrors hideCustomTitle: sets the flag, runs the icon transition forward and fades the
     * custom title in. Both crossFadeDrawable and the action bar custom view must be set before it
     * is called.
     */
    public void showCustomTitle(int duration) {
        customViewShown = true;

        ActionBar actionBar = getActionBar();

        if (actionBar == null) {
            return;
        }

        crossFadeDrawable.startTransition(duration);

        View v = actionBar.getCustomView();
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    /*
     * If the book that we are looking at has been deleted or unlinked, get out.
     */

    public final void finishIfBookDeleted(Set<String> deletedBundleIds) {
        // Returns without looking at the set while the history id is null or empty.
        if (this.getBundleHistoryId() == null || this.getBundleHistoryId().equals("")) {
            return;
        }

        if (deletedBundleIds.contains(this.getBundleHistoryId())) {
            // The toast and finish are posted to the UI thread, so this can be called from any
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CharSequence text = "This book has been deleted or you no longer have permission to read it.";
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    BookHomeActivity.this.finish();
                }
            });
        }
    }

    /*
     * Attach the outline fragment that matches the download state; the table of
     * contents fades in only when animateIfDownloadFinished is set.
     */

    public void updateOutlineFragment(DownloadStatus2 downloadStatus, boolean animateIfDownloadFinished) {
        // Make sure the outline fragment is attached
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Records whether an outline fragment existed before this call; the scroll reset at the
        // end happens only in that case.
        boolean fragmentIsUpdated = this.outlineFragment != null;

        // State 1000 or a content update gets the table-of-contents fragment; any other state gets
        // the plain outline. Either one is reused by its tag when attached, otherwise created with
        // fragmentArgs and placed in outline_frame, replacing whatever fragment is there.
        if (downloadStatus.getState() == 1000 || downloadStatus.isContentUpdate()) {
            outlineFragment = (BookTitleFragment2) getSupportFragmentManager().findFragmentByTag(
                    "com.dalnotix.android.toc_outline_fragment"
            );

            if (outlineFragment == null) {
                outlineFragment = (BookTitleFragment2)Fragment.instantiate(
                        this,
                        TocOutlineFragment.class.getName(),
                        fragmentArgs);

                if (animateIfDownloadFinished) {
                    // The fade applies only to a newly created fragment; onDownloadFinished passes
                    // true, while onResume and the cancel and failure callbacks pass false.
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                }

                ft.replace(R.id.outline_frame, outlineFragment, "com.dalnotix.android.toc_outline_fragment");
            }
            // find current book progress location and represent it in TOC view
            ReadLocation lastReadLocation = mLibrary.getLastReadLocation(mBundleHistoryId);

            // The last read exhibit is marked in the table of contents; with no read location the
            // first exhibit from findFirstExhibit is marked, and any failure there is only logged.
            if (lastReadLocation != null) {
                ((TocOutlineFragment) outlineFragment).setCurrentExhibit(lastReadLocation.exhibitId);
            }
            else {
                try {
                    ((TocOutlineFragment) outlineFragment).setCurrentExhibitItem(findFirstExhibit());
                } catch (Exception e) {
                    DebugLog.logErrorWithException(TAG, "Error finding first available chapter", e);
                }
            }
        }
        else {
            outlineFragment = (BookTitleFragment2) getSupportFragmentManager().findFragmentByTag(
                    "com.dalnotix.android.no_toc_outline_fragment"
            );

            if (outlineFragment == null) {
                outlineFragment  = (BookTitleFragment2)Fragment.instantiate(
                        this,
                        OutlineFragment.class.getName(),
                        fragmentArgs);

                ft.replace(R.id.outline_frame, outlineFragment, "com.dalnotix.android.no_toc_outline_fragment");
            }
        }

        // One commit covers whichever replace was queued; when the fragment was reused the
        // transaction is empty.
        ft.commit();

        // Only an outline that shows the book title reports scroll offsets; onScrollOffset(0) then
        // resets the bar alpha to 0 and hides a shown title.
        if (fragmentArgs.getBoolean("NeedsShowBookTitleKey", false)) {
            outlineFragment.setScrollListener(this);
            if (fragmentIsUpdated) {
                // An outline fragment was already attached, so refresh the scroll offset.
                onScrollOffset(0);
            }
        }
    }

    /**
     * Opens the given location, or the first exhibit when location is null. Each exception type
     * gets its own dialog, including a LibraryException thrown by findFirstExhibit.
     */
    @Override
    public void startReading(ReadLocation location){
        try {
            Intent intent = null;

            if (location != null) {
                intent = app.createContentIntent(
                        this,
                        location.exhibitId,
                        location.fragmentId,
                        getBundleHistoryId()
                );
            } else {
                intent = app.createContentIntent(
                        this,
                        findFirstExhibit().id,
                        null,
                        getBundleHistoryId()
                );
            }

            if (intent != null) {
                // Same request code as the other exhibit launches, so the return is logged in
                // onActivityResult.
                startActivityForResult(intent, 21023);
            }

        } catch (AbstractExhibitActivity.ExhibitContentException exhibitError) {
            DialogUtils.showDialogFromActivity(
                    this,
                    this.getString(R.string.content_error_alert_title),
                    this.getString(R.string.content_error_alert_message,
                            exhibitError.getChapterTitle(),
                            exhibitError.getChapter().id,
                            exhibitError.getLocalizedMessage()
                    ),
                    false,
                    TAG
            );
        } catch (AbstractExhibitActivity.ExhibitNotSupportedException exhibitError) {
            DialogUtils.showDialogFromActivity(
                    this,
                    this.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                    exhibitError.getLocalizedMessage(),
                    false,
                    TAG
            );
        } catch (NavigationManager.NavigationException exhibitError) {
            DialogUtils.showDialogWithActivityResources(
                    this,
                    R.string.content_error_alert_title,
                    R.string.unable_to_navigate_to_destination,
                    false,
                    TAG
            );
        } catch (LibraryException libraryException) {
            DialogUtils.showDialogWithActivityResources(
                    this,
                    R.string.content_error_alert_title,
                    R.string.error_loading_library_content,
                    false,
                    TAG
            );
        }
    }

    /**
     * Only the exhibit request code is handled; the screen event is logged on every such return,
     * whatever the result code, and without the flavor check that onCreate applies.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21023:
                // Log the screen event again when returning from an exhibit.
                AnalyticsDataSource analyticsDataSource =
                        AnalyticsDataSource.Companion.getInstance(getAssets());
                DalnotixApplication.getInstance(this).logFirebaseEventWithParams(
                        analyticsDataSource.getFirebaseAnalyticsEventWithParams(
                                EventTypes.INKDOC_EVENT,
                                InkDocEvents.SCREEN_NAME.getLookupKey()
                        )
                );
                break;
        }
    }

    /**
     * The dev menu is inflated before the feedback menu only when dev mode is on; returning true
     * lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DebugLog.logVerbose(TAG, "onCreateOptionsMenu");
        if (app.isDevModeEnabled()) {
            getMenuInflater().inflate(R.menu.shared_content_dev, menu);
        }
        getMenuInflater().inflate(R.menu.shared_feedback, menu);
        return true;
    }

    /**
     * Stores the new intent so getIntent reflects it, then recreates the activity when the intent
     * names another bundle history id. A missing extra gives null, which never equals the current
     * id, so that also recreates.
     */
    @Override
    public void onNewIntent(Intent intent) {
        DebugLog.logVerbose(TAG, "onNewIntent");
        setIntent(intent);
        // Recreate the screen when the intent is for another book.
        String bundleHistoryIdFromIntent = intent.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY");
        if (!getBundleHistoryId().equals(bundleHistoryIdFromIntent)) {
            recreate();
        }
    }


    @Override
    public void onResume() {
        DebugLog.logVerbose(TAG, "onResume");

        // Each registration here has a matching removal in onPause.
        mLibraryManager.addContentListener(this);

        crashlytics.setCustomKey("book_name", bookTitle);
        crashlytics.setCustomKey("bundle_history_id", getBundleHistoryId());
        crashlytics.setCustomKey("bundle_id", bundleId);
        crashlytics.setCustomKey("chapter_id", "");
        crashlytics.setCustomKey("exhibit_id", "");

        KeyValueRegistry.put("CURRENT_BOOK_BUNDLE_HISTORY_ID ", getBundleHistoryId());

        // get the overall download state of the book to display the relevant outline.
        DownloadStatus2 downloadStatus = mLibraryManager.getDownloadState(mBundleHistoryId, null);
        // Passes false so returning to the screen does not fade the outline in.
        updateOutlineFragment(downloadStatus, false);

        // If the book has not been fully downloaded, then we need to listen to download progress
        // updates so that when the download completes we update the UI.
        if (downloadStatus.getState() != 1000) {
            // A null chapter id listens to the whole book; onDownloadFinished then swaps in the
            // table of contents with a fade.
            mLibraryManager.addChapterDownloadListener(mBundleHistoryId, null, this);
        }

        super.onResume();

        mLibrary.updateLastReadTimestamp(getBundleHistoryId());

        // Paired with removeRootId in onPause, so syncing runs only while this screen is visible.
        mDalnotixContext.getCsoSyncManager().addRootId(mBundleHistoryId);

        // Zero duration applies the saved title state at once, and resetTransition puts the icon
        // back on layer 0 when the title is hidden.
        if (crossFadeDrawable != null) {
            if (customViewShown) {
                showCustomTitle(0);
            }
            else {
                hideCustomTitle(0);
                crossFadeDrawable.resetTransition();
            }
        }
    }

    @Override
    public void onPause() {
        DebugLog.logVerbose(TAG, "onPause");

        // Stop listening to auto-sync events when hidden.
        mDalnotixContext.getCsoSyncManager().removeRootId(mBundleHistoryId);
        mLibraryManager.removeDownloadListener(this);

        // Remove the chapter download listener so it does not act while this activity is paused.
        if (downloadListener != null) {
            mLibraryManager.removeDownloadListener(downloadListener);
        }

        mLibraryManager.removeContentListener(this);

        super.onPause();
    }

    /**
     * Home navigation returns true directly; every other item, handled or not, ends in the
     * superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        CsoSyncManager csoSyncManager = mDalnotixContext.getCsoSyncManager();
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // With the default state 3 the parent activity is started with the stack cleared
                // above it; with any other state the screen only finishes.
                if (getIntent().getIntExtra("homeButtonState", 3) == 3) {
                    // Start the parent activity.
                    Intent intentMainActivity = NavUtils.getParentActivityIntent(this);
                    // Clear activity stack, except for activity which is target of intent.
                    intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMainActivity);
                }
                finish();
                return true;
            case R.id.action_dev_dump_graph:
                // releaseBundle only accepts a bundle opened with a non-null observer.
                final ContentBundle.ContentBundleObserver dumpListener =
                        new ContentBundle.ContentBundleObserver() {
                            @Override
                            public void onContentGraphUpgraded(boolean success) {
                            }

                            @Override
                            public void onContentGraphWillBeUpgraded() {
                            }
                        };
                ContentBundle bundle = null;
                try {
                    // The toast reports the content type of the bundle opened here, and the
                    // finally block releases it with the same observer.
                    bundle = mLibraryManager.openBundle(getBundleHistoryId(), dumpListener);
                    Toast.makeText(
                            this,
                            getString(R.string.dev_graph_dumped, bundle.getContentType()),
                            Toast.LENGTH_LONG
                    ).show();
                } catch (LibraryException e) {
                    DebugLog.logVerboseError(TAG, null, e);
                    Toast.makeText(this, getString(R.string.dev_graph_not_dumped), Toast.LENGTH_SHORT).show();
                } finally {
                    if (bundle != null) {
                        mLibraryManager.releaseBundle(bundle, dumpListener);
                    }
                }
                break;
            case R.id.action_dev_sync_more_frequently:
                // Switches to short retry and sync intervals; the default-policy item restores the
                // standard constants.
                csoSyncManager.setStaleTimeouts(CsoSyncManager.RETRY_INTERVALS_MS);
                csoSyncManager.setSyncInterval(CsoSyncManager.SHORT_INTERVAL_MS);
                break;
            case R.id.action_dev_force_sync:
                // Schedules a sync for this book's bundle history at once.
                csoSyncManager.scheduleSync(mBundleHistoryId, CsoScope.BUNDLE_HISTORY);
                break;
            case R.id.action_dev_use_default_sync_policy:
                csoSyncManager.setStaleTimeouts(CsoSyncManager.STALE_TIMEOUTS_MS);
                csoSyncManager.setSyncInterval(CsoSyncManager.SYNC_INTERVAL_MS);
                break;
            case R.id.action_help:
                SupportLinks.openSupportSite(this);
                break;
            case R.id.action_destroy_content_key:
                // Clears the stored index id for this book and shows a notice dialog.
                mLibrary.clearIndexId(mBundleHistoryId);
                DialogUtils.showDialogFromActivity(
                        this,
                        null,
                        getString(R.string.content_dev_alert_message),
                        false,
                        "adialog"
                );
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the outline's list positions under the key that setupTitleBar reads back on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        DebugLog.logVerbose(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(bundle);

        BookTitleFragment2 outlineFragment = this.outlineFragment;
        if (outlineFragment != null) {
            int[] listPos = outlineFragment.getListPositions();
            if (listPos != null) {
                bundle.putIntArray("ListPosKey", listPos);
            }
        }
    }

    /**
     * Opens the clicked exhibit and adds its section id when present. The catches match
     * startReading, except that the LibraryException dialog is built from strings resolved here.
     */
    @Override
    public void onOutlineItemClick(OutlineItem item) {
        try {
            Intent intent = app.createContentIntent(this, item.getExhibitId(), null, getBundleHistoryId());
            if (item.getSectionId() != null) {
                intent.putExtra("sectionId", item.getSectionId());
            }
            this.startActivityForResult(intent, 21023);
        } catch (AbstractExhibitActivity.ExhibitContentException exhibitError) {
            DialogUtils.showDialogFromActivity(
                    this,
                    this.getString(R.string.content_error_alert_title),
                    this.getString(R.string.content_error_alert_message,
                            exhibitError.getChapterTitle(),
                            exhibitError.getChapter().id,
                            exhibitError.getLocalizedMessage()
                    ),
                    false,
                    TAG
            );
        } catch (AbstractExhibitActivity.ExhibitNotSupportedException exhibitError) {
            DialogUtils.showDialogFromActivity(
                    this,
                    this.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                    exhibitError.getLocalizedMessage(),
                    false,
                    TAG
            );
        } catch (NavigationManager.NavigationException exhibitError) {
            DialogUtils.showDialogWithActivityResources(
                    this,
                    R.string.content_error_alert_title,
                    R.string.unable_to_navigate_to_destination,
                    false,
                    TAG
            );
        } catch (LibraryException libraryException) {
            DialogUtils.showDialogFromActivity(
                    this,
                    this.getString(R.string.content_error_alert_title),
                    this.getString(R.string.error_loading_library_content),
                    false,
                    TAG
            );
        }
    }

    /**
     * Queue, progress, unpack, first-progress and reset events need no change on this screen.
     */
    @Override
    public void onDownloadQueued(DownloadStatus2 downloadStatus) { }

    @Override
    public void onDownloadProgress(DownloadStatus2 downloadStatus) { }

    @Override
    public void onUpdateUnpacked(DownloadStatus2 downloadStatus) { }

    @Override
    public void onFirstProgressLoaded() { }

    /**
     * A finished download swaps the outline with a fade; cancellation and failure refresh it
     * without one.
     */
    @Override
    public void onDownloadFinished(DownloadStatus2 downloadStatus) {
        updateOutlineFragment(downloadStatus, true);
    }

    @Override
    public void onDownloadCancelled(DownloadStatus2 downloadStatus) {
        updateOutlineFragment(downloadStatus, false);
    }

    @Override
    public void onDownloadFailed(DownloadStatus2 downloadStatus) {
        updateOutlineFragment(downloadStatus, false);
        // Error code 10 is the only one answered with the insufficient-disk-space toast; other
        // failures show nothing extra.
        if (downloadStatus.getError().errorCode == 10) {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.content_download_notification_error_insufficient_disk_space),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onReset() { }

    /**
     * Unlinking and removal both close the screen when this book's history id is in the set.
     */
    @Override
    public void onBundlesUnlinked(Set<String> unlinkedBundleIds) {
        finishIfBookDeleted(unlinkedBundleIds);
    }

    @Override
    public void onBundlesRemoved(Set<String> deletedBundleIds) {
        finishIfBookDeleted(deletedBundleIds);
    }

    /**
     * Static accessors let the anonymous listeners and runnables reach instance fields through an
     * explicit activity reference; each setter returns the value it assigned.
     */
    public static String getTag() { return TAG; }

    public static ImageView getThumbnailView(BookHomeActivity bookHomeActivity) { return bookHomeActivity.thumbnailView; }
    public static Drawable getThumbnailDrawable(BookHomeActivity bookHomeActivity) { return bookHomeActivity.thumbnailDrawable; }
    public static Drawable setThumbnailDrawable(BookHomeActivity bookHomeActivity, Drawable drawable) { return bookHomeActivity.thumbnailDrawable = drawable; }
    public static TransitionDrawable getCrossFadeDrawable(BookHomeActivity bookHomeActivity) {return bookHomeActivity.crossFadeDrawable; }
    public static TransitionDrawable setCrossFadeDrawable(BookHomeActivity bookHomeActivity, TransitionDrawable transitionDrawable) {return bookHomeActivity.crossFadeDrawable = transitionDrawable; }
    public static Drawable getHomeIcon(BookHomeActivity bookHomeActivity) { return bookHomeActivity.homeIcon; }
    public static boolean isCustomViewShown(BookHomeActivity bookHomeActivity) { return bookHomeActivity.customViewShown; }
    public static View getTitleFrame(BookHomeActivity bookHomeActivity) { return bookHomeActivity.titleFrame; }
    public static int getTitleOffset(BookHomeActivity bookHomeActivity) { return bookHomeActivity.titleOffset; }
    public static Drawable getActionBarBackground(BookHomeActivity bookHomeActivity) { return bookHomeActivity.actionBarBackground; }
}
