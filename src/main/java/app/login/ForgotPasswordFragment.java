package app.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.api.Response;

import app.session.SessionManager;
import app.library.util.DialogUtils;

/**
 * Allows initiating of sending a reset of the current email
 */
public class ForgotPasswordFragment extends BaseLoginFragment implements SessionManager.SessionObserver {
    /**
     * Email address field
     */
    public EditText emailField;

    /**
     * Internal handler for "done" button, do work here
     */
    public static void submitRequest(ForgotPasswordFragment inst) {
        inst.sendResetRequest();
    }

    /**
     * Enables or disables the ui dependent on an in-progress state of an activity started by the
     * request represented by this instance
     */
    public static void showProgressOf(ForgotPasswordFragment inst, boolean show) {
        inst.showProgress(show);
    }

    @Override
    public boolean checkAndHandleErrorStatus() {

        boolean rc = false;
        Response.Status lastErrorStatus = mAuthSession.getResponseStatus();
        if (lastErrorStatus != null) {
            final String title = getString(R.string.login_error_signin_failure_alert_title);
            // For a reset request, HTTPBadRequest is treated as an unknown email. This dialog uses
            // a null tag, not ALERT_DIALOG_TAG.
            if (lastErrorStatus.statusCode.equals("HTTPBadRequest")) {
                // Email not found on site
                DialogUtils.showDialogFromFragment(this, title,
                        getString(R.string.login_error_forgot_password_username_lookup_error, mAuthSession.getEmail()),
                        false, null);
                // Cleared here because this branch bypasses the base handler, which would
                // otherwise clear it.
                mAuthSession.clearState();
                // Skip the base behavior
                rc = true;
            } else {
                // Some other error
                return super.checkAndHandleErrorStatus();
            }
        }

        return rc;
    }

    @Override
    public boolean checkAuthSessionTarget() {
        // Only password-reset sessions are handled here; login sessions finishing on the shared
        // session are ignored.
        return mAuthSession.getLastSessionType() == SessionManager.SessionType.RESET_PASSWORD;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Keep the fragment state when screen is rotated
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_forgot_my_password, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the state to resume should it be resolved
        mAuthSession.setEmail(emailField.getText().toString());
        mAuthSession.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This overwrites the field with the session's email, which onPause saved.
        emailField.setText(mAuthSession.getEmail());

        // If there's already a session in progress, show
        // the progress bar
        Runnable completeCallback = new Runnable() {
            @Override
            public void run() {
                if (mAuthSession.isSessionActive()) {
                    showProgressOf(ForgotPasswordFragment.this, true);
                } else {
                    showProgressOf(ForgotPasswordFragment.this, false);
                }
            }
        };
        mAuthSession.addObserver(completeCallback, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Create form listener to submit an action
        emailField = view.findViewById(R.id.login_edittext_password_reset_email);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only IME_NULL submits. Other actions return false and keep their default
                // handling.
                if (id == EditorInfo.IME_NULL) {
                    // Keyboard response
                    submitRequest(ForgotPasswordFragment.this);
                    return true;
                }
                return false;
            }
        });

        // Send button listener to submit an action
        Button mEmailSignInButton = view.findViewById(R.id.login_button_send_reset_instructions);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRequest(ForgotPasswordFragment.this);
            }
        });
    }

    /**
     * Shows the progress UI and hides the form.
     */
    public final void showProgress(final boolean show) {
        // Only detachment is checked here; a missing view is handled inside
        // setInProgressWrapperViewEnabled.
        if (isDetached()) {
            return;
        }
        emailField.setEnabled(!show);
        setInProgressWrapperViewEnabled(show,
                this.getString(R.string.login_send_reset_instructions_button_title),
                R.id.login_button_send_reset_instructions, R.id.login_wrapper_reset_password_in_progress,
                R.id.login_progressbar_reset_password);
    }

    /**
     * Validates the entered email and starts a password reset request
     */
    public final void sendResetRequest() {
        // Only one session may run at a time on the shared session.
        if (mAuthSession.isSessionActive()) {
            // Auth already running
            DialogUtils.showDialogFromFragment(this, getString(R.string.auth_already_running_alert_title),
                    getString(R.string.auth_already_running_alert_message), false,
                    BaseLoginFragment.ALERT_DIALOG_TAG);
            return;
        }
        emailField.setError(null);
        // Stored before validation because isEmailValid is asked of the session, not of the field.
        mAuthSession.setEmail(emailField.getText().toString());

        if (!mAuthSession.isEmailValid()) {
            // An empty field and a malformed address get different errors.
            if (emailField.getText().toString().isEmpty()) {
                emailField.setError(getString(R.string.login_error_field_required));
            } else {
                emailField.setError(getString(R.string.login_error_invalid_email));
            }
            emailField.requestFocus();
        } else {
            showProgress(true);
            mAuthSession.resetPassword(mApplication);
        }
    }

    @Override
    public void handleSessionSuccess() {
        // Don't handle in this instance
    }

    @Override
    public void updateUiOnSessionComplete(boolean success) {
        showProgress(false);
        if (success) {
            // Cleared before the transition so the next step starts without this session's state.
            mAuthSession.clearState();
            // Transition
            getLoginActivity().showPasswordResetStep();
        }
    }
}
