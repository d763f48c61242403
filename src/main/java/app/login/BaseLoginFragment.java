package app.login;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.service.CuriosityShoppeInfo;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.FreePurchaseRequest;

import app.session.SessionManager;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base fragment for providing some default functionality for session management/activity control
 * for Activities that utilize a {@link SessionManager}.
 */
public abstract class BaseLoginFragment extends BaseDalnotixFragment implements SessionManager.SessionObserver {

    /**
     * Identity scope for the default error dialogs.
     */
    public static final String ALERT_DIALOG_TAG = "adialog";
    /**
     * Padding rect stores the defined default padding to a text view instance in order to be able
     * to add additional padding when necessary
     */
    public Rect mDefaultTextViewPadding = null;
    /**
     * Session manager for auth/etc
     */
    public SessionManager mAuthSession;
    /**
     * Assigns the fragment a static log identifier
     */
    public static final String TAG = BaseLoginFragment.class.getSimpleName();

    /**
     * Helper method to perform side effects based on the curiosity shoppe selection
     */
    public void addFreePurchases() {
        // The selection comes from the host activity's intent. A missing extra gives null, and
        // nothing is requested.
        final CuriosityShoppeInfo info = getActivity().getIntent().getParcelableExtra("curiosityShoppeSelection");
        if (info != null && info.getFreePurchases().size() > 0) {
            for (final CuriosityShoppeInfo.FreePurchase purchase : new ArrayList<>(info.getFreePurchases())) {
                FreePurchaseRequest freePurchaseRequest = new FreePurchaseRequest();
                freePurchaseRequest.productId = purchase.freeProductId;
                try {
                    // Each free product is requested separately. An IOException (a refusal from the
                    // server is an HttpException) is logged, the product is dropped from the
                    // selection that the main screen offers, and the loop moves on to the next one.
                    mDalnotixContext.getApiClient().getApiService().addFreePurchase(freePurchaseRequest).execute();
                } catch (IOException ex) {
                    DebugLog.logErrorWithException(TAG, "Failed to download free chapters", ex);
                    info.getFreePurchases().remove(purchase);
                }
            }
            // Without a granted product the main screen welcomes the user without the selection.
            getActivity().getIntent().putExtra("use_shoppe", !info.getFreePurchases().isEmpty());
        }
    }

    /**
     * This method will indicate that some error status was received from the last auth request and
     * alert the user to this failure if {@link app.session.SessionManager#getResponseStatus()}
     * is non-null.
     * This method branches off different error types and produces custom interfaces for ones that
     * are not generalizable.
     * Error types that are branched off of:
     * <ul>
     *     <li>InvalidEmailAddress</li>
     *     <li>InvalidCredentials</li>
     *     <li>InvalidForSite</li>
     * </ul>
     *
     * @return A check for the situation where an error handler was displayed as opposed to simply
     * {@code false} for a case where this is not an error.
     */
    public boolean checkAndHandleErrorStatus() {
        // A non-null status means the server answered with an error code. Transport failures are
        // reported through getError() instead.
        final Response.Status lastErrorStatus = mAuthSession.getResponseStatus();
        if (lastErrorStatus != null) {

            final String title = getString(R.string.login_error_signin_failure_alert_title);
            // All three credential codes share one retry message, which ignores the server's
            // statusMsg.
            if (lastErrorStatus.statusCode.equals("InvalidEmailAddress") ||
                    lastErrorStatus.statusCode.equals("InvalidCredentials") ||
                    lastErrorStatus.statusCode.equals("InvalidForSite")) {

                // Show retry for credential errors
                DialogUtils.showDialogFromFragment(this, getString(R.string.login_error_invalid_credentials_title),
                        getString(R.string.login_error_invalid_credential), false, ALERT_DIALOG_TAG);

            } else if (lastErrorStatus.statusCode.equals("KillSwitch") ||
                    lastErrorStatus.statusCode.equals("DeviceBanned") ||
                    lastErrorStatus.statusCode.equals("DeviceLimitExceeded")) {

                // Show server error
                DialogUtils.showDialogFromFragment(this, title,
                        getString(R.string.login_error_server, lastErrorStatus.statusMsg), false, ALERT_DIALOG_TAG);
            } else if (lastErrorStatus.statusCode.equals("PasswordNotSet")) {
                // Show password not set dialog
                DialogUtils.showDialogFromFragment(this, title, getString(R.string.login_error_password_not_set), false,
                        ALERT_DIALOG_TAG);
            } else if (lastErrorStatus.statusCode.equals("LoginAttemptExceeded")) {

                // Show failed login count exceeded dialog
                DialogUtils.showDialogFromFragment(this, title, lastErrorStatus.statusMsg, false, ALERT_DIALOG_TAG);

            } else {
                // Show error
                DebugLog.logVerbose(TAG,
                        "lastErrorStatus: " + lastErrorStatus);
                // Unrecognised codes get the same server-error text as the KillSwitch group, with
                // statusMsg formatted into it.
                DialogUtils.showDialogFromFragment(this, title, getString(R.string
                        .login_error_server, lastErrorStatus.statusMsg), false, ALERT_DIALOG_TAG);
            }
            // The state must be cleared after the dialog is shown. Otherwise the next session
            // completion would report the same error again.
            mAuthSession.clearState();

            // Return true indicating that the error was handled via dialog
            return true;
        }

        // This check cleared the error
        return false;
    }

    /**
     * In the case of a hard failure i.e. no internet connectivity or timeout.
     *
     * @return {@code true} if this was a failure response
     */
    public boolean checkAndHandleFailure() {
        // Hard failures are checked before response statuses (see checkAndHandleSessionFailure).
        // Only one dialog is shown per completion.
        if (mAuthSession.getError() != null) {

            // Show failure
            DialogUtils.showDialogFromActivity(getLoginActivity(), getString(R.string.login_error_signin_failure_alert_title),
                    getString(R.string.login_error_network_failure), false, ALERT_DIALOG_TAG);
            mAuthSession.clearState();

            return true;
        }

        // No failure
        return false;
    }

    /**
     * Helper method to check if a failure was signalled in the provided session.
     *
     * @return {@code true} if a failure was found
     */
    public boolean checkAndHandleSessionFailure() {
        // This short-circuits, so the status is only examined when there was no hard failure.
        // Either branch clears the session state.
        return checkAndHandleFailure() ||
                checkAndHandleErrorStatus();
    }

    /**
     * Check the {@link SessionManager} to see if the last response came from a session tied to this
     * fragment
     *
     * @return {@code true} if this was the originator of the login/to be handled
     */
    public abstract boolean checkAuthSessionTarget();

    /**
     * Convenience method save a duplicate reference to casting the current activity to the expected
     * type
     *
     * @return null if activity is null or not the type expected
     */
    public LoginActivity getLoginActivity() {
        LoginActivity ret = null;
        FragmentActivity act = getActivity();
        // Returns null before attach, after detach, or under any other activity type.
        if (act != null && act instanceof LoginActivity) {
            ret = (LoginActivity) act;
        }
        return ret;
    }

    /**
     * This hook is called when a session completed without a failure. Override this method to
     * handle successful logins from this fragment that are specific to that task
     */
    public void handleSessionSuccess() {
        // The context is updated, and the cache is cleared on a user change, before free purchases
        // are added.
        updateContext();
        // A deregister-all result (delivered on the main thread) signs no one in: the free products
        // are asked for after the sign-in that follows.
        if (mAuthSession.getLastSessionType() != SessionManager.SessionType.DEREGISTER_ALL) {
            addFreePurchases();
        }
    }

    /**
     * Helper method to inset a text view's padding by a provided integer e.g. when adding an icon
     * to the drawable views
     */
    public void insetTextViewPaddingRight(final TextView v, int inset) {
        // The padding is captured only on the first call, so repeated insets replace each other
        // instead of adding up. For a right padding of 8 and an inset of 24, every call gives 32,
        // never 56. The saved values come from the first view passed and are applied to any later
        // view too.
        if (mDefaultTextViewPadding == null) {
            mDefaultTextViewPadding = new Rect(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    v.getPaddingBottom());
        }
        v.setPadding(mDefaultTextViewPadding.left, mDefaultTextViewPadding.top, mDefaultTextViewPadding.right + inset,
                mDefaultTextViewPadding.bottom);
    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super so that any other host fails immediately.
        if (!(activity instanceof LoginActivity)) {
            throw new IllegalArgumentException("Must only be attached to an instance of " +
                    LoginActivity.class.getCanonicalName());
        }

        super.onAttach(activity);
        // The session comes from the application, so all login fragments share it;
        // checkAuthSessionTarget tells them apart.
        mAuthSession = DalnotixApplication.getInstance(activity).getSession();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Methods that use mAuthSession are only valid between onAttach and onDetach.
        mAuthSession = null;
    }

    @Override
    public void onSessionComplete() {
        boolean success;
        final Activity activity = getLoginActivity();
        if (activity != null && this.isAdded()) {
            // The shared session reports every completion to all observers; only the fragment that
            // started it handles the result.
            if (!checkAuthSessionTarget()) {
                // Session not originated here, do nothing
                return;
            }
            // A true result means a dialog was already shown and the state was cleared.
            if (checkAndHandleSessionFailure()) {
                // Alert to user provided using checkAndHandleSessionFailure so callback will be false
                success = false;
            } else {
                success = true;
                handleSessionSuccess();
            }
        } else {
            // No attached login activity to handle the event
            return;
        }

        // This is an effectively final copy for the anonymous Runnable.
        final boolean finalSuccess = success;
        // runOnUiThread runs at once when already on the UI thread, and otherwise posts the update
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUiOnSessionComplete(finalSuccess);
            }
        });
    }

    /**
     * Configure a login button (or similar from within the {@code parent} based on the presence of
     * {@code setEnabled}
     *
     * @param setEnabled        the state of the user facing component: active or not
     * @param idleText          the string that will be set on the button when not in a progress state
     * @param buttonId          the id of the button
     * @param wrapperId         the id of the wrapper view, pass -1 if not required
     * @param progressWheelId   the id of the progress wheel
     */
    public void setInProgressWrapperViewEnabled(final boolean setEnabled,
            final String idleText, final int buttonId,
            final int wrapperId, final int progressWheelId) {

        final Button loginButton;
        final View inProgressWrapper;

        final View parent = this.getView();
        // There is no view before onCreateView or after it is destroyed. This is recorded as a
        // non-fatal exception and the UI is left unchanged.
        if (parent == null) {
            final Exception ex = new Exception("Attempt to access buttons before activity is ready (Bug #35079)");
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }

        loginButton = parent.findViewById(buttonId);
        // When wrapperId is -1, no view is found and the wrapper steps are skipped.
        inProgressWrapper = parent.findViewById(wrapperId);
        final ProgressBar progressBar = parent.findViewById(progressWheelId);

        if (setEnabled) {
            progressBar.setVisibility(View.VISIBLE);
            if (inProgressWrapper != null) {
                inProgressWrapper.setVisibility(View.VISIBLE);
            }
            // The label is cleared while in progress so that only the progress wheel shows.
            loginButton.setText("");
            loginButton.setEnabled(false);

        } else {
            progressBar.clearAnimation();

            progressBar.setVisibility(View.GONE);
            if (inProgressWrapper != null) {
                inProgressWrapper.setVisibility(View.GONE);
            }
            loginButton.setText(idleText);
            loginButton.setEnabled(true);
        }

    }

    /**
     * Helper method to carry any changes from a new, logged in session. We keep an internal model
     * with the application as well as the base login state that is subsequently managed.
     */
    public void updateContext() {
        final DalnotixApplication appContext = DalnotixApplication.getInstance(getActivity());
        // The flag is read before the API context is replaced. The cache is cleared only when the
        // user key changed, so a re-login by the same user keeps cached content.
        boolean clearCache = mAuthSession.isUserKeyChanged();
        appContext.setApiContext(mAuthSession.getApiContext());
        if (clearCache) {
            appContext.getContentSync().clear();
        }
    }

    /**
     * Update any UI components affected by the login success/fail here.
     * @param success if this session was successful on their behalf
     */
    public abstract void updateUiOnSessionComplete(boolean success);
}
