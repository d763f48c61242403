package com.dalnotix.android.view.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.view.ObservableHorizontalScrollView;

import app.library.util.DisplayUtils;
import app.library.util.ViewAnimations;

import java.util.HashMap;
import java.util.Map;

/**
 * The navigation bar for assessments.
 */
public class NavBar extends FrameLayout {

    /**
     * Interface definition for a callback to be invoked when a navigation button is clicked.
     */
    public interface ButtonSelectionListener {
        /**
         * Called when a button is pressed.
         *
         * @param activeButtonView Current active button.
         * @param activeButtonIndex Current active button index.
         * @param previousButtonIndex Previously active button index.
         */
        void onButtonSelected(final View activeButtonView, final int activeButtonIndex, final int previousButtonIndex);
    }

    /**
     * Adapter to dispense buttons.
     */
    public interface NavAdapter {
        /**
         * Return number of buttons for the nav bar;
         *
         * @return Number of buttons.
         */
        int getCount();

        /**
         * Return a configured buttons at specified index.
         *
         * @param parent To inflate the button into.
         * @param index Button position.
         * @return Button.
         */
        View createButton(ViewGroup parent, int index);
    }

    public int buttonCount;

    public NavAdapter adapter;

    /**
     * This is the gap in pixels kept between the active button and the scroll edge. It is 12dp
     * rounded to nearest: 24 at density 2.0, 16 at 1.33 (15.96 + 0.5).
     */
    public int scrollPadding;

    public Map<View, Integer> buttonIndices = new HashMap<>();

    //Refs to views for internal operations.
    public ObservableHorizontalScrollView scrollView;

    public View activeButton;

    public View[] buttons;

    public View nextButton;

    public View prevButton;

    public View nextDivider;

    public View prevDivider;

    public LinearLayout buttonContainer;

    //Listener for key button presses.
    public ButtonSelectionListener onNavButtonListener;

    public View root;

    /**
     * The index of the active button, which stays -1 until a button is set active.
     */
    public int currentPosition = -1;

    public NavBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Returns button view at given index.
     *
     * @param index Button position.
     * @return Button.
     */
    public View getButtonAt(int index) {
        return buttonContainer.getChildAt(index);
    }

    public void initViews(final Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.navbar, this, true);

        //Pad by 12dp on active button.
        scrollPadding = (int) (DisplayUtils.dpToPx(12.0f, context.getResources().getDisplayMetrics()) + 0.5f);

        //Setup buttons references.
        nextButton = root.findViewById(R.id.assessment_nav_next);
        prevButton = root.findViewById(R.id.assessment_nav_prev);

        //Separators/dividers.
        nextDivider = root.findViewById(R.id.assessment_nav_div_next);
        prevDivider = root.findViewById(R.id.assessment_nav_div_prev);

        //ScrollView and button container for manual internal navigation.
        scrollView = (ObservableHorizontalScrollView) root.findViewById(R.id.assessment_nav_scroll);
        buttonContainer = (LinearLayout) root.findViewById(R.id.assessment_nav_button_container);

        //Next/previous button press handling is built into the components.
        nextButton.setOnClickListener(nextClickListener);
        prevButton.setOnClickListener(prevClickListener);

        //Observe scrolling to toggle the dividers.
        scrollView.setOnScrollObserver(scrollObserver);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //Hide both dividers when all buttons fit without scrolling.
        if (scrollView.getWidth() == buttonContainer.getWidth()) {
            // Equal widths mean there is nothing to scroll, so neither edge has hidden buttons.
            nextDivider.setVisibility(View.INVISIBLE);
            prevDivider.setVisibility(View.INVISIBLE);
        } else {
            // This reports a synthetic move from 1 to 0, which fades out the previous divider
            // since the view is at its left edge.
            scrollObserver.onScrollChanged3(0, 0, 1, 0);
        }

        if (adapter != null) {
            // Positions are reapplied after layout because the scroll targets depend on the
            // measured button edges.
            setActiveButton(currentPosition);
            // Passing oldL 0 makes the previous divider fade in if the view is already scrolled,
            // and the next divider fade out if it sits at the right end.
            scrollObserver.onScrollChanged3(scrollView.getScrollX(), 0, 0, 0 );
        }
    }

    /**
     * Expects an adapter to be set and a position from 0 to buttonCount - 1; the buttons array is
     * indexed with no bounds check. The listener fires on every call, even when the position is
     * unchanged.
     */
    public void setActiveButton(int position) {
        final int previousPosition = currentPosition;
        currentPosition = position;
        activeButton = buttons[position];

        //Disable prev/next buttons if required.
        boolean canGoPrev = position > 0;
        // With 5 buttons, next is enabled for positions 0 to 3 and prev for 1 to 4.
        boolean canGoNext = position < buttonCount - 1;
        prevButton.setEnabled(canGoPrev);
        nextButton.setEnabled(canGoNext);

        if (activeButton != null) {
            //Scroll view to position, if needed. Effect now.
            if (activeButton.getRight() >= scrollView.getScrollX() + scrollView.getWidth()) {
                scrollView.smoothScrollTo(activeButton.getRight() - scrollView.getWidth() + scrollPadding, 0);
            }

            // This is checked second, so when both edges are out of view this target is the one
            // requested last.
            if (activeButton.getLeft() <= scrollView.getScrollX()) {
                scrollView.smoothScrollTo(activeButton.getLeft() - scrollPadding, 0);
            }
        }

        if (onNavButtonListener != null) {
            onNavButtonListener.onButtonSelected(activeButton, currentPosition, previousPosition);
        }
    }

    public void setAdapter(final NavAdapter adapter) {
        this.adapter = adapter;
        buttonCount = adapter.getCount();
        // The array is a TextView[] at runtime, so createButton must return TextViews or the store
        // throws ArrayStoreException.
        buttons = new TextView[buttonCount];

        //Add and cache buttons from navigation bar.
        View view;
        // Call this once. A second call appends another set of children, and getButtonAt indices
        // stop matching buttons[].
        for (int n = 0; n < buttonCount; n++) {
            view = adapter.createButton(buttonContainer, n);
            buttonIndices.put(view, n);
            view.setOnClickListener(buttonClickListener);
            buttons[n] = view;
            buttonContainer.addView(view);
        }
    }

    /**
     * Set listener to button presses.
     *
     * @param listener Request to change active.
     */
    public void setButtonClickListener(final ButtonSelectionListener listener) {
        this.onNavButtonListener = listener;
    }

    /**
     * Observe scroll position and manage origin/destination indicators.
     */
    public ObservableHorizontalScrollView.HorizontalScrollListener scrollObserver =
            new ObservableHorizontalScrollView.HorizontalScrollListener() {
                @Override
                public void onScrollChanged3(int l, int t, int oldL, int oldY) {
                    // We're scrolling, and we weren't before.
                    if (l > 0 && oldL == 0) {
                        ViewAnimations.fadeIn(prevDivider, 420);
                    }
                    // We've been scrolling and are back in the "off" position.
                    if (l == 0 && oldL > 0) {
                        ViewAnimations.fadeOut(prevDivider, 210);
                    }
                    // We're scrolling, and we weren't before.
                    int contentWidth = buttonContainer.getWidth();
                    // This is the right edge of the visible area. For a container of 800, a
                    // viewport of 300 and l = 500, right is 800, the end of the content.
                    int right = l + scrollView.getWidth();
                    int oldRight = oldL + scrollView.getWidth();
                    if (right < contentWidth && oldRight == contentWidth) {
                        ViewAnimations.fadeIn(nextDivider, 420);
                    }
                    // We've been scrolling and are back in the "off" position.
                    if (right == contentWidth && oldRight < contentWidth) {
                        ViewAnimations.fadeOut(nextDivider, 210);
                    }
                }

                @Override
                public void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                }
            };

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // There is no bounds check here; this relies on next being disabled at the last
            // position.
            setActiveButton(currentPosition + 1);
        }
    };

    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This relies on prev being disabled at position 0.
            setActiveButton(currentPosition - 1);
        }
    };

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views registered in setAdapter have an entry; any other view would unbox null.
            setActiveButton(buttonIndices.get(v));
        }
    };
}
