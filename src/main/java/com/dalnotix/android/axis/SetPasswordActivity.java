/*
 * Lets the user enter a new password twice and enables submit only when the entries match and are
 * at least six characters long. Submitting sends the password by one of three routes: a multipass
 * password update when the site is migrated, a token-based core API reset in the forgot-password
 * flow, or a core API change from the old to the new password for a first-time login. A first-time
 * login then signs in again through the session manager, and onSessionComplete routes to the
 * security questions or the main activity. A successful forgot-password reset opens the login
 * screen. The session observer is registered only between onResume and onPause.
 */
package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Password;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.SetPasswordWithTokenRequest;
import com.dalnotix.axis.Site;
import com.dalnotix.axis.UpdatePasswordRequest;

import app.session.SessionManager;
import app.library.util.BrandStyler;
import app.library.util.ContentUpdateKt;
import app.library.util.DialogUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class SetPasswordActivity extends BaseActivity implements SessionManager.SessionObserver {
    public static final String TAG = SetPasswordActivity.class.getSimpleName();
    /**
     * Intent extra keys: a boolean marking the forgot-password flow, the password-reset token, and
     * a user id that takes precedence over the one in the access-token container.
     */
    public static final String IS_FORGOT_PASSWORD = "isForgotPassword";
    public static final String TOKEN = "token";
    public static final String USER_ID = "userId";

    public EditText mFirstPasswordView;
    public EditText mSecondPasswordView;
    public ProgressBar mProgressBar;
    public Site mSite;
    public DalnotixApplication mApplication;
    public Button mSubmitButton;
    public SessionManager mAuthSession;
    /**
     * Chooses between the forgot-password and first-time routes, and whether back navigation is
     * allowed.
     */
    public boolean mForgotPasswordFlow = false;

    public ViewSwitcher mSuccessViewSwitcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_axis_set_password);

        // set flag if we arrive in SetPasswordActivity through the forgot password flow
        Bundle extras = getIntent().getExtras();
        // With no extras, or with the flag absent or false, the activity stays in the first-time
        // login flow.
        if (extras != null && extras.getBoolean(IS_FORGOT_PASSWORD)) {
            mForgotPasswordFlow = true;
        }

        mApplication = DalnotixApplication.getInstance(this);
        ApiContext apiContext = mApplication.getApiContext();
        mSite = apiContext.getSite();
        mAuthSession = mApplication.getSession();

        mSuccessViewSwitcher = findViewById(R.id.success_checkmark_switcher);
        mProgressBar = findViewById(R.id.login_progressbar_login);
        mSubmitButton = findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.hideKeyboard(SetPasswordActivity.this, view);
                // Validation runs again on click even though submit is only enabled while the
                // fields are valid.
                boolean passwordsMatchAndValid = validate(mFirstPasswordView, mSecondPasswordView);
                if (passwordsMatchAndValid) {
                    initiateSetPassword();
                }
            }
        });

        // Both fields start empty, so submit stays disabled until the text watchers see a valid,
        // matching pair.
        enableSubmitButton(false);

        mFirstPasswordView = findViewById(R.id.axis_set_password_first_password);
        ImageButton clearFirstPwButton = findViewById(R.id.clear_first_password);
        setUpEditText(mFirstPasswordView, clearFirstPwButton);

        mSecondPasswordView = findViewById(R.id.axis_set_password_second_password);
        ImageButton clearSecondPwButton = findViewById(R.id.clear_second_password);
        setUpEditText(mSecondPasswordView, clearSecondPwButton);

        mSecondPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The Done key on the second field submits like the button. Returning false when
                // the input is invalid leaves the key to the default editor handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    boolean passwordsMatchAndValid = validate(mFirstPasswordView, mSecondPasswordView);
                    if (passwordsMatchAndValid) {
                        initiateSetPassword();
                        return true;
                    }
                }
                return false;
            }
        });

        Brand brand = mApplication.getAxisManager().getAxis().brand;
        if (brand != null) {
            BrandStyler.loadBrandLogo(brand, (ImageView) findViewById(R.id.login_splash_logo), this);
            BrandStyler.tintText(brand, (TextView) findViewById(R.id.axis_set_password_title));
            BrandStyler.tintEditText(brand, mFirstPasswordView);
            BrandStyler.tintImage(brand, clearFirstPwButton);
            BrandStyler.tintEditText(brand, mSecondPasswordView);
            BrandStyler.tintImage(brand, clearSecondPwButton);
            BrandStyler.tintButton(brand, mSubmitButton);
            BrandStyler.tintProgress(brand, mProgressBar);
            BrandStyler.tintImage(brand, (ImageView)findViewById(R.id.checkmark_done));
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }
    }

    @Override
    public void onPause() {
        // The observer is removed before the activity leaves the foreground and added again in
        // onResume, so session results are only delivered to this activity while it is resumed.
        mAuthSession.removeObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAuthSession.addObserver(null, this);
    }

    private void setInProgressBar(boolean isInProgress) {
        if (isInProgress) {
            // While a request runs, the button label is cleared and the button disabled so the
            // same password cannot be submitted twice; the false branch restores the label and
            // re-enables the button.
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
            mSubmitButton.setText("");
            enableSubmitButton(false);
        } else {
            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(ProgressBar.GONE);
            mSubmitButton.setText(getString(R.string.axis_set_password_submit));
            enableSubmitButton(true);
        }
    }

    @Override
    public void onSessionComplete() {
        // Results are sorted in order: a stored exception means a network failure, a non-null
        // response status means an API error, and anything else is success. UI work is posted with
        // runOnUiThread so it runs on the main thread whichever thread delivers the callback.
        Exception error = mAuthSession.getError();
        Runnable updateUi = null;
        if (error != null) {
            // There was a networking error
            updateUi = new Runnable() {
                @Override
                public void run() {
                    setInProgressBar(false);
                    DialogUtils.showDialogFromActivity(SetPasswordActivity.this, null, getString(R.string.login_error_network_failure), false, null);
                }
            };
        } else if (mAuthSession.getResponseStatus() != null) {
            // An API error
            Log.w(TAG, "API error: " + mAuthSession.getResponseStatus());
            updateUi = new Runnable() {
                @Override
                public void run() {
                    setInProgressBar(false);
                    DialogUtils.showDialogFromActivity(SetPasswordActivity.this, null, getString(R.string.login_error), false, null);
                }
            };
        } else {
            // Success! Proceed with sign-in:
            // 1. Update the API context
            mAuthSession.getApiContext().getAccessTokenContainer().passwordResetNeeded = false;
            // The flag is cleared on the session's context before it replaces the application's
            // context, so the check below reads the updated values.
            mApplication.setApiContext(mAuthSession.getApiContext());

            // This branch starts the security questions screen directly and leaves updateUi null,
            // passing on the deep-link flag so that screen can decide whether to open the main
            // activity.
            if (mApplication.getApiContext().getAccessTokenContainer().securityQuestionsNeeded) {
                Intent intent = new Intent(this, SecurityQuestionsActivity.class);
                intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
                startActivity(intent);
                finish();
            } else {
                // 2. Enable the check for updated content.
                ContentUpdateKt.enableContentUpdateCheck(this);

                // 3. Launch main activity
                Intent intent = null;
                // From a deep link no main-activity intent is built, and switchAndOpen receives
                // null.
                if (!getIntent().getBooleanExtra("startedFromDeepLink", false)) {
                    intent = new Intent(this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the existing back stack, so back cannot
                    // return to the password screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("use_shoppe", getIntent().getBooleanExtra("use_shoppe",false));
                    intent.putExtra("loginType", "signup");
                    intent.putExtra("curiosityShoppeInfo", (Parcelable) getIntent().getParcelableExtra("curiosityShoppeSelection"));
                }

                final Intent finalIntents = intent;
                updateUi = new Runnable() {
                    @Override
                    public void run() {
                        BrandStyler.switchAndOpen(mSuccessViewSwitcher, SetPasswordActivity.this, finalIntents);
                    }
                };
            }
        }

        if (updateUi != null) {
            runOnUiThread(updateUi);
        }
    }

    public void enableSubmitButton(boolean enable) {
        mSubmitButton.setEnabled(enable);
        mSubmitButton.setClickable(enable);
    }

    @Override
    public void onBackPressed() {
        // Back is only allowed in the forgot password flow
        if (mForgotPasswordFlow) {
            // In the first-time login flow back is swallowed, so the user cannot leave before
            // setting a password.
            super.onBackPressed();
        }
    }

    private void initiateSetPassword() {
        setInProgressBar(true);
        // The second field is read because validation has already required it to equal the first.
        String password = mSecondPasswordView.getText().toString();

        if (mSite.isMigrated) {
            setPasswordMultipass(password);
        } else {
            // In order of checks:
            // - If this is the forgot password flow, then we're setting a password without
            //   knowing the old one
            // - Otherwise, it's a new user whose old password is taken from the API context.
            if (mForgotPasswordFlow) {
                setPasswordForgottenCoreApi(password);
            } else {
                setPasswordFirstTimeLoginCoreApi(password);
            }
        }
    }

    private void setPasswordMultipass(final String password) {
        // getUserId and the token lookup both read the launch intent's extras, so the intent must
        // carry extras on this route.
        String userId = getUserId(mApplication.getApiContext());
        String resetToken = getIntent().getExtras().getString(TOKEN);

        UpdatePasswordRequest request = new UpdatePasswordRequest();
        request.password = password;
        request.isHashed = false;

        final Call<Response> apiCall = mDalnotixContext.getApiClient().getMultipassApi().updatePassword(userId, resetToken, request);

        // The migrated route uses the same update call for both flows; only the success handling
        // differs.
        if (mForgotPasswordFlow) {
            doForgotPasswordApiCall(apiCall);
        } else {
            doFirstTimeLoginApiCall(apiCall);
        }
    }

    /**
     * This is a new user setting up their password for the first time. First, request a new
     * password using this method. Authentication is started once the request succeeds.
     */
    private void setPasswordFirstTimeLoginCoreApi(String password) {
        ApiContext apiContext = mApplication.getApiContext();
        String userId = getUserId(apiContext);

        Map<String, String> requestBody = new HashMap<>();
        // The old password comes from the API context, and both old and new passwords are sent as
        // hex hashes rather than plain text.
        Password oldPassword = apiContext.getPassword();

        Password newPassword = new Password(password);

        // call core API
        requestBody.put("oldHashedPassword", oldPassword.getHexHash());
        requestBody.put("hashedPassword", newPassword.getHexHash());

        final Call<Response> apiCall = mDalnotixContext.getApiClient().getCoreApi().changePassword(userId, requestBody);
        doFirstTimeLoginApiCall(apiCall);
    }

    private void doFirstTimeLoginApiCall(Call<Response> apiCall) {
        addApiCall(apiCall);

        apiCall.enqueue(new Callback<Response>() {

            @Override
            public void onResponse(Call<Response> call, final retrofit2.Response<Response> response) {
                // Sign in again with the new password
                mAuthSession.setPlainPassword(mSecondPasswordView.getText().toString());
                mAuthSession.setEmail(mApplication.getApiContext().getAccount().username);
                mAuthSession.refreshAsync(SetPasswordActivity.this);
                removeApiCall(apiCall);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // interpret error: if expired, notify user
                onSetPasswordError(t);
                removeApiCall(apiCall);
            }
        });
    }

    /**
     * This user already has an account, and forgot their old password. Set the new one using this
     * method.
     */
    private void setPasswordForgottenCoreApi(String password) {
        ApiContext apiContext = mApplication.getApiContext();

        SetPasswordWithTokenRequest request = new SetPasswordWithTokenRequest();
        // Only the hex hash of the new password is sent, together with the user id and the reset
        // token from the intent extras.
        request.hashedPassword = new Password(password).getHexHash();
        request.userId = getUserId(apiContext);
        request.token = getIntent().getExtras().getString(TOKEN);

        Call<Response> apiCall = mDalnotixContext.getApiClient().getCoreApi().setPasswordWithToken(request);
        doForgotPasswordApiCall(apiCall);
    }

    private void doForgotPasswordApiCall(Call<Response> apiCall) {
        addApiCall(apiCall);
        apiCall.enqueue(new Callback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // After a reset the user is sent to the login screen to sign in with the new
                // password; there is no automatic sign-in as in the first-time flow.
                Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                BrandStyler.switchAndOpen(mSuccessViewSwitcher, SetPasswordActivity.this, intent);
                removeApiCall(apiCall);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                onSetPasswordError(t);
                removeApiCall(apiCall);
            }
        });
    }

    private void onSetPasswordError(final Throwable t) {
        setInProgressBar(false);
        String errorMsg = getErrorMessageForApiError(t);
        DialogUtils.showDialogFromActivity(this, null, errorMsg, false, null);
    }

    private String getErrorMessageForApiError(Throwable t) {
        String errorMsg;
        // Only HttpException carries a server response. Any other throwable is reported as a
        // network failure.
        if (t instanceof HttpException) {
            HttpException httpError = (HttpException) t;
            // A 400 shows the server's own status message. Other HTTP errors are mapped by status
            // code: for example, a 401 with "ExpiredPasswordResetToken" shows the expired-token
            // text, and an unknown code shows the generic login error.
            if (httpError.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                errorMsg = httpError.getResponse().status.statusMsg;
            } else {
                switch (httpError.getResponse().status.statusCode) {
                    case "AccessTokenExpired":
                    case "ExpiredPasswordResetToken":
                        errorMsg = getString(R.string.axis_password_token_expired_error);
                        break;
                    default:
                        errorMsg = getString(R.string.login_error);
                }
            }
        } else {
            errorMsg = getString(R.string.login_error_network_failure);
        }
        return errorMsg;
    }

    private String getUserId(ApiContext apiContext) {
        // The user id passed in the intent wins; the access-token container is only the fallback
        // when that extra is absent.
        String useriId = getIntent().getExtras().getString(USER_ID);
        if (useriId == null) {
            useriId = apiContext.getAccessTokenContainer().getUserId();
        }
        return useriId;
    }

    public void setUpEditText (final EditText editText, final ImageButton clearButton) {
        // set up clear button for editText
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field also fires its text watcher, which hides this button and
                // disables submit.
                editText.setText("");
                editText.requestFocus();
            }
        });

        // show clear button upon entry into editText, hide it otherwise
        // check if editText is blank or not
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the field does not
                    // change width as the user types.
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                // intentionally left blank
            }

            // check if the passwords match and are valid
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Both fields are checked on every edit to either one, so submit follows the
                // current state of the pair.
                if (validate(mFirstPasswordView, mSecondPasswordView)) {
                    enableSubmitButton(true);
                } else {
                    enableSubmitButton(false);
                }
            }
        });
    }

    public boolean validate(EditText firstPw, EditText secondPw) {
        final String first = firstPw.getText().toString();
        final String second = secondPw.getText().toString();

        // The check is case-sensitive and does not trim: "abc12" (five characters) fails, and
        // "secret" typed in both fields passes.
        if (first.length() >= 6 && first.equals(second)) {
            return true;
        } else {
            return false;
        }
    }
}
