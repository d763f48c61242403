/*
 * Shows two ImageFigureView layers of a LayeredFigure, an initial one and a test-yourself one, and
 * flips between them when either button is tapped. setLayeredFigure must run after inflation and
 * after setDelegate: it finds the child views, renders layer 0 through the delegate, wires both
 * buttons to the same toggle and places them below the status and action bars. setTestYourselfMode
 * renders layer 1 on first use, then swaps the two views at the midpoint of a ViewFlipAnimation or
 * at once, and swapViews takes the test-yourself button off the initial layer while test mode is
 * active.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.s9ml.object.LayeredFigure;

import app.login.ViewFlipAnimation;
import app.library.util.DisplayUtils;
import app.library.util.ViewAnimations;

/**
 * A view version of an S9ML Layered Figure.
 */
public class LayeredImageFigureView extends FrameLayout {
	
	public Button testYourselfButton;
    public Button showLabelsButton;
	
	public ImageFigureView initialFigureView;
    public ImageFigureView testFigureView;
    
    /**
     * Set once layer 1 has been rendered into testFigureView, so later toggles reuse it.
     */
    public boolean secondLayerLoaded;
    public boolean testYourselfActive;
    
    public LayeredDelegate delegate;
    public LayeredFigure figure;
    public ViewFlipAnimation crossFade;
    
    public LayeredImageFigureView(Context context, AttributeSet aset) {
        super(context, aset);

    }

    /**
     * Without a delegate nothing is rendered and figureView keeps its content; a layer without
     * annotations passes null ones.
     */
    public void loadLayer(ImageFigureView figureView, LayeredFigure.Layer layer) {
    	if (delegate != null) {
    		Bitmap bitmap = delegate.renderLayer(layer);
    		
    		Blueprint.Annotations annotations = layer.annotations;
    		
    		figureView.setContent(bitmap, annotations != null ? annotations.annotations : null, false);
    	}
    }

    public void setTestYourselfMode(boolean testYourselfMode, boolean animated) {
        
        // A call asking for the mode already active does nothing.
        if (testYourselfMode != testYourselfActive) {
            testYourselfActive = testYourselfMode;
            
            if (delegate != null) {
                if (testYourselfActive && !secondLayerLoaded) {
                    if (figure.layers.length > 1) {
                    	secondLayerLoaded = true;
                    	loadLayer(testFigureView, figure.layers[1]);
                    }
                }
            }

            final ImageFigureView fromView = testYourselfActive ? initialFigureView : testFigureView;
            final ImageFigureView toView = testYourselfActive ? testFigureView : initialFigureView;

            if (animated) {
                // testYourselfActive has already flipped, so getCurrentImageFigureView returns
                // toView here, and its rect width is read before zoomToLevel below resets it to
                // aspect fit. The 1000 ms flip calls swapViews at its midpoint.
                crossFade = new ViewFlipAnimation(fromView, toView, 
                		1000, 
                		getCurrentImageFigureView().getCurrentRect().width() / getWidth(), 
                        new ViewFlipAnimation.FlipListener() {
                    @Override
                    public void onFlipMidpoint() {
                        swapViews(fromView, toView);
                    }
                });
                
                toView.zoomToLevel(ImageFigureView.ZoomLevel.ASPECT_FIT, false);

                fromView.startAnimation(crossFade);
            } else {
                swapViews(fromView, toView);
            }
            
            if (delegate != null) {
            	// The delegate hears of the new layer at once, before an animated flip has reached
            	// its midpoint.
            	delegate.onLayerShown(toView, this);
            }
        }
    }

    /**
     * Hides and recursively disables the outgoing view so the hidden layer ignores input. The
     * test-yourself button is removed from the initial layer on entering test mode and added back,
     * enabled, on leaving it.
     */
    public void swapViews(View from, View to) {
        from.setVisibility(View.INVISIBLE);
        to.setVisibility(View.VISIBLE);
        
        ViewAnimations.setEnabledRecursive(from, false);
        ViewAnimations.setEnabledRecursive(to, true);

        if (testYourselfActive) {
            initialFigureView.removeView(testYourselfButton);
        } else {
            initialFigureView.addView(testYourselfButton);
            testYourselfButton.setEnabled(true);
        }
    }

    public ImageFigureView getCurrentImageFigureView() {
        return testYourselfActive ? testFigureView : initialFigureView;
    }

    public boolean getOnTestYourselfLayer() {
    	return testYourselfActive;
    }

    public void setDelegate(LayeredDelegate delegate) {
        this.delegate = delegate;
    }
    
    public void setLayeredFigure(LayeredFigure layeredFigure) {
        this.figure = layeredFigure;
        
        initialFigureView = (ImageFigureView) findViewById(R.id.initialImagefigureview);
        testFigureView = (ImageFigureView) findViewById(R.id.testYourselfImagefigureview);
        
        loadLayer(initialFigureView, figure.layers[0]);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBeforeToggle fires on every click, even when the click is then ignored because
                // a flip is still running.
                if (delegate != null) {
                	delegate.onBeforeToggle();
                }

                if (crossFade == null || crossFade.hasEnded()) {
                    setTestYourselfMode(!isTestYourselfActive(LayeredImageFigureView.this), true);
                }
            }
        };

        // test yourself
        testYourselfButton = ((Button) findViewById(R.id.testYourselfButton));
        testYourselfButton.setOnClickListener(onClickListener);

        showLabelsButton = ((Button) findViewById(R.id.showLabelsButton));
        showLabelsButton.setOnClickListener(onClickListener);
        
        // Buttons get a 24 dp left margin and a top margin of status bar plus action bar plus 15
        // dp; e.g. at 2 px per dp with a 48 px status bar and a 112 px action bar the top is 48 +
        // 112 + 30 = 190 px. Right and bottom margins are kept.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getResources());
        int actionBarHeight = 0;
        
        TypedValue tv = new TypedValue();
        
        // If the theme doesn't resolve actionBarSize, the action bar adds nothing to the margin.
        if(getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        int vertPadding = (int) DisplayUtils.dpToPx(15, getResources().getDisplayMetrics());
        int horizPadding = (int) DisplayUtils.dpToPx(24, getResources().getDisplayMetrics());
        int topMargin = statusBarHeight + actionBarHeight + vertPadding;

        MarginLayoutParams mlp = (MarginLayoutParams) testYourselfButton.getLayoutParams();
        mlp.setMargins(horizPadding, topMargin, mlp.rightMargin, mlp.bottomMargin);
        testYourselfButton.setLayoutParams(mlp);

        mlp = (MarginLayoutParams) showLabelsButton.getLayoutParams();
        mlp.setMargins(horizPadding, topMargin, mlp.rightMargin, mlp.bottomMargin);
        showLabelsButton.setLayoutParams(mlp);
        
        // Reports the initial layer as shown once layer 0 has been loaded above.
        if (delegate != null) {
        	delegate.onLayerShown(initialFigureView, this);
        }
    }
    
    public static ViewFlipAnimation getCrossFade(LayeredImageFigureView layeredImageFigureView) {
        return layeredImageFigureView.crossFade;
    }

    public static LayeredDelegate getDelegate(LayeredImageFigureView view) {
        return view.delegate;
    }

    public static boolean isTestYourselfActive(LayeredImageFigureView layeredImageFigureView) {
        return layeredImageFigureView.testYourselfActive;
    }
    
    public interface LayeredDelegate {
    	
    	/**
    	 * The {@link LayeredImageFigureView} is about to toggle one layer on top of another.
    	 */
    	public void onBeforeToggle();
    	
    	/**
    	 * A view got shown.
    	 * @param imageFigureView the {@link ImageFigureView} that got shown.
    	 * @param view the {@link LayeredImageFigureView} containing it
    	 */
    	public void onLayerShown(ImageFigureView imageFigureView, LayeredImageFigureView view);
    	
    	/**
    	 * The {@link LayeredImageFigureView} requests an image for a layer.
    	 * @param layer the layer to be rendered.
    	 * @return the bitmap of the rendered layer.
    	 */
    	public Bitmap renderLayer(LayeredFigure.Layer layer);
    	
    }

}
