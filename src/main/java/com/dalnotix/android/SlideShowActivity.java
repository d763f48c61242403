/*
 * Shows a slide show exhibit as horizontally paged figures, with a strip of thumbnail buttons, one
 * per step, that jumps between steps. refreshOnUiThread loads only the current step as a page and
 * then starts ThumbnailTask. The task decodes a thumbnail for every step on a background thread,
 * and on the UI thread it places each nav item in order and adds the neighbouring steps as extra
 * pages. While the user drags between pages, the BoundaryDelegate callbacks pick the snap position
 * and fade in a scaled copy of the incoming figure over a white backdrop; onPageSelected and
 * onPageDetached then update the caption, the highlighted nav item and currentStep. Touch and zoom
 * callbacks from the figure views turn paging on and off so that panning a zoomed image does not
 * change the page.
 */
package com.dalnotix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;
import com.dalnotix.android.s9ml.SlideShowEmitter;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.s9ml.object.ImageFigure;
import com.dalnotix.android.s9ml.object.LayeredFigure;
import com.dalnotix.android.s9ml.object.SlideShow;
import com.dalnotix.android.view.ImageFigureView;
import com.dalnotix.android.view.LayeredImageFigureView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.android.view.readercardui.S9PageLoadingScrollView;

import app.login.PageLoadingAdapter;
import app.book.navigation.ContentBundle;
import app.book.navigation.BookNavigator.ExhibitItem;
import app.library.util.BitmapUtils;
import app.library.util.DialogUtils;
import app.library.util.DisplayUtils;
import app.bounce.BounceLayout.BoundaryDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for one slide show exhibit; it acts as the page scroll view's observer and boundary
 * delegate, the figure views' delegate, and the poptip web view delegate.
 */
public class SlideShowActivity extends ImageEnhancementActivity 
        implements S9PageLoadingScrollView.PageLoadingObserver, BoundaryDelegate, ReaderWebView.ReaderWebViewDelegate,
        LayeredImageFigureView.LayeredDelegate {
    
    private static final String TAG4 = SlideShowActivity.class.getSimpleName();

    /**
     * Nav item currently drawn highlighted at 60 dp; highlightNavItem shrinks the previous one
     * back to 52 dp before replacing this reference.
     */
    private RelativeLayout selectedNavItem;
    /**
     * One inflated nav item per step, filled by createNavItem; an item enters this map before
     * onProgressUpdate adds it to navBarContainer, so the map can hold more entries than the
     * container has children.
     */
    private HashMap<SlideShow.Step, RelativeLayout> navItemsByStep = new HashMap<>();
    private S9PageLoadingScrollView pageScrollView;
    private LinearLayout captionGradient;
    private HorizontalScrollView navBarScroll;
    private LinearLayout navBarContainer;
    private File exhibitDir;
    /**
     * Index into slideShow.figures.steps of the step being shown; restored from the saved state,
     * changed in onPageDetached, and read by ThumbnailTask to order its work.
     */
    private int currentStep;
    private ImageView backgroundImage;
    private View whiteBackground;
    private View currentFigure; // View of current Step -- adapter view returned by StepAdapter.createView
    private StepAdapter figureAdapter;
    /**
     * Created once with the activity; refreshOnUiThread executes it and onDestroy cancels it.
     */
    private AsyncTask thumbnailTask = new ThumbnailTask();
    private LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without exhibit content every view field stays null; dispatchTouchEvent checks
        // pageScrollView for exactly this case.
        if (this.getExhibitContent() == null) {
            return;
        }
        
        this.getCaptionWebView().setBackgroundColor(Color.TRANSPARENT);
        this.layoutInflater = LayoutInflater.from(this);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        this.whiteBackground = findViewById(R.id.slideshow_white_background);
        this.pageScrollView = (S9PageLoadingScrollView) findViewById(R.id.slideshow_scrollview);
        this.pageScrollView.setPageLoadingScrollViewObserver(this);
        this.pageScrollView.setBoundaryDelegate(this);
        this.pageScrollView.setSnapBackDuration(200);
        this.pageScrollView.setSnapBackInterpolator(new DecelerateInterpolator());
        this.navBarScroll = (HorizontalScrollView) findViewById(R.id.slideshow_nav_bar);
        this.navBarContainer = (LinearLayout) findViewById(R.id.nav_bar_container);
        
        // currentStep has to be set before refreshOnUiThread, because that method picks the
        // starting page and nav item from it; without saved state it keeps its default of 0.
        if (savedInstanceState != null) {
            this.currentStep = savedInstanceState.getInt("currentStep", 0);
        }
        
        this.refreshOnUiThread();

        // Restore state after refreshOnUiThread, since that will try to load bitmaps which will override the restored state of the ImageFigureView
        if (savedInstanceState != null) {
            // Test-yourself mode is restored only when the restored page is a layered figure.
            if (savedInstanceState.getBoolean("currentStepIsTestYourself", false)
                    && this.currentFigure instanceof LayeredImageFigureView) {
                ((LayeredImageFigureView) this.currentFigure).setTestYourselfMode(true, false);
            }
            // check for and re-expand poptip if last activated
            int expandedPoptipIndex = savedInstanceState.getInt("expandedPoptipIndex", -1);
            // -1 means no poptip was open, since onSaveInstanceState writes this key only when an
            // expanded annotation was found.
            if (expandedPoptipIndex != -1) {
                this.getFigureView().showPoptip(expandedPoptipIndex);
            }

        }
    }


    @Override
    public ReflectionObjectEmitter createEmitter() {
        // getBlueprint is cast to SlideShow everywhere in this class, so the emitter and parser
        // must build a SlideShow.
        return new SlideShowEmitter(new SlideShow());
    }
    
    @Override
    public Parser createParser() {
        return Parsers.slideShowParser();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_slideshow;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onProgressUpdate calls, so the task no longer adds nav items or
        // pages to a destroyed activity.
        this.thumbnailTask.cancel(true);
    }

    @Override
    public boolean refreshOnUiThread() {
        // Clear out old nav items
        this.navItemsByStep.clear();
        this.navBarContainer.removeAllViews();
        this.selectedNavItem = null;
        
        // Clear out old scroll view content
        this.pageScrollView.setPageAdapter(null, null);
        
        // Teardown runs before the base refresh, so a failed refresh leaves an empty nav bar and
        // no pages rather than stale ones.
        if (!super.refreshOnUiThread()) {
            return false;
        }
        
        // Get the items we need for initialization
        ContentBundle contentBundle = this.getExhibitContent();
        ExhibitItem exhibit = null;
        try {
            // Without the exhibit record the image directory cannot be built, so the refresh fails
            // and the error is logged and reported to Crashlytics.
            exhibit = this.getNavigator().requireExhibit(this.getExhibitId());
        } catch (ContentException ce) {
            Log.w(TAG4, null, ce);
            FirebaseCrashlytics.getInstance().recordException(ce);
            return false;
        }
        // Images for pages, layers and thumbnails are all resolved against this directory, so it
        // must be set before the adapter creates a view and before the thumbnail task runs.
        this.exhibitDir = new File(contentBundle.getContentFile(exhibit.chapterId), exhibit.id);
        
        SlideShow slideShow = (SlideShow) getBlueprint();
        SlideShow.Step[] steps = slideShow.figures.steps;
        
        // Create the starting nav bar item
        SlideShow.Step currentStep = steps[this.currentStep];
        this.createNavItem(currentStep, this.currentStep);
        
        // Create the starting figure view
        List<SlideShow.Step> items = new ArrayList<SlideShow.Step>();
        items.add(currentStep);
        this.figureAdapter = new StepAdapter();
        // A one-item list with position 0: the current step is the only page until neighbours are
        // appended or prepended.
        this.figureAdapter.setItems(items, 0);

        // A pixel offset of 0 places the single page flush with the left edge of the scroll view.
        S9PageLoadingScrollView.ScrollAnchor anchor = new S9PageLoadingScrollView.ScrollAnchor();
        anchor.mode = S9PageLoadingScrollView.ScrollMode.SCROLL_PIXEL_OFFSET;
        anchor.pixelOffset = 0;
        this.pageScrollView.setPageAdapter(this.figureAdapter, anchor);
        // Create the other nav items
        this.thumbnailTask.execute();

        return true;
    }
    
    /**
     * onSaveInstanceState saves Activity state
     * Save currentStep (int - point in slide show deck)
     * Save if current step is in test-your-self mode (boolean)
     * Save if current step has an expanded annotation (int - index of annotation)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt("currentStep", this.currentStep);
 
        // currentStep is saved first, so even without a blueprint the position survives a restart.
        SlideShow slideShow = (SlideShow) getBlueprint();
        if (slideShow == null) {
            return;
        }
        SlideShow.Step currentStep = slideShow.figures.steps[this.currentStep];
        int expandedPoptipIndex = -1;
 
        if (this.currentFigure instanceof LayeredImageFigureView) {
            LayeredImageFigureView layeredFigureView = (LayeredImageFigureView) this.currentFigure;
            boolean showingLayer2 = layeredFigureView.getOnTestYourselfLayer();
            outState.putBoolean("currentStepIsTestYourself", showingLayer2);
            ImageFigureView imageFigureView = layeredFigureView.getCurrentImageFigureView();
            Blueprint.Annotation annotation = imageFigureView.getExpandedAnnotation();
            // The poptip index is counted within the layer being shown: layer 1 while in
            // test-yourself mode, layer 0 otherwise.
            LayeredFigure.Layer layer = currentStep.layeredfigure.layers[(showingLayer2 ? 1 : 0)];
            if (annotation != null) {
                expandedPoptipIndex = layer.annotations.getIndexForAnnotation(annotation);
            }
        } else if (this.currentFigure != null){
            // figure is single layer
            ImageFigureView imageFigureView = (ImageFigureView) this.currentFigure;
            Blueprint.Annotation annotation = imageFigureView.getExpandedAnnotation();
            if (annotation != null) {
                expandedPoptipIndex = currentStep.imagefigure.annotations.getIndexForAnnotation(annotation);
            }
        }      
        
        // onCreate reads a missing key as -1, so skipping the write means no poptip is reopened.
        if (expandedPoptipIndex != -1) {
            outState.putInt("expandedPoptipIndex", expandedPoptipIndex);
        }
    }
    
    @Override
    public Drawable getCaptionBackground() {
        View captionGradient = this.getCaptionGradient();
        return captionGradient.getBackground();
    }
    
    public View getCaptionGradient() {
        // Looked up on first use and cached; dispatchTouchEvent reads the field directly rather
        // than calling this.
        if (this.captionGradient == null) {
            this.captionGradient = (LinearLayout) findViewById(R.id.slideshow_caption_gradient);
        }
        return this.captionGradient;
    }
    
    @Override
    public void setCaptionBackground(Drawable background) {
        View captionGradient = this.getCaptionGradient();
        captionGradient.setBackgroundDrawable(background);
    }
    
    @Override
    public View[] getSystemUiViews() {
        return new View[]{this.getCaptionGradient(), this.getActionBarView()};
    }

    //--------------------------------------------------------------------------
    // Views
    //--------------------------------------------------------------------------
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before onCreate has finished setup, or when there is no content, events pass straight
        // through with no paging rules.
        if (this.pageScrollView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Paging is allowed in a direction only while the figure's edge on that side is inside the
        // view. For example, a zoomed image with rect.right 1500 in a 1080-wide view disables
        // forward paging so the drag pans the image; both directions stay enabled when there is no
        // figure view.
        boolean forward = true, backward = true;
        ImageFigureView imageFigureView = this.getFigureView();
        if (imageFigureView != null) {
            RectF rect = imageFigureView.getCurrentRect();
            forward = rect.right <= imageFigureView.getWidth();
            backward = rect.left >= 0.0f; 
        }
        this.pageScrollView.setPositiveScrollAxisEnabled(forward);
        this.pageScrollView.setNegativeScrollAxisEnabled(backward);
        
        // The axis flags are set before dispatch so the scroll view already applies them to this
        // event.
        boolean ret = super.dispatchTouchEvent(ev);
        
        // Touches below the top of the caption bar clear the touch-down state
        int gradientY[] = new int[2];
        // getLocationInWindow fills [x, y], so index 1 is the window y of the caption bar's top
        // edge.
        this.captionGradient.getLocationInWindow(gradientY);
        if (ev.getY() > gradientY[1]) {
            super.setTouchDown(false);
        }
        return ret;
    }

    //--------------------------------------------------------------------------
    // StepAdapter
    //--------------------------------------------------------------------------

    public class StepAdapter extends PageLoadingAdapter<SlideShow.Step, View> {

        /**
         * Builds the page for one step, as a plain image figure when the step has imagefigure and
         * as a layered figure otherwise; both are sized to the display width.
         */
        @Override
        public View createPageView(SlideShow.Step step, ViewGroup parent) {
            View ret = null;
            
            Display display = SlideShowActivity.this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            
            ImageFigure imageFigure = step.imagefigure;
            if (imageFigure != null) {
                ImageFigureView figureView = (ImageFigureView) LayoutInflater.
                        from(SlideShowActivity.this).
                        inflate(R.layout.slideshow_imagefigure, parent, false);
                figureView.setDelegate(SlideShowActivity.this);
                figureView.setPoptipWebViewDelegate(SlideShowActivity.this);
                figureView.setAspectFillIfClose(false);
                figureView.setWidth(size.x);
                // The full-resolution image is decoded on the UI thread; it is null when the file
                // cannot be opened, and loadBitmap then shows an error dialog.
                Bitmap bitmap = loadBitmap(SlideShowActivity.this.exhibitDir, step.getImg().src);
                figureView.setContent(bitmap, imageFigure.getAnnotations(), false);
                ret = figureView;
            }
            else {
                // The layered view is given this activity as delegate; renderLayer is the
                // activity's LayeredDelegate method that loads a layer image from exhibitDir.
                LayeredImageFigureView layeredFigureView = (LayeredImageFigureView) LayoutInflater.
                        from(SlideShowActivity.this).
                        inflate(R.layout.slideshow_layeredfigure, parent, false);
                layeredFigureView.setDelegate(SlideShowActivity.this);
                layeredFigureView.setLayeredFigure(step.layeredfigure);
                layeredFigureView.getCurrentImageFigureView().setWidth(size.x);
                ret = layeredFigureView;
            }
            
            return ret;
        }

        /**
         * Finds current by reference, not by equals. A step that is not found leaves index at
         * steps.length, which passes the >= length - 1 test and returns null, as the last step
         * does; with 4 steps, index 2 returns steps[3] and index 3 returns null.
         */
        @Override
        public SlideShow.Step getNextItem(SlideShow.Step current, boolean end) {
            SlideShow slideShow = (SlideShow) getBlueprint();
            SlideShow.Step[] steps = slideShow.figures.steps;
            int index;
            for(index = 0; index < steps.length; index++) {
                if (steps[index] == current) {
                    break;
                }
            }
            
            if (index >= steps.length - 1) {
                return null;
            }
            return steps[index + 1];
        }

        /**
         * Same reference search as getNextItem; a missing step (index == length) and the first
         * step both return null, so with 4 steps index 1 returns steps[0].
         */
        @Override
        public SlideShow.Step getPreviousItem(SlideShow.Step current, boolean end) {
            SlideShow slideShow = (SlideShow)getBlueprint();
            SlideShow.Step[] steps = slideShow.figures.steps;
            int index;
            for(index = 0; index < steps.length; index++) {
                if (steps[index] == current) {
                    break;
                }
            }
            if (index == steps.length || index == 0) {
                return null;
            }
            return steps[index - 1];
        }
    }
    
    //--------------------------------------------------------------------------
    // Scroll View
    //--------------------------------------------------------------------------

    @Override
    public void onPageSelected(View view, int index) {
        // The guard keeps a repeated selection of the same page from reloading the caption and
        // resetting the figure view.
        if (this.currentFigure != view) {
            this.currentFigure = view;
            ImageFigureView imageFigureView;
            if (view instanceof LayeredImageFigureView) {
                imageFigureView = ((LayeredImageFigureView) view).getCurrentImageFigureView();
            } else {
                imageFigureView = (ImageFigureView) view;
            }
            this.setFigureView(imageFigureView);
            Bitmap bitmap = imageFigureView.getFullScaleBitmap();
            if (bitmap != null) {
                // Asks the platform to prepare the full-scale bitmap for drawing before the page
                // is first drawn.
                bitmap.prepareToDraw();
            }
            
            SlideShow.Step step = (SlideShow.Step) this.pageScrollView.getAdapter().getItem(index);
            Blueprint figures = step.getBlueprint();
            SlideShow slideShow = (SlideShow) this.getBlueprint();
            
            // A step's own citation wins; the slide show's citation is used only when the step has
            // none.
            String figureMetaData = figures.cite;
            if (figureMetaData == null) {
                figureMetaData = slideShow.cite;
            }
            
            this.getCaptionWebView().loadCaption(slideShow.title, slideShow.designation, slideShow.enumeration, 
                    slideShow.caption, figureMetaData, figures.caption);
        }
    }
    
    @Override
    public void onBeforeToggle() {
        // Clears the touch-down state in the base class before a toggle.
        super.setTouchDown(false);
    }
    
    @Override
    public void onPageAttached(View view, int index) {
    }
    
    /**
     * Besides updating the nav bar, this resets the transition effects left by onBoundaryScroll
     * and records the step for index as currentStep.
     */
    @Override
    public void onPageDetached(View view, int index) {
        // Update our current step based on the current figure
        SlideShow.Step step = (SlideShow.Step) this.pageScrollView.getAdapter().getItem(index);
        
        // Highlighting happens before the early return, so the nav bar follows the step at index
        // even when the detached view is the current figure.
        this.highlightNavItem(this.navItemsByStep.get(step));
        
        if (this.currentFigure == view) {
            return;
        }
        
        ImageFigureView imageFigureView;
        if (view instanceof LayeredImageFigureView) {
            imageFigureView = ((LayeredImageFigureView) view).getCurrentImageFigureView();
        } else {
            imageFigureView = (ImageFigureView) view;
        }
        
        // onBoundaryScroll fades in the background copies and hides the incoming page; this undoes
        // both and zooms back to aspect fit without animation.
        this.whiteBackground.setAlpha(0.0f);
        this.backgroundImage.setAlpha(0.0f);
        view.setAlpha(1f);
        imageFigureView.zoomToLevel(ImageFigureView.ZoomLevel.ASPECT_FIT, false);

        SlideShow slideShow = (SlideShow) this.getBlueprint();
        SlideShow.Step[] steps = slideShow.figures.steps;
        // Reference search over steps; when no step matches, currentStep keeps its old value.
        for(int i = 0; i < steps.length; i++) {
            if (step == steps[i]) {
                this.currentStep = i;
                break;
            }
        }
    }

    @Override
    public int getOverscrollFor(int index) {
        // Returns -1 for every page.
        return -1;
    }
    
    //--------------------------------------------------------------------------
    // Bouncing Code
    //--------------------------------------------------------------------------

    @Override
    public boolean isBeyondBoundary(int scrollPosition) {
        // True only when getBoundaryPosition finds a child that strictly spans the position.
        return (this.getBoundaryPosition(scrollPosition) != -1);
    }
    
    @Override
    public int getBoundaryPosition(int scrollPosition) {
        // No snap target exists before onCreate has set up the scroll view or while the adapter is
        // cleared during refresh.
        if (this.pageScrollView == null || this.pageScrollView.getAdapter() == null) {
            return -1;
        }
        
        int index = this.pageScrollView.getAdapter().getCurrentIndex();
        LinearLayout layout = this.pageScrollView.getContentsContainer();

        float velocity;
        for(int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            // Strict comparisons: a position exactly on a page edge matches no child, and the
            // method then returns -1.
            if (view.getLeft() < scrollPosition && view.getRight() > scrollPosition) {
                velocity = this.pageScrollView.getScrollVelocity();
                // A fast fling (over 2000 in either direction) that is not at the far end of the
                // content snaps in the fling's direction: positive velocity gives the child's
                // right edge (the next page), negative its left edge.
                if (Math.abs(velocity) > 2000 && scrollPosition < this.pageScrollView.getContentsContainer().getWidth() - this.pageScrollView.getWidth()) {
                    return (velocity > 0) ? view.getRight() : view.getLeft();
                }
                // ratio is the share of the viewport width this child still fills from the scroll
                // position. For example, with width 1000, a child spanning 0–1000 and position 100
                // gives ratio 0.9.
                float ratio = (float)(view.getRight() - scrollPosition)/(float)this.pageScrollView.getWidth();
                // The current page needs ratio above 0.92 to snap back, so in the example above
                // ratio 0.9 moves to the next page (returns 1000). Any other page needs only above
                // 0.08, so dragging back into a previous page by more than 8% of the width commits
                // to it.
                double boundary = (i == index) ? 0.92 : 0.08;
                if (ratio > boundary) {
                    return view.getLeft();
                } else {
                    return view.getRight();
                }
            }
        }

        return -1;
    }

    @Override
    public int getSnapBackTarget(int target) {
        // Ignores the requested target: the snap-back goes to the scroll position the view is
        // already at.
        return this.pageScrollView.getScrollingAxisScroll();
    }

    @Override
    public void onBoundaryScroll(int scroll) {
        LinearLayout layout = this.pageScrollView.getContentsContainer();
        int index = this.pageScrollView.getAdapter().getCurrentIndex();
        
        View current = layout.getChildAt(index);
        // Nothing changes while the viewport lies entirely inside the current page.
        if (scroll + this.pageScrollView.getWidth() <= current.getRight() && scroll >= current.getLeft()) {
            return;
        }
        // Forward means the viewport's right edge has passed the current page's right edge;
        // otherwise the previous page is coming in.
        boolean forward = current.getRight() < scroll + this.pageScrollView.getWidth();
        
        int newIndex = index + (forward ? 1 : -1);
        // No incoming page exists past either end of the loaded pages.
        if (newIndex < 0 || newIndex >= layout.getChildCount()) {
            return;
        }
        View next = layout.getChildAt(newIndex);
        
        // Update the alpha on the background
        int lastPageScroll = (forward) ? current.getRight() - scroll : next.getRight() - scroll;
        double ep = (forward) ? this.pageScrollView.getWidth() - lastPageScroll : lastPageScroll;
        ep = (float) ep / this.pageScrollView.getWidth();
        double delta = 1.3;
        // alpha = 1.3·ep − 0.3, clamped to 0..1, so the fade starts only after about 23% of the
        // incoming page is visible: ep 0.5 gives 0.35, and ep 1 gives 1.
        float alpha = (float) (delta*ep - 0.3);
        alpha = Math.max(Math.min(alpha, 1.0f), 0.0f);
        
        Bitmap bitmap;
        Matrix matrix = new Matrix();
        RectF figureRect;
        // The background shows the incoming page's bitmap, taken from the layer currently shown
        // when the page is layered.
        if(next instanceof LayeredImageFigureView) {
            LayeredImageFigureView view = (LayeredImageFigureView)next;
            ImageFigureView figureView = (ImageFigureView)view.getCurrentImageFigureView();
            bitmap = figureView.getBitmap();
            this.backgroundImage.setImageBitmap(bitmap);
            
            figureRect = figureView.getDefaultRect();
        } else {
            ImageFigureView figureView = (ImageFigureView)next;
            bitmap = figureView.getBitmap();
            this.backgroundImage.setImageBitmap(bitmap);

            figureRect = figureView.getDefaultRect();
        }
        this.backgroundImage.setAlpha(alpha);
        
        // The copy grows from 60% to 100% of the figure's default rect as ep goes from 0 to 1 (ep
        // 0.5 gives 0.8), and stays centred on that rect's centre.
        float scale = (float) (ep*0.4 + 0.6);
        float width = figureRect.width()*scale;
        float height = figureRect.height()*scale;
        float left = figureRect.centerX() - width/2.0f;
        float top = figureRect.centerY() - height/2.0f;
        // FILL maps the whole bitmap onto the scaled rect, so the copy lands where the real figure
        // will sit when fully shown.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(left, top, left + width, top + height), Matrix.ScaleToFit.FILL);
        this.backgroundImage.setImageMatrix(matrix);
        
        FrameLayout.LayoutParams white = (FrameLayout.LayoutParams) this.whiteBackground.getLayoutParams();
        // The white backdrop is inset 1 px on each side of the scaled rect, so it stays inside the
        // image's edges.
        white.width = (int) width - 2;
        white.height = (int) height - 2;
        white.setMargins((int)left + 1, (int)top + 1, 0, 0);
        
        this.whiteBackground.setLayoutParams(white);
        this.whiteBackground.setAlpha(alpha);
        // The real incoming page stays hidden while the copy is animating; onPageDetached sets a
        // page's alpha back to 1.
        next.setAlpha(0.0f);
    }

    @Override
    public void onRelease(int index) {}
    
    //--------------------------------------------------------------------------
    // Navigation Bar
    //--------------------------------------------------------------------------

    private class ThumbnailTask extends AsyncTask<Object, Object, Void> {
        /**
         * These fields are filled at the start of doInBackground and then read by onProgressUpdate
         * on the UI thread.
         */
        private SlideShow show;
        private SlideShow.Step steps[];
        private int thumbnailSize;

        @Override
        protected Void doInBackground(Object... params) {
            this.show = (SlideShow) getBlueprint();
            this.steps = this.show.figures.steps;
            // 52 dp matches the size highlightNavItem gives an unselected icon.
            this.thumbnailSize = (int) DisplayUtils.dpToPx(52, SlideShowActivity.this.getResources().getDisplayMetrics());

            // Do the current figure first
            this.generateThumbnail(SlideShowActivity.this.currentStep, false);
            
            // The unqualified currentStep here is the activity's field. The window is one step on
            // each side, widened to two on the side away from an end. With 5 steps, current 0
            // gives pages 1 and 2; current 4 gives 3 and 2; current 2 gives 1 and 3.
            int lowerBound = currentStep - ((SlideShowActivity.this.currentStep == this.steps.length - 1) ? 2 : 1);
            int upperBound = currentStep + ((SlideShowActivity.this.currentStep == 0) ? 2 : 1);
            
            // Then prepend the ones before it
            for(int i = SlideShowActivity.this.currentStep - 1; i >= 0; i--) {
                this.generateThumbnail(i, i >= lowerBound);
            }
            
            // Then append the ones after
            int count = this.show.figures.steps.length;
            // Ascending order does the same for appendPage at the end.
            for(int i = SlideShowActivity.this.currentStep + 1; i < count; i++) {
                this.generateThumbnail(i, i <= upperBound);
            }
            
            return null;
        }
        
        /**
         * Decodes a thumbnail scaled near thumbnailSize, crops it to a square, and publishes it; a
         * step whose image cannot be opened gets no nav item.
         */
        private void generateThumbnail(int index, boolean atPos) {
            DisplayMetrics displayMetrics = SlideShowActivity.this.getResources().getDisplayMetrics();
            Bitmap bitmap = loadScaledBitmap(SlideShowActivity.this.exhibitDir, this.steps[index].getImg().src, this.thumbnailSize, this.thumbnailSize);
            if (bitmap == null) {
                return;
            }
            Bitmap thumbnail = BitmapUtils.centerCrop(bitmap, this.thumbnailSize, this.thumbnailSize, displayMetrics);
            
            // Values are (atPos, index, thumbnail, false); onProgressUpdate reads only the first
            // three.
            this.publishProgress(atPos, index, thumbnail, false);
            // The decoded source is recycled once the cropped thumbnail has been published.
            bitmap.recycle();
        }
        
        @Override
        protected void onProgressUpdate(Object... values) {
            boolean makeCurrent = (Boolean) values[0];
            int index = (Integer) values[1];
            Bitmap bitmap = (Bitmap) values[2];
            
            // Steps are published as the current one, then earlier ones in descending order, then
            // later ones in ascending order, and each call is handled in that order on the UI
            // thread.
            PageLoadingAdapter adapter = SlideShowActivity.this.pageScrollView.getAdapter();
            // The nav item is created here on the UI thread before it is looked up by step. For
            // the starting step it already exists, and createNavItem returns without making a
            // second one.
            SlideShowActivity.this.createNavItem(this.steps[index], index);
            RelativeLayout view = SlideShowActivity.this.navItemsByStep.get(this.steps[index]);
            // The tag holds the step index; the insertion loop below orders siblings by it.
            view.setTag(new Integer(index));
            
            // Inserts before the first child whose tag is higher, or appends when the loop reaches
            // an empty slot. Because this item is already in the map, size() covers one slot past
            // the existing children. For example, children tagged [2, 3] with index 1 put the new
            // item at position 0.
            for(int i = 0; i < SlideShowActivity.this.navItemsByStep.size(); i++) {
                View sibling = SlideShowActivity.this.navBarContainer.getChildAt(i);
                if (sibling == null) {
                    SlideShowActivity.this.navBarContainer.addView(view);
                    break;
                } else if ((Integer) sibling.getTag() > index) {
                    SlideShowActivity.this.navBarContainer.addView(view, i);
                    break;
                }
            }
            
            // New items start unhighlighted; the current step's item is highlighted at the end of
            // this method.
            view.findViewById(R.id.navbar_icon_selection_highlight).setVisibility(View.INVISIBLE);
            ImageView icon = (ImageView) view.findViewById(R.id.navbar_icon_image);
            icon.setImageBitmap(bitmap);
            DisplayMetrics displayMetrics = SlideShowActivity.this.getResources().getDisplayMetrics();
            
            boolean firstItem = index == 0;
            boolean lastItem = index == this.show.figures.steps.length - 1;
            
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Every item gets 8 dp on its left, except the first step, which gets 20 dp; the last
            // step also gets 20 dp on its right, so the strip has equal outer margins.
            layoutParams.setMargins((int)DisplayUtils.dpToPx(firstItem ? 20 : 8, displayMetrics), 0, (int)(lastItem ? DisplayUtils.dpToPx(20, displayMetrics) : 0), 0);
            view.setLayoutParams(layoutParams);

            
            // A step inside the page window becomes a page: after the current step it is appended,
            // and before it it is prepended.
            if (makeCurrent) {
                if (index > SlideShowActivity.this.currentStep) {
                    adapter.appendPage();
                    SlideShowActivity.this.pageScrollView.attachLastPage();
                } else {
                    adapter.prependPage();
                    SlideShowActivity.this.pageScrollView.attachFirstPage();
                }
            }
            
            if (SlideShowActivity.this.currentStep == index) {
                SlideShowActivity.this.highlightNavItem(SlideShowActivity.this.navItemsByStep.get(this.steps[index]));
            }
        }
    };

    // Nav Bar item code
    private void createNavItem(final SlideShow.Step step, final int index) {
        // Returns early for a step that already has an item, so refreshOnUiThread's item for the
        // starting step is reused.
        if (this.navItemsByStep.get(step) != null) {
            return;
        }
        
        final SlideShow show = (SlideShow) this.getBlueprint();        
        // attachToRoot is false so the item carries LinearLayout params from navBarContainer
        // without being added yet.
        RelativeLayout layout = (RelativeLayout) this.layoutInflater.inflate(R.layout.slideshow_navbar_icon, this.navBarContainer, false);
        
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create a new stack of figures around the currently selected figure.
                int begin = Math.max(0, Math.min(index - 1, show.figures.steps.length - 3));
                int end = Math.min(begin + 2, show.figures.steps.length - 1);
                // The old pages are released before the adapter receives the new list and is
                // reattached.
                SlideShowActivity.this.figureAdapter.release();
                
                List<SlideShow.Step> list = new ArrayList<SlideShow.Step>();
                for(int i = begin; i <= end; i++) {
                    list.add(show.figures.steps[i]);
                }
                
                // index - begin is the clicked step's position in the new list, for example 2 for
                // index 4 in a list starting at 2.
                SlideShowActivity.this.figureAdapter.setItems(list, index - begin);
                S9PageLoadingScrollView.ScrollAnchor anchor = new S9PageLoadingScrollView.ScrollAnchor();
                anchor.mode = S9PageLoadingScrollView.ScrollMode.SCROLL_PIXEL_OFFSET;
                anchor.pixelOffset = 0;
                SlideShowActivity.this.pageScrollView.setPageAdapter(SlideShowActivity.this.figureAdapter, anchor);        
            }
        });

        this.navItemsByStep.put(step, layout);
    }
    
    /**
     * Moves the highlight and the 60 dp size to the given item, returns the previous one to 52 dp,
     * and scrolls the nav bar so the new item is visible.
     */
    private void highlightNavItem(RelativeLayout selectedNavItem) {
        RelativeLayout adjacentItem;
        ImageView iconImage;
        RelativeLayout.LayoutParams layoutParams;
        
        // Unhighlight the previous one, if it exists
        if (this.selectedNavItem != null) {
            this.selectedNavItem.findViewById(R.id.navbar_icon_selection_highlight).
                    setVisibility(View.INVISIBLE);
            
            // Set the old figure's icon to a 52 dp thumbnail
            iconImage = (ImageView) this.selectedNavItem.
                    findViewById(R.id.navbar_icon_image);
            layoutParams = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
            layoutParams.height = layoutParams.width = (int) DisplayUtils.
                    dpToPx(52, this.getResources().getDisplayMetrics());
            iconImage.setLayoutParams(layoutParams);
        }
        
        this.selectedNavItem = selectedNavItem;
        
        // Highlight the now-selected one
        this.selectedNavItem.findViewById(R.id.navbar_icon_selection_highlight).
                setVisibility(View.VISIBLE);
        
        // Scale the selected figure's icon to 60 dp
        iconImage = (ImageView) this.selectedNavItem.
                findViewById(R.id.navbar_icon_image);
        layoutParams = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) DisplayUtils.
                dpToPx(60, this.getResources().getDisplayMetrics());
        iconImage.setLayoutParams(layoutParams);
        
        // If some nav items are hidden to the right, scroll to
        // show the selected item to the right with some extra space
        // to the right so that the adjacent items are visible
        adjacentItem = this.selectedNavItem;
        // When the item's right edge is at or past the visible area, the bar scrolls so that edge
        // sits 12 dp inside the right side. For example, width 1000 and item right 1300 scroll to
        // 300 + 12 dp.
        if (adjacentItem.getRight() >= (this.navBarScroll.getScrollX() +
                this.navBarScroll.getWidth())) {
            int padding = (int) DisplayUtils.dpToPx(12, this.getResources().getDisplayMetrics());
            this.navBarScroll.smoothScrollTo(adjacentItem.getRight() -
                    this.navBarScroll.getWidth() + padding, 0);
        }
        
        // If some nav items are hidden to the left, scroll to
        // show the selected at the very left edge
        if (this.selectedNavItem.getLeft() <= this.navBarScroll.getScrollX()) {
            this.navBarScroll.smoothScrollTo(this.selectedNavItem.getLeft(), 0);
        }

    }

    @Override
    public void onTouchBegan(ImageFigureView imageFigureView) {
        // For zooming
        this.pageScrollView.setEnabled(true);
    }

    @Override
    public void onTouchEnded(ImageFigureView imageFigureView) {
        // For zooming
        this.pageScrollView.setEnabled(true);
    }

    @Override
    public void onPanned(ImageFigureView imageFigureView, float dx, float dy) {
        ViewConfiguration config = ViewConfiguration.get(this);
        // A mostly vertical pan (horizontal movement under the touch slop, vertical over it)
        // disables paging so the figure keeps the gesture.
        if (Math.abs(dx) < config.getScaledTouchSlop() && Math.abs(dy) > config.getScaledTouchSlop()) {
            this.pageScrollView.setEnabled(false);
        }
    }
    
    @Override
    public void onZoomStarted(ImageFigureView imageFigureView) {
        // Paging is off during a zoom so the pinch is not read as a page drag.
        this.pageScrollView.setEnabled(false);
    }
    
    @Override
    public Bitmap renderLayer(LayeredFigure.Layer layer) {
        // Loads a layer's full image from exhibitDir; the result is null when the file cannot be
        // opened.
        String src = layer.img.src;
        return this.loadBitmap(this.exhibitDir, src);
    }

    @Override
    public boolean onPoptipWebViewTouch(MotionEvent ev, ReaderWebView poptipView) {
        // Don't recognize touches in the WebView as taps
        return false;
    }

    @Override
    public void onLayerShown(ImageFigureView imageFigureView, LayeredImageFigureView layeredFigureView) {
        // Gives a newly shown layer the same settings createPageView gives a page: no aspect fill
        // and the display width.
        imageFigureView.setAspectFillIfClose(false);
        Display display = SlideShowActivity.this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageFigureView.setWidth(size.x);
        
        // Only the page currently on screen changes the activity's figure view; layers shown on
        // other loaded pages do not.
        if (this.currentFigure == layeredFigureView) {
            this.setFigureView(imageFigureView);
        }
    }
    
    //--------------------------------------------------------------------------
    // Helper Methods for Bitmaps
    //--------------------------------------------------------------------------
    
    private Bitmap loadBitmap(File dir, String src) {
        // Decodes the full image at src under dir. An unopenable file shows an error dialog and
        // returns null; a decode or close failure is logged.
        File path = new File(dir, src);
        InputStream is = openExhibitFileStream(path);

        Bitmap ret = null;
        if (is == null) {
            DialogUtils.showDialogFromActivity(this, null,
                    getString(R.string.image_activity_error_cannot_load),
                    true, "adialog");
            return null;
        }
        // The inner finally always closes the stream. An IOException from close after a good
        // decode is only logged, and the decoded bitmap is still returned.
        try {
            try {
                ret = BitmapUtils.decodeStream(is);
            } finally {
                is.close();
            }
        } catch(IOException e) {
            String breadcrumb = "Error opening image file: " + dir + "/" + src;
            Log.w(TAG4, breadcrumb, e);
        }
        
        return ret;
    }

    /**
     * Two-pass decode: reads only the image bounds, then decodes again with a sample size that
     * brings the image near width by height. src is resolved against exhibitDir.
     */
    private Bitmap loadScaledBitmap(File dir, String src, int width, int height) {
        File path = new File(this.exhibitDir, src);
        InputStream is = openExhibitFileStream(path);
        if (is == null) {
            return null;
        }
        BitmapFactory.Options bounds = BitmapUtils.decodeBounds(is);
        try {
            is.close();
        } catch(IOException e) {
            Log.w(TAG4, null, e);
        }
        
        // The first stream was consumed reading the bounds and has been closed, so the file is
        // opened a second time for the sampled decode.
        int sampleSize = BitmapUtils.calculateInSampleSize(bounds.outWidth, bounds.outHeight, width, height);
        is = openExhibitFileStream(path);
        Bitmap bitmap = BitmapUtils.decodeSampled(is, sampleSize);
        try {
            is.close();
        } catch(IOException e) {
            Log.w(TAG4, null, e);
        }
        
        return bitmap;
    }
}
