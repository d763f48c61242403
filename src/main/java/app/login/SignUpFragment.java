/*
 * Runs the sign-up form: it collects first and last name, email, password and a mailing-list
 * choice, checks them, and starts sign-up through the shared auth session. Field values are copied
 * into the session on pause and put back on resume, so the form survives leaving and returning;
 * validateAndSignUp copies them again before checking. The fragment observes the session from
 * onResume to onPause, and updateUiOnSessionComplete either hands off to the login activity or
 * unlocks the form. The terms line gets clickable terms and privacy spans built from annotations
 * in a string resource.
 */
package app.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.TermsActivity;

import app.library.util.DialogUtils;
import app.library.util.SupportLinks;
import app.session.SessionManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class SignUpFragment extends BaseLoginFragment implements SessionManager.SessionObserver {

    public EditText firstNameField;
    public EditText lastNameField;
    public AutoCompleteTextView emailField;
    public EditText passwordField;
    public TextView termsText;
    public CheckBox showPasswordCheckBox;
    public CheckBox joinMailingListCheckBox;

    @Override
    public boolean checkAuthSessionTarget() {
        // Lets the base class tell whether a finished session belongs to this form. Any last
        // session type other than SIGN_UP gives false.
        return mAuthSession.getLastSessionType() == SessionManager.SessionType.SIGN_UP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up the login form.
        firstNameField = (EditText) view.findViewById(R.id.login_edittext_first_name);
        lastNameField = (EditText) view.findViewById(R.id.login_edittext_last_name);
        emailField = (AutoCompleteTextView) view.findViewById(R.id.signup_edittext_email);
        passwordField = (EditText) view.findViewById(R.id.signup_edittext_password);
        termsText = (TextView) view.findViewById(R.id.login_text_terms_and_privacy);
        // LinkMovementMethod is what delivers taps to the ClickableSpans that linkTermsAndPrivacy
        // places in this text.
        linkTermsAndPrivacy();
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        showPasswordCheckBox = (CheckBox) view.findViewById(R.id.login_checkbox_show_password);
        joinMailingListCheckBox = (CheckBox) view.findViewById(R.id.login_checkbox_join_mailing_list);

        // Create set of unique emails addresses from Android device accounts
        Set<String> emails = new HashSet<String>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getActivity());
        // Only account names that match the platform email pattern are kept. The HashSet drops
        // duplicates, such as one address used by two accounts.
        for (Account account : accountManager.getAccounts()) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }

        // Add the emails from accounts to the email field in an autocomplete dropdown list
        String[] emailsArray = emails.toArray(new String[0]);
        // With no matching accounts, the email field keeps its empty text and gets no suggestions.
        if (emailsArray.length > 0) {
            Arrays.sort(emailsArray);
            emailField.setText(emailsArray[0]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.login_email_list_item, emailsArray);
            emailField.setAdapter(adapter);
        }

        // Default to the sign up button being clicked when Enter is pressed
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the id reported for the Enter key. Other editor actions return false
                // and keep their default handling.
                if (id == EditorInfo.IME_NULL) {
                    validateAndSignUp();
                    return true;
                }
                return false;
            }
        });

        // Toggle password field to render as text or unrendered characters
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecked masks the password. Checked switches to
                // HideReturnsTransformationMethod, which shows the characters.
                if (!b) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        Button signUpButton = (Button) view.findViewById(R.id.login_button_sign_up);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSignUp();
            }
        });

    }

    @Override
    public void onPause() {
        // Saved on every pause, plain password included, so onResume can refill the form. Removing
        // the observer here pairs with the add in onResume.
        super.onPause();
        // Store the form state in the session.
        mAuthSession.getApiContext().getAccount().firstName = firstNameField.getText().toString();
        mAuthSession.getApiContext().getAccount().lastName = lastNameField.getText().toString();
        mAuthSession.setEmail(emailField.getText().toString());
        mAuthSession.setPlainPassword(passwordField.getText().toString());
        mAuthSession.setReceiveEmail(joinMailingListCheckBox.isChecked());
        mAuthSession.removeObserver(this);
    }

    /**
     * Starts the given activity with a plain explicit intent; the terms span uses it.
     */
    public final void openActivity(final Class<? extends Activity> activityClazz) {
        final Intent intent = new Intent(getContext(), activityClazz);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        firstNameField.setText(mAuthSession.getApiContext().getAccount().firstName);
        lastNameField.setText(mAuthSession.getApiContext().getAccount().lastName);
        // Refilled only when empty, so an address prefilled from device accounts in onViewCreated,
        // which runs before onResume, wins over the session's value.
        if(TextUtils.isEmpty(emailField.getText()))
            emailField.setText(mAuthSession.getEmail());
        passwordField.setText(mAuthSession.getPlainPassword());
        joinMailingListCheckBox.setChecked(mAuthSession.isReceiveEmail());
        // The spans are rebuilt on each resume.
        linkTermsAndPrivacy();
        mAuthSession.addObserver(null, this);
    }

    /**
     * Makes the UI update when log in begins.
     */
    public void setFormEnabled(boolean enabled) {
        // The flag means a sign-up is running. True disables the name, email, password,
        // show-password and terms views and turns on the progress wrapper; false reverses both.
        boolean allowUserInput = !enabled;
        firstNameField.setEnabled(allowUserInput);
        lastNameField.setEnabled(allowUserInput);
        emailField.setEnabled(allowUserInput);
        passwordField.setEnabled(allowUserInput);
        showPasswordCheckBox.setEnabled(allowUserInput);
        termsText.setEnabled(allowUserInput);
        setInProgressWrapperViewEnabled(!allowUserInput, getString(R.string.login_sign_up_button_title),
                R.id.login_button_sign_up, R.id.login_wrapper_sign_up_progress, R.id.login_progressbar_sign_up);
    }

    /**
     * Copies the annotated string into a builder. For each annotation whose key is "type", it sets
     * the terms or privacy span over the same start and end, matched by the annotation's value.
     * Annotations with any other key or value get no span. The resource must hold annotation
     * markup so that getText returns a SpannedString for the cast.
     */
    public final void linkTermsAndPrivacy() {
        SpannedString stringWithAnnotation = (SpannedString) getText(R.string.login_sign_up_terms_and_privacy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(stringWithAnnotation);

        Annotation[] span = stringWithAnnotation.getSpans(0, stringWithAnnotation.length(), Annotation.class);

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openActivity(TermsActivity.class);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SupportLinks.openPrivacyPolicy(getActivity());
            }
        };

        // Offsets read from the original string also fit the builder, because the builder is a
        // copy of it.
        for (Annotation singleSpan : span) {
            if (singleSpan.getKey().equals("type")) {
                if (singleSpan.getValue().equals("inklingterms")) {
                    ssb.setSpan(termsSpan, stringWithAnnotation.getSpanStart(singleSpan),
                            stringWithAnnotation.getSpanEnd(singleSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (singleSpan.getValue().equals("inklingprivacy")) {
                    ssb.setSpan(privacySpan, stringWithAnnotation.getSpanStart(singleSpan),
                            stringWithAnnotation.getSpanEnd(singleSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        termsText.setText(ssb);
    }
    /**
     * When the session is completed, we update the UI to
     * inform the user of the result of the sign-up attempt.
     *
     * @param success - Boolean that represents the success of the attempted sign-up.
     */
    @Override
    public void updateUiOnSessionComplete(boolean success) {
        // Success hands over to the login activity's sign-up step. Failure unlocks the form so the
        // user can edit and try again.
        if (success) {
            getLoginActivity().startSignUp();
        } else {
            setFormEnabled(false);
        }
    }

    /**
     * Attempts to sign up if all required fields are filled out and valid.
     * The sign-up attempt is cancelled, and errors displayed, if the sign-up is invalid.
     */
    public final void validateAndSignUp() {
        // While a session is running, a second attempt only shows an alert, and the field values
        // are not copied.
        if (mAuthSession.isSessionActive()) {
            DialogUtils.showDialogFromFragment(this,
                    getString(R.string.auth_already_running_alert_title),
                    getString(R.string.auth_already_running_alert_message), false,
                    "adialog");
            return;
        }

        // Store values at the time of the sign up attempt.
        mAuthSession.getApiContext().getAccount().firstName = firstNameField.getText().toString();
        mAuthSession.getApiContext().getAccount().lastName = lastNameField.getText().toString();
        mAuthSession.setEmail(emailField.getText().toString());
        mAuthSession.setPlainPassword(passwordField.getText().toString());
        mAuthSession.setReceiveEmail(joinMailingListCheckBox.isChecked());

        // Clear the Facebook token
        mAuthSession.getApiContext().getAccount().facebookAccessToken = null;

        // Every check runs, so each invalid field shows its error. focusView keeps the first
        // failing one in form order: first name, last name, email, password.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid first name
        if (firstNameField.getText().toString().isEmpty()) {
            firstNameField.setError(getString(R.string.login_error_field_required));
            focusView = firstNameField;
            cancel = true;
        }

        // Check for a valid last name
        if (lastNameField.getText().toString().isEmpty()) {
            lastNameField.setError(getString(R.string.login_error_field_required));
            if (focusView == null)
                focusView = lastNameField;
            cancel = true;
        }

        // Check for a valid email address.
        if (!mAuthSession.isEmailValid()) {
            // An empty email gets the required-field message; a non-empty value that the session
            // rejects gets the invalid-email message.
            if (emailField.getText().toString().isEmpty())
                emailField.setError(getString(R.string.login_error_field_required));
            else
                emailField.setError(getString(R.string.login_error_invalid_email));
            if (focusView == null)
                focusView = emailField;
            cancel = true;
        }

        // Check for a valid password
        if (!mAuthSession.isPasswordValid()) {
            if (passwordField.getText().toString().isEmpty())
                passwordField.setError(getString(R.string.login_error_field_required));
            else
                passwordField.setError(getString(R.string.login_error_invalid_password));
            insetTextViewPaddingRight(passwordField, showPasswordCheckBox.getWidth());
            if (focusView == null)
                focusView = passwordField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt sign up and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off the sign-up process.
            setFormEnabled(true);
            // The form was locked by setFormEnabled(true) just above. The result arrives later
            // through updateUiOnSessionComplete.
            mAuthSession.signUp(DalnotixApplication.getInstance(getActivity()));
        }
    }
}
