/*
 * Collects a username and starts a password reset for it, choosing between security questions and
 * a reset email by what the server says. Continue is enabled only while the field holds text, and
 * it or the keyboard's Done action trims the username, shows progress and runs
 * DoPasswordResetAsyncTask. The task asks for the reset type for the site's organization, then
 * either fetches the user's security questions or requests a reset email, recording any failure in
 * its own field. onPostExecute hides progress and shows a dialog for the first recorded failure,
 * or passes the result to the login activity. When the axis has a brand, the views are tinted and
 * given its logo and background.
 */
package com.dalnotix.android.axis;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.PasswordResetEmailRequest;
import com.dalnotix.axis.Site;

import app.login.BaseLoginFragment;
import app.library.util.BrandStyler;
import app.library.util.DialogUtils;
import app.api.v1.AccountService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ForgotPasswordUsernameVerificationFragment extends BaseLoginFragment {

    /**
     * Callbacks for the two successful outcomes: questions fetched for a username, or a reset
     * email sent.
     */
    public interface Delegate {
        void onResetPasswordSecurityQuestionsFetched(String username, ArrayList<Map<String, String>> securityQuestions);
        void onResetPasswordByEmailSent();
    }

    public DalnotixApplication mApplication;
    public EditText mUsernameView;
    public Button mContinueButton;
    public ImageButton mClearButton;
    
    @Override
    public boolean checkAuthSessionTarget() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, before onViewCreated and before any task runs, because both read the
        // brand and API client through it.
        mApplication = DalnotixApplication.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.axis_forgot_password_username_verification_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mUsernameView = (EditText) view.findViewById(R.id.axis_forgot_password_username_verification_username_text);
        mContinueButton = (Button) view.findViewById(R.id.continue_button);
        mClearButton = (ImageButton) view.findViewById(R.id.clear_username);

        mUsernameView.requestFocus();
        // Continue tracks whether the field is empty: typing "a" enables it and deleting that
        // character disables it again. The clear button follows the same test after each edit.
        mUsernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = s.toString();
                if (username.isEmpty()) {
                    toggleSubmitButton(false);
                } else {
                    toggleSubmitButton(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                }
            }

        });

        mUsernameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for actions other than Done leaves them to the default editor
                // handling.
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    continuePasswordReset();
                    handled = true;
                }

                return handled;
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which disables Continue and hides
                // the clear button.
                mUsernameView.setText("");
            }
        });

        // Without a brand the layout's own logo and colours stay in place.
        Brand brand = mApplication.getAxisManager().getAxis().brand;
        if (brand != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.login_splash_logo);
            BrandStyler.loadBrandLogo(brand, imageView, view.getContext());
            TextView textView = (TextView) view.findViewById(R.id.forgot_password_username_verification_title);
            BrandStyler.tintText(brand, textView);
            BrandStyler.tintEditText(brand, mUsernameView);
            BrandStyler.tintImage(brand, mClearButton);
            BrandStyler.tintButton(brand, mContinueButton);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.login_progressbar_login);
            BrandStyler.tintProgress(brand, progress);
            TextView messageView = (TextView) view.findViewById(R.id.forgot_username_contact_message);
            BrandStyler.tintText(brand, messageView);
            view.setBackgroundColor(brand.backgroundColorInt);
        }

        // The watcher reacts only to later edits, so the initial disabled state has to be set
        // here.
        toggleSubmitButton(false);
        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                continuePasswordReset();
            }
        });
    }

    /**
     * Enabled and clickable are always changed together so the button neither looks nor acts
     * active when it shouldn't.
     */
    public void toggleSubmitButton(boolean shouldEnabled) {
        if (shouldEnabled) {
            mContinueButton.setEnabled(true);
            mContinueButton.setClickable(true);
        } else {
            mContinueButton.setEnabled(false);
            mContinueButton.setClickable(false);
        }
    }

    private void continuePasswordReset() {
        setInProgressBar(true);
        // The username is trimmed before sending, so " jdoe " becomes "jdoe".
        new DoPasswordResetAsyncTask(mUsernameView.getText().toString().trim()).execute();
    }

    /**
     * Passes the Continue label and the ids of the button, progress wrapper and progress bar to
     * the base class helper. It is switched on before the task starts and off in onPostExecute.
     */
    private void setInProgressBar(boolean inProgress) {
        setInProgressWrapperViewEnabled(
                inProgress,
                this.getString(R.string.axis_set_password_continue),
                R.id.continue_button,
                R.id.login_wrapper_login_in_progress,
                R.id.login_progressbar_login);
    }

    @Override
    public void updateUiOnSessionComplete(boolean success) { /* no op */ }

    /**
     * Runs the reset calls off the UI thread and returns the reset type, or null when the lookup
     * failed or the task was cancelled.
     */
    public class DoPasswordResetAsyncTask extends AsyncTask<Void, Void, String> {
        public String mUsername;

        /**
         * At most one of the three error fields is set per run, because each failure either
         * returns at once or is the last call made.
         */
        public IOException mResetTypeApiError;
        public ArrayList<Map<String, String>> mSecurityQuestions;
        public IOException mSecurityQuestionsApiError;
        public IOException mEmailApiError;

        public DoPasswordResetAsyncTask(String username) {
            mUsername = username;
        }

        @Override
        public String doInBackground(Void... params) {
            Site site = mApplication.getApiContext().getSite();
            return doMultipassReset(site);
        }

        private String doMultipassReset(Site site) {
            // Cancellation is checked before each network stage. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so this null result produces no dialog.
            if (isCancelled()) {
                return null;
            }

            AccountService axisService = mApplication.getApiClient().getAccountService();
            String resetType;
            try {
                // execute() blocks this background thread until the server answers, and the reset
                // type is read from the "resetType" entry of the response's result map.
                Response<Map<String, String>> retrofitResponse = axisService
                        .getResetType(site.organizationId, mUsername)
                        .execute()
                        .body();
                resetType = retrofitResponse.result.get("resetType");
            } catch (IOException e) {
                mResetTypeApiError = e;
                return null;
            }

            if (isCancelled()) {
                return null;
            }

            // TextUtils.equals is null-safe, so any other value, including null, takes the email
            // branch.
            if (TextUtils.equals(resetType, "questionReset")) {
                try {
                    Response<ArrayList<Map<String, String>>> retrofitResponse = axisService
                            .getSecurityQuestions(site.organizationId, mUsername)
                            .execute()
                            .body();
                    mSecurityQuestions = retrofitResponse.result;

                    // each question is moved from the "question" entry to the "key" entry
                    for (Map<String, String> map : mSecurityQuestions) {
                        String questionValue = map.remove("question");
                        map.put("key", questionValue);
                    }
                } catch (IOException e) {
                    mSecurityQuestionsApiError = e;
                    // Returns the type with the error field set, so onPostExecute shows the
                    // no-security-questions dialog rather than forwarding the questions.
                    return resetType;
                }
            } else {
                try {
                    // The response of this call is not read; only an IOException is treated as a
                    // failed send.
                    axisService
                            .sendPasswordResetEmail(getPasswordResetEmailRequest(site))
                            .execute();
                } catch (IOException e) {
                    mEmailApiError = e;
                }
            }

            return resetType;
        }

        /**
         * The request carries the site's s9id, its organization id and the trimmed username.
         */
        private PasswordResetEmailRequest getPasswordResetEmailRequest(Site site) {
            PasswordResetEmailRequest requestBody = new PasswordResetEmailRequest();
            requestBody.siteId = site.s9id;
            requestBody.organizationId = site.organizationId;
            requestBody.username = mUsername;
            return requestBody;
        }

        @Override
        public void onPostExecute(String resetType) {
            // A screen rotated or left while the task ran has no context to show the result in.
            if (!isAdded()) {
                return;
            }
            // Progress is hidden before any branch, so Continue is restored whatever the outcome.
            setInProgressBar(false);

            // Errors are checked in the order the calls were made: lookup, then questions, then
            // email; only with none set does the reset type choose the success path.
            if (mResetTypeApiError != null) {
                if (mResetTypeApiError instanceof HttpException) {
                    // An HttpException means the server answered with an error, so the message
                    // names the username that could not be looked up.
                    String errorMessage = ForgotPasswordUsernameVerificationFragment.this
                            .getString(
                                    R.string.login_error_forgot_password_username_lookup_error,
                                    mUsername
                            );
                    DialogUtils.showDialogFromFragment(
                            ForgotPasswordUsernameVerificationFragment.this,
                            getString(R.string.login_error_signin_failure_alert_title),
                            errorMessage,
                            false,
                            null
                    );
                } else {
                    // IOException - no internet connection
                    DialogUtils.showDialogFromFragment(
                            ForgotPasswordUsernameVerificationFragment.this,
                            getString(R.string.no_network_connection),
                            getString(R.string.no_internet_connection),
                            false,
                            null
                    );
                }
            } else if (mSecurityQuestionsApiError != null) {
                String errorMessage = getString(R.string.axis_no_security_questions_found);
                DialogUtils.showDialogFromFragment(
                        ForgotPasswordUsernameVerificationFragment.this,
                        getString(R.string.login_error_signin_failure_alert_title),
                        errorMessage,
                        false,
                        null
                );
            } else if (mEmailApiError != null) {
                String errorMessage = getString(R.string.login_error_forgot_password_email_send_error);
                DialogUtils.showDialogFromFragment(
                        ForgotPasswordUsernameVerificationFragment.this,
                        getString(R.string.login_error_signin_failure_alert_title),
                        errorMessage,
                        false,
                        null
                );
            } else if (TextUtils.equals(resetType, "questionReset")) {
                // Hands over the username with the questions whose text now sits under "key".
                getLoginActivity().onResetPasswordSecurityQuestionsFetched(mUsername, mSecurityQuestions);
            } else {
                // success!
                getLoginActivity().onResetPasswordByEmailSent();
            }
        }
    }
}
