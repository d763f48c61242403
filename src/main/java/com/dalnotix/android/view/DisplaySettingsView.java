package com.dalnotix.android.view;

import com.dalnotix.android.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import app.library.util.ScreenUtils;
import app.resources.ResourceIds;

/**
 * View displaying options for regulating reader display, including font size and page numbers. It communicates the
 * user's changes both by storing them to disk in SharedPreferences and notifying the listener
 * {@link OnSettingChangeListener} of what settings were changed.
 * 
 */
public class DisplaySettingsView extends LinearLayout implements View.OnClickListener {

    /**
     * The unselected text color.
     */
    public int unselectedColor;

    /**
     * The selected text color.
     */
    public int selectedColor;

    /**
     * Array of Views representing font size slider positions.
     */
    public Button[] fontSizeButtons;

    /**
     * View to animate between the positions.
     */
    public View selectionIndicator;

    /**
     * Animator for selectionIndicator.
     */
    public ValueAnimator indicatorAnimator;

    /**
     * Toggle for displaying page numbers.
     */
    public OnOffToggleButton pageNumberToggle;

    /**
     * Listener for changes.
     */
    public OnSettingChangeListener onChangeListener;

    /**
     * HSV representation of the unselected color.
     */
    public final float[] unselectedHsv = new float[3];

    /**
     * HSV representation of the selected color.
     */
    public final float[] selectedHsv = new float[3];

    /**
     * Maps a stored font size setting to the scale factor for the book's font size.
     * 
     * @param value The stored font size setting
     * @return The scale factor to be used to modify the book's font size
     */
    public static double fontSizeScale(int value) {
        // Stored values 1 to 4 give scales 1.0 to 1.3. Any other value, including 0, takes the
        // default and gives 1.0.
        switch (value) {
        default:
        case 1:
            return 1.0;
        case 2:
            return 1.1;
        case 3:
            return 1.2;
        case 4:
            return 1.3;
        }
    }

    /**
     * Get the Id of the font size setting button at index.
     * 
     * @param index The index of the font size setting to get.
     * @return The Id for the font size setting button.
     */
    public static int getFontSizeButtonId(int index) {
        // Index i is the button for stored setting i + 1. Indexes outside 0 to 3 give 0.
        switch (index) {
            case 0:
                return ResourceIds.font_size_selection_1;
            case 1:
                return ResourceIds.font_size_selection_2;
            case 2:
                return ResourceIds.font_size_selection_3;
            case 3:
                return ResourceIds.font_size_selection_4;
            default:
                return 0;
        }
    }

    /**
     * Loads the stored font size percent setting and returns it.
     *
     * @param context Activity context
     * @return The font size percent multiplier
     */
    public static double loadFontSizeScale(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("DisplaySettingsPref", Context
                .MODE_PRIVATE);
        // A missing setting defaults to 2, a scale of 1.1. This matches the default in onClick and
        // onLayout.
        int fontSizeSetting = sharedPref.getInt("FontSizeSettingKey", 2);
        return fontSizeScale(fontSizeSetting);
    }

    public DisplaySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows/hides sub-elements based on the {@link #isSettingEnabled(String)} implementation. Also sets the
     * visibility of the horizontal divider that appears between the sub-elements to to match this.
     */
    public void updateSettingVisibility() {
        View fontSettingView = findViewById(ResourceIds.font_size_setting_view);
        if (isSettingEnabled("FontSizeSettingKey"))
            fontSettingView.setVisibility(View.VISIBLE);
        else
            fontSettingView.setVisibility(View.GONE);

        View pageNumberSettingView = findViewById(ResourceIds.page_number_setting_view);
        if (isSettingEnabled("PageNumberSettingKey"))
            pageNumberSettingView.setVisibility(View.VISIBLE);
        else
            pageNumberSettingView.setVisibility(View.GONE);

        // The divider only makes sense between two visible sections, so it is shown only when both
        // are visible.
        View horizontalDivider = findViewById(ResourceIds.font_size_page_number_divider);
        if (fontSettingView.getVisibility() == VISIBLE && pageNumberSettingView.getVisibility() == VISIBLE)
            horizontalDivider.setVisibility(View.VISIBLE);
        else
            horizontalDivider.setVisibility(View.GONE);
    }

    /**
     * The page number setting depends on the screen; every other setting is enabled.
     *
     * @param setting The setting to check
     * @return Whether the setting is applicable on this device
     */
    public final boolean isSettingEnabled(String setting) {
        if (setting.equals("PageNumberSettingKey"))
            return ScreenUtils.isLargeScreen(getContext());
        else
            return true;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        SharedPreferences sharedPref = context.getSharedPreferences("DisplaySettingsPref", Context.MODE_PRIVATE);
        // Button i stores setting i + 1, e.g. the third button stores 3, a scale of 1.2.
        for (int i = 0; i < 4; i ++) {
            if (fontSizeButtons[i] == v) {
                // Update stored preference
                int prevFontSize = sharedPref.getInt("FontSizeSettingKey", 2);
                int newFontSize = i + 1;

                // Don't update slider position if it isn't changing
                if (newFontSize != prevFontSize) {
                    // The value is saved with commit, which writes synchronously, before the
                    // animation starts and the listener runs.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("FontSizeSettingKey", newFontSize);
                    editor.commit();

                    if (indicatorAnimator != null) {
                        // Cancelling also runs the old animation's end handler. That handler snaps
                        // the indicator to its old target and sets the final colours, so startX
                        // below is read from that snapped position.
                        indicatorAnimator.cancel();
                    }

                    final float startX = selectionIndicator.getX();
                    // This centres the indicator on the button. For example, a button at x=100
                    // with width 80 and an indicator of width 40 gives 100 + (80 − 40) / 2 = 120.
                    // The width difference is halved with integer division.
                    final float targetX = fontSizeButtons[i].getX() + (fontSizeButtons[i].getWidth() - selectionIndicator.getWidth()) / 2;

                    // Animate the new button in while animating the old button out.
                    final Button newButton = fontSizeButtons[i];
                    // This relies on the stored setting being 1 to 4. Any other value indexes
                    // outside the four buttons.
                    final Button oldButton = fontSizeButtons[prevFontSize - 1];

                    indicatorAnimator = ValueAnimator.ofFloat(0f, 1f);
                    indicatorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    indicatorAnimator.setDuration(150);
                    indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // v runs from 0 to 1 over 150 ms. Position and both text colours are
                            // interpolated linearly, the colours in HSV.
                            float v = (Float) valueAnimator.getAnimatedValue();
                            selectionIndicator.setX(startX + (targetX - startX) * v);

                            // Hue is interpolated without wrapping, so between hues such as 350
                            // and 10 it passes through the middle of the colour wheel.
                            float[] selBtnHsv = new float[] {
                                    unselectedHsv[0] + (selectedHsv[0] - unselectedHsv[0]) * v,
                                    unselectedHsv[1] + (selectedHsv[1] - unselectedHsv[1]) * v,
                                    unselectedHsv[2] + (selectedHsv[2] - unselectedHsv[2]) * v
                            };
                            newButton.setTextColor(Color.HSVToColor(selBtnHsv));

                            float[] unselBtnHsv = new float[] {
                                    selectedHsv[0] + (unselectedHsv[0] - selectedHsv[0]) * v,
                                    selectedHsv[1] + (unselectedHsv[1] - selectedHsv[1]) * v,
                                    selectedHsv[2] + (unselectedHsv[2] - selectedHsv[2]) * v
                            };
                            oldButton.setTextColor(Color.HSVToColor(unselBtnHsv));
                        }
                    });

                    indicatorAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        // Ensure everything is in the correct spot after the animation is complete
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The indicator and colours are set to their exact final values rather
                            // than left at the last animated frame.
                            selectionIndicator.setX(targetX);
                            newButton.setTextColor(selectedColor);
                            oldButton.setTextColor(unselectedColor);
                            indicatorAnimator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            indicatorAnimator = null;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    indicatorAnimator.start();

                    if (onChangeListener != null)
                        onChangeListener.onSettingChanged("FontSizeSettingKey", new Integer(newFontSize),
                                new Integer(prevFontSize));
                }
                // A font button click ends here whether or not the size changed, so the page
                // number branch is never reached.
                return;
            }
        }

        if (v == pageNumberToggle) {
            // Page numbers default to on. The listener receives the new Boolean first, then the
            // old one.
            boolean pageNumberOn = sharedPref.getBoolean("PageNumberSettingKey", true);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("PageNumberSettingKey", !pageNumberOn);
            editor.commit();
            ((OnOffToggleButton) v).setCheckedAnimated(!pageNumberOn);

            if (onChangeListener != null) {
                onChangeListener.onSettingChanged("PageNumberSettingKey", new Boolean(!pageNumberOn), new Boolean
                        (pageNumberOn));
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        getContext().getResources();

        // There are exactly four buttons. A button missing from the layout stays null and gets no
        // click listener.
        fontSizeButtons = new Button[4];
        selectionIndicator = findViewById(ResourceIds.font_selection_indicator);

        // Load the colors from app resources and keep their HSV forms for interpolating between them.
        unselectedColor = getResources().getColor(R.color.dark_gray_85_text);
        selectedColor = getResources().getColor(R.color.content_color);
        // The HSV forms are computed once here and used for every animation frame.
        Color.colorToHSV(unselectedColor, unselectedHsv);
        Color.colorToHSV(selectedColor, selectedHsv);

        for (int i = 0; i < 4; i++) {
            fontSizeButtons[i] = (Button) findViewById(getFontSizeButtonId(i));
            if (fontSizeButtons[i] != null)
                fontSizeButtons[i].setOnClickListener(this);
        }

        pageNumberToggle = (OnOffToggleButton) findViewById(ResourceIds.page_number_button);
        // The toggle must exist in the layout, since it is used without a null check.
        pageNumberToggle.setOnClickListener(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The indicator position depends on the buttons' x and width, which are valid only after
        // layout. Every layout pass resets the indicator and colours from the stored setting.
        super.onLayout(changed, left, top, right, bottom);

        SharedPreferences sharedPref = getContext().getSharedPreferences("DisplaySettingsPref",
                Context.MODE_PRIVATE);
        if (sharedPref != null) {
            int selectedIndex = sharedPref.getInt("FontSizeSettingKey", 2);
            for (int i = 0; i < 4; i++) {
                if (i + 1 != selectedIndex) {
                    fontSizeButtons[i].setTextColor(unselectedColor);
                }
                else {
                    fontSizeButtons[i].setTextColor(selectedColor);
                    selectionIndicator.setX(fontSizeButtons[i].getX() + (fontSizeButtons[i].getWidth() -
                            selectionIndicator.getWidth()) / 2);
                }
            }

            pageNumberToggle.setState(sharedPref.getBoolean("PageNumberSettingKey", true));
        }
    }

    public void setOnChangeListener(OnSettingChangeListener listener) {
        this.onChangeListener = listener;
    }

    public interface OnSettingChangeListener {
        /**
         * The key is FontSizeSettingKey or PageNumberSettingKey. Values are boxed Integers or
         * Booleans, given as new then old.
         */
        void onSettingChanged(String settingKey, Object newValue, Object oldValue);
    }
}
