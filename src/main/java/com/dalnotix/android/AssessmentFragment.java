/*
 * Presents an assessment as a swipeable pager of question pages, a row of numbered navigation
 * buttons, and a doughnut-chart scoreboard in the options menu that opens a popup with counts and
 * a per-question list. An answer flows from a question view's listener into markCorrect or
 * markIncorrect, which record it in the AnswerStore and then call updateNavBar; updateNavBar
 * restyles every button from the store and pushes each answered state into the ScoreTracker, whose
 * listener (the menu action provider) redraws the chart. The lifecycle order matters: onAttach
 * supplies the inflater that onCreate and the view factories use, onCreateView builds per-question
 * transition backgrounds indexed by position, and onViewCreated wires the pager and nav bar to
 * them. Starting over clears the shared extras map, the store and the tracker, then rebuilds the
 * pages.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.s9ml.object.Assessment.Question;
import com.dalnotix.android.view.ObservableVerticalScrollView;
import com.dalnotix.android.view.assessment.NavBar;
import com.dalnotix.s9object.Cso;

import app.login.AlertDialogFragment;
import app.login.BlueprintFragment;
import app.assessment.ui.AssessmentView;
import app.assessment.ui.HtmlFrameLayout;
import app.assessment.ui.MultiChoiceView;
import app.assessment.ui.RingProgressDrawable;
import app.assessment.ui.ShortAnswerView;
import app.assessment.ui.TrueFalseView;
import app.bundle.sync.BundleFile;
import app.library.util.BitmapUtils;
import app.library.util.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The Assessment blueprint's questions array sizes the pager, the nav bar, the answer store, the
 * score tracker and both transition lists, and all of these are addressed by the same 0-based
 * question position.
 */
public class AssessmentFragment extends BlueprintFragment<Assessment>
		implements AlertDialogFragment.OnAlertDialogClickListener {

	/**
	 * Log tag used by closeQuietly and by the unknown-question-type branch in createView.
	 */
	public static final String TAG = AssessmentFragment.class.getSimpleName();
	/**
	 * Read in onViewCreated to choose the first page shown; when the key is absent the pager
	 * starts at page 0.
	 */
	private static final String ACTIVE_QUESTION_BUNDLE_KEY = "com.dalnotix.android.assessment.active_question";
	/**
	 * Written in onSaveInstanceState and read back in onActivityCreated, so that
	 * onCreateOptionsMenu can reopen the popup after the fragment is recreated.
	 */
	private static final String SCOREBOARD_SHOWN_BUNDLE_KEY = "com.dalnotix.android.assessment.scoreboard_shown";

	public ViewPager pager;
	public NavBar navBar;
	public QuestionPagerAdapter pagerAdapter;
	public LayoutInflater inflater;
	public InputMethodManager inputMethodManager;
	/**
	 * One map shared by every answer view through setQuestionWithStore; its contents belong to
	 * those views, and onPositiveClick clears it when the user starts over.
	 */
	public HashMap<String, Object> extras = new HashMap<String, Object>();

	/**
	 * Keyed by question id and kept across view recreation, so it is what nav buttons, pages and
	 * scoreboard rows are rebuilt from.
	 */
	public AnswerStore answers;
    /**
     * Indexed by question position; its counts change only through setAnswer, which updateNavBar
     * calls for each answered question, and through reset.
     */
    public ScoreTracker scoreboard;
	public PopupWindow scoreboardPopup;
	public ScoreboardActionProvider actionProvider;
	public View menuAnchorView;
	/**
	 * Filled in onCreateView with one drawable per question and emptied in onDestroyView, so
	 * get(position) here and in markCorrect/markIncorrect only works while the view exists.
	 */
	public List<TransitionDrawable> correctTransitions = new ArrayList<TransitionDrawable>();
	public List<TransitionDrawable> incorrectTransitions = new ArrayList<TransitionDrawable>();
	/**
	 * Set from the popup's visibility at save time and restored in onActivityCreated;
	 * onCreateOptionsMenu reopens the popup when it is true.
	 */
	public boolean scoreboardShown = false;

	public String getTitle() {
		return getBlueprint().title;
	}

	/** Refresh pager contents */
	public void refreshPager() {
		// re-set the adapter while keeping the current page
		int currentPage = pager.getCurrentItem();
		// Setting the adapter again makes ViewPager drop its pages and instantiate them anew, so
		// each page is rebuilt from the current answer store; setAdapter also returns the pager to
		// page 0, which is why the saved page is restored next without animation.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPage, false);
	}

	public View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The action view replaces the menu item's normal click handling, so taps on the
			// doughnut arrive here rather than in onOptionsItemSelected.
			showScoreboard();
		}
	};

	public View.OnClickListener startOverListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The fragment implements the dialog click listener and is passed as the dialog's
			// target, so confirming leads to onPositiveClick, which wipes every answer, and
			// cancelling leads to onNegativeClick.
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			builder.setTitle(R.string.assessment_startover_title);
			builder.setMessage(R.string.assessment_startover_dialog);
			builder.setPositiveButtonText(R.string.assessment_startover_reset);
			builder.setNegativeButtonText(R.string.cancel_button_title);
			builder.setCustomListener(true);
			builder.buildWithTarget(AssessmentFragment.this).show(getFragmentManager(), "adialog");
		}

	};

	public AdapterView.OnItemClickListener scoreboardItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is off by one due to header
			scoreboardPopup.dismiss();
			// The header view occupies list position 0, so the row for question 0 arrives as
			// position 1; tapping list position 3 opens page 2, the third question.
			pager.setCurrentItem(position - 1, true);
		}

	};

	/**
	 * Shows the scoreboard popup below the menu anchor view.
	 */
	public void showScoreboard() {

		// A second tap while the popup is visible returns here instead of measuring and showing it
		// again.
		if (scoreboardPopup != null && scoreboardPopup.isShowing())
			return;

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// vertical offset of the popup from its anchor
		final int anchorYOffset = (int) DisplayUtils.dpToPx(-12.5f, metrics);

		// Get location of control in question
		int[] anchorRect = new int[2];
		// The anchor's screen position feeds both the available height and the horizontal
		// clamping, so the anchor must already be laid out, which is why onCreateOptionsMenu posts
		// its showScoreboard call.
		menuAnchorView.getLocationOnScreen(anchorRect);

		// lazy scoreboard popup creation
		if (scoreboardPopup == null) {
			// The popup and its list are built once and kept; later calls only resize it and
			// refresh the chart and labels.
			scoreboardPopup = new PopupWindow(getActivity(), null, 0, R.style.ScoreboardPopup);
			// A focusable popup receives key events such as back, so the user can dismiss it
			// without tapping a row.
			scoreboardPopup.setFocusable(true);

			View content = inflater.inflate(R.layout.scoreboard, null, false);
			View startOver = content.findViewById(R.id.scoreboard_start_over);
			ListView statsList = (ListView) content.findViewById(R.id.scoreboard_list);
			View header = inflater.inflate(R.layout.scoreboard_header, null, false);

			startOver.setOnClickListener(startOverListener);

			statsList.setDividerHeight(0);
			statsList.setHeaderDividersEnabled(false);
			// The header is added before setAdapter is called, which older platform ListViews
			// require; it shifts every row position by one, as handled in scoreboardItemListener.
			statsList.addHeaderView(header);
			// Rows read the answer store and the pager's current page inside getView, so they
			// reflect the state at the moment the list lays them out.
			statsList.setAdapter(new ScoreboardAdapter(getBlueprint().questions));
			statsList.setOnItemClickListener(scoreboardItemListener);

			// The order of these colours must match the segment indexes used by updateDoughnut: 0
			// correct, 1 incorrect, 2 remaining.
			int[] colors = new int[3];
			colors[0] = getResources().getColor(R.color.dalnotix_6_leaf_green);
			colors[1] = getResources().getColor(R.color.assessment_incorrect_red);
			colors[2] = getResources().getColor(R.color.light_gray_15);

			ImageView doughnut = (ImageView) header.findViewById(R.id.doughnut_imageview);
			doughnut.setImageDrawable(new RingProgressDrawable(colors, true,
					getResources().getColor(R.color.white)));

			scoreboardPopup.setContentView(content);
		}

		// constrain the popup's width to the screen or 328dp, whichever is
		// less.
		final int prefWidth = (int) (DisplayUtils.dpToPx(328f, metrics) + 0.5);
		// The +0.5 before the int cast rounds the preferred width to the nearest pixel; on a
		// screen narrower than that width the popup takes the full screen width.
		int width = Math.min(prefWidth, metrics.widthPixels);
		scoreboardPopup.setWidth(width);

		// set popup height as 92% of the remaining height
		int availableHeight = metrics.heightPixels
				- (anchorRect[1] + menuAnchorView.getMeasuredHeight() - anchorYOffset);
		// Because the offset is negative, subtracting it adds its size to the anchor's bottom;
		// with a 1920 px screen, an anchor top of 50, an anchor height of 100 and an offset of
		// -25, the space is 1920 - 175 = 1745 and the popup gets 1605 px.
		int popupHeight = (int) (availableHeight * 0.92F);

		scoreboardPopup.setHeight(popupHeight);

		// keep the popup within the screen horizontally
		int maxAllowable = metrics.widthPixels - anchorRect[0] - scoreboardPopup.getWidth()
				- (int) DisplayUtils.dpToPx(20f, metrics);
		int minAllowable = -anchorRect[0];
		// maxAllowable puts the popup's right edge 20dp from the screen's right edge and
		// minAllowable puts its left edge at screen x 0; the larger wins, so with a 1080 px
		// screen, an anchor at x 900, a 984 px popup and a 60 px margin the offset is -864,
		// placing the popup from 36 to 1020.
		int xOffset = Math.max(maxAllowable, minAllowable);

		// update popup with current data, i.e. doughnut chart segments & text
		View content = scoreboardPopup.getContentView();
		ImageView scoreboardView = (ImageView) content.findViewById(R.id.doughnut_imageview);

		RingProgressDrawable scoreboardDrawable = (RingProgressDrawable) scoreboardView
				.getDrawable();

		// The tracker counts used here were last updated by updateNavBar, so the popup shows the
		// same totals as the menu chart.
		updateDoughnut(scoreboardDrawable, scoreboard);

		// set large text in doughnut chart
		TextView pctLabel = (TextView) content.findViewById(R.id.doughnut_percent_label);
		String pctString = getResources().getString(R.string.scoreboard_percent_format);
		// The percentage is truncated toward zero by the int cast; 2 correct out of 3 gives 66.67
		// and is shown as 66.
		pctLabel.setText(String.format(pctString, (int) (scoreboard.correctCount
				/ (float) scoreboard.totalCount * 100f)));

		// set other labels
		TextView numCorrect = (TextView) content.findViewById(R.id.scoreboard_correct_num);
		numCorrect.setText(String.valueOf(scoreboard.correctCount));

		TextView numIncorrect = (TextView) content.findViewById(R.id.scoreboard_incorrect_num);
		numIncorrect.setText(String.valueOf(scoreboard.incorrectCount));

		TextView numRemaining = (TextView) content.findViewById(R.id.scoreboard_remaining_num);
		numRemaining.setText(String.valueOf(scoreboard.remainingCount));

		TextView numTotal = (TextView) content.findViewById(R.id.scoreboard_total_num);
		numTotal.setText(String.valueOf(scoreboard.totalCount));

		// show the popup
		scoreboardPopup.showAsDropDown(menuAnchorView, xOffset, anchorYOffset);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu never runs and the scoreboard item with its anchor
		// view is never installed.
		setHasOptionsMenu(true);
		// The adapter is built before any view exists, using the factory field set at
		// construction; pages are only created once onViewCreated attaches it to the pager.
		pagerAdapter = new QuestionPagerAdapter(questionViewFactory, getBlueprint().questions);

		// safe to init colors for nav bar now since we've got a Context
		Context context = inflater.getContext();
		// The inflater field is assigned in onAttach, which runs before onCreate, so its context
		// is already available here.
		Resources r = context.getResources();
		// White is used for the text of the newly selected button and content_color for the button
		// being deselected, as applied in onButtonSelected when the button's tag is true.
		navBarListener.setColors(Color.WHITE, r.getColor(R.color.content_color));

		Question[] questions = getBlueprint().questions;

		// The store assigns index-based ids to questions that have none, so it has to exist before
		// any page is built, since every page and row looks up its state by id.
		answers = new AnswerStore(questions);
		answers.addListener(answerListener);
		// The tracker starts with every question Unanswered and remainingCount equal to the
		// question count.
		scoreboard = new ScoreTracker(questions.length);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.assessment_fragment, menu);

		// the scoreboard menu item shows the doughnut chart as its action view
		MenuItem item = menu.findItem(R.id.menu_scoreboard);
		// The menu can be created more than once; removing the earlier provider first keeps the
		// tracker from redrawing charts that are no longer shown.
		scoreboard.listeners.remove(actionProvider);
		MenuItemCompat.setActionProvider(item, actionProvider = new ScoreboardActionProvider(getActivity()));
		// The action view is requested explicitly and its click listener set here, since
		// onCreateActionView returns an image view that is then used as the popup anchor.
		MenuItemCompat.setActionView(item, actionProvider.onCreateActionView(item));
		MenuItemCompat.getActionView(item).setOnClickListener(menuClickListener);
		menuAnchorView = MenuItemCompat.getActionView(item);
		// addListener replays every current answer state to the new provider, so the chart is
		// correct as soon as it appears.
		scoreboard.addListener(actionProvider);

		if (scoreboardShown) {
			// Posting defers the popup until the anchor has been laid out, since showScoreboard
			// reads its screen location and measured height.
			menuAnchorView.post(new Runnable() {
				@Override
				public void run() {
					showScoreboard();
				}
			});
		}
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the nav highlight in step with swipes and hides any soft keyboard a
			// short-answer page may have opened.
			navBar.setActiveButton(position);
			inputMethodManager.hideSoftInputFromWindow(pager.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	};

	/**
	 * Created with the fragment; its colours are only set in onCreate, and its activeTextView is
	 * cleared in onDestroyView.
	 */
	public NavBarClickListener navBarListener = new NavBarClickListener();

	/**
	 * Restyles every nav button from the answer store and, as a side effect, pushes each answered
	 * question's state into the score tracker; unanswered questions are only returned to
	 * Unanswered in the tracker by reset.
	 */
	public void updateNavBar() {

		Assessment.Question[] questions = getBlueprint().questions;

		TextView btn; // descendent of TextView ensured by adapter

		for (int i = 0; i < questions.length; i++) {

			// Button i belongs to question i because navBarAdapter creates its buttons by
			// position.
			btn = (TextView) navBar.getButtonAt(i);

			// current state of answer store is used to style navbar items
			if (answers.isAnswered(questions[i])) {

				// ensures item shifts to correct/incorrect color if needed
				btn.setTag(false);
				// Transparent text hides the number so the correct or incorrect background shows
				// alone; the tag false set above makes NavBarClickListener keep the text
				// transparent whenever selection changes.
				btn.setTextColor(Color.TRANSPARENT);

				TransitionDrawable answerState;
				if (answers.isCorrect(questions[i])) {
					answerState = correctTransitions.get(i);
					// Calling setAnswer again with an unchanged state leaves the counts as they
					// were, since the new state's counter is raised and the same counter is
					// lowered for the previous state.
					scoreboard.setAnswer(i, AnswerState.Correct);
					btn.setContentDescription(getString(R.string.question_correct, btn.getText()));
				} else {
					answerState = incorrectTransitions.get(i);
					scoreboard.setAnswer(i, AnswerState.Incorrect);
					btn.setContentDescription(getString(R.string.question_incorrect, btn.getText()));
				}
				// The drawable set here is the same instance that markCorrect/markIncorrect and
				// NavBarClickListener start and reverse, so its transition state carries over.
				btn.setBackground(answerState);

			} else {
				// ensure item goes back to white
				btn.setTag(true);
				// With tag true, NavBarClickListener switches this button's text between its two
				// configured colours on selection instead of keeping it transparent.
				btn.setTextColor(btn.getResources().getColor(R.color.content_color));
				btn.setBackgroundResource(R.drawable.assessment_navbar_button);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater
				.inflate(R.layout.fragment_assessment, container, false);

		pager = (ViewPager) layout.findViewById(R.id.assessment_pager);
		navBar = (NavBar) layout.findViewById(R.id.assessment_nav_bar);


		// crop the preview bitmaps to the size of the nav button drawable
		Resources res = layout.getResources();
		// This drawable is read only for its intrinsic size, which every nav background is cropped
		// to.
		Drawable toSize = res.getDrawable(R.drawable.nav_button_size);
		final int width = toSize.getIntrinsicWidth();
		final int height = toSize.getIntrinsicHeight();

		BitmapDrawable correctFrom = (BitmapDrawable) res.getDrawable(R.drawable.nav_correct_from);
		BitmapDrawable correctTo = (BitmapDrawable) res.getDrawable(R.drawable.nav_correct_to);
		BitmapDrawable incorrectFrom = (BitmapDrawable) res.getDrawable(R.drawable.nav_incorrect_from);
		BitmapDrawable incorrectTo = (BitmapDrawable) res.getDrawable(R.drawable.nav_incorrect_to);

		// Each source bitmap is cropped once here; the loop below only makes per-button copies of
		// the cropped drawables.
		Bitmap correctFromBmp = BitmapUtils.centerCrop(correctFrom.getBitmap(), width, height, res.getDisplayMetrics());
		Bitmap correctToBmp = BitmapUtils.centerCrop(correctTo.getBitmap(), width, height, res.getDisplayMetrics());
		Bitmap incorrectFromBmp = BitmapUtils.centerCrop(incorrectFrom.getBitmap(), width, height, res.getDisplayMetrics());
		Bitmap incorrectToBmp = BitmapUtils.centerCrop(incorrectTo.getBitmap(), width, height, res.getDisplayMetrics());

		Drawable correctFromCrop = new BitmapDrawable(res, correctFromBmp);
		Drawable correctToCrop = new BitmapDrawable(res, correctToBmp);
		Drawable incorrectFromCrop = new BitmapDrawable(res, incorrectFromBmp);
		Drawable incorrectToCrop = new BitmapDrawable(res, incorrectToBmp);

		for (int i = 0; i < getBlueprint().questions.length; i++) {
			// newDrawable plus mutate gives every button its own drawable instances, so alpha and
			// transition state are not shared between buttons that use the same cropped bitmap.
			Drawable correctFrom1 = correctFromCrop.getConstantState().newDrawable(res).mutate();
			Drawable correctTo1 = correctToCrop.getConstantState().newDrawable(res).mutate();
			Drawable[] layerCorrect = {correctFrom1, correctTo1 };
			TransitionDrawable transCorrect = new TransitionDrawable(layerCorrect);
			
			Drawable incorrectFrom1 = incorrectFromCrop.getConstantState().newDrawable(res).mutate();
			Drawable incorrectTo1 = incorrectToCrop.getConstantState().newDrawable(res).mutate();
			Drawable[] layerIncorrect = {incorrectFrom1, incorrectTo1};
			TransitionDrawable transIncorrect = new TransitionDrawable(layerIncorrect);
			
			// Inserting at i while counting up from 0 appends in order, so list index equals
			// question position, which markCorrect, markIncorrect and updateNavBar rely on.
			correctTransitions.add(i, transCorrect);
			incorrectTransitions.add(i, transIncorrect);
		}

		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields are used by onCreate, the page and row factories and the page change
		// listener, and are set back to null in onDetach.
		inflater = activity.getLayoutInflater();
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onDetach() {
		inflater = null;
		inputMethodManager = null;
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pager.setAdapter(pagerAdapter);
		// The nav adapter must be set before refreshAll, because updateNavBar looks up each button
		// by position.
		navBar.setAdapter(navBarAdapter);
		// Styles the nav buttons and rebuilds the pages from the answer store, which outlives the
		// view, so answers given before the view was recreated show again.
		refreshAll();

		int activeBtn = 0;
		if (savedInstanceState != null) {
			// Defaults to 0 both on a first launch and when the bundle lacks the key.
			activeBtn = savedInstanceState.getInt(ACTIVE_QUESTION_BUNDLE_KEY, 0);
		}

		navBar.setButtonClickListener(navBarListener);
		pager.setOnPageChangeListener(pageChangeListener);

		pager.setCurrentItem(activeBtn);
		if (activeBtn == 0) {
			// doesn't get called by ViewPager by default if there isn't a scroll
			// event
			pageChangeListener.onPageSelected(0);
		}

		// Calling the listener directly makes the nav highlight and keyboard state match the
		// starting page whether or not the pager fired the callback itself.
		pageChangeListener.onPageSelected(activeBtn);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/* Restore whether the scoreboard popup was showing. */
		if (savedInstanceState != null) {
			// getBoolean returns false when the key is missing, so the popup stays closed in that
			// case.
			scoreboardShown = savedInstanceState
					.getBoolean(SCOREBOARD_SHOWN_BUNDLE_KEY);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The field is refreshed from the popup's real visibility at save time rather than
		// trusting the value restored earlier.
		scoreboardShown = scoreboardPopup == null ? false : scoreboardPopup.isShowing();
		outState.putBoolean(SCOREBOARD_SHOWN_BUNDLE_KEY, scoreboardShown);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_scoreboard:
			// Opens the popup when the item is selected through the menu itself instead of through
			// its action view.
			showScoreboard();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		// The store, tracker and listener objects outlive the view, so everything that points into
		// the old view hierarchy is released here.
		scoreboard.listeners.remove(actionProvider);
		actionProvider = null;
		menuAnchorView = null;
		// A visible popup is dismissed and dropped, so the next showScoreboard builds a new one
		// for the new view.
		if (scoreboardPopup != null && scoreboardPopup.isShowing()) {
			scoreboardPopup.dismiss();
			scoreboardPopup = null;
		}
		// onCreateView inserts fresh drawables at each position again, so without clearing, the
		// old drawables would remain in the lists after the new ones.
		correctTransitions.clear();
		incorrectTransitions.clear();
		navBar = null;
		pager = null;
		// Drops the reference to a button of the destroyed view, so the next selection does not
		// animate it.
		navBarListener.activeTextView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page 0 may not trigger a page change callback on resume, so its nav button is selected
		// directly.
		if (pager.getCurrentItem() == 0) {
			// doesn't fire by default when activity is resumed
			navBar.setActiveButton(0);
		}
	}

	@Override
	public Class<Assessment> getBlueprintClass() {
		return Assessment.class;
	}

	/*
	 * Method to refresh *all* data, i.e. nav bar and entire pager.
	 */
	public void refreshAll() {
		// Buttons are restyled before pages are rebuilt, so both reflect the same store state.
		updateNavBar();
		refreshPager();
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, int which, String tag) {

		// Order of the reset: shared extras emptied, store rebuilt with no answers, tracker counts
		// and the chart reset, then buttons restyled and every page rebuilt in the unanswered
		// state.
		dialog.dismiss();
		extras.clear();
		answers.setQuestions(getBlueprint().questions);
		scoreboard.reset();
		refreshAll();

		// When the pager is already on page 0, setCurrentItem(0) does not report a page change, so
		// the listener is invoked directly to restore the highlight and hide the keyboard.
		if (pager.getCurrentItem() == 0) {
			pageChangeListener.onPageSelected(0);
		}

		pager.setCurrentItem(0, true);
		if (scoreboardPopup != null) {
			// The popup is closed after the reset, since a start over is triggered from its
			// start-over button.
			scoreboardPopup.dismiss();
		}

	}

	@Override
	public void onNegativeClick(DialogInterface dialog, int which, String tag) {
		dialog.dismiss();
	}

	/*
	 * Factory interface.
	 */

	/** Interface for question view factory */
	public QuestionPagerAdapter.QuestionViewFactory questionViewFactory = new QuestionPagerAdapter.QuestionViewFactory() {

		// Resolves each img source in the question HTML against the bundle directory and reads it
		// through the blueprint's stream opener; the stream is closed in finally even if decoding
		// throws.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				File imgFile = new File(getBundleDirectory(), source);
				InputStream stream = getBundleStreamOpener().openStream(new BundleFile(imgFile));
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(stream);
				} finally {
					closeQuietly(stream);
				}
				BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
				// Html.fromHtml draws image spans using the drawable's bounds, so they are set to
				// the bitmap's own size.
				bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(),
						bmpDrawable.getIntrinsicHeight());
				return bmpDrawable;
			}

		};

		HtmlFrameLayout.LinkClickListener linkChecker = new HtmlFrameLayout.LinkClickListener() {

			@Override
			public boolean handleUrl(String url) {
				// Link taps inside question HTML are handed to the blueprint host, and its return
				// value is passed back to HtmlFrameLayout.
				return getBlueprintHost().handleLocationLink(url);
			}
		};

		@Override
		public View createView(ViewGroup parent, Assessment.Question question, int position) {

			View q = inflater.inflate(R.layout.assessment_quesiton, parent, false);

			TextView questionLabel = (TextView) q.findViewById(R.id.assessment_question_label);
			TextView questionText = (TextView) q.findViewById(R.id.assessment_question_text);

			// The page label shows the 1-based question number, so position 0 is labelled with 1.
			questionLabel.setText(String.format(parent.getResources().getString(
					R.string.assessment_question_format), position + 1));

			Spanned interpolation = Html.fromHtml(question.question,
				imageGetter, null);

			// wrap links so that clicks go through the link checker
			CharSequence fixedLinks = HtmlFrameLayout.wrapLinks(interpolation, linkChecker);

			questionText.setText(fixedLinks);
			questionText.setMovementMethod(LinkMovementMethod.getInstance());

			ImageView image = (ImageView) q.findViewById(R.id.assessment_question_image);

			// A question without an image hides the image view with GONE, so it takes no space in
			// the layout.
			if (question.img != null) {
				image.setVisibility(View.VISIBLE);
				File imgFile = new File(getBundleDirectory(), question.img.src);
				InputStream stream = bundleStreamOpener.openStream(new BundleFile(imgFile));
				try {
					image.setImageBitmap(BitmapFactory.decodeStream(stream));
				} finally {
					closeQuietly(stream);
				}
			} else {
				image.setVisibility(View.GONE);
			}

			ViewGroup answerContainer = (ViewGroup) q
					.findViewById(R.id.assessment_answer_container);
			View answer = null;

			// True/false, multiple choice and short answer views go into the answer container and
			// get the scroll-shadow wiring below; the other listed types return a placeholder page
			// at once and skip it, and any other type logs and throws.
			switch (question.type()) {
			case TRUEFALSE:
				answer = createTrueFalseView(answerContainer, (Assessment.TrueFalse) question,
						position);
				break;
			case MULTICHOICE:
				answer = createMultiChoiceView(answerContainer, (Assessment.MultiChoice) question,
						position);
				break;
			// unsupported types use their own layout as the whole page
			case MULTIANSWER:
				return createMultiAnswerView(answerContainer, (Assessment.MultiAnswer) question,
						position);
			case ORDEREDCHOICE:
				return createOrderedChoiceView(answerContainer,
						(Assessment.OrderedChoice) question, position);
			case MATCHING:
				return createMatchingView(answerContainer, (Assessment.Matching) question,
						position);
			case IMAGEREGION:
				return createImageRegionView(answerContainer,
						(Assessment.ImageRegion) question, position);
			case IMAGEFILLIN:
				return createImageFillInView(answerContainer,
						(Assessment.ImageFillIn) question, position);
			case SHORTANSWER:
				answer = createShortAnswerView(answerContainer, (Assessment.ShortAnswer) question, position);
				break;
			default:
				Log.wtf(TAG, "Unknown question type in Assessment!");
				throw new AssertionError("Unknow question type in Assessment");
			}

			// Only the three supported types reach this line, so the answer view is never null
			// here.
			answerContainer.addView(answer);

			// setup up scroll observers for both question and answer...
			ObservableVerticalScrollView scrollView = (ObservableVerticalScrollView) q
					.findViewById(R.id.assessment_question_scroll_view);
			final View shadowView = q.findViewById(R.id.assessment_question_scroll_shadow);
			// After each layout the shadow is hidden when the scroll view and its content are the
			// same height and shown otherwise; the scroll observer below only changes it while
			// scrolling.
			scrollView
					.setLayoutListener(new ObservableVerticalScrollView.VerticalLayoutListener() {

						@Override
						public void onLayout2(ScrollView view) {
							View viewToObserve = view
									.findViewById(R.id.assessment_question_container);

							if (viewToObserve == null)
								return;
							if (view.getHeight() == viewToObserve.getHeight()) {
								shadowView.setVisibility(View.INVISIBLE);
							} else {
								shadowView.setVisibility(View.VISIBLE);
							}
						}
					});
			// The same shadow view is shared by the layout listener and the scroll observer, which
			// each set its visibility.
			scrollView.setOnScrollObserver(new ScrollShadowObserver(shadowView));

			// might not be there in the case of some questions...
			scrollView = (ObservableVerticalScrollView) q
					.findViewById(R.id.assessment_answer_scroll_view);

			// Some answer layouts have no answer scroll view, in which case the answer shadow is
			// left untouched.
			if (scrollView != null) {

				final View answerShadow = q.findViewById(R.id.assessment_answer_scroll_shadow);

				scrollView
						.setLayoutListener(new ObservableVerticalScrollView.VerticalLayoutListener() {

							@Override
							public void onLayout2(ScrollView view) {
								View viewToObserve = view
										.findViewById(R.id.assessment_answer_container);
								if (viewToObserve == null)
									return;
								if (view.getHeight() == viewToObserve.getHeight()) {
									answerShadow.setVisibility(View.INVISIBLE);
								} else {
									answerShadow.setVisibility(View.VISIBLE);
								}

							}
						});
				scrollView.setOnScrollObserver(new ScrollShadowObserver(answerShadow));
			}

			return q;
		}

		// Matching questions get a placeholder page showing the unsupported-type message with the
		// 1-based question number; the placeholders below work the same way.
		public View createMatchingView(ViewGroup parent, Assessment.Matching question, int position) {
			View layout = inflater.inflate(R.layout.assessment_type_unsupported, parent, false);

			TextView questionText = (TextView) layout.findViewById(R.id.assessment_question_text);
			questionText.setText(String.format(parent.getResources().getString(
					R.string.assessment_type_unsupported), position + 1));

			return layout;
		}

		// Placeholder page for image-region questions, same as createMatchingView.
		public View createImageRegionView(ViewGroup parent, Assessment.ImageRegion question,
				int position) {
			View layout = inflater.inflate(R.layout.assessment_type_unsupported, parent, false);

			TextView questionText = (TextView) layout.findViewById(R.id.assessment_question_text);
			questionText.setText(String.format(parent.getResources().getString(
					R.string.assessment_type_unsupported), position + 1));

			return layout;
		}

		// Placeholder page for image fill-in questions, same as createMatchingView.
		public View createImageFillInView(ViewGroup parent, Assessment.ImageFillIn question,
				int position) {
			View layout = inflater.inflate(R.layout.assessment_type_unsupported, parent, false);

			TextView questionText = (TextView) layout.findViewById(R.id.assessment_question_text);
			questionText.setText(String.format(parent.getResources().getString(
					R.string.assessment_type_unsupported), position + 1));

			return layout;
		}

		// Placeholder page for ordered-choice questions, same as createMatchingView.
		public View createOrderedChoiceView(ViewGroup parent, Assessment.OrderedChoice question,
				int position) {
			View layout = inflater.inflate(R.layout.assessment_type_unsupported, parent, false);

			TextView questionText = (TextView) layout.findViewById(R.id.assessment_question_text);
			questionText.setText(String.format(parent.getResources().getString(
					R.string.assessment_type_unsupported), position + 1));

			return layout;
		}

		// Placeholder page for multi-answer questions, same as createMatchingView.
		public View createMultiAnswerView(ViewGroup parent, Assessment.MultiAnswer question,
				int position) {
			View layout = inflater.inflate(R.layout.assessment_type_unsupported, parent, false);

			TextView questionText = (TextView) layout.findViewById(R.id.assessment_question_text);
			questionText.setText(String.format(parent.getResources().getString(
					R.string.assessment_type_unsupported), position + 1));

			return layout;
		}

		// The single action button does two jobs: while unanswered or incorrect it grades the
		// selected choice, so a wrong answer can be retried; once correct it acts as Next, opening
		// the scoreboard on the last question and otherwise moving the pager forward.
		public View createMultiChoiceView(final ViewGroup parent,
				final Assessment.MultiChoice question, final int position) {
			final MultiChoiceView choiceView = new MultiChoiceView(parent.getContext());
			choiceView.setActionButtonListener(new AssessmentView.ActionButtonListener() {

				@Override
				public void onActionClick(AssessmentView view) {
					Assessment.MultiChoice.Choice choice = choiceView.getCurrentChoice();
					AssessmentView.ViewState state = choiceView.getState();
					switch (state) {
					case UNANSWERED:
					case INCORRECT:
						if (choice.correct) {
							choiceView.setState(AssessmentView.ViewState.CORRECT);
							// The choice id is stored as the answer so that the restore branch
							// below can reselect it with setCurrentChoiceById when the page is
							// rebuilt.
							markCorrect(position, question, choice.id);
						} else {
							choiceView.setState(AssessmentView.ViewState.INCORRECT);
							markIncorrect(position, question, choice.id);
						}
						break;
					case CORRECT:
						// next button clicked
						if (choiceView.isLastInGroup()) { // last choice in group
							showScoreboard();
						} else {
							pager.setCurrentItem(position + 1);
						}
						break;
					}
				}
			});

			// True only for the final question; with 5 questions, position 4 gives 4 + 1 == 5.
			boolean lastPosition = position + 1 == getBlueprint().questions.length;
			choiceView.setQuestionWithStore(question, lastPosition, imageGetter, linkChecker,
					extras);

			// Pages are rebuilt on rotation and on every refreshPager, so the selection and
			// feedback state are restored from the store rather than kept in the view.
			if (answers.isAnswered(question)) {

				// restores previous answer - needed when changing orientation
				Map<String, Object> qas = answers.getQuestionState(question);
				String choice = (String) qas.get("answer");
				if (choice != null && !choice.isEmpty()) {
					choiceView.setCurrentChoiceById(choice);
				}

				if (answers.isCorrect(question)) {
					choiceView.setState(AssessmentView.ViewState.CORRECT);
				} else {
					choiceView.setState(AssessmentView.ViewState.INCORRECT);
				}
			} else {
				choiceView.setState(AssessmentView.ViewState.UNANSWERED);
			}
			return choiceView;
		}

		/**
		 * @param position
		 *        0-based index of question within pager
		 */
		public View createShortAnswerView(final ViewGroup parent,
				final Assessment.ShortAnswer question, final int position) {

			final ShortAnswerView answerView = new ShortAnswerView(parent.getContext());
			// The short-answer view grades the typed text itself and reports only whether it was
			// right; the text is read back and recorded with the result.
			answerView.setResoponseListener(new ShortAnswerView.ResponseListener() {

				/** Listen for the user response and call the respective methods for it */
				@Override
				public void onAnswered(boolean correct) {

					if (correct) {
						answerView.setState(AssessmentView.ViewState.CORRECT);
						markCorrect(position, question, answerView.getAnswerText());
					} else {
						answerView.setState(AssessmentView.ViewState.INCORRECT);
						markIncorrect(position, question, answerView.getAnswerText());
					}

				}

			});

			answerView.setActionButtonListener(new AssessmentView.ActionButtonListener() {

				@Override
				public void onActionClick(AssessmentView view) {

					// Only the CORRECT state is handled here; in any other state this listener
					// does nothing.
					switch (view.getState()) {
					case CORRECT:
						if (answerView.isLastInGroup()) {
							showScoreboard();
						} else {
							pager.setCurrentItem(position + 1);
						}
						break;
					}

				}
			});

			boolean lastPosition = position + 1 == getBlueprint().questions.length;
			answerView.setQuestionWithStore(question, lastPosition, imageGetter, linkChecker,
					extras);

			// The stored text is put back before the state is set, so a rebuilt page shows both
			// the earlier answer and its feedback.
			if (answers.isAnswered(question)) {

				// restore the previous answer text
				Map<String, Object> qas = answers.getQuestionState(question);
				String answer = (String) qas.get("answer");
				if (answer != null && !answer.isEmpty()) {
					answerView.setAnswerText(answer);
				}

				// show correct / incorrect feedback
				if (answers.isCorrect(question)) {
					answerView.setState(AssessmentView.ViewState.CORRECT);
				} else {
					answerView.setState(AssessmentView.ViewState.INCORRECT);
				}
			} else {
				answerView.setState(AssessmentView.ViewState.UNANSWERED);
			}
			return answerView;
		}

		/**
		 * @param position
		 *        0-based index of question within pager
		 */
		public View createTrueFalseView(final ViewGroup parent,
				final Assessment.TrueFalse question, final int position) {

			final TrueFalseView choiceView = new TrueFalseView(parent.getContext());
			// Same two-step action button as the multiple-choice page: grade while unanswered or
			// incorrect, then Next or scoreboard once correct.
			choiceView.setActionButtonListener(new AssessmentView.ActionButtonListener() {

				@Override
				public void onActionClick(AssessmentView view) {
					Assessment.TrueFalse.Choice choice = choiceView.getCurrentChoice();
					AssessmentView.ViewState state = choiceView.getState();
					switch (state) {
					case UNANSWERED:
					case INCORRECT:
						if (choice.correct) {
							choiceView.setState(AssessmentView.ViewState.CORRECT);
							markCorrect(position, question, choice.id);
						} else {
							choiceView.setState(AssessmentView.ViewState.INCORRECT);
							markIncorrect(position, question, choice.id);
						}
						break;
					case CORRECT:
						// next button clicked
						if (choiceView.isLastInGroup()) {
							// last choice in group
							showScoreboard();
						} else {
							pager.setCurrentItem(position + 1);
						}
						break;
					}
				}
			});

			boolean lastPosition = position + 1 == getBlueprint().questions.length;
			choiceView.setQuestionWithStore(question, lastPosition, imageGetter, linkChecker,
					extras);

			// Restores the chosen option id and the correct or incorrect state when the page is
			// rebuilt.
			if (answers.isAnswered(question)) {
				// restores previous answer - needed when changing orientation
				Map<String, Object> qas = answers.getQuestionState(question);
				String choice = (String) qas.get("answer");
				if (choice != null && !choice.isEmpty()) {
					choiceView.setCurrentChoiceById(choice);
				}

				if (answers.isCorrect(question)) {
					choiceView.setState(AssessmentView.ViewState.CORRECT);
				} else {
					choiceView.setState(AssessmentView.ViewState.INCORRECT);
				}
			} else {
				choiceView.setState(AssessmentView.ViewState.UNANSWERED);
			}
			return choiceView;
		}

		// The nav button is restyled at once; the answer is recorded before updateNavBar because
		// updateNavBar reads the store to style every button and to update the tracker.
		public void markCorrect(int position, Question assessmentQuestion, Object answer) {

			TextView btn = (TextView) navBar.getButtonAt(position);
			btn.setTag(false);
			btn.setTextColor(Color.TRANSPARENT);
			btn.setContentDescription(getString(R.string.question_correct, btn.getText()));

			// Only the current page's button gets its transition started; startTransition(0) jumps
			// straight to the second layer with no animation.
			if (pager.getCurrentItem() == position) {
				TransitionDrawable answerState = correctTransitions.get(position);
				answerState.startTransition(0);
				btn.setBackground(answerState);
			}

			// record data internally
			answers.recordAnswer(assessmentQuestion, true, answer);
			updateNavBar();

		}

		/** Hides the shadow when scrolled to the bottom and shows it otherwise */
		public class ScrollShadowObserver
				implements ObservableVerticalScrollView.VerticalScrollListener {
			/**
			 * The view whose visibility this observer switches.
			 */
			public View shadowView;

			public ScrollShadowObserver(View shadowView) {
				this.shadowView = shadowView;
			}

			@Override
			public void onScrollChanged2(ScrollView view, int x, int y, int oldx, int oldy) {
				// With content 1500 px tall in a 1000 px viewport, maxScrollY is 500; reaching 500
				// from above hides the shadow and leaving 500 shows it again, and scroll changes
				// that do not cross the bottom leave it as it is.
				int maxScrollY = view.getChildAt(0).getHeight() - view.getHeight();
				if (y == maxScrollY && oldy < maxScrollY) {
					shadowView.setVisibility(View.INVISIBLE);
				} else if (y < maxScrollY && oldy == maxScrollY) {
					shadowView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onOverScrolled(ScrollView view, int x, int y, boolean clampedX, boolean clampedY) {
			}

		}

		// Mirrors markCorrect with the incorrect backgrounds; a later correct answer overwrites
		// this record and moves the tracker count from incorrect to correct.
		public void markIncorrect(int position, Question assessmentQuestion, Object answer) {

			TextView btn = (TextView) navBar.getButtonAt(position);
			btn.setTag(false);
			btn.setTextColor(Color.TRANSPARENT);

			btn.setContentDescription(getString(R.string.question_incorrect, btn.getText()));

			if (pager.getCurrentItem() == position) {
				TransitionDrawable answerState = incorrectTransitions.get(position);
				answerState.startTransition(0);
				btn.setBackground(answerState);
			}

			// record data internally
			answers.recordAnswer(assessmentQuestion, false, answer);
			updateNavBar();

		}

	};

	/** Interface for nav bar adapter */
	public NavBar.NavAdapter navBarAdapter = new NavBar.NavAdapter() {

		@Override
		public int getCount() {
			// One nav button per question, matching the pager's page count.
			return getBlueprint().questions.length;
		}

		@Override
		public View createButton(ViewGroup parent, int position) {

			TextView btn = (TextView) inflater.inflate(R.layout.assessment_navbar_button, parent,
					false);
			// Button text is the 1-based question number, so position 0 shows 1.
			btn.setText(new Integer(position + 1).toString());
			// must bootstrap the tag to true or style won't change when the sdk
			// hits the state_selected flag
			btn.setTag(true);
			// The content description reads the button as unanswered until markCorrect,
			// markIncorrect or updateNavBar replaces it.
			btn.setContentDescription(getString(R.string.question_unanswered, btn.getText()));

			return btn;

		}

	};

	/*
	 * Helper classes
	 */

	/** Pager adapter */
	public static class QuestionPagerAdapter extends PagerAdapter {

		public final QuestionViewFactory factory;
		public final Assessment.Question questions[];

		/**
		 * @param factory
		 *        produces view for each question
		 */
		public QuestionPagerAdapter(QuestionViewFactory factory, Assessment.Question[] questions) {
			super();
			this.factory = factory;
			this.questions = questions;
		}

		@Override
		public int getCount() {
			return questions.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup pager = (ViewPager) container;
			// Every page is built fresh by the factory with no recycling; destroyItem removes it
			// again, and pages reflect the answer store at creation time.
			View view = factory.createView(container, questions[position], position);
			pager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pager = (ViewPager) container;
			pager.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return view == object;
		}

		public interface QuestionViewFactory {
			public View createView(ViewGroup container, Assessment.Question question, int position);
		}
	}

	/** Class that is designed to listen for button selection events in the nav bar */
	public class NavBarClickListener implements NavBar.ButtonSelectionListener {

		/**
		 * The button selected last; onButtonSelected animates it back before switching to the new
		 * one.
		 */
		public TextView activeTextView;
		/**
		 * Text colours for the newly selected and the deselected button, used only for buttons
		 * whose tag is true.
		 */
		public int currentTextColor, previousTextColor;

		public void setColors(int currentTextColor, int prevTextColor) {
			this.currentTextColor = currentTextColor;
			this.previousTextColor = prevTextColor;
		}

		/**
		 * The deselected button's transition is reversed and the new one's started, each over 200
		 * ms, and their text colours are chosen from their Boolean tags; the pager then moves to
		 * the chosen page.
		 */
		@Override
		public void onButtonSelected(View view, int position, int previousPosition) {

			// do transition from previous to current
			if (activeTextView != null) {

				TransitionDrawable activeTransitionBg = (TransitionDrawable) activeTextView
						.getBackground();

				if (activeTransitionBg != null) {
					// Selecting the already active button skips the animation, so tapping it twice
					// does not toggle its background.
					if (previousPosition != position) {
						// select -> unselect transition
						activeTransitionBg.reverseTransition(200);
					}
					// set appropriate colour (could be green/red, etc. - i.e.
					// can't rely on view.setSelected())
					boolean selected = (Boolean) activeTextView.getTag();
					// Tag true means unanswered, so the number is shown in content colour; an
					// answered button keeps transparent text over its coloured background.
					activeTextView.setTextColor(selected ? previousTextColor : Color.TRANSPARENT);
				}
			}

			activeTextView = (TextView) view;
			TransitionDrawable inactiveTransitionBg = (TransitionDrawable) view.getBackground();
			if (inactiveTransitionBg != null) {
				if (previousPosition != position) {
					// unselect -> select transition
					inactiveTransitionBg.startTransition(200);
				}
				// set appropriate colour (could be green/red, etc. - i.e.
				// can't
				// rely on view.setSelected())
				boolean selected = (Boolean) view.getTag();
				// The new button's text becomes white when unanswered and stays transparent when
				// answered, after which the pager scrolls to the chosen page.
				activeTextView.setTextColor(selected ? currentTextColor : Color.TRANSPARENT);
			}

			// then do pager...
			pager.setCurrentItem(position, true);
		}

	}

	/** Action provider showing the score doughnut chart in the menu */
	public class ScoreboardActionProvider extends ActionProvider
			implements ScoreTracker.ScoreListener {

		/**
		 * Chart shown in the menu; redrawn from the tracker totals on every reported change.
		 */
		public RingProgressDrawable doughnut;
		public ImageView anchorImageView;
		public Context context;

		/**
		 * Class constructor
		 *
		 * @param context
		 *      The context used to create the action view
		 */
		public ScoreboardActionProvider(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public View onCreateActionView() {
			return onCreateActionView(null);
		}

		/** Method that sets up the placeholder for the score tracker's doughnut chart */
		@Override
		public View onCreateActionView(MenuItem items) {

			// The image view is created once per provider and returned on every later call, so one
			// doughnut instance is shared by all callers.
			if (anchorImageView == null) {

				Resources res = context.getResources();

				int[] colors = new int[3];
				colors[0] = res.getColor(R.color.dalnotix_6_leaf_green);
				colors[1] = res.getColor(R.color.assessment_incorrect_red);
				// The remaining segment is dark gray here, where the popup's chart uses light
				// gray.
				colors[2] = res.getColor(R.color.dark_gray_85);

				doughnut = new RingProgressDrawable(colors, false, 0);

				// Padding of 9dp on every side keeps the chart inside the action bar height, since
				// the view matches the parent's height.
				final int spacing = (int) DisplayUtils.dpToPx(9f, res.getDisplayMetrics());
				anchorImageView = new ImageView(context);
				anchorImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				anchorImageView.setPadding(spacing, spacing, spacing, spacing);
				anchorImageView.setAdjustViewBounds(true);
				anchorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				anchorImageView.setImageDrawable(doughnut);
			}

			return anchorImageView;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return super.onPerformDefaultAction();
		}

		/** Method that listens for change in question answering, and updates the doughnut accordingly */
		@Override
		public void onAnswerChanged(int question, AnswerState newAnswer) {
			// The question index and new state are not used; the whole chart is recomputed from
			// the tracker's counts.
			updateDoughnut(doughnut, scoreboard);
		}
	}

	/** Convenience class for observing and tracking answer state changes */
	public static class AnswerStore implements Iterable<Question> {

		/**
		 * Question id to a state map holding "questionType" and, once answered, "isCorrect" and
		 * "answer"; a question counts as answered exactly when "isCorrect" is present.
		 */
		public Map<String, Map<String, Object>> states;
		public Set<AnswerListener> listeners = new HashSet<AnswerStore.AnswerListener>();
		public List<Question> questions;

		public AnswerStore(Question[] questions) {
			this.questions = Arrays.asList(questions);
			rebuildStates();
		}

		public void addListener(AnswerListener listener) {
			listeners.add(listener);
		}

		public void removeListener(AnswerListener listener) {
			listeners.remove(listener);
		}

		/**
		 * An unknown question id returns false and changes nothing; a second answer for the same
		 * question overwrites the first.
		 */
		public final boolean putAnswer(String questionId, boolean answerIsCorrect, Object userResponse) {
			Map<String, Object> answerState = states.get(questionId);
			if (answerState != null) {
				answerState.put("isCorrect", answerIsCorrect);
				answerState.put("answer", userResponse);
				return true;
			}
			return false;
		}

		public boolean recordAnswer(Question assessmentQuestion, boolean answerIsCorrect,
				Object userResponse) {
			return recordAnswerById(assessmentQuestion.id, answerIsCorrect, userResponse);
		}

		public boolean recordAnswerById(String questionId, boolean answerIsCorrect, Object userResponse) {
			// Listeners hear about an answer only when the id was known and the answer stored.
			if (putAnswer(questionId, answerIsCorrect, userResponse)) {
				for (AnswerListener listener : listeners) {
					listener.onAnswerRecorded(questionId);
				}
				return true;
			}
			return false;
		}

		public Map<String, Object> getQuestionState(Question question) {
			return getStateById(question.id);
		}

		public Map<String, Object> getStateById(String questionId) {
			return states.get(questionId);
		}

		public boolean isAnswered(Question question) {
			// Depends on the presence of the key, not its value, so an incorrect answer also
			// counts as answered.
			return getQuestionState(question).containsKey("isCorrect");
		}

		public Boolean isCorrect(Question question) {
			return (Boolean) getQuestionState(question).get("isCorrect");
		}

		@Override
		public Iterator<Question> iterator() {
			return questions.iterator();
		}

		public void rebuildStates() {
			// Replacing the map discards all stored answers, which is how setQuestions and a start
			// over clear them.
			states = new HashMap<String, Map<String, Object>>();
			for (int i = 0; i < questions.size(); i++) {
				Question q = questions.get(i);
				if (q.id == null) {
					// A question without an id gets its index as id, and this changes the Question
					// object itself, so later lookups by id see the assigned value.
					q.id = Integer.toString(i);
				}
				Map<String, Object> state = new HashMap<String, Object>();
				String[] components = q.getClass().getSimpleName().split("$");
				String type = components[components.length - 1];
				// The type is derived from the question's simple class name and lowercased with
				// Locale.US, so the stored value does not depend on the device locale.
				state.put("questionType", type.toLowerCase(Locale.US));
				// Questions sharing an id share one entry, and the later question's fresh state
				// replaces the earlier one's.
				states.put(q.id, state);
			}
		}

		/**
		 * Only ids already present can be replaced; the new map is stored as given, so it must
		 * carry "isCorrect" for the question to count as answered.
		 */
		public final boolean replaceState(String questionId, Map<String, Object> newState) {
			if (states.containsKey(questionId)) {
				states.put(questionId, newState);
				return true;
			}
			return false;
		}

		/**
		 * Each sub-object's data replaces the state for its id, unknown ids are ignored, and
		 * listeners are then told to reload; the fragment's listener reacts with refreshAll.
		 */
		public void applySubObjects(List<Cso> subObjects) {
			for (Cso subObject : subObjects) {
				replaceState(subObject.subObjectId, subObject.data);
			}
			for (AnswerListener listener : listeners) {
				listener.onStateReloaded();
			}
		}

		public void setQuestions(Question[] newQuestionList) {
			// store this for informing listeners
			List<Question> answeredQuestions = new ArrayList<Question>();
			// The answered questions are collected before rebuildStates wipes their states, so
			// listeners can still be told which ones were answered.
			for (Question q : questions) {
				if (isAnswered(q)) {
					answeredQuestions.add(q);
				}
			}

			questions = Arrays.asList(newQuestionList);
			rebuildStates(); // wipes stored answers

			for (AnswerListener listener : listeners) {
				listener.onQuestionsChanged(answeredQuestions);
			}
		}

		public interface AnswerListener {
			public void onStateReloaded();

			public void onAnswerRecorded(String questionID);

			public void onQuestionsChanged(List<Question> answeredQuestions);
		}

	}

	/**
	 * Keeps one AnswerState per question position and the three counts in step with it; the counts
	 * always sum to totalCount as long as they change only through setAnswer and reset.
	 */
	public static class ScoreTracker {

		public interface ScoreListener {
			public void onAnswerChanged(int question, AnswerState newAnswer);
		}

		public int correctCount;
		public int incorrectCount;
		public int remainingCount;
		public int totalCount;

		public ArrayList<AnswerState> answers;
		public Set<ScoreListener> listeners = new HashSet<ScoreListener>();

		/**
		 * Every question starts Unanswered, so remainingCount begins equal to totalCount.
		 */
		public ScoreTracker(int numQuestions) {
			answers = new ArrayList<AssessmentFragment.AnswerState>();
			for (int i = 0; i < numQuestions; i++) {
				answers.add(AnswerState.Unanswered);
				for (ScoreListener listener : listeners) {
					listener.onAnswerChanged(i, AnswerState.Unanswered);
				}
			}
			totalCount = numQuestions;
			remainingCount = totalCount;
		}

		/**
		 * A new listener is immediately sent every current state, so it needs no separate initial
		 * query.
		 */
		public void addListener(ScoreListener listener) {
			listeners.add(listener);
			for (int i = 0; i < answers.size(); i++) {
				listener.onAnswerChanged(i, answers.get(i));
			}
		}

		/**
		 * Counts are returned to their starting values and every listener is told that each
		 * question is Unanswered again.
		 */
		public void reset() {
			correctCount = 0;
			incorrectCount = 0;
			remainingCount = totalCount;
			for (int i = 0; i < answers.size(); i++) {
				answers.set(i, AnswerState.Unanswered);
				for (ScoreListener listener : listeners) {
					listener.onAnswerChanged(i, AnswerState.Unanswered);
				}
			}
		}

		/**
		 * The new state's counter is raised and the previous state's counter lowered; Unanswered
		 * to Correct gives correct +1 and remaining -1, and Correct to Incorrect gives incorrect
		 * +1 and correct -1, and listeners are notified even when the state did not change.
		 */
		public void setAnswer(int index, AnswerState answer) {
			AnswerState previousAnswer = answers.get(index);
			answers.set(index, answer);
			switch (answer) {
			case Correct:
				correctCount++;
				break;
			case Incorrect:
				incorrectCount++;
				break;
			case Unanswered:
				remainingCount++;
				break;
			}
			switch (previousAnswer) {
			case Correct:
				correctCount--;
				break;
			case Incorrect:
				incorrectCount--;
				break;
			case Unanswered:
				remainingCount--;
				break;
			}
			for (ScoreListener listener : listeners) {
				listener.onAnswerChanged(index, answer);
			}
		}
	}

	/** Class that adapts the components to reside in a score table */
	public class ScoreboardAdapter implements ListAdapter {

		/**
		 * The same question array the pager uses, so row position equals question position.
		 */
		public Assessment.Question[] questions;
		public String rowFormat;

		public ScoreboardAdapter(Assessment.Question[] questions) {

			this.questions = questions;
			// The row format is read once and is filled with the 1-based number and the question
			// HTML for each row.
			rowFormat = getResources().getString(R.string.scoreboard_row_format);

		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Observers are not kept, so the adapter never signals data changes; rows show the state
		 * as of each getView call.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return questions.length;

		}

		@Override
		public Object getItem(int position) {
			return questions[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		/** Method returns view for a row */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No convertView reuse: every row is inflated anew, which keeps styling from one row
			// from carrying into another.
			ViewGroup rowLayout = (ViewGroup) inflater.inflate(R.layout.scoreboard_row, parent,
					false);

			TextView rowText = (TextView) rowLayout.findViewById(R.id.scoreboard_row_text);
			Assessment.Question question = questions[position];

			rowText.setSingleLine(true);

			// The row text is formatted first and then parsed as HTML, so the question's own
			// markup renders inside the row, and setSingleLine above keeps it to one line.
			rowText.setText(Html.fromHtml(String.format(rowFormat, position + 1,
					questions[position].question), null, null));

			// The row of the page currently shown gets the default typeface and content colour.
			if (pager.getCurrentItem() == position) {
				rowText.setTypeface(Typeface.DEFAULT);
				rowText.setTextColor(rowLayout.getResources().getColor(R.color.content_color));
			}

			// A null value means unanswered, and such a row gets no icon.
			Object correctness = answers.getQuestionState(question).get("isCorrect");

			if (correctness != null) {

				int drawableId = (Boolean) correctness ? R.drawable.answer_row_correct
						: R.drawable.answer_row_incorrect;
				Drawable check = getResources().getDrawable(drawableId);
				int bounds = rowText.getLineHeight();

				// The icon is scaled to the text's line height while keeping its aspect ratio;
				// with a 48 px line and a 24 x 32 icon the width is 48 / 32 * 24 = 36.
				float aspectRatio = (bounds / (float) check.getIntrinsicHeight())
						* check.getIntrinsicWidth();
				check.setBounds(0, 0, (int) aspectRatio, bounds);
				rowText.setCompoundDrawables(null, null, check, null);

			}

			// if it's the last row, hide the divider
			if (position + 1 == questions.length) {
				// The last row hides its divider, so the list ends without a trailing line.
				rowLayout.findViewById(R.id.scoreboard_row_divider).setVisibility(View.INVISIBLE);
			}

			// The row text is made non-clickable so taps reach the ListView's item click listener.
			rowText.setClickable(false);

			return rowLayout;

		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/** Checks if the scoreboard table is empty */
		@Override
		public boolean isEmpty() {
			// A question array with no entries makes the list report itself as empty.
			return questions.length == 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

	}

	public void updateDoughnut(RingProgressDrawable doughnutDrawable, ScoreTracker scoreboard) {
		// Each segment is its count divided by the total; with 10 questions, 3 correct and 2
		// incorrect the segments are 0.3, 0.2 and 0.5.
		doughnutDrawable.setSegmentFraction(0, (float) scoreboard.correctCount / (float) scoreboard.totalCount);
		doughnutDrawable.setSegmentFraction(1, (float) scoreboard.incorrectCount / (float) scoreboard.totalCount);
		doughnutDrawable.setSegmentFraction(2, (float) scoreboard.remainingCount / (float) scoreboard.totalCount);
	}

	/**
	 * Only a state reload triggers work here; recorded answers already refresh the nav bar through
	 * markCorrect and markIncorrect.
	 */
	public AnswerStore.AnswerListener answerListener = new AnswerStore.AnswerListener() {
		@Override
		public void onAnswerRecorded(String questionID) {

		}

		@Override
		public void onStateReloaded() {
			// After sub-object states are applied, the buttons, the tracker and every page are
			// rebuilt from the new states.
			refreshAll();
		}

		@Override
		public void onQuestionsChanged(List<Question> answeredQuestions) {

		}
	};

	/**
	 * Per-question states kept by ScoreTracker and passed to its listeners.
	 */
	public enum AnswerState {
		Correct, Incorrect, Unanswered
	}

	/**
	 * A null stream is ignored and a failure to close is only logged, so image loading never fails
	 * because of close.
	 */
	private static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.w(TAG, "Could not close image stream", e);
			}
		}
	}

}
