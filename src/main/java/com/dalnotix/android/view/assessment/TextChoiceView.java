/*
 * Text answer choice that restyles itself for the unselected, selected and marked states. Each
 * state sets its background through AnswerStyler and sets text color, typeface and a trailing icon
 * through applyStyle. Both typefaces start null and are set with setRegFont and setSelectedFont.
 * setAnswer measures the view so that its tick or cross icon matches the text height.
 */
package com.dalnotix.android.view.assessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnotix.android.R;

import app.assessment.ui.AnswerStyler;
import app.assessment.ui.ChoiceView;

@SuppressLint("AppCompatCustomView")
public class TextChoiceView extends TextView implements ChoiceView {

    public Typeface selectedFont;
    public Typeface regularFont;

    public TextChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void select() {
        AnswerStyler.applyBackground(this, R.drawable.assessment_answer_selected);
        applyStyle(getResources().getColor(R.color.content_color), selectedFont, null);
    }

    /**
     * setCompoundDrawables draws using the drawable's existing bounds, so any icon must have
     * bounds set first; passing null removes the tick or cross.
     */
    public final void applyStyle(int color,
                            Typeface typeface,
                            Drawable drawable) {
        setTextColor(color);
        setTypeface(typeface);
        setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void setAnswer(boolean isCorrect) {
        final Resources resources = getResources();
        final int color;
        final Drawable icon;
        final int layout;

        if (isCorrect) {
            color = resources.getColor(R.color.dalnotix_6_leaf_green);
            icon = resources.getDrawable(R.drawable.ic_tick_green);
            layout = R.drawable.assessment_answer_correct;
        } else {
            color = resources.getColor(R.color.assessment_incorrect_red);
            icon = resources.getDrawable(R.drawable.ic_cross_red);
            layout = R.drawable.assessment_answer_incorrect;
        }

        //Get actual height of the text field.
        int spec = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The view is measured here so that the icon size follows the current text; subtracting
        // the top and bottom padding leaves the height of the text area.
        measure(spec, spec);
        int actualHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        //Scale the icon to the text height, keeping its aspect ratio.
        final int height = actualHeight;
        // Float division keeps the ratio exact; for example, a text area of 48 px and a 24x32 icon
        // give 48 / 24 * 32 = 64 px wide.
        final int width = (int) ((float) actualHeight / icon.getIntrinsicHeight() * icon.getIntrinsicWidth());
        icon.setBounds(0, 0, width, height);

        applyStyle(color, selectedFont, icon);
        AnswerStyler.applyBackground(this, layout);
    }

    @Override
    public void setBaseState(boolean answered) {
        final int contentColor = getResources().getColor(R.color.dark_gray_85_text);

        AnswerStyler.applyBackground(this, R.drawable.assessment_answer_unselected);
        // Sets the enabled state from the argument and clears any icon through applyStyle below.
        setEnabled(answered);
        applyStyle(contentColor, regularFont, null);
    }

    public void setRegFont(Typeface font) {
        regularFont = font;
    }

    public void setSelectedFont(Typeface font) {
        selectedFont = font;
    }
}
