/*
 * Shows a pull-to-reveal chapter preview above or below a reader card, with an arrow that turns as
 * the user drags past it. setContentHeight records the drag offset, rotates the arrow and updates
 * the scroll flags. refresh arms the transition once the panel is fully scrolled. The delegate is
 * notified when a later setContentHeight lands on exactly height plus previewHeight and refresh
 * runs again. While armed, the bounce target and preview edges are extended. onFinishInflate must
 * run before setContentHeight, since it sets arrowView and previewHeight.
 */
package com.dalnotix.android.view.readercardui;

import com.dalnotix.android.R;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.bounce.PreviewLayout;
import app.library.util.DisplayUtils;
import app.resources.ResourceIds;

public class ChapterPreview extends PreviewLayout {
    public int previewHeight;
    public int leftPadding;
    public int rightPadding;
    public boolean fullyScrolled;
    public boolean transitionArmed;
    public boolean readyToTransition;
    public int scrollOffset;

    public ImageView arrowView;
    public TextView titleView;
    public ImageView iconView;
    public TextView nextChapterView;

    public ChapterPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentHeight(int offset) {
        scrollOffset = offset;
        final int fullHeight = getHeight();
        fullyScrolled = offset >= fullHeight;
        // The transition stays armed only while the offset stays at or beyond the view height;
        // dragging back below it disarms it.
        transitionArmed = transitionArmed && fullyScrolled;
        // Progress covers only the drag past the view height, capped at 1. With height 100 and
        // previewHeight 48: offset 124 gives 24/48 = 0.5, so 90 degrees; offset 148 or more gives
        // 180 degrees.
        final float progress = Math.min(Math.max(0, offset - getHeight()) / (float) previewHeight, 1);
        int endDegrees = (int) (180 * progress);
        // An upper preview starts from the flipped arrow, so it turns from 180 to 360 degrees.
        if (getIsUpperPreview()) {
            endDegrees += 180;
        }

        final Drawable drawable = arrowView.getDrawable();
        final Rect bounds = drawable.getBounds();
        final float centerX = bounds.width() / 2f;
        final float centerY = bounds.height() / 2f;

        final Matrix matrix = new Matrix();
        // Rotates around the centre of the drawable's bounds so the arrow turns in place.
        matrix.postRotate(endDegrees, centerX, centerY);
        arrowView.setImageMatrix(matrix);

        // Exact equality means only an offset of exactly height plus previewHeight marks the card
        // ready; one pixel short or past does not.
        readyToTransition = transitionArmed && offset == (getHeight() + previewHeight);
    }

    @Override
    public int getFullHeight() {
        return 116;
    }

    @Override
    public boolean isExpanded() {
        return !getHidden();
    }

    @Override
    public void refresh() {
        // Arming happens here and not in setContentHeight. The delegate therefore fires only on a
        // later refresh, after a setContentHeight at the exact offset.
        if (fullyScrolled) {
            transitionArmed = true;
        }

        if (getDelegate() != null && readyToTransition) {
            getDelegate().onStateChanged(this);
        }
    }

    @Override
    public int getBounceDestination() {
        if (transitionArmed) {
            // When armed, an upper preview bounces to its own top and a lower one to its own
            // bottom.
            return getIsUpperPreview() ? getTop() : getBottom();
        }

        return super.getBounceDestination();
    }

    @Override
    public int getPreviewBottom() {
        if (!getIsUpperPreview() && transitionArmed) {
            // An armed lower preview reaches previewHeight further down.
            return getBottom() + previewHeight;
        } else {
            return super.getPreviewBottom();
        }
    }

    @Override
    public int getPreviewTop() {
        if (getIsUpperPreview() && transitionArmed) {
            // An armed upper preview reaches previewHeight further up.
            return getTop() - previewHeight;
        } else {
            return super.getPreviewTop();
        }
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        arrowView = (ImageView) findViewById(ResourceIds.chapter_preview_arrow);
        titleView = (TextView) findViewById(ResourceIds.chapter_preview_title);
        iconView = (ImageView) findViewById(ResourceIds.chapter_preview_icon);
        nextChapterView = (TextView) findViewById(ResourceIds.chapter_preview_next_chapter);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dp sizes are converted to pixels once, at inflate.
        previewHeight = (int) DisplayUtils.dpToPx(24, displayMetrics);
        leftPadding = (int) DisplayUtils.dpToPx(28, displayMetrics);
        rightPadding = (int) DisplayUtils.dpToPx(42, displayMetrics);
    }

   @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDelegate() != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
               //If we're expanded and tapped, notify the delegate
               if (isExpanded()) {
                   // A tap counts only when the offset is exactly the view height.
                   if (scrollOffset == getHeight()) {
                       getDelegate().onStateChanged(this);
                   }
               }
            }
        }

        //Set the pressed/active state when user presses in chapter preview
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setBackgroundResource(R.drawable.btn_reader_card_chapter_transition_pressed_inset);
            // Setting a background applies the drawable's padding, so the horizontal padding is
            // set again after each swap.
            this.setPadding(leftPadding, 0, rightPadding, 0);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
            this.setBackgroundResource(R.drawable.btn_reader_card_chapter_transition_normal_inset);
            this.setPadding(leftPadding,0,rightPadding,0);
        }

        // Every event is consumed, so the view keeps receiving the events that follow ACTION_DOWN.
        return true;
    }

    @Override
    public void setTitle(CharSequence titleText) {
        if(titleText == null){
            // A null title is shown as empty text.
            titleText = "";
        }
        titleView.setText(titleText);
    }

    public void setChapterIcon(BitmapDrawable iconDrawable){
        // A null icon keeps the icon already shown.
        if(iconDrawable != null){
            iconView.setImageDrawable(iconDrawable);
        }
    }

    public void setChapterPreviewCopy(String nextChapterCopy){
        nextChapterView.setText(nextChapterCopy);
    }
}
