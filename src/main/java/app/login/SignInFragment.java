/*
 * Runs the email and password sign-in form, including recovery from a device limit error by
 * deregistering all devices, and an account switch when the session reports a different account.
 * Edits to either field toggle its clear button and the login button. attemptSignIn copies the
 * fields into the shared auth session, validates them and starts an asynchronous login. Session
 * progress reaches the UI through a runnable and this fragment, both registered as observers in
 * onResume, and updateUiOnSessionComplete handles the result. Failures pass through
 * checkAndHandleSessionFailure in a fixed order, and the dialogs they raise call back into
 * onPositiveClick and onNegativeClick, which tell them apart by tag.
 */
package app.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.R;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;

import app.library.util.AppVersion;
import app.library.util.BrandStyler;
import app.library.util.ColorUtils;
import app.library.util.DialogUtils;
import app.library.util.Flavor;
import app.session.SessionManager.SessionObserver;
import app.session.SessionManager.SessionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class SignInFragment extends BaseLoginFragment implements SessionObserver, AlertDialogFragment.OnAlertDialogClickListener {

    //--------------------------------------------------------------------------
    //region member variables
    //--------------------------------------------------------------------------

    /** Our headline text describing this step. */
    public TextView titleView;

    /** Enter your username (email address). */
    public EditText usernameField;

    /** Clear the username field. */
    public ImageButton clearUsernameButton;

    /** Enter your password. */
    public EditText passwordField;

    /** Clear the password field. */
    public ImageButton clearPasswordButton;

    /** Hyperlink for Forgot my password. */
    public TextView forgotPasswordView;

    /** Submit button for sign in. */
    public Button loginButton;

    /** Shown while deregistering all devices. */
    public ProgressDialog progressDialog;

    /**
     * Saved from the device limit response and passed to deregisterAll when the user confirms;
     * both are null when the response carried no info.
     */
    public String accessToken;
    public String userId;

    //endregion

    //--------------------------------------------------------------------------
    //region outside interface
    //--------------------------------------------------------------------------

    @Override
    public boolean checkAndHandleSessionFailure() {
        // The handlers run in order and stop at the first that returns true, so
        // promptSwitchAccount is asked only when the failure, device limit and error status checks
        // all returned false.
        return checkAndHandleFailure() || handleDeviceLimitExceeded() || checkAndHandleErrorStatus()
                || promptSwitchAccount();
    }

    @Override
    public boolean checkAuthSessionTarget() {
        SessionType lastSessionType = mAuthSession.getLastSessionType();

        // True only when the last session type is LOGIN or DEREGISTER_ALL; SIGN_UP and other types
        // yield false.
        return lastSessionType == SessionType.LOGIN ||
               lastSessionType == SessionType.DEREGISTER_ALL;
    }

    public void setupClearButton(final EditText field, final ImageButton clearButton) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this button and disables
                // the login button, and focus then returns to the emptied field.
                field.setText("");
                field.requestFocus();
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputed on every change to either field, because both fields share this
                // setup; loginButton must already be assigned when this runs.
                updateLoginButton(loginButton);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift
                // as text appears or disappears.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    //endregion

    //--------------------------------------------------------------------------
    //region Fragment lifecycle
    //--------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_sign_in, container, false /* attachToRoot */);
    }

    @Override
    public void onPause() {
        super.onPause();

        // store fields into session
        mAuthSession.setEmail(usernameField.getText().toString());
        // Saving both fields in the session lets onResume refill the username when its field is
        // empty.
        mAuthSession.setPlainPassword(passwordField.getText().toString());

        mAuthSession.removeObserver(this);

        // The progress dialog is dismissed on pause; onResume creates it again if a deregister
        // session is still running.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refilled only when it is empty and the public flavor id is nonzero, so
        // typed text is never overwritten.
        if (TextUtils.isEmpty(usernameField.getText()) && Flavor.getPublicFlavorId() != 0) {
            usernameField.setText(mAuthSession.getEmail());
        }
        // Sets the UI from the session state. A running deregister gets a blocking, non-cancelable
        // progress dialog, created at most once. Any other running session puts the form into its
        // in-progress state, and an idle session re-enables the form and recomputes the login
        // button.
        Runnable sessionUpdater = new Runnable() {
            @Override
            public void run() {
                if (mAuthSession.isSessionActive()) {
                    if (mAuthSession.getActiveSessionType() == SessionType.DEREGISTER_ALL) {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(getLoginActivity(),
                                null,
                                getString(R.string.device_deregister_progress_title),
                                true,
                                false);
                        }
                    } else {
                        setInProgress(true);
                    }
                } else {
                    setInProgress(false);
                    updateLoginButton(loginButton);
                }
            }
        };
        // The runnable and this observer are registered together; onPause removes this observer.
        mAuthSession.addObserver(sessionUpdater, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // grab references to views
        usernameField = (EditText) view.findViewById(R.id.login_edittext_username);
        passwordField = (EditText) view.findViewById(R.id.login_edittext_password);
        forgotPasswordView = (TextView) view.findViewById(R.id.login_button_forgot_my_password);

        clearUsernameButton = (ImageButton) view.findViewById(R.id.clear_username);
        clearPasswordButton = (ImageButton) view.findViewById(R.id.clear_password);

        titleView = (TextView) view.findViewById(R.id.login_title_message);
        loginButton = (Button) view.findViewById(R.id.login_button_login);

        // Must follow the view lookups above, because the watchers read loginButton and both
        // fields.
        setupClearButton(usernameField, clearUsernameButton);
        setupClearButton(passwordField, clearPasswordButton);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's done action on the password field submits like the login button;
                // other actions fall through to default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        forgotPasswordView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the current username text on, so the next step starts with what the user
                // typed.
                getLoginActivity().showUsernameStep(usernameField.getText().toString());
            }
        });

        if (Flavor.getPublicFlavorId() != 0) {
            // flavor-specific login button background
            loginButton.setBackgroundResource(R.drawable.btn_white_login);

            // prepopulate with email addresses already on device
            Set<String> emailAddressSet = new HashSet<String>();
            // Only account names matching the platform's email pattern are collected, and the set
            // drops duplicates.
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;

            AccountManager accountManager = AccountManager.get(getActivity());
            for (Account account : accountManager.getAccounts()) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailAddressSet.add(account.name);
                }
            }

            String[] emailAddresses = emailAddressSet.toArray(new String[] {});
            if (emailAddresses.length > 0) {
                Arrays.sort(emailAddresses);

                usernameField.setText(emailAddresses[0]);
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(getActivity(),
                                                 R.layout.login_email_list_item,
                                                 emailAddresses);
                // This cast requires the layout to declare the username field as an
                // AutoCompleteTextView; otherwise it throws ClassCastException.
                AutoCompleteTextView usernameAutoCompleteField = (AutoCompleteTextView) usernameField;
                usernameAutoCompleteField.setAdapter(adapter);
                // With a username prefilled, focus moves straight to the password field; otherwise
                // it goes to the username field.
                passwordField.requestFocus();
            } else {
                usernameField.requestFocus();
            }
        }

        loginButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                attemptSignIn();
            }
        });

        // show the soft keyboard for the currently focused view
        final View currentFocus = getActivity().getCurrentFocus();
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (currentFocus != null) {
            // Waits 100 ms before asking for the soft keyboard, and only when some view already
            // has focus.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(currentFocus, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100L);
        }

        final TextView versionLabel = (TextView) view.findViewById(R.id.login_text_version_label);

        Brand brand = DalnotixApplication.getInstance(getApplication()).getAxisManager().getAxis().brand;
        // Branding applies only when a brand exists and the public flavor id is zero, the opposite
        // of the check that prefills email addresses.
        if (brand != null && Flavor.getPublicFlavorId() == 0) {
            //branding
            BrandStyler.loadBrandLogo(brand, (ImageView) view.findViewById(R.id.login_splash_logo), getActivity());
            BrandStyler.setWelcomeText(brand, titleView, getActivity());
            BrandStyler.tintText(brand, titleView);

            BrandStyler.tintEditText(brand, usernameField);
            BrandStyler.tintImage(brand, clearUsernameButton);
            BrandStyler.tintEditText(brand, passwordField);
            BrandStyler.tintImage(brand, clearPasswordButton);
            BrandStyler.tintButton(brand, loginButton);
            // The button starts disabled here; updateLoginButton enables it later, from the field
            // watchers or from the session runnable when no session is running.
            loginButton.setEnabled(false);
            loginButton.setClickable(false);

            BrandStyler.applyTitleTint(brand, forgotPasswordView);

            BrandStyler.tintFooterViews(brand, view);
            if (versionLabel != null) {
                versionLabel.setTextColor(brand.titleColorInt);
            }

            // A zero background color skips both the background change and the progress bar tint.
            if (brand.backgroundColorInt != 0) {
                view.setBackgroundColor(brand.backgroundColorInt);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.login_progressbar_login);
                BrandStyler.tintProgress(brand, progressBar);
            }
        }

        if (versionLabel != null) {
            // set initial value
            versionLabel.setText(getString(R.string.splash_version_label, AppVersion.getVersionName(getActivity())));
            // This runs after branding, so a branded label shows at half the opacity of the brand
            // title color, and an unbranded one at half its default color.
            versionLabel.setTextColor(ColorUtils.withOpacityPercent(versionLabel.getTextColors().getDefaultColor(), 50));
        }
    }

    //endregion

    //--------------------------------------------------------------------------
    //region SessionManager.SessionObserver implementation
    //--------------------------------------------------------------------------

    @Override
    public void updateUiOnSessionComplete(boolean success) {
        // The deregister progress dialog is dismissed on every completion, whether it succeeded or
        // failed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (success) {
            SessionType lastSessionType = mAuthSession.getLastSessionType();
            if (lastSessionType == SessionType.LOGIN) {
                // The button is disabled before handing off to the activity, so no further login
                // can be tapped while login completes.
                loginButton.setEnabled(false);

                getLoginActivity().completeLogin();
            } else
            if (lastSessionType == SessionType.DEREGISTER_ALL) {
                // clear state after deregistering
                mAuthSession.clearState();
            }
        } else {
            // On failure, the form is re-enabled for another attempt.
            setInProgress(false);
        }
    }

    //endregion

    //--------------------------------------------------------------------------
    //region helpers
    //--------------------------------------------------------------------------

    /**
     * We have a single button that communicates the starting and stopping of
     * asynchronous work.
     *
     * @param show if `true`, change button to active state. if `false`, change to
     *             normal, tappable state.
     */
    public final void setInProgress(boolean show) {
        // disable user interaction
        boolean enable = !show; // enable fields when not showing progress

        // The fields and the forgot-password link are disabled together; the button title and the
        // ids of the button, its wrapper and its progress bar go to the inherited helper.
        usernameField.setEnabled(enable);
        passwordField.setEnabled(enable);
        forgotPasswordView.setEnabled(enable);

        setInProgressWrapperViewEnabled(show, getString(R.string.login_sign_in_button_title),
                                        R.id.login_button_login, R.id.login_wrapper_login_in_progress,
                                        R.id.login_progressbar_login);
    }

    /**
     * Enables the button only when both username and password are non-empty.
     *
     * @param button the button to update the enabled state.
     */
    public void updateLoginButton(Button button) {
        // Checks only the length of the raw text, so whitespace-only input still counts as filled.
        if(usernameField.getText().toString().length() > 0 && passwordField.getText().toString().length() > 0) {
            // enable button
            button.setEnabled(true);
            button.setClickable(true);
        } else {
            button.setEnabled(false);
            button.setClickable(false);
        }
    }

    public final void attemptSignIn() {
        // A request made while a session is running only shows an alert; the fields and the
        // session are left untouched.
        if (mAuthSession.isSessionActive()) {
            // show alert and ignore request
            DialogUtils.showDialogFromFragment(
                    this,
                    getString(R.string.auth_already_running_alert_title),
                    getString(R.string.auth_already_running_alert_message),
                    false, "adialog");
            return;
        }

        // clear any existing errors before async work starts
        usernameField.setError(null);
        passwordField.setError(null);

        // store fields into session
        mAuthSession.setEmail(usernameField.getText().toString());
        // The session validates the email it holds, so the fields are copied in before the check.
        mAuthSession.setPlainPassword(passwordField.getText().toString());

        // validate fields
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (Flavor.getPublicFlavorId() != 0) {
            // Email validation runs only when the public flavor id is nonzero. An empty field gets
            // the required message, and any other invalid value gets the invalid email message.
            if (!mAuthSession.isEmailValid()) {
                if (usernameField.getText().toString().isEmpty()) {
                    usernameField.setError(getString(R.string.login_error_field_required));
                } else {
                    usernameField.setError(getString(R.string.login_error_invalid_email));
                }
                focusView = usernameField;
                cancel = true;
            }
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // update UI to show work beginning
            setInProgress(true);

            // real work
            mAuthSession.login(getActivity());
        }
    }

    public final boolean promptSwitchAccount() {
        // The dialog is shown when the session reports a different account. Its tag is adialog, so
        // a positive press takes the account switch branch of onPositiveClick, and returning true
        // marks the failure as handled.
        boolean sessionEmailIsInDatabase = mAuthSession.isSameAccount();
        boolean showdialog = !sessionEmailIsInDatabase;
        if (showdialog) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getLoginActivity());
            builder.setTitle(getString(R.string.login_switch_account_alert_title));
            builder.setMessage(getString(R.string.login_switch_account_alert_message));
            builder.setCancelable(false);
            builder.setCustomListener(true);
            builder.setPositiveButtonText(getString(R.string.login_switch_accounts_button_title));
            builder.setNegativeButtonText(getString(R.string.cancel_button_title));
            AlertDialogFragment dialog = builder.buildWithTarget(this);
            dialog.show(getFragmentManager(), "adialog");

        }
        return showdialog;
    }

    public final boolean handleDeviceLimitExceeded() {
        boolean handledError = false;
        Response.Status responseStatus = mAuthSession.getResponseStatus();
        // Only a status code equal to DeviceLimitExceeded is handled here; any other status
        // returns false and falls through to the next handler.
        if (responseStatus != null &&
            responseStatus.statusCode.equals("DeviceLimitExceeded")) {

            handledError = true;

            // show option to deregister
            Response response = mAuthSession.getResponse();
            // The dialog is built from this response before the session state is cleared.
            showDeviceLimitDialog(response);

            // this async work is over, ignore any errors that will come next
            mAuthSession.clearState();
        }

        return handledError;
    }

    public void showDeviceLimitDialog(Response response) {
        boolean canDeregister = false;
        int deviceCount = 0;
        // Without info, deregistering stays off and the device count stays at zero, and any token
        // and user id kept from an earlier response are cleared.
        Response.Info responseDataInfo = response.info;
        if (responseDataInfo != null) {
            canDeregister = responseDataInfo.canDeregisterAll;
            deviceCount = responseDataInfo.deviceCount;

            // store access token and user id for the later deregister request
            accessToken = responseDataInfo.accessToken;
            userId = responseDataInfo.userId;
            // Deregistering needs both values, so if either is missing the message-only dialog is
            // shown instead.
            if (accessToken == null || userId == null) {
                canDeregister = false;
            }
        } else {
            accessToken = null;
            userId = null;
        }

        String title = getString(R.string.login_error_device_limit_exceeded_title);
        String message;
        if (canDeregister) {
            // ask user to confirm removing other devices

            if (deviceCount < 1) {
                // Counts below 1 are treated as unknown, exactly 1 gets its own wording, and 2 or
                // more are formatted into the message; for example, 3 fills the count placeholder
                // with 3.
                message = getString(R.string.login_error_device_limit_exceeded_message_can_degister_all_with_unspecified_device_count);
            } else if (deviceCount == 1) {
                message = getString(R.string.login_error_device_limit_exceeded_message_can_degister_all_with_one_device);
            } else {
                message = getString(R.string.login_error_device_limit_exceeded_message_can_degister_all_with_two_or_more_devices,
                                                deviceCount);
            }

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getLoginActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setCustomListener(true);
            builder.setPositiveButtonText(R.string.login_deregister_all_button_title);
            builder.setNegativeButtonText(R.string.alert_dismiss_button_title);
            AlertDialogFragment dialog = builder.buildWithTarget(this);
            // The dereg_all tag sends this dialog's buttons to the deregister branches of the
            // click handlers.
            dialog.show(getFragmentManager(), "dereg_all");
        } else {
            // show message that other devices cannot be deregistered
            if (deviceCount < 1) {
                message = getString(R.string.login_error_device_limit_exceeded_message_cannot_degister_all_with_unspecified_device_count);
            } else if (deviceCount == 1) {
                message = getString(R.string.login_error_device_limit_exceeded_message_cannot_degister_all_with_one_device);
            } else {
                message = getString(R.string.login_error_device_limit_exceeded_message_cannot_degister_all_with_two_or_more_devices,
                                                deviceCount);
            }

            // State is cleared here, because nothing else follows from this dialog.
            mAuthSession.clearState();

            // use activity as dialog parent
            DialogUtils.showDialogFromActivity(getLoginActivity(), 
                    title, message, false, "adialog");
        }
    }

    @Override
    /**A tag is needed in order to discern between dialogs triggered from this class but
     * bear different labels.*/
    public void onPositiveClick(DialogInterface dialog, int position, String tag) {
        // Any tag other than dereg_all, including the adialog tag of the account switch dialog,
        // takes the account switch branch.
        if (tag.equals("dereg_all")) {        
            mAuthSession.clearState();
            dialog.dismiss();
            
            // show progress
            if (progressDialog == null) {
                // Shown at most once; the non-cancelable dialog stays up until
                // updateUiOnSessionComplete or onPause dismisses it.
                progressDialog = ProgressDialog.show(getLoginActivity(),
                                                        null // title
                                                        ,
                                                        getString(R.string.device_deregister_progress_title),
                                                        true // indeterminate
                                                        ,
                                                        false // cancelable
                                                        );
            }

            // trigger async work
            mAuthSession.deregisterAll(accessToken, userId, getActivity());
        } else {
            // switch accounts
            LoginActivity activity = getLoginActivity();
            DalnotixApplication inklingapp =  DalnotixApplication.getInstance(activity);
            // Resets the application session with the current session's API context, then
            // completes login as the new account.
            inklingapp.resetSession(mAuthSession.getApiContext());
            dialog.dismiss();
            mAuthSession.clearState();
            activity.completeLogin();
        }
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int position, String tag) {
        // Both branches clear the session state; only the branch for tags other than dereg_all
        // dismisses the dialog itself.
        if (tag.equals("dereg_all")) {        
            // clear error as they are dismissing dialog
            mAuthSession.clearState();
        } else {
            mAuthSession.clearState();
            dialog.dismiss();
        }
    }
    //endregion
}
