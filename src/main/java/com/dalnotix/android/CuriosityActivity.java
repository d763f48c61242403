package com.dalnotix.android;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.login.ViewFlipAnimation;
import app.library.util.DialogUtils;
import app.library.util.DisplayUtils;

import com.dalnotix.android.service.CuriosityShoppeInfo;
import com.dalnotix.android.view.ObservableVerticalScrollView;

import java.util.ArrayList;

/**
 * Welcome screen that lets the user pick Curiosity Shoppe categories of interest before logging in or creating a
 * library.
 */
public class CuriosityActivity extends FragmentActivity implements ObservableVerticalScrollView.VerticalScrollListener {

    // Relative weights of the button fade-in steps, in the order the buttons appear.
    private final float[] fadeWeights = {0.0f, 0.035f, .04f, .045f, .04f, .05f, .04f, .035f, .045f };

    // Resource IDs of the icon pairs for each button.

    private final int[] iconResIds = {R.drawable.curiosity_photography_unchecked, R.drawable.curiosity_med_prof_unchecked, R.drawable.curiosity_home_garden_unchecked,
            R.drawable.curiosity_food_drink_unchecked, R.drawable.curiosity_med_student_unchecked, R.drawable.curiosity_crafts_hobbies_unchecked,
            R.drawable.curiosity_business_unchecked, R.drawable.curiosity_travel_unchecked, R.drawable.curiosity_technology_unchecked};
    /**
     * These are parallel to iconResIds, iconLabelIds and categoryKeys. Index i of each belongs to
     * button i.
     */
    private final int[] reverseIconResIds = {R.drawable.curiosity_photography_checked, R.drawable.curiosity_med_prof_checked, R.drawable.curiosity_home_garden_checked,
            R.drawable.curiosity_food_drink_checked, R.drawable.curiosity_med_student_checked, R.drawable.curiosity_crafts_hobbies_checked,
            R.drawable.curiosity_business_checked, R.drawable.curiosity_travel_checked, R.drawable.curiosity_technology_checked};

    private final int[] iconLabelIds = {R.string.curiosity_icon_photography, R.string.curiosity_icon_med_prof, R.string.curiosity_icon_home_garden,
            R.string.curiosity_icon_food_drink, R.string.curiosity_icon_med_student, R.string.curiosity_icon_crafts_hobbies,
            R.string.curiosity_icon_business, R.string.curiosity_icon_travel, R.string.curiosity_icon_technology};

    /**
     * login sends these keys, in button order, for each chosen button.
     */
    private final String[] categoryKeys = {"photography", "medicalProfessional", "homeAndGarden", "foodAndDrink", "medicalStudent",
            "craftsAndHobbies", "business", "travel", "technology"};

    private static final int COUNT_BUTTONS = 9;
    private CuriosityButton[] buttons = new CuriosityButton[COUNT_BUTTONS];

    private ObservableVerticalScrollView scrollView;
    private View scrollContainer;
    private RelativeLayout getStartedContainer;
    private View welcomeContainer;

    private View createLibraryButton;

    private LinearLayout buttonContainer;
    private View curiosityLine;
    private View curiousTextView;
    private View upArrow;

    private View textContainer;

    // Phone-exclusive
    private ScrollingBackgroundLayout backgroundLayout;
    private View curiosityShadow;

    // Animations and related constants

    // A step of a weighted animation, driven by a progress value.
    public abstract class AnimationStep {
        // time is the step's progress, normally in [0, 1]
        public abstract void apply(float time);
    }

    // Slides a button into place and fades in its label near the end.
    private class CuriosityButtonFade extends AnimationStep {

        private int buttonIndex;

        public CuriosityButtonFade(int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void apply(float weight) {
            // Have text fade-in in only the last tenth of this animation.
            float deltaIdx = (weight - 0.9f) / 0.1f;
            // At weight 0 the button sits at buttonOffset, and at weight 1 it reaches its laid-out
            // place.
            buttons[buttonIndex].setTranslationY((1 - weight) * buttonOffset);
            // The label alpha is 0 at weight 0.9 and 1 at 1.0; at 0.95 it is 0.5. Below 0.9 the
            // value is negative.
            buttons[buttonIndex].getTextView().setAlpha(deltaIdx);
        }
    }

    // Moves a view's top margin away from startY by up to the given displacement.
    private class EaseIntoPlace extends AnimationStep {

        private View view;
        private int startY, displacement;

        public EaseIntoPlace(View view, int startY, int displacement) {
            this.view = view;
            this.startY = startY;
            this.displacement = displacement;
        }

        @Override
        public void apply(float time) {
            // Only the upper end is clamped, so negative times move the view the other way.
            float partialTime = Math.min(1, time);

            float deltaY = partialTime * displacement;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = (int) (startY + deltaY);
            view.requestLayout();
        }
    }

    // Moves a view's translation away from startY by up to the given displacement.
    private class RiseUpOutOfPlace extends AnimationStep {
        private View view;
        private int startY, displacement;

        public RiseUpOutOfPlace(View view, int startY, int displacement) {
            this.view = view;
            this.startY = startY;
            this.displacement = displacement;
        }

        @Override
        public void apply(float partialTime) {
            partialTime = Math.min(1, partialTime);
            float deltaY = partialTime * displacement;
            view.setTranslationY(startY + deltaY);
        }
    }

    // Fades the view out while fading the step label in.
    private class AlphaFade extends AnimationStep {

        private View view;

        public AlphaFade(View view) {
            this.view = view;
        }

        @Override
        public void apply(float deltaFraction) {
            view.setAlpha(1 - deltaFraction);
            stepLabel.setAlpha(deltaFraction);
        }
    }

    private class AlphaFadeOut extends AnimationStep {
        private View view;

        public AlphaFadeOut(View view) {
            this.view = view;
        }

        @Override
        public void apply(float fraction) {
            // The view is fully faded by a fraction of 0.2.
            float alpha = Math.max(0, 1 - (fraction * 5));
            view.setAlpha(alpha);
        }
    }

    // Fades in the title and, up to the target opacity, the button container during the last fifth of the animation.
    private class AlphaFadeIn extends AnimationStep {
        private View fadingInView, translucentView;
        private final float targetOpacity;

        public AlphaFadeIn(View fadingInView, View translucentView, float targetOpacity) {
            this.fadingInView = fadingInView;
            this.translucentView = translucentView;
            this.targetOpacity = targetOpacity;
        }

        @Override
        public void apply(float fraction) {
            // Nothing shows until 0.8, then opacity rises to 1 at fraction 1. The button container
            // tops out at targetOpacity.
            float alpha = Math.max(0, (fraction - 0.8f) / 0.2f);
            fadingInView.setAlpha(alpha);
            translucentView.setAlpha(targetOpacity * alpha);

            // Shift the background drawable according to the scroll offset.
            // Only phones use the background drawable.
            if (isPhone) {
                backgroundLayout.setOffset(CuriosityActivity.this.scrollView.getScrollY() + buttonContainer.getTop() + backgroundLayout.getTop());
            }

            // findViewById returns null when the layout has no curiosity_line.
            if (curiosityLine != null) {
                curiosityLine.setAlpha(alpha * 0.2f);
            }
        }
    }

    // Fades the up arrow out and moves it up along with the scroll.
    private class AlphaFadeOutCenterOffset extends AnimationStep {

        @Override
        public void apply(float time) {
            // The arrow is gone by a time of 0.2. Its translation follows the scroll range, and
            // min() keeps negative times from pushing it down.
            float alpha = Math.max(0, 1 - 5 * time);
            int translation = (int) Math.min(-time * getScrollRange(), 0);
            upArrow.setAlpha(alpha);
            upArrow.setTranslationY(translation);
        }
    }

    public static class CuriosityButton extends RelativeLayout {

        private ImageView reverseIcon, icon;
        private TextView label;
        private boolean chosen;

        private ViewFlipAnimation flipAnimation;

        public CuriosityButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Animates the current button from the first icon to the second, or the second icon to the first.
         * @param viewToRemove current displayed icon
         * @param viewToReveal next icon to display
         */
        public void animateFlip(final View viewToRemove, final View viewToReveal) {

            // flipAnimation is cleared only by onFlipEnd. Until that runs, every further tap is
            // ignored.
            if (flipAnimation != null) {
                // Already flipping.
                return;
            }

            int width = viewToRemove.getWidth();
            int height = viewToRemove.getHeight();

            // Set margins to keep text in the same place during the animation.
            Rect hitRect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            int labelLeft = label.getLeft();
            int labelTop = label.getTop();
            LayoutParams labelParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
            // Pinning the label to its current left and dropping the centring keeps it from moving
            // while the icons flip.
            labelParams.leftMargin = labelLeft;

            labelParams.removeRule(CENTER_HORIZONTAL);
            label.setLayoutParams(labelParams);

            ViewFlipAnimation.FlipListener listener = new ViewFlipAnimation.FlipListener() {

                @Override
                public void onFlipEnd() {
                    flipAnimation = null;
                }
            };

            flipAnimation = new ViewFlipAnimation(viewToRemove, viewToReveal, 200L, 1f, listener);

            viewToRemove.startAnimation(flipAnimation);
        }

        public boolean isChosen() {
            return chosen;
        }

        public void setIcons(int iconResId, int reverseIconResId) {

            Drawable iconDrawable = getResources().getDrawable(iconResId);
            int iconHeight = iconDrawable.getIntrinsicHeight();

            icon.setImageDrawable(iconDrawable);
            reverseIcon.setImageDrawable(getResources().getDrawable(reverseIconResId));

            // Move the label below the icon.
            LayoutParams labelMargin = (LayoutParams) label.getLayoutParams();
            // This adds to the 12 dp set in onFinishInflate, so it must be called once, after
            // inflation. Each extra call pushes the label down by another icon height.
            labelMargin.topMargin += iconHeight;
            label.setLayoutParams(labelMargin);
        }

        public int getIconWidth() {
            return icon.getWidth();
        }

        public TextView getTextView () {
            return label;
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();

            reverseIcon = (ImageView) CuriosityButton.this.findViewById(R.id.curiosity_reverse_icon);
            icon = (ImageView) CuriosityButton.this.findViewById(R.id.curiosity_icon);
            label = (TextView) CuriosityButton.this.findViewById(R.id.curiosity_icon_label);

            reverseIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flipAnimation == null) {
                        animateFlip(reverseIcon, icon);
                        chosen = false;
                    }
                }
            });

            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flipAnimation == null) {
                        animateFlip(icon, reverseIcon);
                        chosen = true;
                    }
                }
            });

            LayoutParams params = (LayoutParams) label.getLayoutParams();
            params.topMargin = (int) DisplayUtils.dpToPx(12, getResources().getDisplayMetrics());
            label.setLayoutParams(params);
        }

        public void setText(String text) {
            label.setText(text);
            icon.setContentDescription(getResources().getString(R.string.curiosity_choose_icon, text));
            reverseIcon.setContentDescription(getResources().getString(R.string.curiosity_dont_choose_icon, text));
        }
    }

    /**
     * Scrolls to the end of the scroll range.
     */
    public void animateTabIn(View view) {
        smoothScrollTo(getScrollRange());
    }

    /**
     * When the finger is lifted inside the scroll range, snaps to the end of the range after scrolling down, or back to
     * the top otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_UP && !snapBlocked) {
            int range = getScrollRange();
            int dest = scrolledDown ? range : 0;

            // There is no snap once the scroll is past the range, or when it is already at the
            // destination.
            if (scrollView.getScrollY() != dest && scrollView.getScrollY() <= range) {
                smoothScrollTo(dest);
                // Returning true keeps the UP event from the view hierarchy. The scroll view and
                // any button under the finger do not receive it.
                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Unblock snapping and cancel any running scroll animation.
            snapBlocked = false;
            // Cancelling here lets the finger take over from a running snap.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Start the intro animation phase.
     */
    public void scheduleIntro() {
        // This runs 500 ms later and reads view heights. Before the first layout pass those
        // heights are 0, which would collapse every offset computed here and in layoutButtons.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Make the scroll view visible now that the elements are being animated to be visible

                scrollView.setAlpha(1f);

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                int getStartedTop = findViewById(android.R.id.content).getHeight();
                int upArrowSlide = -(int) DisplayUtils.dpToPx((isPhone) ? 87 : 111, metrics);
                int animationStartY = (int) DisplayUtils.dpToPx(25, metrics) + upArrowSlide;
                // Start the up arrow just below the visible area.
                RelativeLayout.LayoutParams getStartedLayoutParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
                getStartedLayoutParams.topMargin = getStartedTop;
                upArrow.setLayoutParams(getStartedLayoutParams);


                // Also init text container layoutParams, so animations are ready to begin on scroll.
                ViewGroup.LayoutParams textContainerLayoutParams = textContainer.getLayoutParams();
                ((RelativeLayout.LayoutParams) textContainerLayoutParams).topMargin = 0;
                textContainer.setLayoutParams(textContainerLayoutParams);

                // With upArrowSlide = -87 dp on a phone, animationStartY is 25 - 87 = -62 dp. The
                // text container therefore ends 62 dp above the bottom of the content view.
                targetTranslation = getStartedTop + animationStartY;
                startTranslation = targetTranslation;

                AnimationStep closedGetStarted = new EaseIntoPlace(upArrow, getStartedTop, upArrowSlide);
                AnimationStep animatedMessageTextContainerDisplacement = new RiseUpOutOfPlace(textContainer, getStartedTop, animationStartY);

                // Weights {0, 0.2} give a remainder of 0.8. Over 650 ms the arrow moves during
                // 0–520 ms and the text container during 130–650 ms. Before 130 ms the text
                // container step gets a negative time.
                WeightedAnimation introSlide = new WeightedAnimation(
                        new AnimationStep[]{closedGetStarted, animatedMessageTextContainerDisplacement},
                        new float[]{0f, 0.2f});
                introSlide.setInterpolator(new AccelerateDecelerateInterpolator());

                introSlide.animate(650);

                // Lay out the category buttons now that the views have been measured.
                layoutButtons();
            }
        }, 500);
    }

    private ValueAnimator scrollAnimator;

    public void smoothScrollTo(int position) {

        // Scroll at 750 dp per second.
        int px_dist = Math.abs(position - scrollView.getScrollY());
        // The duration keeps the speed at 750 dp per second. For example, 1500 dp takes 2000 ms,
        // and a zero distance gives 0 ms.
        float duration = DisplayUtils.pxToDp(px_dist, getResources().getDisplayMetrics()) / 750f * 1000f;
        animateScrollTo(position, (long) duration);
    }

    public void animateScrollTo(int position, long duration) {

        // Only one scroll animator may run, otherwise two animators would call scrollTo against
        // each other.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        scrollAnimator = ValueAnimator.ofFloat(scrollView.getScrollY(), position);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.setDuration(duration);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float)animation.getAnimatedValue();
                scrollView.scrollTo(0, (int) val);
            }
        });
        scrollAnimator.start();
    }

    /**
     * True on phones, false on tablets. Obtained from resources and cached.
     */
    private boolean isPhone;

    // Scroll position at which the scroll-driven animations start once the scroll range has been passed.
    private float scrollAnchor;

    private AnimationStep[] getButtonFadeSequence() {
        AnimationStep[] animations = new AnimationStep[COUNT_BUTTONS];
        int i = 0;
        // Button 1 animates first, followed by the others in order.

        animations[i++] = new CuriosityButtonFade(1);
        // The sequence always starts with button 1, then runs 0, 2, 3 … 8. The array is sized
        // COUNT_BUTTONS, so buttons.length must equal it or i overruns.
        for (int buttonIdx = 0; buttonIdx < buttons.length; buttonIdx++) {
            if (buttonIdx == 1) {
                continue;
            }
            animations[i++] = new CuriosityButtonFade(buttonIdx);
        }

        return animations;
    }

    // Scroll-driven fade-in of the category buttons.
    private WeightedAnimation introAnimation;
    private float introRatio;

    // Scroll-driven fades and translations of the intro views.
    private WeightedAnimation scrollAnimations;

    public void setupScrollAnimations() {

        AnimationStep animatedCuriousWelcome = new AlphaFadeOut(welcomeContainer);
        AnimationStep animatedUpArrowDisplacement = new AlphaFadeOutCenterOffset();
        AnimationStep animatedMessageAlpha = new AlphaFade(getStartedView);
        AnimationStep curiosityButtonFades = new AlphaFadeIn(curiousTextView, buttonContainer, 0.97f);
        AnimationStep[] buttonFadeSequence = getButtonFadeSequence();

        introAnimation = new WeightedAnimation(
                buttonFadeSequence,
                fadeWeights);
        introAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The remainder of fadeWeights is 1 - 0.33 = 0.67. That fraction of the scroll range
        // becomes the height over which the scroll-driven animations run.
        introRatio = introAnimation.getRemainder();

        AnimationStep getStartedDisplacement = new AnimationStep() {
            @Override
            public void apply(float time) {
                float relTime = Math.max(0, Math.min(1, time));
                // This reads the fields on every call, so the values set later by the delayed
                // intro are used. startTranslation equals targetTranslation, so at time 1 the
                // translation is exactly buttonSpacing.
                textContainer.setTranslationY(targetTranslation + relTime * (buttonSpacing - startTranslation));
            }
        };

        // All five weights are 0, so the remainder is 1 and every step gets the same progress,
        // only interpolated.
        scrollAnimations = new WeightedAnimation(
                new AnimationStep[] {
                        animatedCuriousWelcome,
                        animatedUpArrowDisplacement,
                        getStartedDisplacement,
                        curiosityButtonFades,
                        animatedMessageAlpha,
                },
                new float[] {
                        0,
                        0,
                        0,
                        0,
                        0
                });

        scrollAnimations.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private int targetTranslation, startTranslation;

    // Translation the text container ends at.
    private int buttonSpacing;

    // Translation the buttons start at before sliding into place.
    private int buttonOffset;

    private void layoutButtons() {
        int width = contentView.getWidth();
        int height = contentView.getHeight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int buttonMargin, textContainerOffset;

        if (!isPhone) {
            // On tablets all vertical spacing scales with the height left after 585 dp. At density
            // 1 with 1200 px, that leaves 615, so buttonMargin is 68, buttonSpacing 55, the offset
            // 98 and the bottom margin 113.
            float availableHeight = height - (int) DisplayUtils.dpToPx(585, metrics);
            buttonMargin = (int) (availableHeight * .111f);
            buttonSpacing = (int) (availableHeight * .09f);

            textContainerOffset = (int) (availableHeight * .16f);

            // Recompute create button margin.
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) createLibraryButton.getLayoutParams();
            buttonParams.bottomMargin = (int) (availableHeight * .185f);
            createLibraryButton.setLayoutParams(buttonParams);
        } else {
            buttonMargin = (int) DisplayUtils.dpToPx(40, metrics);
            buttonSpacing = (int) DisplayUtils.dpToPx(48, metrics);
            textContainerOffset = 0;
        }

        // Top of the first button row.
        int preScrollOffset = textContainerOffset + (buttonSpacing + textContainer.getHeight());

        // The buttons start translated by this amount, which puts the top of the first row at the
        // bottom edge of the content view. CuriosityButtonFade slides them back to translation 0.
        buttonOffset = height - preScrollOffset;

        CuriosityButton button0 = buttons[0];
        int iconWidth = button0.getIconWidth();
        int buttonHeight = buttons[0].getHeight();
        int numCols = (isPhone) ? 2 : 3;
        int sumColWidths = iconWidth * numCols;
        float pctContent = (isPhone) ? .27f : .21f;
        // The gap is a fraction of the width not taken by icons. On a 1080 px phone with 200 px
        // icons, the gap is (1080 - 400) * 0.27 = 183 and the side margin is (1080 - 583) / 2 =
        // 248. Column centres fall at 348 and 731.
        int gapWidth = (int) ((width - sumColWidths) * pctContent);
        int totalSpacing = gapWidth * (numCols - 1);
        int iconXMargin = (width - (sumColWidths + totalSpacing)) / 2;

        int totalButtonSpace = buttonHeight + buttonMargin;
        // Bottom of the last button row.
        int buttonsHeightId = preScrollOffset + (int) (Math.ceil(COUNT_BUTTONS / (float) numCols) * totalButtonSpace);

        for (int i = 0; i < buttons.length; i++) {
            CuriosityButton layoutButton = buttons[i];
            int y = (i / numCols) * totalButtonSpace + preScrollOffset;
            int x = (i % numCols);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutButton.getLayoutParams();
            lp.topMargin = y;
            // On phones the single button of the last row is centered.
            if (isPhone && i / numCols == 4) {
                // Button 8 is alone in row 4 when there are 2 columns. It is centred using the
                // icon width, not the button width.
                lp.leftMargin = (width - iconWidth) / 2;
            } else {
                lp.leftMargin = (int) (x * (iconWidth + gapWidth) + iconXMargin + .5f * iconWidth) - buttons[i].getWidth() / 2;
            }

            layoutButton.setTranslationY(buttonOffset);
            layoutButton.setAlpha(1.0f);
            layoutButton.setLayoutParams(lp);
        }

        int containerHeight = (isPhone) ? buttonsHeightId + (int) DisplayUtils.dpToPx(130, metrics)
                : buttonsHeightId;

        // Make sure that the container is at least the height of the screen.
        RelativeLayout.MarginLayoutParams getStartedParams = (RelativeLayout.MarginLayoutParams) getStartedContainer.getLayoutParams();
        getStartedParams.height = Math.max(height, containerHeight);
        getStartedContainer.setLayoutParams(getStartedParams);

        ViewGroup.LayoutParams scrollParams = scrollContainer.getLayoutParams();
        // This equals the screen height plus the get-started container height. Once laid out,
        // getScrollRange therefore equals the screen height.
        scrollParams.height = (height * 2) + (getStartedParams.height - height);
        scrollContainer.setLayoutParams(scrollParams);

        float introPhaseHeight = (int) (introRatio * getScrollRange());
        // With a range of 1920, introPhaseHeight is 1286 and the anchor is 634, so the animations
        // run between 634 and 1920.
        scrollAnchor = getScrollRange() - introPhaseHeight;

        if (isPhone) {
            backgroundLayout.setScrollDrawable(getResources().getDrawable(R.drawable.curiosity_gradient),
                    width, scrollParams.height);
        }
    }

    private boolean atTop = true;

    /**
     * Uses scroll position to control intro/work animation segments and snap appropriately. Additionally, decides button container visibility
     * based on whether it has started scrolling yet.
     */
    @Override
    public void onScrollChanged2(ScrollView scrollView1, int x, int y, int oldX, int oldY) {

        // This is the end of the scroll range, after which point the get-started container doesn't move.
        int maxYScroll = getScrollRange();
        // Keep the get-started container at the top of the visible area until the end of the scroll range.
        RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) getStartedContainer.getLayoutParams();
        // Moving the top margin by the scroll amount keeps the container fixed on screen until the
        // end of the scroll range. After that it scrolls away with the content.
        params.topMargin = Math.min(y, maxYScroll);
        getStartedContainer.requestLayout();

        if (y > oldY) {
            scrolledDown = true;
        } else if (y < oldY) {
            scrolledDown = false;
        }

        int introPhaseHeight = (int) (introRatio * getScrollRange());
        // Starting from the top, the scroll animations finish at 67% of the range. The button
        // fades use the whole range, with offsets.
        if (atTop) {
            // Progress is measured from the top of the scroll view.
            scrollAnimations.applyProgress((float)y / introPhaseHeight);
            introAnimation.applyProgress((float)y / getScrollRange());
        } else {
            // Past the range, both animations run over introPhaseHeight measured from the anchor.
            // The button fades lose their offsets (see setUseOffsets below), so they all move
            // together.
            float scrollRange = scrollAnchor;

            // Progress is measured from the scroll anchor.
            float r = ((float)y - scrollRange) / (introPhaseHeight);
            scrollAnimations.applyProgress(r);
            introAnimation.applyProgress(r);

            float initialAnimationZoneEnd = scrollRange + introPhaseHeight;

            // Don't let the scroll fall back into the animation zone unless the user is touching the screen.
            if (oldY >= initialAnimationZoneEnd && y < initialAnimationZoneEnd
                    && !scrollView.isTouching()) {
                // The early return skips the direction, visibility and shadow updates for this
                // event.
                this.scrollView.scrollTo(0, (int) initialAnimationZoneEnd);
                return;
            }

            // Scrolling up past the anchor snaps to the top only once, because snapBlocked stays
            // set until a touch down or reaching 0. The snap is skipped while another scroll
            // animation runs.
            if (y <= scrollRange) {
                // Scrolling down here clears snapBlocked, so a later upward pass can snap again.
                if (!scrolledDown && !snapBlocked) {
                    snapBlocked = true;
                    if (scrollAnimator == null || !scrollAnimator.isRunning()) {
                        animateScrollTo(0, 300);
                    }
                } else if (scrolledDown) {
                    snapBlocked = false;
                    // Scrolling down below the anchor moves the anchor along. The animations then
                    // start from the current position instead of jumping.
                    scrollAnchor = y;
                }
            } else if (y >= initialAnimationZoneEnd && y <= maxYScroll) {
                // Moving the anchor keeps the progress at exactly 1 here. The reverse animation
                // then starts wherever the user begins scrolling up.
                if (!scrolledDown) {
                    scrollAnchor = (int) (y - introPhaseHeight);
                }
            }
        }

        // Show the button container only if there's a point to it
        buttonContainer.setVisibility(y > 0 ? View.VISIBLE : View.GONE);

        // Between 0 and the range, atTop keeps its last value. Which progress formula applies
        // there depends on the end last reached.
        if (y >= getScrollRange()) {
            atTop = false;
        } else if (y <= 0) {
            snapBlocked = false;
            atTop = true;
        }

        // This is set after the progress has been applied, so it takes effect from the next scroll
        // event.
        introAnimation.setUseOffsets(atTop);

        if (isPhone) {
            int scrollHeight = scrollContainer.getHeight();
            int yScroll = scrollHeight - scrollView.getHeight();
            int footerHeight = getStartedContainer.getHeight() - buttons[8].getBottom();

            // yScroll is the maximum scroll, and footerHeight is the space below the last button.
            // The shadow shows only until the footer, less the button container height, has
            // scrolled into view.
            boolean newVisibility = scrollView.getScrollY() <= yScroll - footerHeight + buttonContainer.getHeight();
            curiosityShadow.setAlpha(newVisibility ? 1.0f : 0.0f);
        }

    }

    @Override
    public void onOverScrolled(ScrollView scrollView, int l, int t, boolean isScrolling, boolean isFling) {
    }

    private boolean scrolledDown;

    private boolean snapBlocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_curiosity);

        curiosityLine = findViewById(R.id.curiosity_line);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);

        backgroundLayout = (ScrollingBackgroundLayout) findViewById(R.id.button_background);

        scrollContainer = findViewById(R.id.scroll_container);

        createLibraryButton = findViewById(R.id.create_library_button);

        curiousTextView  = findViewById(R.id.curious_textview);
        upArrow = findViewById(R.id.up_arrow);
        welcomeContainer = findViewById(R.id.welcome_container);
        getStartedContainer = (RelativeLayout) findViewById(R.id.get_started_container);
        textContainer = findViewById(R.id.textview_container);

        scrollView = (ObservableVerticalScrollView) findViewById(R.id.welcome_scrollview);
        scrollView.setOnScrollObserver(this);
        curiosityShadow = findViewById(R.id.curiosity_shadow);

        getStartedView = (TextView) findViewById(R.id.get_started);
        stepLabel = (TextView) findViewById(R.id.step_x_of_y);

        contentView = findViewById(android.R.id.content);

        isPhone = !getResources().getBoolean(R.bool.isTablet);

        // Create the category buttons.
        for (int i = 0; i < COUNT_BUTTONS; i++) {

            // The buttons must exist before scheduleIntro and setupScrollAnimations, which index
            // buttons and read buttons[0].
            CuriosityButton button = (CuriosityButton) getLayoutInflater().inflate(R.layout.curiosity_icon, getStartedContainer, false);
            button.setAlpha(0.0f);
            button.setIcons(iconResIds[i], reverseIconResIds[i]);
            button.setText(getString(iconLabelIds[i]));
            getStartedContainer.addView(button);
            buttons[i] = button;
        }

        stepLabel.setText(Html.fromHtml(getString(R.string.step_x_of_y, 1, 2)));
        stepLabel.setAlpha(0.0f);

        scheduleIntro();

        // AlphaFade uses stepLabel, which must already be found above.
        setupScrollAnimations();

        // Button container starts off gone.
        buttonContainer.setVisibility(View.GONE);

        // Load the CuriosityShoppeInfo if it isn't already available.
        if (!CuriosityShoppeInfo.isLoaded()) {
            CuriosityShoppeInfo.loadFreeProducts(this);
        }
    }

    /**
     * Layout that draws a drawable shifted up by a scroll offset instead of its normal background.
     */
    public static class ScrollingBackgroundLayout extends LinearLayout {

        private int offset;

        private Drawable drawable;

        public ScrollingBackgroundLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // ViewGroups skip onDraw by default; without this the drawable would never be drawn.
            setWillNotDraw(false);

        }

        public void setScrollDrawable(Drawable d, int width, int height) {
            this.drawable = d;

            // This does not invalidate, so the drawable appears on the next draw.
            d.setBounds(0, 0, width, height);
        }

        @Override
        public void onDraw(Canvas canvas) {

            if (drawable == null) {
                super.onDraw(canvas);
                return;
            }

            // The drawable keeps the height given to setScrollDrawable and is shifted up by
            // offset. Its width follows the current view width.
            drawable.setBounds(0, -offset, getWidth(), -offset + drawable.getBounds().height());
            drawable.draw(canvas);
        }

        /**
         * Sets the current scroll offset of the drawable and redraws.
         * @param offset
         */
        public void setOffset(int offset) {
            this.offset = offset;
            this.invalidate();
        }
    }

    /**
     * Drives a set of animation steps from a single progress value, each step offset by the accumulated weights.
     */
    public class WeightedAnimation {
        private AnimationStep[] animators;
        private float[] weights;
        private Interpolator interpolator;
        private float remainder;

        /**
         * Create an animation comprised of N segments, each of which is weighted accordingly.
         * @param animatorSteps the list of animators
         * @param stepWeights the target weights for each animator, used for relative scrolling
         */
        public WeightedAnimation(AnimationStep[] animatorSteps, float[] stepWeights) {

            this.animators = animatorSteps;
            this.weights = stepWeights;

            float sum = 0;
            for (float weight : stepWeights) {
                sum += weight;
            }
            // The weights should sum to less than 1. A sum of exactly 1 makes the remainder 0 and
            // the offset division in applyProgress divide by zero.
            this.remainder = 1f - sum;
        }


        /**
         * Run a real-time animation with the specified total animation time
         * @param duration the duration (ms) to run the animation
         */
        public void animate(int duration) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(duration);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float ratio = (Float) animation.getAnimatedValue();
                    applyProgress(ratio);
                }
            });
            valueAnimator.start();
        }

        /**
         * @return one minus the sum of the step weights, set at creation time
         */
        public float getRemainder() {
            return remainder;
        }

        /**
         * If set, each step's progress is offset by the accumulated weights and scaled by the remainder; otherwise every
         * step gets the raw progress. Defaults to true.
         * @param status whether to offset the progress of each step.
         */
        public void setUseOffsets(boolean status) {
            useOffsets = status;
        }

        private boolean useOffsets = true;

        /**
         * Sets the interpolator applied to each step's progress. Defaults to no interpolator, i.e. the progress loads into each section linearly.
         * @param interpolator the interpolator to apply to each step.
         */
        public void setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        /**
         * Apply a progress value to all steps of the animation.
         * @param progress a float [0, 1] indicating the current animation progress
         */
        public void applyProgress(float progress) {

            float localRatio;
            float sum = 0;
            for (int i = 0; i < animators.length; i++) {
                AnimationStep animator = animators[i];
                // weights is indexed for every animator, so it needs at least as many entries as
                // animators. fadeWeights and getButtonFadeSequence both depend on COUNT_BUTTONS.
                sum += weights[i];
                if (useOffsets) {
                    // With offsets, step i starts once progress passes the sum of weights 0..i,
                    // including its own, and spans the remainder. For fadeWeights (sum 0.33,
                    // remainder 0.67) at progress 0.5, the first step gets 0.5 / 0.67 ≈ 0.75 and
                    // the last (0.5 - 0.33) / 0.67 ≈ 0.25.
                    localRatio = (progress - sum) / remainder;
                } else {
                    localRatio = progress;
                }

                // Only values of 0 or more pass through the interpolator, clamped to 1 first.
                // Negative progress reaches the step unchanged, so every AnimationStep has to cope
                // with values below 0.
                if (localRatio >= 0 && interpolator != null) {
                    localRatio = interpolator.getInterpolation(Math.min(localRatio, 1));
                }

                animator.apply(localRatio);
            }
        }
    }

    /**
     * Height of the scroll container minus the height of the get-started container.
     */
    public int getScrollRange() {
        return scrollContainer.getHeight() - getStartedContainer.getHeight();
    }

    private TextView getStartedView;
    private TextView stepLabel;

    // android.R.id.content, used to measure the screen.
    private View contentView;

    /**
     * Login/signup button handler.
     */
    public void login(View loginButton) {

        // Collect the chosen categories.
        ArrayList<String> products = new ArrayList<String>();
        // Only the create-library path needs at least one category. Other buttons continue with an
        // empty list.
        if (loginButton == createLibraryButton) {
            // Look at all of the button choices.
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].isChosen()) {
                    products.add(categoryKeys[i]);
                }
            }

            if (products.size() == 0) {
                // Warn the user that they must select at least one category before moving on.
                String message = getResources().getString(R.string.curiosity_add_categories_message);
                String okString = getResources().getString(R.string.curiosity_ok);

                DialogUtils.showDialog(this, getSupportFragmentManager(), null, message, okString, null, false, false, "CuriosityActivity");
                return;
            }
        }

        Intent intent = new Intent(this, LoginActivity.class);
        // use_shoppe is true only for createLibraryButton, which also guarantees a non-empty
        // selection.
        boolean useShoppe = (loginButton == createLibraryButton);
        intent.putExtra("use_shoppe", useShoppe);
        intent.putExtra("startedFromCuriosityShoppe", true);

        // The selection extra is added only when categories were chosen.
        if (!products.isEmpty()) {
            CuriosityShoppeInfo info = new CuriosityShoppeInfo();

            info.buildFreePurchases(products);

            intent.putExtra("curiosityShoppeSelection", info);
        }

        startActivity(intent);
    }
}
