/*
 * Shows one security-question step: a spinner of questions for this fragment's position plus an
 * answer field. onViewCreated binds the views, wires the listeners and applies brand styling.
 * onActivityCreated then reads the position argument, fills the spinner and sets the
 * question-number text, so it relies on the views bound earlier. Continue or the keyboard's Done
 * action runs onContinue, which validates through the host activity, records the question and
 * answer there, and either moves to the next question or posts every answer. setInProgressBar and
 * animateAndMoveOn are public so the host can end the busy state or play the success transition.
 */
package com.dalnotix.android.axis;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.axis.Brand;

import app.library.util.BrandStyler;
import app.library.util.ColorUtils;
import app.library.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Child Fragment which houses one security question for a user. This
 * fragment manages the View that houses the currently selected question and the
 * answer associated with the question.
 */
public class SecurityQuestionFragment extends Fragment {

    public static final String TAG = SecurityQuestionFragment.class.getSimpleName();
    public static final String FRAGMENT_POSITION = "fragmentPosition";

    public SecurityQuestionsActivity mActivity;
    public Spinner mQuestionSpinner;
    public EditText mAnswerEditText;
    public ImageButton mClearButton;
    public Button mContinueButton;
    public InputMethodManager mInputMethodManager;
    public ProgressBar mProgressBar;
    public ViewSwitcher mSuccessViewSwitcher;
    public TextView mQuestionNumberText;

    public Brand mBrand;

    /**
     * Returns false only when the trimmed answer is empty. A failed validation that shows a dialog
     * still returns true, so the editor listener reports the Done action as consumed in both
     * non-empty cases.
     */
    private boolean onContinue() {
        // On "continuing" within a question we check to make sure all data is entered properly.
        // If the answer passes validation it will continue to the next question.
        // Otherwise, an alert dialog is presented to the user for an invalid answer.

        final String answer = mAnswerEditText.getText().toString().trim();

        // The question is read from the text of the selected spinner row rather than from the
        // adapter's list, so it is the exact string the user saw.
        final TextView selection = (TextView) mQuestionSpinner.getSelectedView();
        final String question = selection.getText().toString();
        if (!answer.isEmpty()) {
            // A null result means the pair passed validation; any other value is the message shown
            // in the alert dialog.
            String errorMessage = mActivity.validate(answer, question);
            if (errorMessage == null) {
                // Close the keyboard if a question is finished, whether moving
                // on to the next question or finishing the questions.
                DialogUtils.hideKeyboardFromFragment(this);
                // Both values are stored on the activity before branching, so they are recorded
                // whether this step posts everything or advances.
                mActivity.setAnswer(answer);
                mActivity.setQuestion(question);

                // On the last step the progress state is set before posting; it disables the
                // continue button, so a second tap cannot start another post while the first is
                // running.
                if (mActivity.onLastQuestion()) {
                    setInProgressBar(true);
                    mActivity.postQuestionsAndAnswers(this);
                } else {
                    mActivity.moveToNextQuestion();
                }

            } else {
                DialogUtils.showDialogFromFragment(this, null, errorMessage, false, "alert_dialog");
            }

            return true;
        }

        return false;
    }

    /**
     * INVISIBLE rather than GONE keeps the clear button's space in the layout, so the answer field
     * does not shift as text appears and disappears.
     */
    private void toggleAnswer(boolean showAttributes) {
        if (showAttributes) {
            mClearButton.setVisibility(View.VISIBLE);
            mContinueButton.setEnabled(true);
        } else {
            mClearButton.setVisibility(View.INVISIBLE);
            mContinueButton.setEnabled(false);
        }
    }

    /**
     * Relies on the host's main-activity intent; the view switcher shows the success checkmark
     * before that activity opens.
     */
    public void animateAndMoveOn() {
        // When finishing the last question, animate before transitioning to the next Activity.
        BrandStyler.switchAndOpen(mSuccessViewSwitcher, mActivity, mActivity.getMainActivityIntent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SecurityQuestionsActivity, otherwise this cast throws
        // ClassCastException.
        mActivity = (SecurityQuestionsActivity) getActivity();
        // The position is zero-based and must be set in the fragment's arguments when it is
        // created.
        int position = getArguments().getInt(FRAGMENT_POSITION);

        mInputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Copying the list means inserting the hint does not change the activity's own list. The
        // hint takes index 0, so three questions become four rows and question i sits at row i+1.
        List axisQuestions = new ArrayList<>(mActivity.getQuestionsForPosition(position));
        axisQuestions.add(0, getString(R.string.axis_security_questions_default_value));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity,
                R.layout.axis_spinner,
                axisQuestions) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getDropDownView(position, convertView, parent);

                // The check mark uses the brand's dark color with MULTIPLY, so it is tinted toward
                // that color and not fully replaced.
                view.getCheckMarkDrawable().setColorFilter(mBrand.darkColorInt, PorterDuff.Mode.MULTIPLY);
                // Color the hint item differently from the questions.
                if (position == 0) {
                    view.setBackgroundColor(mBrand.darkColorInt);
                    view.setTextColor(getResources().getColor(R.color.white));
                }
                else {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    view.setTextColor(mBrand.darkColorInt);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(mBrand.titleColorInt);
                return view;
            }

            // The hint row starts selected but can't be picked again from the dropdown, because it
            // is disabled here.
            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner; it is used as a hint.
                return position != 0;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(R.layout.axis_spinner_dropdown);
        mQuestionSpinner.setAdapter(spinnerArrayAdapter);
        mQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Row 0 is the hint, so the answer field stays disabled. For a real question, the
            // spinner is made non-focusable so focus cannot return to it, and the soft keyboard is
            // requested for the answer field.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When a question is selected, move focus from the spinner to the answer
                // field so it doesn't return to the spinner.
                if(position == 0){
                    mAnswerEditText.setEnabled(false);
                    mQuestionSpinner.requestFocus();
                } else {
                    mQuestionSpinner.setFocusable(false);
                    mQuestionSpinner.setFocusableInTouchMode(false);
                    mAnswerEditText.setEnabled(true);
                    mAnswerEditText.requestFocus();
                    mInputMethodManager.showSoftInput(mAnswerEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The displayed number is one-based. For example, position 1 with three question lists
        // reads as question 2 of 3.
        mQuestionNumberText.setText(getString(R.string.axis_forgot_password_question_number_text, position+1, mActivity.getQuestionListsSize()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_security_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mQuestionSpinner = (Spinner) view.findViewById(R.id.question_spinner);
        mQuestionNumberText = (TextView) view.findViewById(R.id.axis_security_question_number);
        mAnswerEditText = (EditText) view.findViewById(R.id.security_question_answer);
        mClearButton = (ImageButton) view.findViewById(R.id.clear_answer);
        mContinueButton = (Button) view.findViewById(R.id.axis_security_questions_button);
        mProgressBar = (ProgressBar) view.findViewById(R.id.login_progressbar_login);
        mSuccessViewSwitcher = (ViewSwitcher) view.findViewById(R.id.success_checkmark_switcher);

        // The check here is on the untrimmed text, so an answer of only spaces enables continue.
        // onContinue then trims it to empty and returns false without doing anything.
        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Do nothing */
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Toggle the clear and continue buttons
                // depending on whether or not the answer has any text in it.
                if (s.toString().isEmpty()) {
                    toggleAnswer(false);
                } else {
                    toggleAnswer(true);
                }
            }

            public void afterTextChanged(Editable s) {
               /* Do nothing */
            }
        });

        mAnswerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action continues; any other IME action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return onContinue();
                }
                return false;
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAnswerEditText.setText("");
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When clicked, we'll make sure the question and answer fill a basic structure.
                // See SecurityQuestionsActivity for more detail.
                onContinue();
            }
        });

        // Brand comes from the application's current axis. It can be null, and in that case the
        // block below is skipped and the default layout colors remain.
        mBrand = DalnotixApplication.getInstance(view.getContext()).getAxisManager().getAxis().brand;

        if (mBrand != null) {
            ImageView logo = (ImageView) view.findViewById(R.id.login_splash_logo);
            BrandStyler.loadBrandLogo(mBrand, logo, view.getContext());
            BrandStyler.tintText(mBrand,(TextView) view.findViewById(R.id.axis_security_questions_instructions));
            BrandStyler.tintText(mBrand, mQuestionNumberText);
            mQuestionSpinner.getBackground().setColorFilter(mBrand.titleColorInt, PorterDuff.Mode.MULTIPLY);
            ImageView spinnerCarat = (ImageView) view.findViewById(R.id.dropdown_carat);
            // The dropdown caret is tinted with the title color at 50 percent opacity, so it looks
            // lighter than the spinner background tint.
            spinnerCarat.setColorFilter(ColorUtils.withOpacityPercent(mBrand.titleColorInt, 50),
                    PorterDuff.Mode.MULTIPLY);
            BrandStyler.tintEditText(mBrand, mAnswerEditText);
            BrandStyler.tintImage(mBrand, mClearButton);
            BrandStyler.tintButton(mBrand, mContinueButton);
            BrandStyler.tintProgress(mBrand, mProgressBar);
            BrandStyler.tintImage(mBrand, (ImageView) view.findViewById(R.id.checkmark_done));
            view.setBackgroundColor(mBrand.backgroundColorInt);
        }

        // Start with the focus on the Spinner.
        mQuestionSpinner.setFocusable(true);
        mQuestionSpinner.setFocusableInTouchMode(true);
        // The focus request is posted so it runs after the current view setup returns, rather than
        // in the middle of it.
        mQuestionSpinner.post(new Runnable()
        {
            public void run()
            {
                mQuestionSpinner.requestFocus();
            }
        });
        // Initial state: clear hidden, continue disabled and the answer field disabled until a
        // real question is selected.
        toggleAnswer(false);
        mAnswerEditText.setEnabled(false);
    }

    /**
     * In progress, the button text is blanked so the progress bar is the only visible content and
     * the button can't be tapped. Ending progress clears the bar's animation, hides it, and
     * restores the button's "next" label and enabled state.
     */
    public void setInProgressBar(boolean inProgress) {
        if (inProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
            mContinueButton.setText("");
            mContinueButton.setEnabled(false);
        } else {
            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
            mContinueButton.setText(getString(R.string.axis_security_questions_next));
            mContinueButton.setEnabled(true);
        }
    }
}
