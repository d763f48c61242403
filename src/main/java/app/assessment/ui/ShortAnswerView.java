/*
 * A short-answer question view that the user grades themselves. The typed answer is saved in
 * utilityStore under a key built from the question id. It is saved when the field loses focus, on
 * the keyboard Done action, on back, and when the field is detached, and showUnansweredState
 * restores it. Pressing the check button shows the question's feedback and swaps the check button
 * for a correct/incorrect pair. Each of those buttons reports the user's verdict through
 * ResponseListener. No typed text is compared with an expected answer here.
 */
package app.assessment.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.s9ml.object.Assessment;
import com.dalnotix.android.view.assessment.FeedbackView;
import com.dalnotix.android.view.assessment.ObservableEditText;

public class ShortAnswerView extends AssessmentView<Assessment.ShortAnswer> {

    //When the assessment is in feedback state, let the listener know the user's answer choice
    public interface ResponseListener {
        /**
         * Receives true from correctButton and false from incorrectButton, so the value is the
         * user's own judgement.
         */
        void onAnswered(boolean userAnsweredCorrectly);
    }

    public Button checkAnswerButton, correctButton, incorrectButton;
    public TextView hintView;
    public View responseButtons;
    public ObservableEditText answerEditText;
    public FeedbackView feedbackView;
    public ResponseListener responseListener;
    public InputMethodManager inputMethodManager;

    public ShortAnswerView(Context context) {
        super(context);
    }

    @Override
    public void initViews(final Context context){

        // Initialize layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing attachToRoot as true makes the inflated views children of this view, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.assessment_shortanswer, this, true);

        checkAnswerButton = (Button) findViewById(R.id.assessment_answer_check_answer);
        hintView = (TextView) findViewById(R.id.assessment_get_hint);
        responseButtons = findViewById(R.id.assessment_shortanswer_response_buttons);
        answerEditText = (ObservableEditText) findViewById(R.id.assessment_shortanswer_edittext);
        feedbackView = (FeedbackView) findViewById(R.id.assessment_hint);
        correctButton = (Button) findViewById(R.id.assessment_shortanswer_correct);
        incorrectButton = (Button) findViewById(R.id.assessmet_shortanswer_incorrect);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A tap enables the check button even when the field already has focus, which is a case
        // the focus listener would not see again.
        answerEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswerButton.setEnabled(true);
            }
        });

        answerEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enables checking, and losing focus saves the current text under
                // getEditTextKey().
                if(hasFocus){
                    checkAnswerButton.setEnabled(true);
                } else {
                    //Store it when it loses focus (i.e. Moves to another question)
                    utilityStore.put(getEditTextKey(), ((EditText) v).getText().toString());
                }
            }
        });

        answerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On Done the text is saved and the soft keyboard is toggled, and returning true
                // consumes the action. Any other action returns false, so its default handling
                // still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    utilityStore.put(getEditTextKey(), textView.getText().toString());
                    inputMethodManager.toggleSoftInput(0,0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Saves the text when ObservableEditText reports a back key, since the field may not lose
        // focus then.
        answerEditText.setOnBackListener(new ObservableEditText.BackListener() {
            @Override
            public void onBack(KeyEvent event, EditText editText) {
                utilityStore.put(getEditTextKey(), editText.getText().toString());
            }
        });

        answerEditText.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                //Store it when the edittext goes away ie. moving to the next question
                utilityStore.put(getEditTextKey(), ((EditText)v).getText().toString());
            }

            @Override
            public void onViewAttachedToWindow(View v) {

            }
        });

        correctButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(responseListener != null){
                    responseListener.onAnswered(true);
                }
            }
        });

        incorrectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(responseListener != null){
                    responseListener.onAnswered(false);
                }
            }
        });

        // Called last, so every view field and listener is set before the base class initialises.
        super.initViews(context);
    }

    @Override
    public void onActionClicked() {
        // In the CORRECT state the check button does nothing. In every other state the feedback
        // and self-grading buttons are shown.
        if(state != ViewState.CORRECT){
            showFeedbackButtons();
        }
    }

    @Override
    public Button getActionButton() {
        return checkAnswerButton;
    }

    public String getAnswerText(){
        return answerEditText.getText().toString();
    }

    @Override
    public Assessment.Feedback getCorrectFeedback() {
        return getQuestion().feedback;
    }

    public String getEditTextKey(){
        // For a question id "q7" this gives "q7_edit_text_key", the one key that all four save
        // points and showUnansweredState use. It needs a question to be set.
        return getQuestion().id+"_edit_text_key";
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
        // The hint of the question serves as the incorrect feedback.
        return getQuestion().hint;
    }

    @Override
    public void showCorrectState() {
        showCheckButton();
        // A correct answer locks the field, while the incorrect state below keeps it editable for
        // another try.
        answerEditText.setEnabled(false);
        answerEditText.setBackgroundResource(R.drawable.assessment_edit_text_correct);
        super.showCorrectState();
    }

    @Override
    public void showIncorrectState() {
        showCheckButton();
        answerEditText.setEnabled(true);
        answerEditText.setBackgroundResource(R.drawable.assessment_edit_text_incorrect);
        super.showIncorrectState();
    }

    @Override
    public void showUnansweredState() {
        // With no store or no saved entry the field is cleared. Otherwise the saved text is put
        // back. clearAnswer stores null rather than removing the key, so a later call takes the
        // else branch with a null value.
        if(utilityStore == null || !utilityStore.containsKey(getEditTextKey())){
            clearAnswer();
        } else {
            answerEditText.setText((String) utilityStore.get(getEditTextKey()));
        }
        answerEditText.setEnabled(true);
        answerEditText.setBackgroundResource(R.drawable.assessment_edit_text_unanswered);
        responseButtons.setVisibility(GONE);
        super.showUnansweredState();
    }

    public void clearAnswer(){
        if(utilityStore != null){
            // Writes null under the key instead of removing it, so the key still counts as present
            // afterwards.
            utilityStore.put(getEditTextKey(), null);
        }
        answerEditText.setText(null);
    }

    /**
     * Shows the check answer button and enables the "Get a Hint" text
     */
    public void showCheckButton(){
        checkAnswerButton.setVisibility(VISIBLE);
        responseButtons.setVisibility(GONE);
        hintView.setEnabled(true);
    }

    /**
     * Hide the check answer button and show the two feedback buttons;
     */
    public void showFeedbackButtons(){
        feedbackView.setVisibility(VISIBLE);
        // Always shows the question's general feedback, whatever was typed. The "Get a Hint" view
        // is disabled while the grading buttons are up.
        feedbackView.showFeedback(getQuestion().feedback, FeedbackView.FeedbackType.FEEDBACK);
        checkAnswerButton.setVisibility(GONE);
        responseButtons.setVisibility(VISIBLE);
        hintView.setEnabled(false);
    }

    public void setAnswerText(String text){
        answerEditText.setText(text);
    }

    public void setResoponseListener(ResponseListener listener){
        responseListener = listener;
    }
}
