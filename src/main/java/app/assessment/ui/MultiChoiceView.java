/*
 * Multiple-choice question view that builds one row per choice, either text rendered from HTML or
 * an image, inside a container, and tracks which one is picked. A tap on a row reaches
 * selectChoice through clickListener. selectChoice resets all rows, marks the tapped one, records
 * its id in the utility store and enables the action button. The state methods mark the selected
 * row before handing over to the base class, and showUnansweredState reselects a remembered
 * choice. choiceViews maps choice ids to rows, and each row's tag holds its Choice, so the two
 * must stay in step.
 */
package app.assessment.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.view.assessment.FeedbackView;
import com.dalnotix.android.view.assessment.ImageChoiceView;
import com.dalnotix.android.view.assessment.TextChoiceView;

import java.util.HashMap;
import java.util.Map;

public class MultiChoiceView extends AssessmentView<Assessment.MultiChoice> {
  public LinearLayout choiceContainer;
  public Button actionButton;
  public FeedbackView feedbackView;
  public TextView hintView;
  /**
   * Stays null until a choice is picked or restored; the judged-state methods cast it to
   * ChoiceView.
   */
  public View selectedView;
  /**
   * Keys are choice ids; setQuestion gives an index id to any choice that lacks one.
   */
  public Map<String,View> choiceViews = new HashMap<>();
  public Typeface typeface;
  /**
   * Both feedback getters read this choice's feedback, so it must be set before a judged state is
   * shown.
   */
  public Assessment.MultiChoice.Choice currentChoice;

  /**
   * Runs from the base constructor before this class's field initializers. Fields set here
   * therefore have no initializer of their own, which keeps their values. Views are found before
   * super.initViews because it calls the getters.
   */
  public void initViews(Context context) {
    LayoutInflater inflater = getInflater();
    inflater.inflate(R.layout.assessment_choice_answer, this, true);
    choiceContainer = (LinearLayout) findViewById(R.id.assessment_choice_container);
    actionButton = (Button) findViewById(R.id.assessment_answer_check_answer);

    hintView = (TextView) findViewById(R.id.assessment_get_hint);
    feedbackView = (FeedbackView) findViewById(R.id.assessment_hint);
    typeface = Typeface.create("sans-serif", Typeface.NORMAL);

    super.initViews(context);
  }

  public MultiChoiceView(Context context) {
    super(context);
  }

  @Override
  public Button getActionButton() {
    return actionButton;
  }

  @Override
  public Assessment.Feedback getCorrectFeedback() {
    // Correct and incorrect feedback both come from the chosen option, so each choice carries its
    // own text.
    return currentChoice.feedback;
  }

  public Assessment.MultiChoice.Choice getCurrentChoice() {
    return currentChoice;
  }

  @Override
  public Assessment.Feedback getIncorrectFeedback() {
    return currentChoice.feedback;
  }

  @Override
  public TextView getGetHintView() {
    return hintView;
  }

  @Override
  public FeedbackView getFeedbackView() {
    return feedbackView;
  }

  public void showCorrectState() {
    // All rows are reset with active false before the selected row is marked right.
    setBaseState(false);
    ((ChoiceView)selectedView).setAnswer(true);
    super.showCorrectState();
  }

  public void showIncorrectState() {
    // Rows are reset with active true here, unlike the correct state, before the selected row is
    // marked wrong.
    setBaseState(true);
    ((ChoiceView)selectedView).setAnswer(false);
    super.showIncorrectState();
  }

  public void showUnansweredState() {
    // A remembered selection is applied again. Otherwise every row is reset and the current choice
    // cleared.
    if (selectedView != null) {
      reapplyChoice();
    } else {
      setBaseState(true);
      currentChoice = null;
    }

    super.showUnansweredState();
  }

  public String getCurrentSelectionKey() {
    return question.id + "_current_selection_key";
  }

  @Override
  public void setQuestion(Assessment.MultiChoice question, boolean isLast, Html.ImageGetter imageGetter, LinkClickListener linkClickListener) {
    // Each choice without an id gets its index, e.g. the third choice becomes 2. This changes the
    // question's own choice objects.
    for (int i = 0; i < question.choices.length; i++) {
      Assessment.MultiChoice.Choice choice = question.choices[i];

      if (choice.id == null) {
        choice.id = Integer.toString(i);
      }

      View choiceView;
      // A choice with neither text nor image is reported to Crashlytics and ends the loop, so it
      // and every later choice get no row.
      if (choice.text == null) {
        if (choice.img == null) {
          FirebaseCrashlytics.getInstance().recordException(
                  new Exception("New corrupted question found. Refer to Bug #35170."));
          break;
        }

        ImageChoiceView img = (ImageChoiceView) getInflater().inflate(R.layout.assessment_choice_image_row,
                choiceContainer, false);
        // The image comes from the caller's image getter, keyed by the image source.
        Drawable imgDrawable = imageGetter.getDrawable(choice.img.src);
        img.setImageDrawable(imgDrawable);
        choiceView = img;
      } else {
        TextChoiceView tv = (TextChoiceView) getInflater().inflate(R.layout.assessment_choice_text_row,
                choiceContainer, false);
        tv.setSelectedFont(typeface);
        // The row's inflated typeface is saved as its regular font, next to the sans-serif
        // selected font.
        tv.setRegFont(tv.getTypeface());
        CharSequence text = Html.fromHtml(choice.text, imageGetter, null);
        // Links in the choice HTML go through applyLinkHandling and LinkMovementMethod so they
        // respond to taps.
        tv.setText(applyLinkHandling((Spanned) text));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        choiceView = tv;
      }

      // The tag links the row back to its Choice for clickListener and setCurrentChoiceById.
      choiceView.setTag(choice);
      choiceView.setOnClickListener(clickListener);

      choiceContainer.addView(choiceView);
      choiceViews.put(choice.id, choiceView);
    }

    // Only the last row gets the bottom background drawable.
    int childCount = choiceContainer.getChildCount();
    if (childCount > 0) {
      setBackgroundKeepPadding(choiceContainer.getChildAt(childCount - 1), R.drawable.ap_mc_btm_selected);
    }

    // The base setQuestion runs after the rows are built and sets the question field, which
    // getCurrentSelectionKey below needs.
    super.setQuestion(question, isLast, imageGetter, linkClickListener);

    // A stored selection id restores selectedView and currentChoice without calling select, so the
    // row is only marked when setState(UNANSWERED) applies the choice again.
    if (utilityStore != null) {
      String currentSelection = (String) utilityStore.get(getCurrentSelectionKey());
      setCurrentChoiceById(currentSelection);
    }
  }

  public void reapplyChoice() {
    // Needs a non-null currentChoice, since selectChoice reads its id.
    selectChoice(currentChoice);
  }

  public void selectChoice(Assessment.MultiChoice.Choice choice) {
    // Every row is reset first, so only the new one shows as selected.
    setBaseState(true);
    currentChoice = choice;
    if (utilityStore != null) {
      utilityStore.put(getCurrentSelectionKey(), currentChoice.id);
    }
    selectedView = choiceViews.get(currentChoice.id);
    ((ChoiceView)selectedView).select();
    actionButton.setEnabled(true);
  }

  public void setBaseState(boolean active){
    // Walks the rows from last to first; every child of the container must implement ChoiceView.
    for (int i = choiceContainer.getChildCount() - 1; i >= 0; i--) {
      ((ChoiceView)choiceContainer.getChildAt(i)).setBaseState(active);
    }
    // The last row's bottom background is applied again after the reset, as in setQuestion.
    int childCount = choiceContainer.getChildCount();
    if (childCount > 0) {
      setBackgroundKeepPadding(choiceContainer.getChildAt(childCount - 1), R.drawable.ap_mc_btm_selected);
    }
  }

  public void setCurrentChoiceById(String id) {
    // A null, empty or unknown id leaves the current selection untouched.
    if (id == null || id.isEmpty() || choiceViews.get(id) == null) {
      return;
    }

    selectedView = choiceViews.get(id);
    currentChoice = (Assessment.MultiChoice.Choice) selectedView.getTag();

  }

  public OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // A tap on the row that is already selected is ignored, so its marking is not reset.
      if (v == selectedView) {
        return;
      }

      selectChoice((Assessment.MultiChoice.Choice) v.getTag());
    }
  };
}
