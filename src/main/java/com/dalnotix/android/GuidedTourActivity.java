package com.dalnotix.android;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;
import com.dalnotix.android.s9ml.object.Blueprint;
import com.dalnotix.android.s9ml.object.GuidedTour;
import com.dalnotix.android.view.ImageFigureView;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.library.util.BitmapUtils;
import app.library.util.DialogUtils;
import app.library.util.DisplayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Activity for displaying a guided tour exhibit: an image with annotated steps and a navbar of
 * step buttons.
 */

public class GuidedTourActivity extends ImageEnhancementActivity
{

	/** For logging */
	public static final String TAG2 = GuidedTourActivity.class.getSimpleName();

	/**
	 * The bottom panel; holds the dark background while the navbar panel is not active.
	 */
	public View bottomPanel;

	/** The container (i.e. background) for the switchbar. */
	public View navbarBackground;

	/**
	 * A reference to the currently-darkened panel (either the caption at the bottom, or the navbar).
	 */
	public View activePanel;

	/* The linear layout containing the tour buttons */
	public LinearLayout navButtonContainer;

	/* The nav button views */
	public View[] navButtons;

	/** Navbar content that fades together with the system UI. */
	public View navFadingContent;

	/* The scroll view holding the button list */
	public HorizontalScrollView navScrollView;

	/* The currently-selected view, or null if no view is selected */
	public View selectedNavButton;

	/** Whether the navbar (specifically, the background) is active. */
	public boolean navbarPanelActive;

	/** The left tour arrow */
	public View leftArrow;
	/** The right tour arrow */
	public View rightArrow;

	/** Index of the currently-selected step; -1 if no step is active (the tour is not running). */
	public int currentStep = -1;

	/**
	 * Static accessors used by the arrow click listeners.
	 */
	public static int getCurrentStep(GuidedTourActivity activity)
	{
		return activity.currentStep;
	}

	public static void selectStepFor(GuidedTourActivity activity, int step)
	{
		activity.selectStep(step);
	}

	/** Return the GuidedTour object emitted from the reader */
	@Override
	public ReflectionObjectEmitter createEmitter() {
		return new ReflectionObjectEmitter(new GuidedTour());
	}

	/* Return the parser required to show this Blueprint */
	@Override
	public Parser createParser()
	{
		return Parsers.guidedTourParser();
	}

	/**
	 * Scans the file line by line for slider markup; a read error counts as supported. The message
	 * is appended only when false is returned.
	 */
	public static boolean exhibitIsSupported(File exhibitFile, StringBuilder unsupportedMessage,
			Resources localizationResources) {
		InputStream captionStream = null;
		try {
			/* Check if this is a slider tour: */
			captionStream = new FileInputStream(exhibitFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(captionStream));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("<slider ") ||
						line.contains("<slider>") ||
						line.contains("interface=\"slider\"")) {
					unsupportedMessage.append(localizationResources.getString(
							R.string.exhibit_type_not_supported,
							localizationResources.getString(R.string.exhibit_type_slided_tour)));
					captionStream.close();
					return false;
				}
			}
			captionStream.close();
			return true;
		} catch (Exception e) {
			Log.w(TAG2, null, e);
		} finally {
			if (captionStream != null) {
				try {
					captionStream.close();
				} catch (IOException closeException) {
					Log.w(TAG2, null, closeException);
				}
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onReaderTouch(MotionEvent event, ReaderWebView webView)
	{
		// tap on caption panel does nothing:
		return false;
	}

	/** Returns the panel currently holding the dark background. */
	public View getBottomPanel()
	{
		// Returns whichever panel holds the background, and falls back to the bottom panel when
		// none is set yet.
		if (activePanel == null)
			activePanel = findViewById(R.id.guided_tour_bottom_panel);
		return activePanel;
	}

	/**
	 * The zoom area runs from below the top insets down to the navbar's top edge; navbarBackground
	 * must be set.
	 */
	@Override 
	public Rect getBoundingRect()
	{
		// Bounded above by the top insets and below by the top of the navbar background
		return new Rect(0, getColor() + DisplayUtils.getStatusBarHeight(getResources()), getFigureView().getWidth(), getFigureView().getHeight() - navbarBackground.getHeight());
	}

	/**
	 * Once a zoom settles, the dark background goes back to the caption panel.
	 */
	@Override
	public void onZoomSettled(ImageFigureView figureView)
	{
		setNavbarPanelVisible(false);
	}

	@Override
	public Drawable getCaptionBackground()
	{
		return getBottomPanel().getBackground();
	}

	@Override
	public void setCaptionBackground(Drawable background)
	{
		// This replaces the background of the active panel, which may be the navbar.
		getBottomPanel().setBackgroundDrawable(background);
	}

	/**
	 * Gets the system UI views that should fade when the page is faded out, including the
	 * navigator background.
	 *
	 * @return a collection of {@link View}s
	 */
	@Override
	public View[] getSystemUiViews()
	{
		// When the nav bar is active then the caption is not visible and should not be
		//  included in views that should be faded out when 'full screen'.
		if (navbarPanelActive)
			return new View[] { navbarBackground, navFadingContent, getActionBarView() };
		// The caption fades with the system UI only while the navbar is not active.
		return new View[] { navbarBackground, navFadingContent, getActionBarView(), getCaptionWebView() };
	}

	@Override
	public void onAnnotationExpanded(Blueprint.Annotation annotation)
	{
		final GuidedTour tourData = (GuidedTour) getBlueprint();
		int hoverIndex;
		// Steps are matched by reference; if no step owns the annotation, the current step stays
		// as it is.
		for (hoverIndex = 0; hoverIndex < tourData.steps.steps.length; ++hoverIndex) {
			if (tourData.steps.steps[hoverIndex].annotation == annotation)
				break;
		}
		if (hoverIndex < tourData.steps.steps.length) {
			this.setCurrentStep(hoverIndex);
		}
	}

	/* Hide the system UI when the user touches anywhere NOT on the switchbar */
	@Override
	public boolean isTapOutsideActionBar(MotionEvent motionEvent)
	{
		// Taps below the navbar's top edge are ignored here unless immersive.
		int[] navbarLocation = new int[2];
		navbarBackground.getLocationInWindow(navbarLocation);
		
		// Taps below the top of the navigator are not handled here unless immersive.
		if (!isImmersive() && motionEvent.getY() > navbarLocation[1])
			return false;
		return super.isTapOutsideActionBar(motionEvent);
	}	
	
	/** De-select the currently selected navigator tab, to undarken its background */
	public final void deselectNavButton()
	{
		if (selectedNavButton != null)
		{
			selectedNavButton.setEnabled(true);
			ImageButton navbarButton = (ImageButton)selectedNavButton.findViewById(R.id.navbar_button);
			// Cross-fade to the deselected button image:
			TransitionDrawable transitionDrawable = (TransitionDrawable) getResources()
					.getDrawable(R.drawable.guided_tour_navbar_button_deselect);
			navbarButton.setImageDrawable(transitionDrawable);
			transitionDrawable.setCrossFadeEnabled(true);
			// Deselection cross-fades over 650 ms, slower than the 150 ms of selection.
			transitionDrawable.startTransition(650);
			TextView textView = (TextView) selectedNavButton.findViewById(R.id.nav_button_label);
			textView.setTextColor(getResources().getColor(R.color.content_color));
			selectedNavButton = null;
		}
	}

	/**
	 * Shows the poptip for the given step and makes it the current step.
	 */
	public final void selectStep(int index)
	{
		getFigureView().showPoptip(index);
		setCurrentStep(index);
	}

	/** Resets the tour to the "off" state. */
	public final void resetTour()
	{
		// "turn off" the tour:
		currentStep = -1;
		deselectNavButton();
		updateArrowStates();
	}

	/**
	 * Sets the current tour step. This does not indicate that the step has been explicitly selected.
	 * 
	 * @param step 
	 *     the index of the step
	 */
	public final void setCurrentStep(int step)
	{
		if (step != currentStep)
		{
			currentStep = step;
			updateArrowStates();
			// Deselect before highlighting, so at most one nav button is selected and disabled.
			deselectNavButton();
			if (currentStep >= 0)
			{
				ViewGroup highlightedTab = (ViewGroup) navButtons[currentStep];
				highlightNavButton(highlightedTab);
			}
		}

		// This runs even when the step is unchanged, so re-selecting zooms again; step must be a
		// valid index, because showStepFrame indexes steps with it.
		showStepFrame(currentStep);
	}

	/** @param navbarTab must exist (not be null) */
	public final void highlightNavButton(ViewGroup navbarTab)
	{
		// Disable the selected tab:
		selectedNavButton = navbarTab;
		selectedNavButton.setEnabled(false);
		ImageButton navbarButton = (ImageButton)selectedNavButton.findViewById(R.id.navbar_button);
		// Cross-fade to the selected button image:
		TransitionDrawable transitionDrawable = (TransitionDrawable) getResources()
				.getDrawable(R.drawable.guided_tour_navbar_button);
		navbarButton.setImageDrawable(transitionDrawable);
		transitionDrawable.setCrossFadeEnabled(true);
		transitionDrawable.startTransition(150);

		TextView textView = (TextView) selectedNavButton.findViewById(R.id.nav_button_label);
		textView.setTextColor(getResources().getColor(R.color.white));

		// keep the selected Button inside the visible area of the scrollview:
		if (selectedNavButton.getRight() >= navScrollView.getScrollX() + navScrollView.getWidth()) {
			navScrollView.smoothScrollTo(selectedNavButton.getRight() - navScrollView.getWidth(), 0);
		}
		// This check runs second, so for a button wider than the scroll view its left edge wins.
		if (selectedNavButton.getLeft() <= navScrollView.getScrollX()) {
			navScrollView.smoothScrollTo(selectedNavButton.getLeft(), 0);
		}
	}

	/**
	 * Moves the dark background between the caption panel and the navbar, and fades the caption
	 * out or in accordingly.
	 */
	public final void setNavbarPanelVisible(boolean visible)
	{
		// Repeating the current state returns early, so the swap and the fade never rerun.
		if (this.navbarPanelActive == visible) return;
		navbarPanelActive = visible;

		// Read before the swap: this returns the active panel's background, which the next lines
		// clear.
		final Drawable captionBackground = getCaptionBackground();
		if (visible)
		{
			// The one background drawable moves between the two panels, so only one panel is
			// darkened at a time.
			bottomPanel.setBackgroundDrawable(null);
			navbarBackground.setBackgroundDrawable(captionBackground);
			activePanel = navbarBackground;
		}
		else {
			navbarBackground.setBackgroundDrawable(null);
			bottomPanel.setBackgroundDrawable(captionBackground);
			activePanel = bottomPanel;
		}
		if (!isImmersive()) {
			// Fade the caption out or in:
			final float opaque = (visible ? 1f : 0f), transparent = (visible ? 0f : 1f);
			// Before a fade-in the caption must be VISIBLE, or the rising alpha would not be seen;
			// a fade-out leaves it visible until the end value.
			if (!visible) {
				getCaptionWebView().setVisibility(View.VISIBLE);
			}
			ObjectAnimator alpha = ObjectAnimator.ofFloat(getCaptionWebView(), "alpha", opaque, transparent);
			alpha.setDuration(500);
			alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					// The listener fires on every frame, but acts only once the end value is
					// reached; a finished fade-out leaves the caption INVISIBLE, and a finished
					// fade-in leaves it VISIBLE.
					if (((Float) animation.getAnimatedValue()) == transparent) {
						getCaptionWebView().setVisibility((transparent == 0f) ? View.INVISIBLE : View.VISIBLE);
					}
				}
			});
			alpha.start();
		}
	}


	/** Sets the enabled state of left and right arrows based on current step */
	public final void updateArrowStates()
	{
		GuidedTour tourData = (GuidedTour)getBlueprint();
		// Disabled on the first step and when the tour is off (-1).
		leftArrow.setEnabled(currentStep > 0);
		// With no step (-1) the right arrow stays enabled, so it can start the tour; it is off
		// only on the last step.
		rightArrow.setEnabled(currentStep != tourData.steps.steps.length - 1);
	}

	/** Activates the navbar panel and zooms the figure to the frame of the given step. */
	public final void showStepFrame(int step)
	{
		GuidedTour.Step tourStep = ((GuidedTour) getBlueprint()).steps.steps[step];
		setNavbarPanelVisible(true);
		GuidedTour.Frame frame = tourStep.frame;
		double x = frame.x;
		double y = frame.y;
		getFigureView().zoomToRect(new RectF((float) x, (float) y, (float) (x + frame.width),
				(float) (y + frame.height)));
	}

	/** Method tied to onClick event on the nav buttons in XML. */
	public void navButtonSelected(View view)
	{
		// The click comes from the button inside the inflated view, so its parent is what
		// navButtons holds.
		ViewParent parent = view.getParent();
		// Clicking the selected button while the navbar is active does nothing; once the zoom has
		// settled and the navbar is inactive, the same click zooms to the frame again.
		if (selectedNavButton != parent || !navbarPanelActive)
		{
			int index;
			for (index = 0; index < navButtons.length; index++) {
				if (parent == navButtons[index])
					break;
			}
			if (index < navButtons.length) {
				selectStep(index);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no bundle, every view field stays null.
		if (getExhibitContent() == null)
			// archive is missing - just give up and return
			return;

		bottomPanel = findViewById(R.id.guided_tour_bottom_panel);
		navbarBackground = findViewById(R.id.guided_tour_navbar_background);
		activePanel = bottomPanel;
		navButtonContainer = (LinearLayout)findViewById(R.id.guided_tour_navbar_scrollview_container);
		navFadingContent = findViewById(R.id.nav_bar_fading_content);
		navScrollView = (HorizontalScrollView)findViewById(R.id.guided_tour_nav_scroll);

		// Activity configuration
		ImageFigureView figureView = getFigureView();
		figureView.setDelegate(this);
		figureView.setAccomodatePoptipType(ImageFigureView.GestureMode.SCALE);
		figureView.setClosePoptipOnPan(false);
		getCaptionWebView().setBackgroundColor(Color.TRANSPARENT);
		
		// Rotate the arrow image halfway for the right arrow:
		((RotateDrawable)((ImageView)findViewById(R.id.right_arrow_image)).getDrawable()).setLevel(5000);
		
		leftArrow = findViewById(R.id.left_tour_arrow);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setTouchDown(false);
				// From -1 this gives max(0, -2) = 0, so the left arrow starts at the first step.
				selectStepFor(GuidedTourActivity.this, Math.max(0, getCurrentStep(GuidedTourActivity.this) - 1));
			}
		});
		rightArrow = findViewById(R.id.right_tour_arrow);
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setTouchDown(false);
				GuidedTour tourData = (GuidedTour)getBlueprint();
				// From -1 this gives min(0, last) = 0; on the last step it stays on the last step.
				selectStepFor(GuidedTourActivity.this, Math.min(getCurrentStep(GuidedTourActivity.this) + 1, tourData.steps.steps.length - 1));
			}
		});
		// This must run after leftArrow and rightArrow are set, because it calls
		// updateArrowStates.
		refreshOnUiThread();
	}

	/** Method tied to onClick event on restart tour button in XML. */
	public void restartGuidedTour(View v)
	{
		// Hide the navbar and the poptip first, animate back to the default rect over 500 ms, then
		// set the tour to -1.
		setNavbarPanelVisible(false);
		getFigureView().removePoptip();
		getFigureView().animateTo(getFigureView().getDefaultRect(), 500L, true);
		resetTour();
	}

	/*
	 * Load the tour image and annotations, and all of the tour buttons into the linear layout
	 */
	@Override
	public boolean refreshOnUiThread() {
		if (!super.refreshOnUiThread()) {
			return false;
		}
		InputStream imageStream;
		
		// Find the archive containing the specified exhibit
		final ContentBundle archive = getExhibitContent();

		/*
		 * Try to locate the specified exhibit. If it isn't found, the failure is logged and
		 * reported.
		 */
		BookNavigator.ExhibitItem exhibit = null;
		try
		{
		    exhibit = getNavigator().requireExhibit(getExhibitId());
		}
		catch (ContentException ce)
		{
		    Log.w(TAG2, null, ce);
			FirebaseCrashlytics.getInstance().recordException(ce);
			// return before any crash can occur.
			return false;
		}
		// The exhibit path is a directory; the image src is resolved inside it.
		File exhibitFile = new File(archive.getContentFile(exhibit.chapterId),exhibit.id);
		
		final GuidedTour tourData = (GuidedTour) getBlueprint();

		// Get an inputstream to read the image file from
		File imageFile = new File(exhibitFile, tourData.img.src);
		imageStream = openExhibitFileStream(imageFile);
		// If the image cannot be opened, an error dialog is shown and nothing else loads.
		if (imageStream == null) 
		{
			DialogUtils.showDialogFromActivity(this, null, getString(R.string.image_activity_error_cannot_load), true, "adialog");
			return false;
		}
		
		// Create an array to populate the figureView with
		Blueprint.Annotation[] annotations = new Blueprint.Annotation[tourData.steps.steps.length];
		for (int i = 0; i < tourData.steps.steps.length; i++) {
			annotations[i] = tourData.steps.steps[i].annotation;
		}
		
		// Stays null if decoding or closing throws, and null is then passed to setContent.
		Bitmap image = null;
		try
		{
			image = BitmapUtils.decodeStream(imageStream);
			imageStream.close();
		}
		catch (IOException e)
		{
			String message = "Error opening image file: " + imageFile;
			Log.w(TAG2, message, e);
		}
		finally
		{
			try
			{
				imageStream.close();
			}
			catch (IOException closeException)
			{
				Log.w(TAG2, null, closeException);
			}
		}
		
		// Load all of the parsed data into the ImageFigureView
		getFigureView().setContent(image, annotations, true);
		getCaptionWebView().loadCaption(tourData.title, tourData.designation, tourData.enumeration, tourData.caption, tourData.cite, null);
		
		// set up the navigation bar:
		navButtons = new View[tourData.steps.steps.length];
		for (int i = 0; i < tourData.steps.steps.length; i++) {
			LayoutInflater vi = LayoutInflater.from(this);
			View navButton = vi.inflate(R.layout.guided_tour_navbar_button, navButtonContainer, false);
			navButtonContainer.addView(navButton);
			navButtons[i] = navButton;
			TextView textView = (TextView)navButton.findViewById(R.id.nav_button_label);
			// Labels are 1-based: the button at index 0 reads "1".
			textView.setText(String.valueOf(i + 1));
			
			// Only the first button gets an 8 dp left margin.
			if (i == 0)
			{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)navButton.getLayoutParams();
				lp.leftMargin = (int) DisplayUtils.dpToPx(8, getResources().getDisplayMetrics());
				navButton.setLayoutParams(lp);
			}
		}
		
		// Select the starting step, or leave the tour stopped when enumerationStart < 0
		if (tourData.steps.enumerationStart >= 0)
			selectStep(tourData.steps.enumerationStart);
		else
			updateArrowStates();
		
		return true;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_guided_tour;
	}
}
