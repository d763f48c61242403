/*
 * Image answer choice that shows its state only through its background, which AnswerStyler
 * applies. select, setAnswer and setBaseState each swap in a different answer drawable.
 * setBaseState also passes its argument straight to setEnabled.
 */
package com.dalnotix.android.view.assessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnotix.android.R;

import app.assessment.ui.ChoiceView;
import app.assessment.ui.AnswerStyler;

/**
 * Wrapper for ImageView.
 */
@SuppressLint("AppCompatCustomView")
public class ImageChoiceView extends ImageView implements ChoiceView {

    public ImageChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void select() {
        AnswerStyler.applyBackground(this, R.drawable.assessment_answer_selected);
    }

    @Override
    public void setAnswer(boolean isCorrect) {
        // Picks the correct or incorrect background drawable from the result passed in.
        final int layout = isCorrect ? R.drawable.assessment_answer_correct : R.drawable.assessment_answer_incorrect;
        AnswerStyler.applyBackground(this, layout);
    }

    @Override
    public void setBaseState(boolean answered) {
        AnswerStyler.applyBackground(this, R.drawable.assessment_answer_unselected);
        setEnabled(answered);
    }
}
