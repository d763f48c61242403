package com.dalnotix.android;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.view.CaptionWebView;
import com.dalnotix.android.view.ImageFigureView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Cso;

import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.library.util.DisplayUtils;
import app.library.util.DialogUtils;
import app.library.util.SearchIndexUtils;
import app.library.util.TextFormatting;

import java.io.File;
import java.util.List;

/**
 * Base activity for displaying an image enhancement together with its caption.
 */
public abstract class ImageEnhancementActivity extends BlueprintExhibitActivity implements ReaderWebView.ReaderWebViewDelegate, ImageFigureView.ImageFigureListener
{
    public static final String TAG = ImageEnhancementActivity.class.getSimpleName();

    /**
     * The ImageFigureView in which to display the figure
     */
    public ImageFigureView figureView;

    /**
     * The WebView in which to display the caption's text
     */
    public CaptionWebView captionWebView;

    /**
     * Top margin of various UI elements that should be aligned.
     */
    public int topMargin;

    /**
     * Flag indicating whether the current activity is in "immersive" mode,
     * in which the system status bar is hidden.
     */
    public boolean immersive;

    /**
     * Used to save/restore top padding to/from figure view when going "immersive"
     */
    public int savedPaddingTop;

    /**
     * Gesture detector used for tap handling of the activity.
     */
    public GestureDetector gestureDetector;

    /**
     * Flag indicating if a purposeful touch is going on.
     * Used to filter out spurious tapAction changes unrelated to user activity.
     */
    public boolean touchDown;

    /**
     * The common Blueprint object for all {@link ImageEnhancementActivity}
     */
    public Blueprint blueprint;

    /**
     * Menu item for in-book search
     */
    public MenuItem searchMenuItem;

    /**
     * Loads the blueprint and sets the title. When parsing yields nothing it reports the error,
     * finishes the activity and returns false. Subclass overrides rely on that result to skip
     * their own setup.
     */
    @Override
    public boolean refreshOnUiThread()
    {
        blueprint = (Blueprint) parseBlueprint();
        if (blueprint == null)
        {
            AssertionError e = new AssertionError("Cannot load blueprint; exhibit object is null.");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.w(TAG, "Cannot load blueprint; exhibit object is null.", e);
            Toast.makeText(this, R.string.image_activity_error_cannot_load, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }

        // Runs with blueprint already assigned and before the title is set.
        onBlueprintLoaded();

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(TextFormatting.htmlToSpanned(blueprint.title));
        }

        return true;
    }

    @Override
    public Rect getBoundingRect()
    {
        // Define bounds as rectangle between bottom edge of actionbar and top edge of caption panel
        int[] captionPos = new int[2];
        getCaptionWebView().getLocationInWindow(captionPos);
        // The bottom edge is the caption's top. With the caption top at y=1200
        // and a 1600 px tall figure, the rect ends at 1200. A caption not laid out (at y=0)
        // leaves the figure's height, so the rect never closes and a poptip can still fit.
        return new Rect(0,
                getColor() + DisplayUtils.getStatusBarHeight(getResources()),
                getFigureView().getWidth(),
                captionPos[1] > 0 ? captionPos[1] : getFigureView().getHeight());
    }

    public Blueprint getBlueprint()
    {
        return blueprint;
    }

    public Drawable getCaptionBackground()
    {
        return getCaptionWebView().getBackground();
    }

    public CaptionWebView getCaptionWebView()
    {
        return captionWebView;
    }

    public ImageFigureView getFigureView()
    {
        return figureView;
    }

    /**
     * Views whose shared state follows the visibility of the system UI.
     */
    public View[] getSystemUiViews()
    {
        return new View[] { getActionBarView(), captionWebView };
    }

    /**
     * LAYOUT_STABLE and LAYOUT_FULLSCREEN keep the content laid out beneath the status bar either
     * way, so hiding the bar with FULLSCREEN does not resize or shift the layout.
     */
    public final void hideSystemUi()
    {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public abstract int getLayoutId();

    public boolean isImmersiveMode()
    {
        return immersive;
    }

    /**
     * Any color background is dropped first, so only the given drawable paints behind the caption.
     */
    public void setCaptionBackground(Drawable drawable)
    {
        getCaptionWebView().setBackgroundColor(Color.TRANSPARENT);
        getCaptionWebView().setBackgroundDrawable(drawable);
    }

    /**
     * Sets the {@link ImageFigureView} and automatically registers this activity
     * to the relevant delegate callbacks.
     *
     * @param figureView the new figureView
     */
    public void setFigureView(ImageFigureView figureView)
    {
        this.figureView = figureView;

        // A null view is stored as is and gets no poptip directory or callbacks.
        if (figureView != null)
        {
            // Poptip links resolve against the exhibit's folder in the content bundle, the same
            // root used for the caption in onCreate.
            File contentFile = new File(getExhibitContent().getContentFile(getChapterId()), getExhibitId());
            figureView.setPoptipBaseDir(contentFile);
            figureView.setPoptipWebViewDelegate(this);
            figureView.setDelegate(this);
        }
    }

    public void setImmersiveMode(boolean nextImmersive)
    {
        applyImmersive(nextImmersive, true);
    }

    /**
     * Enters or leaves immersive mode. When nextShareViews is true, the action bar and caption are
     * passed to updateSharedViews and are marked shareable only while the system UI is visible.
     */
    public void applyImmersive(boolean nextImmersive, boolean nextShareViews)
    {
        immersive = nextImmersive;

        if (nextImmersive)
        {
            hideSystemUi();
            if (figureView != null)
            {
                // Figure moves under systembar; scootch its FigureView up to preserve framing
                savedPaddingTop = figureView.getViewBoundPaddingTop();
                // The non-immersive branch below restores exactly this saved value.
                figureView.setViewBoundPaddingTop(0);
            }
        }
        else
        {
            showSystemUi();
            // Restore FigureView framing
            if (figureView != null) {
                figureView.setViewBoundPaddingTop(savedPaddingTop);
            }
        }

        //  update the shared views again to reflect the new immersion state
        if (nextShareViews)
        {
            final View[] views = getSystemUiViews();
            updateSharedViews(views, new Drawable[] { getCaptionBackground() },
                    // system bars are "shareable" when system UI is visible
                    !nextImmersive);
        }
    }

    /**
     * Called once the blueprint is parsed, before the title is shown.
     */
    public void onBlueprintLoaded()
    {
    }

    /**
     * Marks the views as shared elements of the activity transitions while shareable.
     */
    public void updateSharedViews(View[] views, Drawable[] backgrounds, boolean shareable)
    {
        for (int i = 0; i < views.length; i++)
        {
            if (views[i] != null)
            {
                views[i].setTransitionName(shareable ? "shared_view_" + i : null);
            }
        }
    }

    public void setTouchDown(boolean td)
    {
        touchDown = td;
    }

    // App-Level Navigation

    @Override
    public void openContent(String contentId, String cfi, boolean isInternal)
    {
        // Every failure below ends in a dialog and none is rethrown, so callers never see these
        // exceptions.
        try
        {
            DalnotixApplication iApp = DalnotixApplication.getInstance(this);
            //  open selected content with the same bundle history id as where user came from:
            Intent contentIntent = iApp.createContentIntent(
                    this, contentId, cfi,
                    getExhibitContent().getContentId());

            applyHomeButtonState(contentIntent);
            NavigationManager.openWithBackStack(this, contentIntent,
                    homeButtonState, isInternal, getBundleHistoryId());
        }
        catch (AbstractExhibitActivity.ExhibitContentException e)
        {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.content_error_alert_title),
                    getString(R.string.content_error_alert_message,
                            e.getChapterTitle(),
                            e.getChapter().id,
                            e.getLocalizedMessage()),
                    false, TAG);
        }
        catch (AbstractExhibitActivity.ExhibitNotSupportedException e)
        {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                    e.getLocalizedMessage(),
                    false, TAG);
        }
        catch (NavigationManager.NavigationException e)
        {
            DialogUtils.showDialogWithActivityResources(this,
                    R.string.content_error_alert_title,
                    R.string.unable_to_navigate_to_destination, false, TAG);
        }
        catch (LibraryException e)
        {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.content_error_alert_title),
                    getString(R.string.error_loading_library_content),
                    false, TAG);
        }
    }

    @Override
    public boolean onNoteIconTapped(Rect position, String noteId, ReaderWebView webView)
    {
        return false;
    }

    /**
     * Opposite of hideSystemUi  :D
     */
    public final void showSystemUi()
    {
        // Uses the same layout flags as hideSystemUi minus FULLSCREEN, so the status bar returns
        // over the content without a relayout.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Helper method to check if a MotionEvent happened outside the ActionBar.
     *
     * ALWAYS RETURNS TRUE IN "IMMERSIVE" MODE!
     */
    public boolean isTapOutsideActionBar(MotionEvent e)
    {
        if (!immersive)
        {
            final Rect actionBarRect = new Rect();
            getActionBarView().getGlobalVisibleRect(actionBarRect);
            if (actionBarRect.contains((int) e.getX(), (int) e.getY())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every event goes to the detector first, even ones a child view later consumes, so taps
        // on the figure still reach onSingleTapConfirmed.
        gestureDetector.onTouchEvent(ev);

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            // A fresh DOWN arms the tap handler. It is cleared only by an UP that lands on a
            // poptip or by setTouchDown, so a poptip tap never toggles immersive mode.
            touchDown = true;
        }
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getFigureView() != null &&
                    getFigureView().isPointInPoptip((int) ev.getX(), (int) ev.getY()))
        {
            // Reset touchDown when the touch ends on a poptip
            setTouchDown(false);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only))
        {
            // If we are portrait only, lock the orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Without a content bundle the layout is never inflated and every view field stays null.
        // Subclasses must repeat this check after calling super.
        if (getExhibitContent() == null)
        {
            return;
        }

        setContentView(getLayoutId());

        ImageFigureView ifv = (ImageFigureView) this.findViewById(R.id.imagefigureview);
        if (ifv != null)
        {
            setFigureView(ifv);
        }

        // The layout must contain caption_webview, because it is used here without a null check.
        captionWebView = (CaptionWebView) findViewById(R.id.caption_webview);
        captionWebView.clearContent();
        captionWebView.setupWithActivity(this, Boolean.FALSE);
        captionWebView.setReaderWebViewDelegate(this);
        // Root dir for resolving links embedded in the caption
        File contentFile = new File(getExhibitContent().getContentFile(getChapterId()),
                getExhibitId());
        captionWebView.setupBaseDir(contentFile);

        // Do any initialization that needs to happen after layout is complete
        captionWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs after the first layout pass, so the action bar height read below is
                // measured rather than zero.
                topMargin = DisplayUtils.getStatusBarHeight(getResources());

                showSystemUi();

                ViewGroup.MarginLayoutParams actionBarLayoutParms = (ViewGroup.MarginLayoutParams) getActionBarView().getLayoutParams();
                actionBarLayoutParms.topMargin = topMargin;

                if (figureView != null)
                {
                    // Figure framing starts below the action bar and status bar. Immersive mode
                    // zeroes this padding and restores it on exit.
                    figureView.setViewBoundPaddingTop(getActionBarView().getHeight() + topMargin);
                }
            }
        });

        // Set max caption height to 35% of the screen height
        Point displaySize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        captionWebView.setS9MinimumHeight(1);
        // With a 1920 px tall display the caption is capped at 672 px, and it is never given less
        // than 1 px.
        captionWebView.setS9MaximumHeight((int) (displaySize.y * 0.35f));

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory()
        {
            @Override
            public Shader resize(int width, int height)
            {
                    // These are ARGB stops. Alpha rises from fully transparent at the top to
                    // mostly opaque black at the bottom, with the middle stop about a quarter of
                    // the way down. The shader is rebuilt for each new size, so the ramp always
                    // spans the full caption height.
                    int[] colors = new int[] { 0x00000000, 0x67000000, 0xe2000000 };
                    float[] positions = new float[] { 0.0f, 0.24f, 1.0f };
                    return new LinearGradient(0.0f, 0.0f, 0.0f, height,
                            colors, positions, Shader.TileMode.MIRROR);
            }
        };
        PaintDrawable shader = new PaintDrawable();
        shader.setShape(new RectShape());
        shader.setShaderFactory(sf);
        setCaptionBackground(shader); //(默认背景渐变)

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Don't handle tap actions that did not just happen,
                // or took place on the actionbar
                if (isTapOutsideActionBar(e) && touchDown)
                {
                    // Get point relative to figure
                    int[] figLocationOnScreen = new int[2];
                    getFigureView().getLocationOnScreen(figLocationOnScreen);

                    // The figure gets the first claim on the tap. Immersive mode toggles only for
                    // taps the figure does not use.
                    boolean tapActionConsumed = getFigureView().consumeTapAction();

                    if (!tapActionConsumed)
                    {
                        setImmersiveMode(!isImmersiveMode());
                    }

                    return tapActionConsumed;
                }

                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.image_enhancement_activity, menu);
        // also capture the in book search MenuItem for use in onPrepareOptionsMenu
        searchMenuItem = menu.findItem(R.id.in_book_search_button);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (!super.onPrepareOptionsMenu(menu))
        {
            return false;
        }

        // searchMenuItem is captured in onCreateOptionsMenu, which runs before this.
        SearchIndexUtils.updateMenuItemState(getExhibitContent(), searchMenuItem);
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // without a search manifest, wait for the download to finish
        if (!SearchIndexUtils.hasManifest(getBundleFile()))
        {
            // The listener is registered only while the search manifest is missing. onStop removes
            // it unconditionally.
            mLibraryManager.addBundleDownloadListener(bundleHistoryId, downloadListener);
        }

        // Refreshes the search item's state on every start, which also covers a download that
        // finished while the activity was stopped.
        invalidateOptionsMenu();
    }

    @Override
    public void onStop()
    {
        mLibraryManager.removeDownloadListener(downloadListener);

        super.onStop();
    }

    /**
     * Listener for updating the UI when the book has finished downloading
     */
    public DownloadListener downloadListener = new DownloadListener()
    {
        @Override
        public void onDownloadQueued(DownloadStatus2 downloadStatus) { }

        @Override
        public void onDownloadProgress(DownloadStatus2 downloadStatus) { }

        @Override
        public void onDownloadFinished(DownloadStatus2 downloadStatus)
        {
            // Unregisters itself so the menu refresh happens once per registration.
            mLibraryManager.removeDownloadListener(this);
            ImageEnhancementActivity.this.invalidateOptionsMenu();
        }

        // we're interested only in onDownloadFinished
        @Override
        public void onDownloadFailed(DownloadStatus2 downloadStatus) { }

        @Override
        public void onDownloadCancelled(DownloadStatus2 downloadStatus) { }

        @Override
        public void onUpdateUnpacked(DownloadStatus2 downloadStatus) { }
    };

    /**
     * Always reports the event as consumed, even when the page is missing and only an error dialog
     * appears.
     */
    @Override
    public boolean openPage(int pageNumber)
    {
        SearchIndex.PageLocation pageLocation = getExhibitContent().getSearchIndex().findPage(pageNumber);

        // Check if the page location was found (return true to signify the event was consumed)
        if (pageLocation != null)
        {
            openContent(pageLocation.bpId, null, true);
        }
        else
        {
            DialogUtils.showDialogFromActivity(this,
                    getString(R.string.reader_page_number_error_title),
                    getString(R.string.reader_page_number_error_message, pageNumber),
                    false, "adialog");
        }

        return true; // return true - event has been consumed
    }

    ////////////////////////////////////////////////////////////////////////////
    // ReaderWebViewDelegate callbacks - override as appropriate to provide hooks
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFootnoteTapped(String s)
    {
    }

    @Override
    public boolean onAnnotationTapped(Rect position, String annotation, ReaderWebView webView)
    {
        return false;
    }

    @Override
    public List<Cso> getCsos(String annotation, String objectId)
    {
        return null;
    }

    @Override
    public void onLinkTapped(int linkType, ReaderWebView webView, String recipeURL)
    {

    }

    @Override
    public void onRecipeRequested(String recipeUrl)
    {

    }

    @Override
    public void onCsosLoaded(List<Cso> cso)
    {

    }

    @Override
    public void onPageLoaded(ReaderWebView webView)
    {

    }

    @Override
    public boolean onOutLinkTapped(String outLinkUrl, String presentingBpId, Rect tappedRect, ReaderWebView webView)
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ImageFigureListener callbacks
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onAnnotationExpanded(Blueprint.Annotation annotation) {}
    @Override
    public void onZoomStarted(ImageFigureView fv) {}
    @Override
    public void onZoomSettled(ImageFigureView fv) {}
    @Override
    public void onPanned(ImageFigureView fv, float distanceX, float distanceY) {}
    @Override
    public void onTouchBegan(ImageFigureView fv) {}
    @Override
    public void onTouchEnded(ImageFigureView fv) {}
}
