/*
 * A true/false question view built from a row for each choice. setQuestion inflates one text row
 * for each choice, tags it with its Choice and records it in choiceViews by id. A click resets
 * every row to the base look and styles the clicked row as selected. It also stores that choice's
 * id in utilityStore and enables the check button. The correct and incorrect states recolour the
 * selected row and add a status icon. A stored selection is restored at the end of setQuestion
 * into selectedChoice and selectedView without restyling. The next showUnansweredState restyles it
 * through reapplySelection.
 */
package app.assessment.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.view.assessment.FeedbackView;

import java.util.HashMap;
import java.util.Map;

/** Defines the layout for true false answers. Does all work within the view. */
public class TrueFalseView extends AssessmentView<Assessment.TrueFalse> {

  public TextView hintView;
  /*
   * Clicking the already selected choice does nothing; there is no de-select.
   */
  public LinearLayout choiceContainer;
  public Button checkAnswerButton;
  public FeedbackView feedbackView;
  /* Maps choice ids to their respective views */
  public Map<String, View> choiceViews = new HashMap<>();
  /* The user has selected this choice. If it is null the question was not answered. */
  public Assessment.TrueFalse.Choice selectedChoice;
  /* The view that currently holds the choice. */
  public TextView selectedView;
  /* The font we want to use for selected answers */
  public Typeface selectedTypeface;
  /* The default font of the choices */
  public Typeface baseTypeface;
  // Selects the clicked choice unless it is already selected
  public View.OnClickListener choiceClickListener =
      new OnClickListener() {

        @Override
        public void onClick(View v) {
          if(v == selectedView) return;
          // Each row's tag is set to its Choice in setQuestion.
          Assessment.TrueFalse.Choice choice = (Assessment.TrueFalse.Choice) v.getTag();
          selectChoice(choice);
        }
      };

  public TrueFalseView(Context context) {
    super(context);
  }

  @Override
  public void initViews(Context context) {
    LayoutInflater inflater = getInflater();
    inflater.inflate(R.layout.assessment_choice_answer, this, true);
    choiceContainer = (LinearLayout) findViewById(R.id.assessment_choice_container);
    checkAnswerButton = (Button) findViewById(R.id.assessment_answer_check_answer);
    hintView = (TextView) findViewById(R.id.assessment_get_hint);
    feedbackView = (FeedbackView) findViewById(R.id.assessment_hint);
    // baseTypeface, by contrast, is taken from the inflated rows in setQuestion.
    selectedTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    super.initViews(context);
  }

  @Override
  public Button getActionButton() {
    return checkAnswerButton;
  }

  @Override
  public Assessment.Feedback getCorrectFeedback() {
    // Correct and incorrect feedback both come from the selected choice, so a choice must be
    // selected before either is asked for.
    return selectedChoice.feedback;
  }

  public Assessment.TrueFalse.Choice getCurrentChoice() {
    return selectedChoice;
  }

  public String getCurrentSelectionKey() {
    // For question id "q3" this gives "q3_current_selection_key", which holds the selected choice
    // id.
    return getQuestion().id+"_current_selection_key";
  }

  @Override
  public FeedbackView getFeedbackView() {
    return feedbackView;
  }

  @Override
  public TextView getGetHintView() {
    return hintView;
  }

  @Override
  public Assessment.Feedback getIncorrectFeedback() {
    return selectedChoice.feedback;
  }

  @Override
  public void showCorrectState() {
    // A correct answer disables every row. In the incorrect state the rows stay enabled so another
    // choice can be picked.
    setBaseState(false);
    setCurrentAnswer(true);
    super.showCorrectState();
  }

  @Override
  public void showIncorrectState() {
    setBaseState(true);
    setCurrentAnswer(false);
    super.showIncorrectState();
  }

  @Override
  public void showUnansweredState() {
    // selectedView is non-null once a choice was clicked or restored from utilityStore in
    // setQuestion.
    if(selectedView != null){
      // We've previously answered the question, so re-select the previously selected choice
      reapplySelection();
    } else {
      // We haven't previously answered the question, so reset the state
      setBaseState(true);
      selectedChoice = null;
    }
    super.showUnansweredState();
  }

  @Override
  public void setQuestion(
      Assessment.TrueFalse assessment,
      boolean interactive,
      Html.ImageGetter getter,
      HtmlFrameLayout.LinkClickListener listener) {

    // Choices without an id get their index, so a null id on the second choice becomes "1". These
    // ids key both choiceViews and the stored selection.
    for (int i = 0; i < assessment.choices.length; i++) {
      Assessment.TrueFalse.Choice choice = assessment.choices[i];

      if (choice.id == null) {
        choice.id = Integer.toString(i);
      }
      TextView answerView =
          (TextView)
              getInflater().inflate(R.layout.assessment_choice_text_row, choiceContainer, false);
      answerView.setTag(choice);
      // Only the True and False subclasses are accepted, and any other choice type throws
      // AssertionError.
      if (choice instanceof Assessment.TrueFalse.Choice.True) {
        answerView.setText(getResources().getString(R.string.assessment_truefalse_true));
      } else if (choice instanceof Assessment.TrueFalse.Choice.False) {
        answerView.setText(getResources().getString(R.string.assessment_truefalse_false));
      } else {
        throw new AssertionError("Unsupported choice type in true/false question.");
      }
      answerView.setOnClickListener(choiceClickListener);
      choiceContainer.addView(answerView);
      choiceViews.put(choice.id, answerView);
      // Overwritten on every pass, so it ends as the typeface of the last row, which setBaseState
      // then applies to all rows.
      baseTypeface = answerView.getTypeface();
    }
    // Give the last choice the bottom rounded-corner background
    int count = choiceContainer.getChildCount();
    if (count > 0) {
      setBackgroundKeepPadding(choiceContainer.getChildAt(count - 1), R.drawable.assessment_answer_bottom_majorroundedcorners);
    }

    // Runs after the rows exist, so the base class sees a filled choice container.
    super.setQuestion(assessment, interactive, getter, listener);

    if(utilityStore != null){
      // Restores a saved selection id, and a null or empty id leaves nothing selected.
      setCurrentChoiceById((String)utilityStore.get(getCurrentSelectionKey()));
    }
  }

  public void reapplySelection(){
    // Restyles the remembered choice and writes its id to utilityStore again.
    selectChoice(selectedChoice);
  }

  public void selectChoice(Assessment.TrueFalse.Choice choice){
    // A new user choice to the question. Start over with the base state.
    setBaseState(true);

    // Store selection
    selectedChoice = choice;
    if(utilityStore != null) {
      utilityStore.put(getCurrentSelectionKey(), selectedChoice.id);
    }

    selectedView = (TextView) choiceViews.get(selectedChoice.id);

    setBackgroundKeepPadding(selectedView, R.drawable.assessment_answer_selected);
    selectedView.setTextColor(getResources().getColor(R.color.content_color));
    // Removes any correct/incorrect icon left from an earlier check.
    selectedView.setCompoundDrawables(null, null, null, null);
    selectedView.setTypeface(selectedTypeface);
    checkAnswerButton.setEnabled(true);
  }

  public void setBaseState(boolean interactive) {
    int color = getResources().getColor(R.color.dark_gray_85_text);
    // Resets every row. Passing false disables the rows so they cannot be clicked.
    for (int i = choiceContainer.getChildCount() - 1; i >= 0; i--) {
      TextView view = (TextView) choiceContainer.getChildAt(i);
      setBackgroundKeepPadding(view, R.drawable.assessment_answer_normal);
      view.setTextColor(color);
      view.setCompoundDrawables(null, null, null, null);
      view.setEnabled(interactive);
      view.setTypeface(baseTypeface);
    }

    int count = choiceContainer.getChildCount();
    // The loop gave every row the normal background, so the last row gets its rounded bottom
    // background back.
    if (count > 0) {
      setBackgroundKeepPadding(choiceContainer.getChildAt(count - 1), R.drawable.assessment_answer_bottom_majorroundedcorners);
    }
  }

  public void setCurrentAnswer(boolean isCorrect) {

    int colorId;
    Drawable icon;
    int backgroundId;
    Resources res = getResources();
    if (isCorrect) {
      colorId = res.getColor(R.color.dalnotix_6_leaf_green);
      icon = res.getDrawable(R.drawable.status_correct);
      backgroundId = R.drawable.assessment_answer_correct;
    } else {
      colorId = res.getColor(R.color.assessment_incorrect_red);
      icon = res.getDrawable(R.drawable.status_incorrect);
      backgroundId = R.drawable.assessment_answer_incorrect;
    }
    // The row is measured unconstrained in both directions to get its natural height, whether or
    // not it has been laid out yet.
    int specWidthSize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    selectedView.measure(specWidthSize, specWidthSize);

    // Icon height equals the text area height. With a measured height of 120, padding of 30 and
    // 30, and a 48x48 icon, height is 60, scale is 1.25 and width is 60. Bounds must be set
    // because setCompoundDrawables uses the drawable's own bounds.
    int height =
        selectedView.getMeasuredHeight()
            - selectedView.getPaddingTop()
            - selectedView.getPaddingBottom();
    // Scale the icon to the text height, keeping its aspect ratio
    float scale = height / (float) icon.getIntrinsicHeight();
    int width = (int) (scale * icon.getIntrinsicWidth());
    icon.setBounds(0, 0, width, height);

    selectedView.setTextColor(colorId);
    selectedView.setTypeface(selectedTypeface);
    setBackgroundKeepPadding(selectedView, backgroundId);
    // Places the icon in the right-hand slot.
    selectedView.setCompoundDrawables(null, null, icon, null);
  }

  public void setCurrentChoiceById(String choiceId){
    // A missing or empty id keeps the current selection fields unchanged.
    if(choiceId == null || choiceId.isEmpty()){
      return;
    }

    selectedView = (TextView) choiceViews.get(choiceId);
    selectedChoice = (Assessment.TrueFalse.Choice) selectedView.getTag();
  }
}
