/*
 * Shows the feedback for an assessment answer: a colored heading picked by feedback type, then the
 * feedback's HTML text and an optional image. showFeedback builds the heading into a
 * SpannableStringBuilder and adds a line break when text will follow. It then hands the builder to
 * appendFeedback, which appends the parsed HTML, sets the label and sets the image. The label and
 * image views are inflated and looked up once in initViews, which the constructor calls, so both
 * fields are set before any feedback is shown.
 */
package com.dalnotix.android.view.assessment;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.s9ml.object.Media;

import app.assessment.ui.HtmlFrameLayout;

/**
 * Displays assessment feedback text and image.
 */
public class FeedbackView extends HtmlFrameLayout {

    /**
     * Picks the heading string and its color in showFeedback; CORRECT and FEEDBACK use the same
     * green.
     */
    public enum FeedbackType {
        HINT, CORRECT, INCORRECT, FEEDBACK,
    }

    public ImageView feedbackImage;
    public TextView feedbackText;

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.assessment_feedback_view, this, true);
        feedbackText = (TextView) this.findViewById(R.id.assessment_feedback_text);
        feedbackImage = (ImageView) this.findViewById(R.id.assessment_feedback_image);
        // LinkMovementMethod lets the text view handle taps on link spans produced from the HTML
        // feedback.
        feedbackText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * For example, INCORRECT with text "<p>Try again</p>" gives the red not-quite string, then
     * "\n", then the parsed paragraph.
     */
    public void showFeedback(Assessment.Feedback feedback, FeedbackType feedbackType) {
        Resources resources = this.getResources();

        SpannableStringBuilder appendedFeedback = new SpannableStringBuilder();
        switch (feedbackType) {
            case HINT: {
                final int hintColor = resources.getColor(R.color.assessment_hint_orange);
                final String hint = resources.getString(R.string.assessment_hint);
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(hintColor);

                final SpannableString spannableHint = new SpannableString(hint);
                // SPAN_EXCLUSIVE_EXCLUSIVE over the whole heading keeps text appended later from
                // taking on its color.
                spannableHint.setSpan(colorSpan, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                appendedFeedback.append(spannableHint);
                break;
            }
            case CORRECT: {
                final int correctColor = resources.getColor(R.color.dalnotix_6_leaf_green);
                final String correctAnswerText = resources.getString(R.string.assessment_thats_correct);
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(correctColor);

                final SpannableString correctAnswer = new SpannableString(correctAnswerText);
                correctAnswer.setSpan(colorSpan, 0, correctAnswerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                appendedFeedback.append(correctAnswer);
                break;
            }
            case INCORRECT: {
                final int incorrectColor = resources.getColor(R.color.assessment_incorrect_red);
                final String incorrectAnswerText = resources.getString(R.string.assessment_not_quite);
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(incorrectColor);

                final SpannableString incorrectAnswer = new SpannableString(incorrectAnswerText);
                incorrectAnswer.setSpan(colorSpan, 0, incorrectAnswerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                appendedFeedback.append(incorrectAnswer);
                break;
            }
            case FEEDBACK: {
                final int feedbackColor = resources.getColor(R.color.dalnotix_6_leaf_green);
                final String sampleCorrectAnswer = resources.getString(R.string.assessment_feedback_answer);
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(feedbackColor);

                final SpannableString feedbackAnswer = new SpannableString(sampleCorrectAnswer);
                feedbackAnswer.setSpan(colorSpan, 0, sampleCorrectAnswer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                appendedFeedback.append(feedbackAnswer);
                break;
            }
            default:
                // Only reached by a constant that has no case above, so adding a FeedbackType
                // without a case fails here at runtime.
                throw new AssertionError("Unknown feedback type.");
        }

        // New line
        if (feedback != null && feedback.text != null  && feedback.text.isEmpty() == false) {
            // Only added when non-empty text follows, so a heading shown alone has no trailing
            // line break.
            appendedFeedback.append("\n");
        }

        appendFeedback(feedback, appendedFeedback);
    }

    /**
     * Takes the caller's builder so that the heading already in it stays in front of the feedback
     * text.
     */
    public void appendFeedback(Assessment.Feedback feedback, SpannableStringBuilder appendedFeedback) {

        // A null feedback leaves both the label and the image as they are.
        if (feedback == null) {
            return;
        }

        if (feedback.text != null) {
            //Html.fromHtml will appends a newline for <p> and <br> tags.
            final CharSequence htmlFeedback = Html.fromHtml(feedback.text, getImageGetter(), null);
            appendedFeedback.append(htmlFeedback);
        }

        // The heading and the feedback text go into the label in this one call.
        feedbackText.setText(applyLinkHandling(appendedFeedback));

        final Media.Img feedbackImg = feedback.img;
        // With no image object, setImage is not called and the image view keeps its current
        // visibility.
        if (feedbackImg != null) {
            setImage(feedbackImg);
        }
    }

    private void setImage(Media.Img image) {
        // A missing or empty source hides the image instead of loading it.
        if (image == null || image.src == null || image.src.isEmpty()) {
            feedbackImage.setVisibility(View.GONE);
            return;
        }

        feedbackImage.setImageDrawable(loadImage(image.src));
        feedbackImage.setVisibility(VISIBLE);
    }
}
