package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.R;
import com.dalnotix.axis.Brand;

import app.library.util.BrandStyler;

import java.util.ArrayList;
import java.util.Map;

/**
 * The fragment that a user will provide an answer to a given challenge question.
 * If not the last question to be answered, continuing goes back to the activity to
 * replace this fragment with the next question fragment.
 * A link returns to the Login page.
 */

public class ForgotPasswordQuestionFragment extends Fragment {
    public EditText mAnswerEditText;
    public Button mContinueButton;
    public ProgressBar mProgressBar;
    public TextView mQuestion;
    public ImageButton mClearButton;
    public TextView mTitleTextView;
    public ArrayList<Map<String, String>> mQuestionArrayList;
    public Map<String, String> mQuestionMap;
    public int mQuestionNumber;
    private boolean mInProgress;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment's position in the activity's fragment list picks its question, so both
        // lists must be in the same order. A fragment missing from the list gets -1, and get()
        // then throws.
        final AnswerSecurityQuestionsActivity testActivity = (AnswerSecurityQuestionsActivity)getActivity();
        mQuestionNumber = testActivity.getFragmentList().indexOf(this);
        mQuestionArrayList = testActivity.getSecurityQuestionsBundle();
        mQuestionMap = mQuestionArrayList.get(mQuestionNumber);

        // The question text is the "key" entry, and onContinue sends this displayed text back as
        // the question.
        mQuestion.setText(mQuestionMap.get("key"));

        // The layout title is a format string with two integer slots: the 1-based question number
        // and the total. Index 1 of 3 questions gives 2 and 3.
        final String formatString  = mTitleTextView.getText().toString();
        String titleString = String.format(formatString, mQuestionNumber + 1,  mQuestionArrayList.size());
        mTitleTextView.setText(titleString);
    }

    /**
     * Save the user's provided answer to the main activity.
     * Depending on the state of the main activity, either move onto the next question, or
     * let the activity post the questions and answers.
     */
    public void onContinue() {
        final AnswerSecurityQuestionsActivity activity = (AnswerSecurityQuestionsActivity) getActivity();
        // Answers are trimmed, so whitespace-only input, which still enables Continue, is stored
        // as an empty answer.
        activity.updateAnswers(mQuestion.getText().toString(), mAnswerEditText.getText().toString().trim());
        //if the last question posted, attempt to send the question answers to the server for processing.
        if (mQuestionNumber < mQuestionArrayList.size() - 1) {
            activity.moveToQuestions(mQuestionNumber + 1);
        } else {
            // The loading state comes first, so Continue is already disabled when the post starts.
            setInProgressBar(true);
            activity.postQuestionsAndAnswers(this);
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password_question, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        mTitleTextView = (TextView)view.findViewById(R.id.axis_forgot_password_question_title);
        mContinueButton = (Button)view.findViewById(R.id.axis_forgot_password_question_button);
        mProgressBar = (ProgressBar)view.findViewById(R.id.login_progressbar_login);
        mQuestion = (TextView)view.findViewById(R.id.axis_forgot_password_question_text);
        mClearButton = (ImageButton)view.findViewById(R.id.clear_answer);
        final TextView returnToLoginButton = (TextView) view.findViewById(R.id.return_to_login);

        mAnswerEditText = (EditText)view.findViewById(R.id.axis_forgot_password_question_answer);
        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.toString().isEmpty()) {
                    toggleAnswer(false);
                } else {
                    toggleAnswer(true);
                }

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        mAnswerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Done only submits when there is text. Returning false otherwise leaves the event
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && !v.getText().toString().isEmpty()) {
                    onContinue();
                    return true;
                }
                return false;
            }
        });
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing goes through the text watcher, which hides this button and disables
                // Continue.
                mAnswerEditText.setText("");
            }
        });
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onContinue();
            }
        });

        returnToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP removes the activities above an existing login screen, and this
                // activity is finished as well.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
            }
        });

        final Brand brand = DalnotixApplication.getInstance(view.getContext()).getAxisManager().getAxis().brand;
        // Without a brand, the layout's own colours stay.
        if (brand != null) {
            BrandStyler.loadBrandLogo(brand, (ImageView)view.findViewById(R.id.login_splash_logo), view.getContext());
            BrandStyler.tintText(brand, mTitleTextView);
            BrandStyler.tintText(brand, mQuestion);
            BrandStyler.tintEditText(brand, mAnswerEditText);
            BrandStyler.tintImage(brand, mClearButton);
            BrandStyler.tintButton(brand, mContinueButton);
            BrandStyler.tintProgress(brand, mProgressBar);
            BrandStyler.applyTitleTint(brand, returnToLoginButton);
            view.setBackgroundColor(brand.backgroundColorInt);
        }
        //start with the continue button disabled until an answer is typed
        toggleAnswer(false);
    }

    /**
     * Set the continue button into a 'loading' state, while waiting for the server.
     * Has no function past that, push operations are handled by the parent activity.
     * @param start - true to begin the 'loading' state on continue button. False to exit 'loading' state.
     */
    public void setInProgressBar(final boolean start) {
        mInProgress = start;
        if (start) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The label is blanked so only the progress bar shows, and the button is disabled so
            // it cannot submit a second time.
            mContinueButton.setText("");
            mContinueButton.setEnabled(false);
        } else {
            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
            mContinueButton.setText(getString(R.string.axis_set_password_continue));
            mContinueButton.setEnabled(true);
        }
    }

    public void toggleAnswer(final boolean show) {
        if (show) {
            // Typing also ends the loading state and restores the button label, unless the
            // answers are still being posted.
            mClearButton.setVisibility(View.VISIBLE);
            if (mInProgress) {
                return;
            }
            setInProgressBar(false);

            mContinueButton.setEnabled(true);
            // Enabled and clickable are always set together, in both branches.
            mContinueButton.setClickable(true);
        } else {
            mClearButton.setVisibility(View.INVISIBLE);

            mContinueButton.setEnabled(false);
            mContinueButton.setClickable(false);
        }
    }
}
