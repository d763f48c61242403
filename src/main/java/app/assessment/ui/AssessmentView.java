/*
 * Abstract base for one assessment question view that drives a hint link, an action button and a
 * feedback panel through three answer states. Subclasses supply the concrete widgets and feedback
 * through the abstract getters. initViews wires click handlers onto those widgets during
 * construction, so the getters must already return views by then. setQuestion stores the question
 * and passes the image getter and link listener on to the feedback panel, and setState then
 * redraws for UNANSWERED, INCORRECT or CORRECT. An optional utility store map, keyed by question
 * id, remembers whether the hint was shown so a recreated view can restore it.
 */
package app.assessment.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.view.assessment.FeedbackView;

import java.util.HashMap;
import java.util.Map;

public abstract class AssessmentView<E extends Assessment.Question> extends HtmlFrameLayout {
  public LayoutInflater inflater;
  /**
   * Map owned by the caller; when it is null, hint and selection state is simply not remembered.
   */
  public Map<String, Object> utilityStore;
  public E question;
  /**
   * Holds the last value passed to setState, and stays null until setState is first called.
   */
  public ViewState state;
  public boolean isLastInGroup;
  /**
   * While this is null, taps on the action button do nothing at all.
   */
  public ActionButtonListener actionButtonListener;

  public AssessmentView(Context context) {
    this(context, null);
  }

  public AssessmentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * initViews runs from here, before any subclass constructor body or field initializer, so an
   * overriding initViews must create its views itself.
   */
  public AssessmentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    inflater = LayoutInflater.from(context);

    initViews(context);
  }

  /**
   * Each getter is first called from initViews during construction, so it must return a non-null
   * view by that point.
   */
  public abstract TextView getGetHintView();
  public abstract FeedbackView getFeedbackView();
  public abstract Button getActionButton();
  public abstract Assessment.Feedback getCorrectFeedback();
  public abstract Assessment.Feedback getIncorrectFeedback();

  public enum ViewState {
    UNANSWERED,
    INCORRECT,
    CORRECT
  }

  /**
   * Builds the hint link text as the stuck label, a space, then the get-hint label. Tapping the
   * link shows the hint.
   */
  public void initViews(Context context) {
    Resources res = getResources();
    // The stuck label keeps the default text colour; only the appended hint label gets the colour
    // span.
    SpannableStringBuilder stuckLabel = new SpannableStringBuilder(res.getString(R.string.assessment_stuck));
    String hintLabelStr = res.getString(R.string.assessment_get_hint);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(res.getColor(R.color.content_color));

    SpannableString hintLabel = new SpannableString(hintLabelStr);
    // SPAN_EXCLUSIVE_EXCLUSIVE limits the colour to exactly the hint label's characters, so text
    // added at its edges stays uncoloured.
    hintLabel.setSpan(colorSpan, 0, hintLabel.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    stuckLabel.append(" ").append(hintLabel);

    getGetHintView().setText(stuckLabel);
    getGetHintView().setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showHint();
      }
    });

    getActionButton().setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // onActionClicked, the subclass hook, runs before the listener is told. With no listener
        // neither of them runs.
        if (actionButtonListener != null) {
          onActionClicked();
          actionButtonListener.onActionClick(AssessmentView.this);
        }
      }
    });
  }

  public E getQuestion() {
    return question;
  }

  public ViewState getState() {
    return state;
  }

  public boolean isLastInGroup() {
    return isLastInGroup;
  }

  public void showCorrectState() {
    Resources resources = getResources();
    getActionButton().setVisibility(View.VISIBLE);

    // The last question of a group gets a different button label from the others.
    int resourceId = isLastInGroup ? R.string.assessment_btn_next_question_last : R.string.assessment_btn_next_question;
    getActionButton().setText(resources.getString(resourceId));

    getFeedbackView().showFeedback(getCorrectFeedback(), FeedbackView.FeedbackType.CORRECT);
    getFeedbackView().setVisibility(View.VISIBLE);

    // The hint link is disabled and hidden once an answer is judged, so it cannot replace the
    // feedback with the hint.
    getGetHintView().setEnabled(false);
    getGetHintView().setVisibility(View.GONE);
  }

  public void showIncorrectState() {
    Resources resources = getResources();
    getActionButton().setVisibility(View.VISIBLE);
    getActionButton().setText(resources.getString(R.string.assessment_btn_try_again));
    Assessment.Feedback feedback = getIncorrectFeedback();

    if (feedback != null) {
      getFeedbackView().showFeedback(feedback, FeedbackView.FeedbackType.INCORRECT);
    } else {
      feedback = new Assessment.Feedback();
      feedback.text = "";
      getFeedbackView().showFeedback(feedback, FeedbackView.FeedbackType.INCORRECT);
    }

    getFeedbackView().setVisibility(View.VISIBLE);
    getGetHintView().setEnabled(false);
    getGetHintView().setVisibility(View.GONE);
  }

  public void showUnansweredState() {
    // Nothing here makes the link visible again; this branch only hides it when the question has
    // no hint.
    if (getQuestion().hint == null) {
      getGetHintView().setEnabled(false);
      getGetHintView().setVisibility(View.GONE);
    }

    boolean isHintRequested = false;
    // The stored value is unboxed from Boolean. With no store or no key, the hint starts hidden.
    if (utilityStore != null && utilityStore.containsKey(getHintRequestedKey())) {
      isHintRequested = (Boolean) utilityStore.get(getHintRequestedKey());
    }

    if (isHintRequested) {
      showHint();
    } else {
      hideHint();
      getFeedbackView().setVisibility(View.GONE);
    }

    // The button is shown but disabled until a subclass enables it.
    getActionButton().setVisibility(View.VISIBLE);
    getActionButton().setEnabled(false);
  }

  public void setBackgroundKeepPadding(View view, int resourceId) {
    AnswerStyler.applyBackground(view, resourceId);
  }

  public void setActionButtonListener(ActionButtonListener actionButtonListener) {
    this.actionButtonListener = actionButtonListener;
  }

  /**
   * Forwards to both the base layout and the feedback panel, so question and feedback HTML load
   * images the same way.
   */
  public void setImageGetter(Html.ImageGetter imageGetter) {
    super.setImageGetter(imageGetter);
    getFeedbackView().setImageGetter(imageGetter);
  }

  public void setIsLastInGroup(boolean lastInGroup) {
    isLastInGroup = lastInGroup;
  }

  public void setState(ViewState answerState) {
    // The state is stored before redrawing, so getState already reports the new value while the
    // show methods run.
    state = answerState;
    switch (answerState) {
      case UNANSWERED:
        showUnansweredState();
        break;
      case INCORRECT:
        showIncorrectState();
        break;
      case CORRECT:
        showCorrectState();
        break;
    }
  }

  public void setUtilityStore(Map<String, Object> utilityStore) {
    this.utilityStore = utilityStore;
  }

  public Map<String, Object> getUtilityStore() {
    return this.utilityStore;
  }

  public void setLinkClickedListener(LinkClickListener listener) {
    super.setLinkClickedListener(listener);
    getFeedbackView().setLinkClickedListener(listener);
  }

  /**
   * Precondition for setState and showHint: the question must be set first, since they read its
   * hint and id.
   */
  public void setQuestion(E question, boolean isLast, Html.ImageGetter imageGetter, LinkClickListener linkClickListener) {
    this.question = question;
    isLastInGroup = isLast;

    setLinkClickedListener(linkClickListener);

    FeedbackView feedbackView = getFeedbackView();

    feedbackView.setLinkClickedListener(linkClickListener);
    super.setImageGetter(imageGetter);
    feedbackView.setImageGetter(imageGetter);
  }

  public void setQuestionWithStore(E question, boolean isLast, Html.ImageGetter imageGetter, LinkClickListener linkClickListener, HashMap<String, Object> utilityStore) {
    // The store is assigned before setQuestion, so a subclass that reads it during setQuestion
    // sees it.
    this.utilityStore = utilityStore;
    setQuestion(question, isLast, imageGetter, linkClickListener);
  }

  public void showHint() {
    // A question without a hint leaves the view unchanged and records nothing.
    if (getQuestion().hint == null) {
      return;
    }

    FeedbackView feedbackView = getFeedbackView();
    feedbackView.showFeedback(getQuestion().hint, FeedbackView.FeedbackType.HINT);
    feedbackView.setVisibility(View.VISIBLE);

    if (utilityStore != null) {
      utilityStore.put(getHintRequestedKey(), true);
    }
  }

  public void onActionClicked() { }

  public LayoutInflater getInflater() {
    return inflater;
  }

  public String getHintRequestedKey() {
    // Appends a fixed suffix to the question id, e.g. id q7 gives q7_hint_requested_key. A null id
    // becomes the text null, so all such questions share one key.
    String questionId = getQuestion().id;
    return questionId + "_hint_requested_key";
  }

  /**
   * Returns the same map as getUtilityStore.
   */
  public Map<String, Object> getMemoryStore() {
    return utilityStore;
  }

  public void hideHint() {
    getFeedbackView().setVisibility(View.GONE);
    if (utilityStore != null) {
      utilityStore.put(getHintRequestedKey(), false);
    }
  }

  public interface ActionButtonListener {
    void onActionClick(AssessmentView assessmentView);
  }

}
