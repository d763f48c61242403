/*
 * Hosts the scrolling web reader: a WebReaderScrollView of exhibit pages under a sliding action
 * bar, with a chapter spinner, a spine view that marks where the visible area sits in the chapter,
 * note and highlight popups, and a feedback button. onCreate wires the views and calls
 * setupExhibit, which runs LoadExhibitTask to load the current exhibit, fill the spinner through
 * updatePositionInToc and mark the content ready. refreshExhibitHeights and refreshExhibitBounds
 * build the data that updateSpineIndicator maps onto the spine. Scroll callbacks move the bar with
 * the content, and scrollingEnded snaps it open or closed and sets the system UI flags. onResume
 * and onPause add and remove the update, download, connectivity and notation sync listeners in
 * pairs.
 */
package com.dalnotix.android;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.OutlineItem;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.view.DynamicSizeSpinner;
import com.dalnotix.android.view.SpineView;
import com.dalnotix.android.view.readercardui.ChapterPreview;
import com.dalnotix.android.view.readercardui.PoptipView;
import com.dalnotix.android.view.readercardui.PreviewableViewContainer;
import com.dalnotix.android.view.readercardui.ReaderStubView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.android.view.readercardui.S9PageLoadingScrollView;
import com.dalnotix.android.view.readercardui.S9PageLoadingScrollView.ScrollAnchor;
import com.dalnotix.android.view.readercardui.S9PageLoadingScrollView.ScrollMode;
import com.dalnotix.android.view.readercardui.WebReaderScrollView;
import com.dalnotix.android.view.readercardui.WebReaderScrollView.PageItem;
import com.dalnotix.api.FeedbackData;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.Notation;

import com.google.gson.JsonObject;
import app.book.navigation.BookNavigator;
import app.book.navigation.BookNavigator.ExhibitItem;
import app.book.navigation.ContentBundle;
import app.bounce.BounceLayout;
import app.bounce.PreviewLayout;
import app.bounce.PreviewingScrollView.PreviewingScrollViewObserver;
import app.bounce.BounceLayout.ScrollObserver;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.cso.store.CsoSyncManager;
import app.cso.store.CsoType;
import app.graph.GraphNode;
import app.graph.ParamBinder;
import app.library.util.BrandStyler;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.Flavor;
import app.library.util.NetworkChecker;
import app.library.util.ReadUrls;
import app.library.util.ReaderPopups;
import app.library.util.ScreenUtils;
import app.library.util.SearchIndexUtils;
import app.library.util.StubExhibitDialogs;
import app.library.util.TextFormatter;
import app.library.util.TextFormatting;
import app.login.AlertDialogFragment;
import app.login.AppContainer;
import app.login.BookTitleFragment;
import app.login.ExhibitDataSource;
import app.login.ExhibitLoader;
import app.login.PageLoadingAdapter;
import app.login.ReaderOverlay;
import app.login.ReaderSyncController;
import app.events.ReadingTracker;
import app.events.ReadingTracker.ExhibitPosition;
import app.notations.NotationSyncer;
import app.reader.BackHandler;
import touch.TapMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class WebReaderActivity extends BaseExhibitActivity implements PreviewingScrollViewObserver, ScrollObserver,
        ContentBundle.ContentBundleObserver, S9PageLoadingScrollView.PageLoadingObserver, app.bounce.PoptipListener,
        View.OnSystemUiVisibilityChangeListener, AlertDialogFragment.OnAlertDialogClickListener, ReadingTracker.Listener,
        BookTitleFragment.ContinueReadingListener, WebReaderScrollView.ReaderActionHandler, NotationStore.NotationObserver, DownloadListener,
        ReaderOverlay, ExhibitDataSource {
    public static final String TAG6 = WebReaderActivity.class.getSimpleName();

    /**
     * Reader view root view.
     */
    public ViewGroup rootView;

    /**
     * Built in onCreate and handed to ReaderPopups.registerObservers in onResume when a chapter
     * exists; onPause unregisters it together with conflictDialogHandler.
     */
    public ExhibitLoader conflictListener;

    /**
     * CSO conflict dialog handler
     */
    public ReaderSyncController conflictDialogHandler;

    /**
     * The feedback button.
     */
    public ExtendedFloatingActionButton feedbackFab;

    /**
     * Note-editor popup from ReaderPopups.createNoteEditorPopup. It is returned by both
     * getNotePopup and getMenuPopup, counts toward isVisible, and its editor state is saved in
     * onSaveInstanceState.
     */
    public PopupWindow menuPopup;
    /**
     * Highlight menu popup from ReaderPopups.createHighlightMenuPopup; showPopup displays it
     * centered on the root view.
     */
    public PopupWindow toolbarPopup;

    /**
     * Screen pixels per density-independent pixel, densityDpi / 160; for example 480 dpi gives
     * 3.0. It is set late in onCreate, after setupExhibit, and stays 0 until then.
     */
    public float densityScale;

    /**
     * True from onPause until onResume. sendExhibitMetrics does nothing while it is set, so
     * onPause sends its final metrics before setting it and onResume clears it before reporting.
     */
    public boolean paused;

    /**
     * Set by onPageSelected when the selected page shows a different exhibit; scrollingEnded then
     * refreshes the spinner in the background, and updatePositionInToc clears it again.
     */
    public boolean positionChanged;

    /**
     * While true, animateActionBarVisibility returns at once and onScrollPositionChanged leaves
     * the bar and spine alone after moving the feedback button.
     */
    public boolean layoutLocked;

    /**
     * The scrollable reader.
     */
    public WebReaderScrollView scrollView;

    /**
     * Navigation spinner.
     */
    public Spinner navSpinner;

    /**
     * Navigation adapter.
     */
    public ArrayAdapter<Spanned> navAdapter;

    /**
     * Chapter whose exhibits currently fill the spinner. updatePositionInToc replaces the adapter
     * rows only when the chapter differs, and getNavExhibit resolves spinner positions against
     * this chapter.
     */
    public String navChapterId;

    /**
     * -1 until the first spinner selection, which only records the position; every later selection
     * calls refreshToolbarMode.
     */
    public int selectedSpinnerPosition = -1;

    /**
     * The app context. Needed for analytics.
     */
    public DalnotixApplication app;

    /**
     * Distance in pixels the action bar slides; its translationY ranges from -actionBarHeight,
     * fully hidden, to 0, fully shown.
     */
    public int actionBarHeight;

    /**
     * The actionBar view.
     */
    public View actionBarView;

    /**
     * Mutated copy of the black color drawable, used as the action bar background, so
     * setActionBarAlpha changes only this copy and not the state shared with other users of the
     * resource.
     */
    public Drawable scrimDrawable;

    /**
     * Overlay frame placed by setBounds and returned by getOverlayLayout; onFirstProgressLoaded
     * makes it focusable in touch mode.
     */
    public FrameLayout rootFrame;

    /**
     * Target of the last animateActionBarVisibility call rather than the current translation;
     * setupExhibit reads it to choose the starting pixel offset, and the fullscreen video listener
     * to decide whether to hide the bar.
     */
    public boolean actionBarShown;

    /**
     * Animator for the action bar. Translates vertically as the user scrolls.
     */
    public ValueAnimator actionBarAnimator;

    /**
     * Half of actionBarHeight. Used as a threshold in scrollingEnded().
     */
    public int halfActionBarHeight;

    /**
     * Crash reporter used to log and record lookup, outline and spinner failures without stopping
     * the reader.
     */
    public FirebaseCrashlytics crashReporter;

    /**
     * The LoadExhibitTask last started by setupExhibit; onDestroy cancels it.
     */
    public LoadExhibitTask loadTask;

    /**
     * Whether the custom font is enabled in ReaderJS
     */
    public boolean customFontEnabled;

    /**
     * Whether the activity is restoring from a bundle.
     */
    public boolean restoringState;
    /**
     * Current exhibit id if restoring from bundle.
     */
    public String savedExhibitId;

    /**
     * Restored scroll fraction of the top visible page, for example 0.25 when a quarter of it was
     * scrolled; setupExhibit turns it into a SCROLL_PERCENT anchor.
     */
    public float scrollPercent;

    /**
     * Restored flag saying the top visible page was not the adapter's current page; setupExhibit
     * passes it as anchor.fromPreviousPage.
     */
    public boolean wasScrolledInPreviousPage;

    /**
     * Set when a drag is seen and cleared in scrollingEnded. While it is false, scroll changes do
     * not move the action bar, so scrolls started by code or flings after the end leave the bar
     * alone.
     */
    public boolean userScrolling;

    /**
     * AUTO lets scrollingEnded bring the bars back; TAP makes onPoptipLayoutChanged toggle the
     * system UI on a tap and keeps a fully hidden bar hidden while the page is scrolled away from
     * its top.
     */
    public TapMode quietMode;

    /**
     * Spine view showing the chapter's exhibit wells and the visible range; shown only when
     * LoadExhibitTask finds the content web-renderable.
     */
    public SpineView spineView;
    public ProgressBar progressBar;
    /**
     * Set by LoadExhibitTask to whether the current exhibit is web-renderable.
     * refreshExhibitHeights, refreshExhibitBounds and updateSpineIndicator do nothing until it is
     * true, and it decides whether the spine is shown.
     */
    public boolean contentReady;
    /**
     * The current exhibit being previewed or displayed in the WebView.
     */
    public ExhibitItem currentExhibit;
    /**
     * Page last set up with notes; getActiveWebView prefers it over the scroll view's current
     * page.
     */
    public ReaderWebView currentWebView;
    /**
     * Poptip view currently added to rootView, or null; onPoptipAttached replaces it and
     * dismissPoptip removes it.
     */
    public PoptipView poptip;

    /**
     * Overflow menu built on the first showOverflowPopup call and reused afterwards.
     */
    public PopupMenu overflowPopup;

    /**
     * Selection menu currently open, set and cleared by the action mode callbacks;
     * finishActionMode and onActionBarMenuItemClicked act on it.
     */
    public ActionMode activeActionMode;

    /**
     * Receives the back press while the fullscreen video holder is visible.
     */
    public BackHandler backHandler;

    /**
     * Container for fullscreen video; while it is visible, a layout pass hides the action bar and
     * back goes to backHandler.
     */
    public FrameLayout fullscreenVideoHolder;

    public String pendingExhibitId;

    /**
     * Place of one html exhibit on the spine: offset is the sum of the spine heights of the html
     * exhibits before it in the chapter outline, and height is its own spine height.
     */
    public static class ExhibitHeight {
        public double offset;
        public double height;
    }

    /**
     * Chapter whose outline last filled exhibitHeights. It starts empty rather than null, so the
     * equals check in refreshExhibitHeights works and the first real chapter always differs.
     */
    public String loadedChapterId;
    /**
     * Keyed by each html outline exhibit's href; updateSpineIndicator looks it up with the exhibit
     * ids from exhibitBounds and skips pages it does not find.
     */
    public Map<String, ExhibitHeight> exhibitHeights;

    /**
     * Vertical extent of one loaded page in scroll-content pixels, with the upper and lower
     * preview strips cut off so that only the exhibit itself counts.
     */
    public static class ExhibitBounds {
        public String chapterId;
        public String exhibitId;
        public int top;
        public int bottom;
    }

    /**
     * Rebuilt in page order by refreshExhibitBounds and walked top to bottom by
     * updateSpineIndicator.
     */
    public List<ExhibitBounds> exhibitBounds;

    /**
     * Registered for connectivity broadcasts in onResume and unregistered in onPause.
     */
    public ConnectivityReceiver networkReceiver;

    /**
     * Request code for FeedbackActivity; a RESULT_OK reply with this code opens the success
     * dialog.
     */
    private static final int FEEDBACK_ACTIVITY_REQUEST = 2;

    /**
     * Allow-feedback request while it is running, registered with addApiCall; both callbacks
     * remove it and set the field back to null.
     */
    public Call<Response<JsonObject>> feedbackCall;
    /**
     * Stays false until the allow-feedback request returns true. It gates showing the feedback
     * button, moving it on scroll and the feedback item of the selection menu.
     */
    public boolean feedbackAllowed = false;

    /**
     * Search item of the options menu, kept so onPrepareOptionsMenu and isInBookSearchEnabled can
     * read and update its state.
     */
    public MenuItem inBookSearchItem;

    /**
     * Tracks whether a user is actively touching the screen.
     * This gets set on touch events.
     */
    public boolean userTouched = false;

    /**
     * Large-screen tip dialog, kept so onConfigurationChanged can dismiss it and show it again at
     * the new size.
     */
    public androidx.appcompat.app.AlertDialog feedbackTipDialog;

    /**
     * Marketing-name request while it is running; as long as it is non-null, requestStubExhibit
     * starts no new request.
     */
    public Call<Response<JsonObject>> stubCall;

    /**
     * Registered in onStart only while the bundle file has no search manifest. When the download
     * finishes it unregisters itself and invalidates the options menu, so onPrepareOptionsMenu
     * runs again and updates the search item.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadQueued(DownloadStatus2 status) {
        }

        @Override
        public void onDownloadProgress(DownloadStatus2 status) {
        }

        @Override
        public void onDownloadCancelled(DownloadStatus2 status) {
        }

        @Override
        public void onDownloadFailed(DownloadStatus2 status) {
        }

        @Override
        public void onDownloadFinished(DownloadStatus2 status) {
            // refresh action bar menu
            mLibraryManager.removeDownloadListener(this);
            invalidateOptionsMenu();
        }

        @Override
        public void onUpdateUnpacked(DownloadStatus2 status) {

        }
    };

    /**
     * Added to the library manager in onResume and removed in onPause, so update alerts appear
     * only while the reader is in the foreground.
     */
    public com.dalnotix.android.library.LibraryManager.ContentUpdateListener contentUpdateListener =
            new ContentUpdateListener(this);

    @Override
    public View getRootView() {
        return findViewById(R.id.web_reader_activity_view_root_view);
    }

    /**
     * The id of the note whose editor is being restored after a configuration change.
     */
    public String restoredNoteId;

    /**
     * The text that was being typed in that note's editor.
     */
    public String restoredNoteText;

    @Override
    public void attachWebView(ReaderWebView webView) {
        // The page that was set up last with notes on is the one the popups act on.
        setCurrentWebView(webView);
    }

    @Override
    public FrameLayout getOverlayLayout() {
        return rootFrame;
    }

    /**
     * True while either the note editor or the highlight menu is on screen.
     */
    @Override
    public boolean isVisible() {
        return (menuPopup != null && menuPopup.isShowing()) || (toolbarPopup != null && toolbarPopup.isShowing());
    }

    /**
     * Places the overlay frame through its margins. topBarHeight is added to the top margin so the
     * frame starts below that bar; for example top 10 and bar 56 give a top margin of 66.
     */
    @Override
    public void setBounds(int left, int top, int width, int height, int topBarHeight) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootFrame.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top + topBarHeight;
        params.width = width;
        params.height = height;
        rootFrame.setLayoutParams(params);
    }

    /**
     * Shows the highlight menu centered on the root view and then tells the listener. toolbarPopup
     * is created late in onCreate, so this relies on onCreate having finished.
     */
    @Override
    public void showPopup(app.library.ui.SelectionListener selectionListener) {
        toolbarPopup.showAtLocation(getRootView(), android.view.Gravity.CENTER, 0, 0);
        selectionListener.onSelected();
    }

    @Override
    public PopupWindow getNotePopup() {
        return menuPopup;
    }

    @Override
    public PopupWindow getActionPopup() {
        return toolbarPopup;
    }

    @Override
    public void setStatusText(String natural) {
        restoredNoteId = natural;
    }

    @Override
    public void setNoteText(String text) {
        // ReaderPopups.showNoteEditor reads the restored text back through getNoteText and
        // clears it once the editor has it.
        restoredNoteText = text;
    }

    @Override
    public String getNoteText() {
        return restoredNoteText;
    }

    @Override
    public float getZoom() {
        // Page coordinates are CSS pixels; the reader's web views are not zoomed, so one CSS pixel
        // is densityScale screen pixels.
        return densityScale;
    }

    /**
     * Sets up the reader in a fixed order. It sets orientation and the crash reporter, and returns
     * before setContentView when there is no exhibit content. It then configures the scroll view
     * with the action bar height before any offset is restored, builds the spinner, and starts
     * setupExhibit. The popups and densityScale are created only after the load task has been
     * started.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        DebugLog.logVerbose(TAG6, "onCreate");
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        boolean portraitOnly = resources.getBoolean(R.bool.portrait_only);

        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        crashReporter = FirebaseCrashlytics.getInstance();

        // Rain check because of missing content
        if (getExhibitContent() == null) {
            return;
        }

        setContentView(R.layout.activity_web_reader);

        ActionBar actionBar = getActionBar();
        app = DalnotixApplication.getInstance(this);

        // The analytics screen event is logged only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            app.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(
                    EventTypes.CHAPTER_EVENT,
                    ChapterEvents.SCREEN_NAME.getLookupKey()));
        }

        // Feedback permission is fetched only when the feature is on and the build flavor is
        // public; otherwise feedbackAllowed stays false and the button never appears.
        if (app.getApiContext().isAxisInkdocFeedbackEnabled() && Flavor.isPublicFlavor()) {
            fetchFeedbackPermission(bundleHistoryId);
        }

        // Kept final so the start-reading listener below can copy it onto the next reading intent.
        final String sectionId = getIntent().getStringExtra("sectionId");

        rootView = (ViewGroup) findViewById(R.id.web_reader_activity_view_root_view);
        rootView.setOnSystemUiVisibilityChangeListener(this);

        // Set up the feedback fab tap behavior
        feedbackFab = (ExtendedFloatingActionButton) findViewById(R.id.feedback_fab);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)feedbackFab.getLayoutParams();
        if (ScreenUtils.isLargeScreen(this)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);          // Center the FAB on large screens
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);           // Align the FAB to the end on other screens
        }

        // Reader
        actionBarHeight = getColor();

        actionBarView = getActionBarView();

        // Calculate the half ActionBar height here for future reuse.
        halfActionBarHeight = actionBarHeight / 2;

        userScrolling = false;

        quietMode = mUserProfile.getPreferences().getQuietModeOption();

        customFontEnabled = true;

        scrollView = (WebReaderScrollView)findViewById(R.id.web_reader_scrollview);
        scrollView.setScrollObserver(this);
        scrollView.setUseCustomFont(customFontEnabled);
        scrollView.setPageLoadingScrollViewObserver(this);
        scrollView.setPreviewingScrollViewObserver(this);
        scrollView.setReaderActionHandler(this);
        scrollView.setActionBarHeight(actionBarHeight);

        // After each layout pass the pages may have moved, so bounds are rebuilt first and the
        // spine indicator is recomputed from them, then metrics are reported. The feedback button
        // is shown for a web page and hidden for a stub page; other page types leave it as it is.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                refreshExhibitBounds();
                updateSpineIndicator();
                reportExhibitMetrics();

                View readerView = scrollView.getCurrentReaderView();

                // Decide whether or not to display the fab
                if (readerView instanceof ReaderWebView) {
                    showFeedbackFab();
                } else if (readerView instanceof ReaderStubView) {
                    if (feedbackFab.getVisibility() == View.VISIBLE) {
                        feedbackFab.setVisibility(View.GONE);
                    }
                }
        });

        // The tapped view's tag holds the exhibit id. The exhibit intent is built first, so that
        // if the content intent throws ExhibitNotSupportedException the exhibit activity can be
        // opened instead. On success this activity finishes, so the new reader replaces it rather
        // than stacking on top.
        scrollView.setStartReadingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent exhibitIntent = null;
                try {
                    exhibitIntent = app.createExhibitIntent(getApplicationContext(), (String)v.getTag(), bundleHistoryId);
                    Intent readingIntent = app.createContentIntent(getApplicationContext(), (String)v.getTag(), null, bundleHistoryId);
                    if (sectionId != null) {
                        readingIntent.putExtra("sectionId", sectionId);
                    }
                    if (readingIntent != null) {
                        applyHomeButtonState(readingIntent);
                        startActivity(readingIntent);
                        finish();
                    }
                } catch (AbstractExhibitActivity.ExhibitNotSupportedException ex) {
                    DebugLog.logErrorWithException(TAG6, null, ex);
                    if (exhibitIntent != null) {
                        startActivity(exhibitIntent);
                    }
                } catch (LibraryException ex) {
                    DebugLog.logErrorWithException(TAG6, null, ex);
                } catch (NavigationManager.NavigationException ex) {
                    DebugLog.logErrorWithException(TAG6, null, ex);
                }
            }
        });
        scrollView.setOnLinkSelectedListener(this);

        // A search term passed in makes the scroll view highlight it in the starting exhibit.
        if (highlightingTerm != null) {
            scrollView.setSearchHighlight(exhibitId, highlightingTerm, boldHighlight, usesHighlightingTokens);
        }

        scrollView.setCurrentSection(sectionId);

        fullscreenVideoHolder = (FrameLayout) findViewById(R.id.fullscreen_video_holder);
        // Whenever a layout pass runs with the fullscreen video holder visible and the bar marked
        // as shown, the bar slides away so the video has the whole screen.
        fullscreenVideoHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fullscreenVideoHolder.getVisibility() == View.VISIBLE && actionBarShown) {
                    animateActionBarVisibility(false);
                }
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        spineView = (SpineView)findViewById(R.id.web_reader_spineview);
        // exhibitHeights and exhibitBounds start empty, so updateSpineIndicator finds nothing to
        // map before the first load.
        loadedChapterId = "";
        exhibitHeights = new HashMap<>();
        exhibitBounds = new ArrayList<>();

        // Restore from previous state
        restoringState = (savedInstanceState != null);
        // The keys match those written in onSaveInstanceState. A missing ActionBarTranslationKey
        // gives 0, a shown bar, and a missing SystemUiFlagKey gives the visible flags; the note
        // editor is reopened from the same bundle.
        if (restoringState) {
            savedExhibitId = savedInstanceState.getString("CurrentExhibitKey");
            scrollPercent = savedInstanceState.getFloat("ScrollPercentKey");
            wasScrolledInPreviousPage = savedInstanceState.getBoolean("IsScrolledInPreviousPageKey");

            int translationY = savedInstanceState.getInt("ActionBarTranslationKey", 0);
            setActionBarOffset(translationY);

            int sysUiFlags = savedInstanceState.getInt("SystemUiFlagKey", getVisibleUiFlags());
            rootView.setSystemUiVisibility(sysUiFlags);

            ReaderPopups.restoreNoteEditor(this, savedInstanceState);
        } else {
            setActionBarOffset(0);

            rootView.setSystemUiVisibility(getVisibleUiFlags());
        }

        // Position 0 holds the chapter heading added by updatePositionInToc and can never be
        // selected; exhibits follow from position 1, one above their index in the chapter.
        navAdapter = new ArrayAdapter<Spanned>(this, R.layout.web_reader_navigation_view) {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // The chapter header item is never selectable
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Style each row: chapter header or exhibit
                TextView view = (TextView)(convertView == null
                        ? super.getDropDownView(position, convertView, parent) : convertView);
                view.setText(getItem(position));
                if (position == 0) {
                    view.setTextAppearance(WebReaderActivity.this, R.style.WebReaderSpinnerHeaderText);
                } else {
                    view.setTextAppearance(WebReaderActivity.this, R.style.WebReaderSpinnerText);
                }
                return view;
            }

            // The closed spinner always shows the selected item's text, except while the
            // DynamicSizeSpinner is measuring, when each row keeps its own text. The text size is
            // forced to the action bar size and the background removed.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DynamicSizeSpinner spinner = (DynamicSizeSpinner)parent;
                TextView view = (TextView)(convertView == null
                        ? super.getView(position, convertView, parent) : convertView);
                view.setText(getItem(position));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.ab_text_size));
                view.setBackground(null);
                if (!spinner.isMeasuring()) {
                    view.setText(getItem(spinner.getSelectedItemPosition()));
                }
                return view;
            }
        };
        navAdapter.setDropDownViewResource(R.layout.web_reader_navigation_view_dropdown);

        // The first selection after setup only records its position; later ones reset the toolbar
        // mode. Position p maps to chapter exhibit p - 1, so position 3 is the third exhibit,
        // index 2, and choosing the heading does nothing. Navigation happens only when the chosen
        // exhibit differs from the current one, after pausing all web views.
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                if (selectedSpinnerPosition == -1) {
                    selectedSpinnerPosition = position;
                } else {
                    refreshToolbarMode();
                }

                // first position in spinner is chapter title only
                int positionItr = position - 1;

                if (positionItr >= 0) {  // leave drop down alone if they picked the header
                    GraphNode exhibitObject = getNavExhibit(positionItr);

                    try {
                        BookNavigator.ExhibitItem item = getNavigator().new ExhibitItem(exhibitObject, currentExhibit.chapterId);
                        if (!item.id.equals(currentExhibit.id)) {
                            pauseWebViews();
                            navigateToExhibit(item.id);
                        }
                    } catch (NullPointerException e) {
                        // dump data to find out why the selected exhibit could not be parsed
                        crashReporter.log("Failed to retrieve exhibit object from database after exhibit was selected in the spinner. Originally Crashlytics #1647");
                        crashReporter.log("exhibitObject: " + (exhibitObject == null ? "null" : exhibitObject.getId()));
                        crashReporter.log("mNavBarChapterId: " + navChapterId);
                        crashReporter.log("mCurrentExhibit.s9id: " + currentExhibit.id);
                        crashReporter.log("mCurrentExhibit.chapterId: " + currentExhibit.chapterId);
                        crashReporter.log("positionItr: " + positionItr);
                        crashReporter.log("# of exhibits in mNavBarChapterId: "
                                + getNavigator().findChapter(navChapterId).getExhibits().getIndex());
                        crashReporter.recordException(e);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        actionBarShown = true;
        // Both conflict helpers are created here and registered in onResume; dialog clicks tagged
        // as conflict alerts are forwarded to conflictDialogHandler.
        conflictListener = new ExhibitLoader(this);
        conflictDialogHandler = new ReaderSyncController(this);
        networkReceiver = new ConnectivityReceiver();
        scrimDrawable = getResources().getDrawable(R.color.black).getConstantState().newDrawable().mutate();
        // The action bar background starts fully opaque.
        setActionBarAlpha(255);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.ab_spinner);

        Spinner spinner = (Spinner)getActionBar().getCustomView();
        spinner.setAdapter(navAdapter);
        spinner.setOnItemSelectedListener(spinnerListener);
        navSpinner = spinner;

        actionBar.setBackgroundDrawable(scrimDrawable);

        rootFrame = (FrameLayout) findViewById(R.id.root_frame);

        // Starts loading the first exhibit; the popups and densityScale below are set while the
        // load task may already be running.
        setupExhibit(exhibitId);

        // Set up the overflow menu
        if (app.getAxisManager().getAxis().brand != null) {
            setOverflowMenuButtonColor(Color.WHITE);
        }

        // The activity observes note changes from here until onDestroy removes it.
        mDalnotixContext.getNotationStore().addObserver(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        densityScale = displayMetrics.densityDpi / 160f;
        menuPopup = ReaderPopups.createNoteEditorPopup(this);
        toolbarPopup = ReaderPopups.createHighlightMenuPopup(this);

        // Builds FeedbackData from the bundle id, the synced bundle's revision, the current
        // exhibit id and the account id, leaving the remaining fields empty or null, and waits for
        // the result under FEEDBACK_ACTIVITY_REQUEST.
        feedbackFab.setOnClickListener(view -> {
                Account activeAccount = mDalnotixContext.getApiContext().getAccount();
                Bundle bundle = mDalnotixContext.getLibrary().getCurrentBundleSynced(bundleHistoryId);

                Intent feedbackIntent = new Intent(WebReaderActivity.this, FeedbackActivity.class);

                FeedbackData feedbackData = new FeedbackData(bundleHistoryId,
                        String.valueOf(bundle.revision), currentExhibit.getExhibitId(), "",
                        activeAccount.s9id, null, null, null,
                        null, null);

                feedbackIntent.putExtra("com.dalnotix.android.FEEDBACK_EXTRA", feedbackData);

                startActivityForResult(feedbackIntent, FEEDBACK_ACTIVITY_REQUEST);
        });

    }

    /**
     * Listens for the bundle download only while the bundle file has no search manifest; onStop
     * removes the listener in either case.
     */
    @Override
    public void onStart() {
        super.onStart();

        // get download progress if content is not downloaded
        if (!SearchIndexUtils.hasManifest(getBundleFile())) {
            mLibraryManager.addBundleTypeDownloadListener(bundleHistoryId, downloadListener);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        mLibraryManager.removeDownloadListener(downloadListener);

        super.onStop();
    }

    /**
     * Closes the note editor, cancels the load task if one was started and stops observing notes
     * before the parent tears down.
     */
    @Override
    public void onDestroy() {
        DebugLog.logVerbose(TAG6, "onDestroy");
        dismissMenuPopup();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        mDalnotixContext.getNotationStore().removeObserver(this);
        super.onDestroy();
    }

    /**
     * Animate the show and hide of the action bar
     * @param show [true] if it should be animated to show, otherwise [false] if it should be hidden
     */
    public final void animateActionBarVisibility(boolean show) {
        // One animator is reused. A running animation is cancelled and restarted from the current
        // translation, so a hide followed quickly by a show turns back without a jump. For
        // example, with a height of 168 and translation -40, showing animates from -40 to 0 over
        // 150 ms, and each frame goes through setActionBarOffset so the spine follows.
        if (layoutLocked) {
            return;
        }

        int bottom = show ? 0 : -actionBarHeight;
        actionBarShown = show;
        int cur = (int) actionBarView.getTranslationY();
        // Already at the target, so there is nothing to animate, but actionBarShown has still been
        // updated above.
        if (cur == bottom) {
            return;
        }
        if (actionBarAnimator != null) {
            actionBarAnimator.cancel();
            actionBarAnimator.setIntValues(cur, bottom);
        } else {
            actionBarAnimator = ValueAnimator.ofInt(cur, bottom);
            actionBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            actionBarAnimator.setDuration(150);
            actionBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    setActionBarOffset(value);
                }
            });
        }
        actionBarAnimator.start();
    }

    /**
     * Replaces the selection menu with menu_highlight each time a selection starts. Add highlight
     * is hidden when the selection already has one, its title and the note title come from the
     * page, and the feedback item appears only when feedback is allowed. The mode is then given to
     * the page so its items are handled there.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);

        activeActionMode = mode;

        // reset highlight menu depending on whether the highlighted text can be edited
        ReaderWebView readerView = getActiveWebView();

        if (readerView != null) {
            Menu menu = mode.getMenu();
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_highlight, menu);

            if (feedbackAllowed) {
                mode.getMenu().findItem(R.id.menu_feedBack).setVisible(true);
            }

            MenuItem item = mode.getMenu().findItem(R.id.menu_add_highlight);
            item.setVisible(!readerView.hasHighlight());
            item.setTitle(readerView.getHighLightTitle());
            mode.getMenu().findItem(R.id.menu_add_note).setTitle(readerView.getNoteTitle());

            readerView.setActionMode(mode);
        }

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);

        activeActionMode = null;
    }

    /**
     * Request code 1 returns returnedFontSettingIndex, which is applied to the scroll view, with 1
     * used when the extra is missing; the feedback code opens the success dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                scrollView.setFontSize(data.getIntExtra("returnedFontSettingIndex", 1));
            }
        } else if (requestCode == FEEDBACK_ACTIVITY_REQUEST && resultCode == RESULT_OK) {
            showFeedbackSuccessDialog();
        }
    }

    @Override
    public void setCurrentWebView(ReaderWebView current) {
        currentWebView = current;
    }

    /**
     * Prefers the page last set up with notes; otherwise it returns the scroll view's current page
     * if that is a web view, else null.
     */
    public ReaderWebView getActiveWebView() {
        if (currentWebView != null) {
            return currentWebView;
        } else {
            View view = scrollView.getCurrentReaderView();
            return (view instanceof ReaderWebView) ? (ReaderWebView)view : null;
        }
    }

    /**
     * Records that the user has touched the screen. onScrollPositionChanged moves the feedback
     * button only after that, so scrolling during the initial load leaves it in place.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Set the event to true when a touch is detected
        userTouched = true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // In addition to hiding the system UI, also hide the actionBar
        animateActionBarVisibility((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
    }

    @Override
    public void onPageAttached(View view, int index) {
        DebugLog.logVerbose(TAG6, "rowLoadedIntoScrollView");
        refreshExhibitBounds();
    }

    @Override
    public void onPageDetached(View view, int index) {
    }

    /**
     * Runs on every selection, but exhibit work happens only when the page's exhibit object is not
     * the same reference as currentExhibit. It then saves the last read location, refreshes spine
     * heights and bounds, hands the exhibit's form objects to the page and moves the conflict
     * observer to the new exhibit, clearing the old registration first.
     */
    @Override
    public void onPageSelected(View view, int index) {
        ExhibitItem current = ((PageItem)scrollView.getAdapter().getItem(index)).exhibit;
        if (currentExhibit != current) {
            currentExhibit = current;
            positionChanged = true;

            // store the current location in the recents list
            ReadLocation location = new ReadLocation();
            location.exhibitId = current.id;
            mLibrary.setLastReadLocation(getBundleHistoryId(), location);

            refreshExhibitHeights(current.chapterId);
            refreshExhibitBounds();
            onExhibitsLoaded(csoStoreManager.getCso(CsoType.FORM).retrieveAll(getBundleHistoryId(), getExhibitId()));

            // Refresh the conflict observer for the forms of the current exhibit
            CsoSyncManager csoSyncManager = mDalnotixContext.getCsoSyncManager();
            csoSyncManager.clearConflictObserver(conflictDialogHandler);
            csoSyncManager.setConflictObserver(getBundleHistoryId(), getExhibitId(), CsoType.FORM, conflictDialogHandler);
        }
        // An open selection menu is closed when the new current page is a web view with no
        // selection.
        View readerView = scrollView.getCurrentReaderView();
        if (readerView instanceof ReaderWebView && !((ReaderWebView)readerView).hasSelection()) {
            finishActionMode();
        }
    }

    /**
     * Access to the menu popup window.
     * @return
     */
    @Override
    public PopupWindow getMenuPopup() {
        return menuPopup;
    }

    /**
     * Access to the highlight toolbar popup window.
     * @return
     */
    @Override
    public PopupWindow getToolbarPopup() {
        return toolbarPopup;
    }

    @Override
    public float getDensityScale() {
        return densityScale;
    }

    @Override
    public FrameLayout getFullscreenVideoHolder() {
        return fullscreenVideoHolder;
    }

    @Override
    public String getPendingExhibitId() {
        return pendingExhibitId;
    }

    @Override
    public void setPendingExhibitId(String exhibitId) {
        pendingExhibitId = exhibitId;
    }

    /**
     * Method to save the state when the system is going to destroy this activity.
     * @param outState
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        // Saves the top visible page's scroll as a fraction of its length; for example 600 pixels
        // scrolled of 2400 gives 0.25. If no page is laid out yet, the exhibit id restored earlier
        // is saved again, so a second recreation in a row keeps it. IsScrolledInPreviousPageKey is
        // true when the top visible page is not the adapter's current one.
        int topPageIndex = scrollView.getUpperMostVisiblePageIndex();
        if (topPageIndex < 0 || scrollView.getContentsContainer().getChildCount() <= topPageIndex) {
            // Haven't loaded anything yet so just store previous exhibit id
            outState.putString("CurrentExhibitKey", savedExhibitId);
        } else {
            // Get position information from scroll view
            int scrollPosition = scrollView.getAdapter().getCurrentIndex();
            int scrollY = scrollView.getPageScrollY(topPageIndex);
            int scrollTotal = scrollView.getPageLength(topPageIndex);
            // A page of length 0 saves 0 instead of dividing by zero.
            float percent = (scrollTotal == 0) ? 0 : (float)scrollY / scrollTotal;

            outState.putFloat("ScrollPercentKey", percent);

            String exhibitId = scrollView.getExhibitIdAt(scrollPosition);
            if (exhibitId != null) {
                outState.putString("CurrentExhibitKey", exhibitId);
                // Store notation editor
                ReaderPopups.saveNoteEditorState(menuPopup, outState);
            }

            // Determine whether the non-top page is on the visible screen
            outState.putBoolean("IsScrolledInPreviousPageKey",
                    topPageIndex != scrollPosition);
        }

        // Save the action bar animation offset.
        outState.putInt("ActionBarTranslationKey", (int) actionBarView.getTranslationY());

        outState.putInt("SystemUiFlagKey", rootView.getSystemUiVisibility());

        // And finish.
        super.onSaveInstanceState(outState);
    }

    public final void setActionBarAlpha(int alpha) {
        scrimDrawable.setAlpha(alpha);
    }

    /**
     * Every bar move also resets the spine padding, so the spine starts just below the bar's
     * visible edge.
     */
    public final void setActionBarOffset(float newOffset) {
        actionBarView.setTranslationY(newOffset);
        updateSpineInsets();
    }

    /**
     * Indicate that the exhibit view should scroll to the given highlight.
     */
    @Override
    public void scrollToHighlight(String highlightId) {
        final View view = scrollView.getCurrentReaderView();
        if (view instanceof ReaderWebView) {
            // Posted to the page's queue, so the scroll runs after the work already queued on the
            // UI thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((ReaderWebView)view).scrollToHighlight(highlightId);
                }
            });
        }
    }

    /**
     * Font size and page-number settings go to the scroll view and other keys to the parent. The
     * spine indicator is recomputed in every case, since these settings can change page heights.
     */
    @Override
    public void onSettingChanged(String key, Object value, Object oldValue) {
        if (key.equals("FontSizeSettingKey")) {
            scrollView.setFontSize((Integer) value);
        } else if (key.equals("PageNumberSettingKey")) {
            scrollView.setPageNumbers((Boolean) value);
        } else {
            super.onSettingChanged(key, value, oldValue);
        }
        updateSpineIndicator();
    }

    //-----------------------------------------------------------
    // ScrollObserver Implementation
    //-----------------------------------------------------------

    @Override
    public void onScrollPositionChanged(View view, int left, int top, int oldLeft, int oldTop) {
        // Moves the action bar with the content, and each early return below skips all later
        // steps. The feedback button is updated first, even while the layout is locked. For
        // example, with the bar at -20 and a height of 168, scrolling down 50 pixels gives -70;
        // scrolling up 100 pixels then gives 30, which is clamped to 0.
        if (feedbackAllowed && userTouched) {
            updateFeedbackFabPosition(view.getScrollY() == 0);
        }

        if (layoutLocked) {
            return;
        }

        // While a drag is in progress, the spine indicator is not refreshed here; scrollingEnded
        // refreshes it when the drag ends.
        if (!scrollView.isDragging()) {
            updateSpineIndicator();
        }

        // During the scroll view's own layout passes, the bar and spine padding stay where they
        // are.
        if (scrollView.getLayingOut()) {
            return;
        }

        updateSpineInsets();

        // Animated scrolls update the spine padding but never move the bar.
        if (scrollView.isAnimating()) {
            return;
        }

        if (scrollView.isDragging()) {
            userScrolling = true;
        }

        if (!userScrolling) {
            return;
        }

        // Outside AUTO mode, a fully hidden bar stays hidden while the current page is scrolled
        // above its top or more than one bar height down. Near the top of the page, scrolling can
        // bring the bar back.
        if (quietMode != TapMode.AUTO) {
            int scrollPosition = scrollView.getAdapter().getCurrentIndex();
            int webViewScrollPos = scrollView.getPageScrollY(scrollPosition);
            if ((webViewScrollPos < 0 || webViewScrollPos > actionBarHeight) &&
                    actionBarView.getTranslationY() <= -actionBarHeight) {
                return;
            }
        }

        // Finger tracking takes over from any running animation. Setting the field to null makes
        // the next animateActionBarVisibility call build a new animator.
        if (actionBarAnimator != null) {
            actionBarAnimator.cancel();
            actionBarAnimator = null;
        }

        // Calculate the right offset for the action bar
        int newOffset = (int) actionBarView.getTranslationY();
        newOffset -= (top - oldTop);
        newOffset = newOffset < -actionBarHeight ? -actionBarHeight : newOffset > 0 ? 0 : newOffset;
        // An unchanged offset needs no view update.
        if (newOffset == (int) actionBarView.getTranslationY()) {
            return;
        }

        setActionBarOffset(newOffset);
    }

    /**
     * Called with true when the scroll view is at its very top. There the button is extended and
     * placed by centerFeedbackFab; elsewhere it is shrunk and anchored to the end. Each branch
     * runs only on a change of the extended state.
     */
    public final void updateFeedbackFabPosition(boolean scrolled) {
        if (scrolled && !feedbackFab.isExtended()) {
            centerFeedbackFab();
        } else if (!scrolled && feedbackFab.isExtended()) {
            anchorFeedbackFabRight();
        }
    }

    /**
     * Loads currentExhibit into the scroll view on a background thread with the anchor from
     * setupExhibit, the only argument read. doInBackground fills the spinner, loads the page and
     * sets contentReady before calling refreshExhibitBounds, which would otherwise return without
     * doing anything. onPostExecute runs on the UI thread, refreshes spine heights, hides the
     * progress bar and placeholder, and shows the spine only for web-renderable content.
     */
    public class LoadExhibitTask extends AsyncTask<ScrollAnchor, Void, Void> {

        /**
         * Prior to loading, cancel if the activity is already finishing.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (isFinishing())
                cancel(true);
        }

        @Override
        public Void doInBackground(ScrollAnchor... args) {
            // A task cancelled in onPreExecute or by onDestroy does no loading.
            if (isCancelled()) return null;

            updatePositionInToc(currentExhibit);
            loadExhibitView(currentExhibit,
                    args[0],
                    fragmentId);

            if (!scrollView.isWebRenderable(currentExhibit)) {
                contentReady = false;
            } else {
                contentReady = true;
            }

            refreshExhibitBounds();

            return null;
        }

        @Override
        public void onPostExecute(Void res) {
            // Uses the chapterId field for the height refresh, not currentExhibit's chapter.
            refreshExhibitHeights(chapterId);

            progressBar.setVisibility(View.GONE);
            findViewById(R.id.placeholder_image).setVisibility(View.GONE);

            if (contentReady) {
                spineView.setVisibility(View.VISIBLE);
            } else {
                spineView.setVisibility(View.GONE);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Feedback button
    //---------------------------------------------------------------------------------------------

    public final void showFeedbackFab() {
        // Acts only when feedback is allowed and the button is not already visible. The tip dialog
        // appears the first time only, because the seen flag is written to shared preferences
        // right after the dialog is shown.
        if (feedbackAllowed && feedbackFab.getVisibility() != View.VISIBLE) {
            feedbackFab.setVisibility(View.VISIBLE);

            // Show the tip dialog if this is the first time
            if (!isFeedbackTutorialSeen()) {
                showFeedbackTipDialog();
                markFeedbackTutorialSeen();
            }
        }
    }

    /**
     * Extends the button. On large screens it is centered with a 40 pixel bottom margin and the
     * end rule removed; on other screens it stays aligned to the end.
     */
    public final void centerFeedbackFab() {
        feedbackFab.extend();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)feedbackFab.getLayoutParams();

        if (ScreenUtils.isLargeScreen(this)) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(0, 0, 0, 40);
            feedbackFab.setLayoutParams(params);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }
    }

    /**
     * Shrinks the button and aligns it to the end; large screens also get 40 pixel end and bottom
     * margins.
     */
    public final void anchorFeedbackFabRight() {
        feedbackFab.shrink();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)feedbackFab.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

        if (ScreenUtils.isLargeScreen(this)) {
            params.setMargins(0, 0, 40, 40);
            feedbackFab.setLayoutParams(params);
        }
    }

    public final void markFeedbackTutorialSeen() {
        SharedPreferences feedbackPrefs = getFeedbackPrefs();
        feedbackPrefs.edit().putBoolean("feedback tutorial", true).apply();
    }

    public final boolean isFeedbackTutorialSeen() {
        SharedPreferences feedbackPrefs = getFeedbackPrefs();
        return feedbackPrefs.getBoolean("feedback tutorial", false);
    }

    /**
     * Private preferences file read by isFeedbackTutorialSeen and written by
     * markFeedbackTutorialSeen.
     */
    public final SharedPreferences getFeedbackPrefs() {
        return getApplicationContext().getSharedPreferences("pref_key_feedback_tip", Context.MODE_PRIVATE);
    }

    /**
     * Large screens get a cancelable dialog kept in feedbackTipDialog, so it can be shown again
     * after a configuration change. Other screens get a translucent full-window dialog that is not
     * kept. In both cases only the okay button closes it from inside.
     */
    public void showFeedbackTipDialog() {
        if (ScreenUtils.isLargeScreen(this)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(WebReaderActivity.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.feedback_tip, null);

            builder.setCancelable(true);
            builder.setView(dialogView);

            feedbackTipDialog = builder.create();
            feedbackTipDialog.show();

            (dialogView.findViewById(R.id.okay)).setOnClickListener((View v) -> feedbackTipDialog.dismiss());
        } else {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.feedback_tip);
            dialog.show();

            (dialog.findViewById(R.id.okay)).setOnClickListener((View v) -> dialog.dismiss());
        }
    }

    /**
     * Not cancelable, so only the done button in the inflated layout closes it.
     */
    public final void showFeedbackSuccessDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.feedback_success, null);

        builder.setCancelable(false);
        builder.setView(dialogView);

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        (dialogView.findViewById(R.id.done)).setOnClickListener((View v) -> dialog.dismiss());
    }

    //---------------------------------------------------------------------------------------------
    // End feedback button
    //---------------------------------------------------------------------------------------------

    @Override
    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Back goes first to the fullscreen video's handler, then closes an open poptip, and only then
     * leaves the activity with the custom transition.
     */
    @Override
    public void onBackPressed() {
        if (fullscreenVideoHolder.getVisibility() == View.VISIBLE) {
            backHandler.handleBack();
        } else {
            if (poptip != null) {
                dismissPoptip();
            } else {
                super.onBackPressed();
                // Override back press animation
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
            }
        }
    }

    //-----------------------------------------------------------
    // PageLoadingObserver Implementation
    //-----------------------------------------------------------

    public void loadExhibitView(ExhibitItem exhibit, ScrollAnchor anchor, String fragment) {
        // Called from LoadExhibitTask on a background thread and from navigateToExhibit on the
        // caller's thread.
        DebugLog.logVerbose(TAG6, "loadExhibit");
        scrollView.loadBundle(getBundle(), getExhibitContent(), exhibit, anchor, fragment);
    }

    @Override
    public void onExhibitsLoaded(List<Cso> result) {
        // Get the currently-displayed reader view and pass the form objects to it if possible
        View view = scrollView.getCurrentReaderView();

        // Form objects go only to a web page; for any other page type the list is dropped.
        if (view instanceof ReaderWebView) {
            ReaderWebView webView = (ReaderWebView)view;
            webView.setFormObjects(result);
        }
    }

    @Override
    public ContentBundle getExhibitContent() {
        return super.getExhibitContent();
    }

    //---------------------------------------------------------------------------------------------
    // Preview layout
    //---------------------------------------------------------------------------------------------
    @Override
    public void onPreviewAnimationStart(PreviewableViewContainer v, PreviewLayout previewLayout) {
        // Fades the spine out over 500 ms while a preview animates; onPreviewAnimationEnd fades it
        // back in over 650 ms with a separate animator.
        ValueAnimator hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.setDuration(500);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spineView.setAlphaMultiplier((Float) animation.getAnimatedValue());
            }
        });
        hideAnimator.start();
    }

    @Override
    public void onPreviewAnimationEnd(PreviewableViewContainer v, PreviewLayout previewLayout) {
        ValueAnimator hideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.setDuration(650);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spineView.setAlphaMultiplier((Float) animation.getAnimatedValue());
            }
        });
        hideAnimator.start();
    }

    /**
     * A preview change closes any selection menu and resets the toolbar mode.
     */
    @Override
    public void onPreviewChanged(PreviewLayout preview) {
        finishActionMode();
        refreshToolbarMode();
    }

    //---------------------------------------------------------------------------------------------
    // End preview layout
    //---------------------------------------------------------------------------------------------

    /**
     * Configuration change. Used to set the configuration for popup windows.
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If on a large device and feedback tip dialog is already shown, then reinflate the layout to grow on the screen
        if (ScreenUtils.isLargeScreen(this) && (feedbackTipDialog != null && feedbackTipDialog.isShowing())) {
            feedbackTipDialog.dismiss();
            showFeedbackTipDialog();
        }

        // Every loaded web page relays out for the new configuration.
        if (scrollView.getAdapter() != null) {

            for (int i = 0; i < scrollView.getAdapter().getCount(); i++) {
                View view = scrollView.getPageViewAt(i);

                if (view instanceof ReaderWebView) {
                    ((ReaderWebView)view).refreshLayout();
                }
            }
        }

        // resize if rotation change of web reader only
        final View readerView = scrollView.getCurrentReaderView();

        // The current web page gets a one-shot listener. When a layout changes its height, the
        // content height is measured again, the upper preview height is added back (for example
        // 3000 + 120 = 3120), that total is set as the page height, highlights are redrawn and the
        // listener removes itself. Layouts that keep the height only redraw highlights and keep
        // the listener.
        if (readerView != null && readerView instanceof ReaderWebView) {
            // Captured now, so the height callback uses this page index even if the current page
            // changes before it fires.
            final int currentIndex = scrollView.getAdapter().getCurrentIndex();

            // Add a layout change listener to the web reader exhibit view so that it can be resized
            readerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View rotatedView, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    boolean heightChanged = (oldBottom - oldTop != bottom - top);

                    // Reset the WebView page height
                    if (heightChanged) {
                        final ReaderWebView rotatedWebView = (ReaderWebView)rotatedView;
                        rotatedWebView.requestContentHeight(new ReaderWebView.HeightCallback() {
                            @Override
                            public void onHeight(int height) {
                                int upperPreviewHeight = 0;
                                PreviewableViewContainer container = (PreviewableViewContainer)scrollView.getAdapter().getPageView(currentIndex);

                                if (container.getUpperPreview() != null) {
                                    upperPreviewHeight = container.getUpperPreview().getHeight();
                                }

                                height += upperPreviewHeight;
                                scrollView.setPageHeight(height, rotatedWebView, null);
                                rotatedWebView.refreshHighlights();
                            }
                        });

                        // Remove the current listener so it isn't run every time a layout change is triggered
                        rotatedView.removeOnLayoutChangeListener(this);
                    } else {
                        ((ReaderWebView)rotatedView).refreshHighlights();
                    }
                }
            });
        }

        // Close the poptip so that it gets scaled accordingly after rotation
        dismissPoptip();
    }

    //---------------------------------------------------------------------------------------------
    // Option : Menu
    //---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_web_reader, menu);
        // Kept so onPrepareOptionsMenu can update it and isInBookSearchEnabled can read its state.
        inBookSearchItem = menu.findItem(R.id.in_book_search_button);
        // Multiplying by opaque white leaves the icon's colors as they are.
        inBookSearchItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the parent declines, the menu is left as it is and not shown.
        if (!super.onPrepareOptionsMenu(menu)) {
            return false;
        }

        updateMenuVisibility(menu);
        SearchIndexUtils.updateMenuItemState(getExhibitContent(), inBookSearchItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clears the index id for this bundle and shows a non-cancelable alert tagged
            // DESTROY_CONTENT_KEY_DIALOG; its positive click goes to the parent's onPositiveClick,
            // since only conflict tags are handled here.
            case R.id.action_destroy_content_key:
                mLibrary.clearIndexId(getBundleHistoryId());
                DialogUtils.showDialogFromActivity(this,
                        null,
                        getString(R.string.content_dev_alert_message),
                        false,
                        "com.dalnotix.android.DESTROY_CONTENT_KEY_DIALOG");   // tag
                break;
            case R.id.in_book_share_button:
                app.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(
                        EventTypes.CHAPTER_EVENT,
                        ChapterEvents.SHARE_BUTTON.getLookupKey()));
                shareCurrentExhibit();
                break;

            case R.id.menu_dev_add_bookmark:
                setBookmarked(true);
                break;
            case R.id.menu_dev_remove_bookmark:
                setBookmarked(false);
                break;

            case R.id.menu_toggle_custom_font:
                customFontEnabled = !customFontEnabled;
                scrollView.setUseCustomFont(customFontEnabled);
                break;

            case R.id.menu_readerjs_sanity_check:
                scrollView.runReaderJsSanityCheck();
                break;

            // Any mode other than AUTO becomes AUTO, and AUTO becomes TAP; the choice is stored in
            // the user preferences and the menu titles follow it on the next update.
            case R.id.menu_dev_quiet_mode_toggle:
                quietMode = (quietMode == TapMode.AUTO) ? TapMode.TAP : TapMode.AUTO;
                mUserProfile.getPreferences().setQuietModeOption(quietMode);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The popup menu is built once, with dev items only if dev mode was on at that time and the
     * feedback items always; item visibility is refreshed on every show.
     */
    @Override
    public void showOverflowPopup(View view) {
        if (overflowPopup == null) {
            overflowPopup = new PopupMenu(this, view);
            overflowPopup.getMenuInflater().inflate(R.menu.activity_web_reader, overflowPopup.getMenu());
            if (app.isDevModeEnabled()) {
                overflowPopup.getMenuInflater().inflate(R.menu.shared_content_dev, overflowPopup.getMenu());
            }
            overflowPopup.getMenuInflater().inflate(R.menu.shared_feedback, overflowPopup.getMenu());
        }
        updateMenuVisibility(overflowPopup.getMenu());
        overflowPopup.show();
    }

    @Override
    public void onPoptipShown() {
        dismissPoptip();
    }

    @Override
    public void onPoptipHidden() {
        dismissPoptip();
    }

    /**
     * A tap first closes any poptip, which is its whole effect. Only when none was open does TAP
     * mode toggle the system UI: the exact visible flag set becomes the hidden set, and any other
     * value is replaced by the visible set.
     */
    @Override
    public void onPoptipLayoutChanged() {
        if (!dismissPoptip() && quietMode == TapMode.TAP) {
            if (rootView.getSystemUiVisibility() == getVisibleUiFlags()) {
                rootView.setSystemUiVisibility(getHiddenUiFlags());
            } else {
                rootView.setSystemUiVisibility(getVisibleUiFlags());
            }
        }
    }

    /**
     * After the parent's handling, the current exhibit is set up again on the UI thread.
     */
    @Override
    public void onExhibitLoaded() {
        super.onExhibitLoaded();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupExhibit(exhibitId);
            }
        });
    }

    @Override
    public void onContentGraphUpgraded(boolean reloaded) {
        super.onContentGraphUpgraded(reloaded);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupExhibit(exhibitId);
            }
        });
    }

    @Override
    public void onFirstProgressLoaded() {
        // Runs on the calling thread, unlike onExhibitLoaded and onContentGraphUpgraded, which post to
        // the UI thread.
        rootFrame.setFocusableInTouchMode(true);
        try {
            // The chapter of the resume exhibit is opened before the exhibit is set up. A
            // LibraryException is only logged, and the reader stays as it was.
            ExhibitItem exhibit = findResumeExhibit();
            openChapter(exhibit, this);
            setupExhibit(exhibit.id);
        } catch (LibraryException ex) {
            DebugLog.logErrorWithException(TAG6, "Unable to load exhibit after downloading...", ex);
        }
    }

    /**
     * Find the exhibit to open: the first exhibit of the chapter of the first finished
     * TOC entry, else of the first started one, else of the first one.
     */
    public ExhibitItem findResumeExhibit() throws LibraryException {
        // An observer that does nothing is enough to open the bundle here; the finally block
        // always releases it with the same observer.
        ContentBundle.ContentBundleObserver observer = new ContentBundle.ContentBundleObserver() {
            @Override
            public void onContentGraphUpgraded(boolean reloaded) {}

            @Override
            public void onContentGraphWillBeUpgraded() {}
        };
        ContentBundle content = null;
        GraphNode readNode = null;
        try {
            content = mLibraryManager.openBundle(getBundleHistoryId(), observer);
            BookNavigator navigator = content.getContentAccessor();
            ParamBinder tocExhibits = mLibrary.getFlattenedChapters(getBundleHistoryId());
            GraphNode startedNode = null;
            for (int i = 0; i < tocExhibits.getIndex(); i++) {
                GraphNode node = tocExhibits.getValueAs(i, GraphNode.class);
                int progress = mLibrary.getDownloadState(node);
                // The break comes at the top of the next pass, after that node's state has been
                // read, so the first finished entry wins. With states [0, 300, 1000, 500],
                // startedNode is entry 1, readNode is entry 2, and the loop stops at entry 3.
                if (readNode != null) {
                    break;
                }
                if (progress == 1000) {
                    readNode = node;
                } else if (progress > 0 && startedNode == null) {
                    startedNode = node;
                }
            }
            if (readNode == null) {
                readNode = startedNode;
            }
            // With no finished or started entry, the chapter of the first TOC entry is used; the
            // result is always that chapter's first exhibit.
            BookNavigator.Chapter chapter = navigator.findChapter(
                    (readNode == null ? tocExhibits.getValueAs(0, GraphNode.class) : readNode)
                            .toObject(Bundle.Chapter.class).chapterId);
            GraphNode firstExhibit = chapter.getExhibits().getValueAs(0, GraphNode.class);
            return navigator.new ExhibitItem(firstExhibit, chapter.id);
        } finally {
            if (content != null) {
                mLibraryManager.releaseBundle(content, observer);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------------------------------------

    public static int getVisibleUiFlags() {
        // Flags used while the bars are shown: the layout extends under the system bars and stays
        // stable as they come and go. onPoptipLayoutChanged and scrollingEnded compare against this exact
        // value.
        int visibleUiFlags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        return visibleUiFlags;
    }

    /**
     * Adds low profile and fullscreen to the visible set. isSystemUiHidden tests the low-profile
     * bit, and onSystemUiVisibilityChange hides the bar when fullscreen is set.
     */
    public static int getHiddenUiFlags() {
        int hiddenUiFlags =
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        return hiddenUiFlags;
    }

    public final void finishActionMode() {
        if (activeActionMode != null) {
            activeActionMode.finish();
        }
    }

    public final void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Returns true only when a poptip was removed. onPoptipLayoutChanged treats that as the whole effect
     * of a tap.
     */
    public boolean dismissPoptip() {
        if (rootView != null && poptip != null) {
            rootView.removeView(poptip);
            poptip = null;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Return true if the system UI is hidden.
     * @return
     */
    public boolean isSystemUiHidden() {
        // Only the low-profile bit counts, so fullscreen alone does not count as hidden.
        return (rootView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    //-----------------------------------------------------------
    // PreviewingScrollViewObserver Implementation
    //-----------------------------------------------------------

    @Override
    public void onPoptipAttached(PoptipView view) {
        // A null view is ignored. Any earlier poptip is removed before the new one is added and
        // stored.
        if (view == null) {
            return;
        }

        if (poptip != null) {
            rootView.removeView(poptip);
        }

        if (rootView != null) {
            rootView.addView(view);
            poptip = view;
        }
    }

    /**
     * Called after a later spinner selection or a preview change; home button states other than 2
     * and 4 are left as they are.
     */
    public final void refreshToolbarMode() {
        if (homeButtonState == 2 || homeButtonState == 4) {
            setHomeIcon(R.drawable.ic_up);
            homeButtonState = 3;
        }
    }

    /**
     * Settles the bars when a scroll stops and recomputes the spine indicator and padding first.
     */
    @Override
    public void scrollingEnded(View view) {
        updateSpineIndicator();
        updateSpineInsets();

        // The bar counts as hidden once it is at least half off screen; for example translation
        // -90 with a height of 168 (half 84). Then the hidden flags are applied again if the
        // system UI is low-profile, or else the bar finishes hiding. Otherwise, in AUTO mode only,
        // the visible flags are restored or the bar finishes showing.
        if ((int) actionBarView.getTranslationY() <= -halfActionBarHeight) {
            if (isSystemUiHidden()) {
                rootView.setSystemUiVisibility(getHiddenUiFlags());
            } else if (actionBarShown) {
                animateActionBarVisibility(false);
            }
        } else if (quietMode == TapMode.AUTO) {
            if (rootView.getSystemUiVisibility() != getVisibleUiFlags()) {
                rootView.setSystemUiVisibility(getVisibleUiFlags());
            } else if (!actionBarShown) {
                animateActionBarVisibility(true);
            }
        }

        // Clears the drag flag, so later scrolls started by code do not move the bar until the
        // next drag.
        userScrolling = false;

        View view2 = scrollView.getCurrentReaderView();
        if (view2 instanceof ReaderWebView) {
            ReaderWebView wvc = (ReaderWebView)view2;
            int scrollPosition = scrollView.getAdapter().getCurrentIndex();
            int y = scrollView.getPageScrollY(scrollPosition);
            wvc.setScrollOffset(y);
        }

        if (positionChanged) {
            // Runs off the UI thread only when the selected page changed; updatePositionInToc
            // posts its spinner changes back with runOnUiThread.
            new AsyncTask<Object, Object, Object>() {
                @Override
                public Object doInBackground(Object... params) {
                    updatePositionInToc(currentExhibit);

                    return null;
                }
            }.execute();
        }
    }

    @Override
    public boolean isInBookSearchEnabled() {
        return inBookSearchItem != null && inBookSearchItem.isEnabled() && inBookSearchItem.isVisible();
    }

    public String getCurrentChapterId() {
        return currentExhibit.chapterId;
    }

    @Override
    public String getExhibitId() {
        return currentExhibit.id;
    }

    /**
     * Takes an index into navChapterId's exhibits, which is the spinner position minus one.
     */
    public GraphNode getNavExhibit(int position) {
        return getNavigator().findChapter(navChapterId).getExhibits().getValueAs(position, GraphNode.class);
    }

    @Override
    public String getHtmlFormLockingSubObjectId() {
        return scrollView.getHtmlFormLockingSubObjectId();
    }

    @Override
    public void onNotationChanged(String notationId) {
    }

    @Override
    public void onNotationRemoved(String notationId) {
    }

    //-----------------------------------------------------------
    // Download Observer Implementation and helpers
    //-----------------------------------------------------------

    @Override
    public void onUpdateUnpacked(DownloadStatus2 status) {
        // Put up alert dialog to give the user some options for applying the update
        DialogUtils.showAlertDialog(WebReaderActivity.this,
                getString(R.string.content_update_ready_title),
                getString(R.string.content_update_apply_description),
                getString(R.string.content_update_apply_confirm),
                getString(R.string.content_update_later),
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Go to Main/Landing page
                        Intent gotoMainIntent = new Intent(WebReaderActivity.this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and closes the
                        // activities above it, this reader included.
                        gotoMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(gotoMainIntent);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onDownloadQueued(DownloadStatus2 status) {
    }

    @Override
    public void onDownloadProgress(DownloadStatus2 status) {
    }

    @Override
    public void onDownloadCancelled(DownloadStatus2 status) {}

    @Override
    public void onDownloadFailed(DownloadStatus2 status) {}

    @Override
    public void onDownloadFinished(DownloadStatus2 status) {
    }

    @Override
    public void onContentGraphWillBeUpgraded() {
    }

    /**
     * Store the metrics of the visible exhibits.
     */
    public final void reportExhibitMetrics() {
        sendExhibitMetrics(false);
    }

    /**
     * Make sure we store reading progress etc when the application is not running.
     */
    @Override
    public void onPause() {
        DebugLog.logVerbose(TAG6, "onPause");

        // Undoes each registration made in onResume. unregisterReceiver throws if the receiver is
        // not registered, so it relies on onResume having run.
        mLibraryManager.removeContentUpdateListener(contentUpdateListener);
        mLibraryManager.removeDownloadListener(this);
        unregisterReceiver(networkReceiver);

        ReaderPopups.unregisterObservers(conflictListener, conflictDialogHandler);

        // Stop tracking models while in the background
        NotationSyncer notationSyncer = mDalnotixContext.getNotationSyncer();
        if (notationSyncer != null) {
            notationSyncer.stop();
        }

        // Metrics are sent with close set to true before paused is set, since sendExhibitMetrics
        // skips all work while paused.
        sendExhibitMetrics(true);
        paused = true;
        pauseWebViews();
        super.onPause();
    }

    /**
     * Pauses every loaded web page; onResume resumes the same set through resumeWebViews.
     */
    public final void pauseWebViews() {
        if (scrollView.getAdapter() != null) {

            for (int i = 0; i < scrollView.getAdapter().getCount(); i++) {
                View view = scrollView.getPageViewAt(i);

                if (view != null && view instanceof ReaderWebView) {
                    ((ReaderWebView)view).onPause();
                }
            }
        }
    }

    /**
     * Collects one position for each loaded web page whose reader script is ready and whose
     * content height is over 10, with its scroll offset, exhibit, chapter and view height. The
     * list goes to the reading tracker together with the viewport height; close is true only from
     * onPause.
     */
    public final void sendExhibitMetrics(boolean close) {
        // tracking StopReading metrics
        if (scrollView.getAdapter() == null) {
            return;
        }

        // if we paused, then the current exhibit is not the right exhibit to process
        if (paused) {
            return;
        }

        // only continue if the exhibit webreaderjs is instantiated
        List<ExhibitPosition> positions = new ArrayList<ExhibitPosition>();

        int count = scrollView.getAdapter().getCount();

        for (int i = 0; i < count; i++) {
            View p = scrollView.getPageViewAt(i);

            if (p instanceof ReaderWebView == false) {
                continue;
            }

            ReaderWebView view = ((ReaderWebView)p);

            // Pages that are not ready, or with a content height of 10 or less, are left out of
            // the metrics.
            if (!view.isReaderReady() || view.getContentHeight() <= 10) {
                continue;
            }

            ExhibitPosition position = new ExhibitPosition();

            position.scrollOffsetWithinView = scrollView.getPageScrollY(i);
            position.exhibitId = view.getExhibitId();
            position.chapterId = view.getChapterId();
            position.viewHeight = p.getHeight();

            positions.add(position);
        }

        getReadingTracker().updateExhibitMetrics(positions, scrollView.getHeight(), close);
    }

    /**
     * Rebuilds the spine wells once per chapter and does nothing before content is ready or when
     * the chapter is already loaded. Only html exhibits get a well: an outline of html 2.0, video
     * 1.0, html 3.0 gives offsets 0 and 2.0 and wells [2.0, 3.0].
     */
    public final void refreshExhibitHeights(String chapterId) {
        if (!contentReady) {
            return;
        }

        if (loadedChapterId.equals(chapterId)) {
            return;
        }

        // Set before parsing, so an outline that fails to parse is not retried for the same
        // chapter; exhibitHeights is replaced rather than cleared.
        loadedChapterId = chapterId;
        exhibitHeights = new HashMap<>();

        // First get the LibraryChapter data for this chapter.
        BookNavigator.Chapter chapter = getNavigator().findChapter(chapterId);
        Outline outline;

        try {
            outline = getExhibitContent().parseOutline(chapter.getOutlinePath());

            if (outline == null || outline.exhibits == null) {
                crashReporter.recordException(new Exception("Failed to layout spine in WebReaderActivity updateExhibitIfoMap due to null outline or outline.exhibits"));
                return;
            }
        } catch (Exception e) {
            crashReporter.recordException(e);
            return;
        }

        // when the content graph is corrupt, the outline exhibits and toc exhibits may not match up
        ParamBinder exhibits = chapter.getExhibits();

        // log all exhibit ids listed in both the outline and in the toc

        if (exhibits.getIndex() != outline.exhibits.length) {
            // A count mismatch between outline and TOC is only logged with both id lists; the
            // heights below still come from the outline alone.
            StringBuilder log = new StringBuilder();

            log.append("In updateExhibitInfoMap, chapter outline has different number of exhibits (")
                    .append(outline.exhibits.length).append(" vs ").append(exhibits.getIndex()).append("). ");

            List<String> exhibitStrings = new ArrayList<String>();

            // includes a list of all outline exhibits
            log.append("Outline exhibits: ");
            for (int j = 0; j < outline.exhibits.length; ++j) {
                exhibitStrings.add(outline.exhibits[j].getExhibitId());
            }
            log.append(TextUtils.join(", ",  exhibitStrings));
            exhibitStrings.clear();

            // includes a list of all toc exhibits
            log.append(". Toc exhibits: ");
            for (int j = 0; j < exhibits.getIndex(); ++j) {
                GraphNode exhibit = exhibits.getValueAs(j, GraphNode.class);
                exhibitStrings.add(exhibit.getAsByName("id", String.class));
            }
            log.append(TextUtils.join(", ", exhibitStrings));

            crashReporter.log(log.toString());
            DebugLog.logVerbose(TAG6, log.toString());
        }

        // Figure out where each exhibit starts within the chapter and how much spine height it takes
        ArrayList<Double> exhibitHeightList = new ArrayList<>();
        double height = 0;

        // Offsets accumulate in outline order, so each html exhibit starts where the previous one
        // ends on the spine.
        for (int i = 0; i < outline.exhibits.length; i++) {
            Outline.Exhibit exhibit = outline.exhibits[i];

            if (!"html".equals(exhibit.type)) {
                continue;
            }

            ExhibitHeight exhibitHeight = new ExhibitHeight();

            exhibitHeight.offset = height;
            exhibitHeight.height = exhibit.spineheight;

            exhibitHeights.put(exhibit.href, exhibitHeight);
            exhibitHeightList.add(exhibit.spineheight);
            height += exhibit.spineheight;
        }

        spineView.setWellHeights(exhibitHeightList);

    }

    /**
     * Pairs child i of the contents container with adapter item i, in order. Each page loses its
     * preview strips: a page at top 1000 with height 3000, an upper preview of 200 and a lower one
     * of 150 gives top 1200 and bottom 3850.
     */
    public final void refreshExhibitBounds() {
        if (!contentReady) {
            return;
        }

        PageLoadingAdapter adapter = scrollView.getAdapter();

        exhibitBounds = new ArrayList<>();

        // The list was reset above, so with no adapter the bounds end up empty.
        if (adapter == null) {
            return;
        }

        ViewGroup contentsContainer = scrollView.getContentsContainer();

        for (int i = 0; i < contentsContainer.getChildCount(); i++) {
            PageItem item = (PageItem) adapter.getItem(i);
            PreviewableViewContainer container = (PreviewableViewContainer) contentsContainer.getChildAt(i);

            ExhibitBounds bounds = new ExhibitBounds();

            bounds.chapterId = item.exhibit.chapterId;
            bounds.exhibitId = item.exhibit.id;
            bounds.top = container.getTop();
            bounds.bottom = bounds.top + container.getHeight();

            if (container.getUpperPreviewEnabled()) {
                bounds.top += container.getUpperPreview().getHeight();
            }
            if (container.getLowerPreviewEnabled()) {
                bounds.bottom -= container.getLowerPreview().getHeight();
            }

            exhibitBounds.add(bounds);
        }
    }

    /**
     * Builds spinner rows for the exhibit's chapter and finds its index. It runs on background
     * threads from LoadExhibitTask and scrollingEnded, so the view changes are posted to the UI
     * thread.
     */
    public final void updatePositionInToc(ExhibitItem exhibit) {
        DebugLog.logVerbose(TAG6, "updatePositionInToc");
        positionChanged = false;

        final BookNavigator.Chapter chapter = getNavigator().findChapter(exhibit.chapterId);
        ParamBinder exhibits = chapter.getExhibits();
        final String currentExhibitId = exhibit.id;

        final List<Spanned> items = new ArrayList<Spanned>();
        int position = -1;

        // Each exhibit title is converted from HTML to styled text; position stays -1 when the
        // exhibit is not in the chapter, which selects the heading.
        for (int i = 0; i < exhibits.getIndex(); i++) {
            GraphNode exhibitObject = exhibits.getValueAs(i, GraphNode.class);

            ExhibitItem item = getNavigator().new ExhibitItem(exhibitObject, exhibit.chapterId);

            if (currentExhibitId.equals(item.id)) {
                position = i;
            }

            items.add(TextFormatting.htmlToSpanned(item.getTitle(this)));
        }

        // The heading row is added only when the chapter changes, and the rows replace the
        // adapter's contents only then. Either way the selection is index + 1, so the third
        // exhibit selects position 3.
        boolean changeAdapter = navChapterId == null || navChapterId.equals(chapter.id) == false;

        if (changeAdapter) {
            navChapterId = chapter.id;
            // add chapter name
            items.add(0, TextFormatting.htmlToSpanned(TextFormatter.format("%s %s: %s",
                    chapter.designation, chapter.enumeration, chapter.title)));
        }

        final boolean changeAdapter2 = changeAdapter;
        final int position2 = position;

        // The runnable reads final copies, since position and changeAdapter are not effectively
        // final.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navSpinner.setSelection(position2 + 1);
                if (changeAdapter2) {
                    navAdapter.clear();
                    navAdapter.addAll(items);
                }
            }
        });

    }

    /**
     * Maps the visible area onto spine units. top is the first content pixel below the bar and
     * bottom is the end of the viewport.
     */
    public final void updateSpineIndicator() {
        if (!contentReady) {
            return;
        }

        // For example, with scrollY 5000, a bar height of 168 and a translation of -168, top is
        // 5000; with a viewport height of 1800, bottom is 6800.
        int top = scrollView.getScrollY() + actionBarHeight + (int) actionBarView.getTranslationY();
        int bottom = scrollView.getScrollY() + scrollView.getHeight();

        // Spine offset of the top of the visible area in the chapter
        double currentTop = -1;
        // Spine offset of the bottom of the visible area in the chapter
        double currentHeight = -1;

        // Bounds are walked from the top, using only pages of the loaded chapter with a known
        // height. Pages entirely above add their full height to both values, a page cut by the top
        // edge adds its hidden fraction to currentTop, and visible parts add to currentHeight.
        for (ExhibitBounds e : exhibitBounds) {
            if (!e.chapterId.equals(loadedChapterId)) {
                continue;
            }

            ExhibitHeight height = exhibitHeights.get(e.exhibitId);

            if (height == null) {
                continue;
            }

            // The first matching page sets both values to its offset; if no page matches, both
            // stay -1 and are passed to the spine view as they are.
            if (currentTop < 0) {
                currentTop = height.offset;
                currentHeight = currentTop;
            }

            // For example, one page at 0..2000 with spine height 4.0 and a visible range of
            // 500..1500 takes the last branch: currentTop = 500 × 4 / 2000 = 1.0 and currentHeight
            // = 1500 × 4 / 2000 = 3.0.
            if (e.top >= bottom) {
                break;
            } else if (e.bottom <= top) {
                currentTop += height.height;
                currentHeight += height.height;
            } else if (e.bottom <= bottom) {
                if (e.top < top) {
                    currentTop += (top - e.top) * height.height / (e.bottom - e.top);
                    currentHeight += height.height;
                } else {
                    currentHeight += height.height;
                }
            } else {
                if (e.top < top) {
                    double ratio = height.height / (e.bottom - e.top);
                    currentTop += (top - e.top) * ratio;
                    currentHeight += (bottom - e.top) * ratio;
                } else if (e.top < bottom) {
                    currentHeight += (bottom - e.top) * height.height / (e.bottom - e.top);
                }
            }
        }

        // Set spine view indicator height and position
        spineView.setHighlightRange(currentTop, currentHeight);
    }

    /**
     * The top padding is always the bar's visible bottom edge. Only while the scroll view animates
     * can a chapter boundary inside the viewport add to it.
     */
    public final void updateSpineInsets() {
        int actionTop = (int)(actionBarHeight + actionBarView.getTranslationY());
        int top = 0;
        int bottom = 0;

        // The first chapter preview edge found ends the loop. A chapter start below the visible
        // top adds the gap to the top padding; for example a bar edge of 168 and a start 400
        // pixels below the visible top give 568. A chapter end above the viewport bottom becomes
        // the bottom padding.
        if (scrollView.isAnimating()) {
            int upperPreviewHeight = 0;
            int lowerPreviewHeight = 0;
            ViewGroup contentsContainer = scrollView.getContentsContainer();
            int scrollViewTop = scrollView.getScrollY() + actionBarHeight +
                    (int)actionBarView.getTranslationY();
            int scrollViewBottom = scrollView.getScrollY() + scrollView.getHeight();

            for (int i = 0; i < contentsContainer.getChildCount(); i++) {
                PreviewableViewContainer container =
                        (PreviewableViewContainer)contentsContainer.getChildAt(i);

                if (container.getUpperPreviewEnabled()) {

                    RelativeLayout upperPreviewContainer = container.getUpperPreview();

                    if (upperPreviewContainer instanceof ChapterPreview) {
                        upperPreviewHeight = upperPreviewContainer.getHeight();
                        int chapterTop = container.getTop() + upperPreviewHeight;
                        if (chapterTop > scrollViewTop && chapterTop < scrollViewBottom) {
                            int barboxSpineHeight = chapterTop - scrollViewTop;
                            top += barboxSpineHeight;
                            bottom = 0;
                            break;
                        }
                    }
                }

                if (container.getLowerPreviewEnabled()) {
                    RelativeLayout lowerPreviewContainer = container.getLowerPreview();

                    if (lowerPreviewContainer instanceof ChapterPreview) {
                        lowerPreviewHeight = lowerPreviewContainer.getHeight();
                        int chapterBottom = container.getTop() + container.getHeight() -
                                lowerPreviewHeight;
                        if (chapterBottom > scrollViewTop && chapterBottom < scrollViewBottom) {
                            bottom = scrollViewBottom - chapterBottom;
                            break;
                        }
                    }
                }
            }
        }

        spineView.setVerticalPadding(actionTop + top, bottom);
    }

    /**
     * Registers what onPause removes and resumes the note syncer for this bundle. Conflict
     * observers are registered only when a chapter exists; otherwise a placeholder is shown
     * instead.
     */
    @Override
    public void onResume() {
        DebugLog.logVerbose(TAG6, "onResume");
        super.onResume();
        mLibraryManager.addContentUpdateListener(contentUpdateListener);
        mLibraryManager.addBundleDownloadListener(bundleHistoryId, this);

        // Register BroadcastReceiver to track network connection changes.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        if (mDalnotixContext.getNotationSyncer() != null) {
            mDalnotixContext.getNotationSyncer().start(bundleHistoryId);
        }

        if (hasChapter()) {
            ReaderPopups.registerObservers(conflictListener, conflictDialogHandler, bundleHistoryId, exhibitId);
        } else {
            // Without a chapter, the progress bar and a blurred cover image are shown. The image
            // view is measured exactly to the display size, so the loader receives the final pixel
            // dimensions; LoadExhibitTask hides both views once loading ends.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            final ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar);
            final ImageView view = (ImageView) findViewById(R.id.placeholder_image);

            bar.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);

            view.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.EXACTLY));

            Bundle bundle = mLibrary.getCurrentBundleSynced(getBundleHistoryId());
            PlaceholderBitmapCallback callback = new PlaceholderBitmapCallback(WebReaderActivity.this, view, bar);
            mDalnotixContext.getImageLoader().loadBlurred(
                    bundle.thumbnailId,
                    view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    64,
                    callback);
        }

        // Cleared before reportExhibitMetrics, which would otherwise return without doing
        // anything.
        paused = false;

        // if returning from the background, need to track exhibit
        reportExhibitMetrics();

        resumeWebViews();
    }

    public final void resumeWebViews() {
        if (scrollView.getAdapter() != null) {

            for (int i = 0; i < scrollView.getAdapter().getCount(); i++) {
                View view = scrollView.getPageViewAt(i);

                if (view != null && view instanceof ReaderWebView) {
                    ((ReaderWebView)view).onResume();
                }
            }
        }
    }

    /**
     * Forwards a menu item click to the active page together with the open selection menu; with no
     * page or no menu, the click is dropped.
     */
    public void onActionBarMenuItemClicked(MenuItem menuItem) {
        ReaderWebView readerWebView = getActiveWebView();
        if (readerWebView != null && activeActionMode != null) {
            readerWebView.onActionItemClicked(activeActionMode, menuItem);
        }
    }

    @Override
    public void showSelectionMenu(int x, int y, int width, int height, int action) {
        // The highlight menu of the tapped highlight in the current page.
        ReaderWebView readerWebView = getActiveWebView();
        // The notation is looked up by the page's selected notation id; with no page or no
        // notation found, no menu is shown.
        Notation notation = readerWebView != null ? mDalnotixContext.getNotationStore().getNotation(readerWebView.selectedNotationId) : null;
        if (notation != null) {
            ReaderPopups.showHighlightMenu(this, notation, readerWebView, x, y, y + height, x + width, action);
        }
    }

    @Override
    public void showNotation(Notation notation, ReaderWebView readerWebView, float itemOffsetX, float itemOffsetY, float itemWidth,
                             float itemHeight, int action) {
        ReaderPopups.showHighlightMenu(this, notation, readerWebView, itemOffsetX, itemOffsetY, itemWidth, itemHeight, action);
    }

    @Override
    public void showHighlight(Notation notation, ReaderWebView readerWebView, float itemOffsetX, float itemOffsetY, float itemWidth, int action,
                              boolean isAdded) {
        ReaderPopups.showNoteEditor(this, notation, readerWebView, itemOffsetX, itemOffsetY, itemWidth, action, isAdded);
    }

    /**
     * Returns true only when a touch outside the poptip's frame has closed it. Touches inside, or
     * with no poptip or frame, return false.
     */
    @Override
    public boolean onPoptipTouched(int rawX, int rawY) {
        if (poptip == null) {
            return false;
        }

        Rect frame = poptip.getContainerRect();

        if (frame == null) {
            return false;
        }

        // The right and bottom edges count as outside, so a touch at frame.right closes the
        // poptip.
        if (rawX < frame.left || rawX >= frame.right || rawY < frame.top || rawY >= frame.bottom) {
            return dismissPoptip();
        }

        return false;
    }

    @Override
    public void startReading(ReadLocation readLocation) {
    }

    @Override
    public void onPageScrolled(View view, int index) {
    }

    /**
     * On each connectivity broadcast, the current online state is passed to the scroll view.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check the connectivity of the device.
            // Then pass the result to the WebView.
            boolean isOnline = NetworkChecker.isOnline(WebReaderActivity.this);
            scrollView.setNetworkAvailable(isOnline);
        }
    }

    /**
     * Indicate that the user is navigating to a new exhibit through a hyperlink.
     */
    @Override
    public void onLinkSelected(String exhibitId, String exhibitLabel, boolean fromInCollection) {
        // Opens the linked exhibit in a new reader through NavigationManager, carrying the home
        // button state and back stack. Each kind of failure gets its own alert, and nothing is
        // opened in that case.
        try {
            Intent intent = app.createContentIntent(this, exhibitId, exhibitLabel, getBundleHistoryId());

            applyHomeButtonState(intent);
            NavigationManager.openWithBackStack(this, intent, homeButtonState, fromInCollection, getBundleHistoryId());
        } catch (AbstractExhibitActivity.ExhibitContentException e) {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.content_error_alert_title),
                    getString(R.string.content_error_alert_message,
                            e.getChapterTitle(), e.getChapter().id, e.getLocalizedMessage()),
                    false,
                    TAG6);
        } catch (AbstractExhibitActivity.ExhibitNotSupportedException ex) {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                    ex.getLocalizedMessage(),
                    false,
                    TAG6);
        } catch (NavigationManager.NavigationException ex) {
            DialogUtils.showDialogWithActivityResources(this,
                    R.string.content_error_alert_title,
                    R.string.unable_to_navigate_to_destination,
                    false,
                    TAG6);
        } catch (LibraryException ex) {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.content_error_alert_title),
                    getString(R.string.error_loading_library_content),
                    false,
                    TAG6);
        }
    }

    /**
     * Negative clicks are handled only for conflict alerts; other tags are ignored, whereas
     * onPositiveClick passes them to the parent.
     */
    @Override
    public void onNegativeClick(DialogInterface dialog, int requestCode, String tag) {
        if ("com.dalnotix.android.CONFLICT_ALERT".equals(tag)) {
            conflictDialogHandler.handleNegativeClick(dialog, requestCode);
        }
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int requestCode, String tag) {
        if ("com.dalnotix.android.CONFLICT_ALERT".equals(tag)) {
            conflictDialogHandler.handlePositiveClick(dialog, requestCode);
        } else {
            super.onPositiveClick(dialog, requestCode, tag);
        }
    }

    /**
     * Loads directly on the caller's thread without LoadExhibitTask, so the spinner and
     * contentReady are not updated here. A failed lookup is logged and reported, and
     * currentExhibit is set to null before the load call.
     */
    public void navigateToExhibit(String exhibitId) {
        DebugLog.logVerbose(TAG6, "navigateToExhibit: " + exhibitId);

        ScrollAnchor anchor = new ScrollAnchor();

        anchor.mode = ScrollMode.SCROLL_PIXEL_OFFSET;
        anchor.pixelOffset = -actionBarHeight;

        try {
            currentExhibit = getNavigator().requireExhibit(exhibitId);
        } catch (ContentException ex) {
            Log.w(TAG6, null, ex);
            crashReporter.recordException(ex);
            currentExhibit = null;
        }

        loadExhibitView(currentExhibit, anchor, null);
    }

    /**
     * Clears restoringState so setupExhibit uses the chosen exhibit and not the saved one.
     */
    @Override
    public void onOutlineItemSelected(final OutlineItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoringState = false;
                setupExhibit(item.getExhibitId());
            }
        });
    }

    /**
     * Finishes the activity when there is no chapter; otherwise it builds a scroll anchor and
     * starts a new LoadExhibitTask.
     */
    public void setupExhibit(String exhibitId) {
        DebugLog.logVerbose(TAG6, "setupExhibit");

        if (!hasChapter()) {
            finish();
            return;
        }

        getNavigator();

        ScrollAnchor anchor = new ScrollAnchor();

        // When restoring, the saved exhibit id and scroll fraction override the argument;
        // otherwise the page starts at a pixel offset of minus one bar height while the bar is
        // shown, else 0. restoringState stays set afterwards, so later calls from onExhibitLoaded
        // and onContentGraphUpgraded also return to the saved place.
        if (restoringState) {
            if (savedExhibitId != null) {
                exhibitId = savedExhibitId;
            }
            anchor.fromPreviousPage = wasScrolledInPreviousPage;
            anchor.percent = scrollPercent;
            anchor.mode = ScrollMode.SCROLL_PERCENT;
        } else {
            anchor.mode = ScrollMode.SCROLL_PIXEL_OFFSET;
            anchor.pixelOffset = actionBarShown ? -actionBarHeight : 0;
        }

        try {
            currentExhibit = getNavigator().requireExhibit(exhibitId);   // throws ContentException
        } catch (ContentException ex) {
            Log.w(TAG6, null, ex);
            crashReporter.recordException(ex);
            currentExhibit = null;
        }

        loadTask = new LoadExhibitTask();
        loadTask.execute(anchor);
    }

    /**
     * Offline, it shows an alert and makes no request; online, it starts a request only when none
     * is running.
     */
    public void requestStubExhibit() {
        if (!NetworkChecker.isOnline(this)) {
            DialogUtils.showDialogWithActivityResources(this,
                    R.string.context_network_offline_title,
                    R.string.context_network_offline_message,
                    false,
                    "network_error");
        } else if (stubCall == null) {
            final String type = "stub_exhibit";

            fetchStubExhibit(bundleHistoryId, type);
        }
    }

    /**
     * The call is registered with addApiCall, and on both success and failure it is removed and
     * the field cleared, so a new request can start. A reply with a body opens the stub dialog
     * with result.marketingName.
     */
    public final void fetchStubExhibit(String strucId, final String type) {
        stubCall = AppContainer.getInstance().getApiClient().getService().getStoreEntryMarketingName(strucId);
        addApiCall(stubCall);

        stubCall.enqueue(new Callback<Response<JsonObject>>() {
            @Override
            public void onResponse(Call<Response<JsonObject>> call, retrofit2.Response<Response<JsonObject>> result) {
                if (result.body() != null) {
                    String marketingName = result.body().result.get("marketingName").getAsString();

                    StubExhibitDialogs.show(WebReaderActivity.this, marketingName, type);
                }

                removeApiCall(stubCall);
                stubCall = null;
            }

            @Override
            public void onFailure(Call<Response<JsonObject>> call, Throwable t) {
                removeApiCall(stubCall);
                stubCall = null;
            }
        });
    }

    /**
     * feedbackAllowed is set from result.allowFeedback only when a reply body arrives. A failure
     * or an empty body leaves it unchanged, false unless set before.
     */
    public final void fetchFeedbackPermission(String bundleId) {
        feedbackCall = AppContainer.getInstance().getApiClient().getService().getStoreEntryAllowFeedback(bundleId);
        addApiCall(feedbackCall);

        feedbackCall.enqueue(new Callback<Response<JsonObject>>() {
            @Override
            public void onFailure(Call<Response<JsonObject>> call, Throwable t) {
                removeApiCall(feedbackCall);
                feedbackCall = null;
            }

            @Override
            public void onResponse(Call<Response<JsonObject>> call, retrofit2.Response<Response<JsonObject>> response) {
                if (response.body() != null) {
                    feedbackAllowed = response.body().result.get("allowFeedback").getAsBoolean();
                }

                removeApiCall(feedbackCall);
                feedbackCall = null;
            }
        });
    }

    /**
     * Share the current exhibit.
     */
    public final void shareCurrentExhibit() {
        // Shares the page link as plain text through a chooser, but only when some activity can
        // handle the send intent; otherwise it only logs.
        final String pageUrl = ReadUrls.pageUrl(getBundleHistoryId(), getExhibitId(), app);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        sendIntent.setType("text/plain");

        // Always show the share chooser UI.
        Intent intentChooser = Intent.createChooser(sendIntent, null);

        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(intentChooser);
        } else {
            DebugLog.logVerbose(TAG6, "No Intent available to share");
        }
    }

    public final void updateMenuVisibility(Menu menu) {

        // Read links name the user's site (see ReadUrls), so Share is offered only with one.
        menu.findItem(R.id.in_book_share_button).setVisible(BrandStyler.hasOrganizationSite(this));

        // Dev items are made visible only in dev mode, and this method never shows them otherwise.
        // Add and remove bookmark are shown as opposites, with remove shown only when a chapter
        // exists and has a bookmark.
        if (DalnotixApplication.getInstance(this).isDevModeEnabled()) {
            menu.findItem(R.id.menu_toggle_custom_font).setVisible(true);
            menu.findItem(R.id.menu_readerjs_sanity_check).setVisible(true);
            menu.findItem(R.id.menu_dev_quiet_mode_toggle).setVisible(true);

            if (hasChapter() && hasBookmark()) {
                menu.findItem(R.id.menu_dev_add_bookmark).setVisible(false);
                menu.findItem(R.id.menu_dev_remove_bookmark).setVisible(true);
            } else {
                menu.findItem(R.id.menu_dev_add_bookmark).setVisible(true);
                menu.findItem(R.id.menu_dev_remove_bookmark).setVisible(false);
            }
        }

        // Each toggle's title names what a tap will do: while custom fonts are on it offers to
        // disable them, and in AUTO mode it offers TAP.
        if (customFontEnabled) {
            menu.findItem(R.id.menu_toggle_custom_font).setTitle(getString(R.string.dev_disable_custom_fonts));
        } else {
            menu.findItem(R.id.menu_toggle_custom_font).setTitle(getString(R.string.dev_enable_custom_fonts));
        }

        if (quietMode == TapMode.AUTO) {
            menu.findItem(R.id.menu_dev_quiet_mode_toggle).setTitle(getString(R.string.dev_web_reader_quiet_mode_tap));
        } else {
            menu.findItem(R.id.menu_dev_quiet_mode_toggle).setTitle(getString(R.string.dev_web_reader_quiet_mode_auto));
        }
    }

}
