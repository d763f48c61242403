/*
 * Ties each screen's lifecycle to app-wide auth handling and to cleanup of pending API calls.
 * onCreate takes the library, library manager and user profile from the AppContainer singleton and
 * creates the call set. onResume registers this activity as an auth error observer, but only when
 * the app is operational and shouldObserveAuthError returns true; onPause removes it again. Each
 * auth error callback shows a non-cancelable, positive-only AlertDialogFragment under its own tag.
 * The positive click goes to handleAlert, which either retries startup, just dismisses, or logs
 * out through errorLogout. onStop cancels every call registered through addApiCall.
 */
package com.dalnotix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.SSOLoginWebViewActivity;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.api.AuthErrorObserver;
import com.dalnotix.api.NodeError;
import com.dalnotix.api.Response;

import app.login.AlertDialogFragment;
import app.login.AppContainer;
import app.userdata.UserProfile;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import app.library.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import retrofit2.Call;

public class BaseActivity extends FragmentActivity
		implements AuthErrorObserver, AlertDialogFragment.OnAlertDialogClickListener {
	public static final String TAG = BaseActivity.class.getSimpleName();

	// Alert dialog tags
	public static final String APP_NOT_OPERATIONAL_TAG = "app_not_op";
	/**
	 * Each tag is the fragment tag a dialog is shown under and comes back as the tag argument of
	 * onPositiveClick, so handleAlert compares against these constants to pick the action.
	 */
	public static final String DEVICE_BANNED_TAG = "device_banned";
	public static final String DEVICE_LIMIT_EXCEEDED_TAG = "device_lim_exceed";
	public static final String DEVICE_REMOTELY_DEREGISTERED_TAG = "remote_dereg";
	public static final String INVALID_EXPIRED_ACCESS_TOKEN_TAG = "invalid_access_token";
	public static final String INVALID_USER_CREDENTIAL_TAG = "invalid_user";
	public static final String KILL_SWITCH_TAG = "kill_switch";
	public static final String UNKNOWN_AUTH_ERROR_TAG = "unknown_auth";
	public static final String USER_TERMINATED_TAG = "user_terminated_tag";

	// The height of the action bar
	public static int sActionBarHeight = 0;

	/**
	 * Assigned in onCreate, so onPause, onResume and shouldObserveAuthError depend on onCreate
	 * having run first.
	 */
	public AppContainer mDalnotixContext;
	public Library mLibrary;
	public LibraryManager mLibraryManager;
	public UserProfile mUserProfile;

	/**
	 * Enabled in onStart and onResume and disabled in onPause; it is the executor handed to the
	 * API client for auth error callbacks.
	 */
	public final UiThreadExecutor mUiThreadExecutor = new UiThreadExecutor(this);

	/**
	 * Never null after onCreate, since a detached placeholder View is used when the platform
	 * action bar container is not found.
	 */
	public View mActionBar;
	/**
	 * Null until onCreate, so addApiCall or removeApiCall before then throws NullPointerException.
	 */
	public Set<Call> mApiCallSet;

	/**
	 * Adds a specified API call to be canceled if this activity is stopped.
	 * @param apiCall The API call to register for cancellation
	 */
	public void addApiCall(Call apiCall) {
		// Being a HashSet, adding the same call twice keeps one entry; the call stays registered
		// until removeApiCall or onStop.
		mApiCallSet.add(apiCall);
	}

	/**
	 * Cancels any API calls registered with this activity via addApiCall().
	 */
	public void cancelRegisteredApiCalls() {
		// Cancels every registered call, logs the count only when there was at least one (three
		// calls log "Canceled 3 API calls"), then clears the set so a later stop does not cancel
		// them again.
		for (Call apiCall : mApiCallSet) {
			apiCall.cancel();
		}

		if (!mApiCallSet.isEmpty()) {
			DebugLog.logVerbose(TAG,
					"Canceled " + mApiCallSet.size() + " API calls");
		}
		mApiCallSet.clear();
	}

	/**
	 * Logs out and forwards to the login screen.
	 * @param errorMessage The message handed to the SSO login screen when the site
	 * uses an identity provider.
	 */
	public void errorLogout(String errorMessage) {
		Intent loginIntent = null;

		// The SSO identity provider check only happens for public flavor id 0; every other flavor,
		// or a site with an empty provider id, falls through to the plain LoginActivity intent.
		if (Flavor.getPublicFlavorId() == 0) {
			DalnotixApplication dalnotixApp = DalnotixApplication.getInstance(this);
			// If a Site is configured to use SSOLoginWebView, let it know about the intended logout
			String identityProviderId = dalnotixApp.getAxisManager().getAxis().site.identityProviderId;
			if (!TextUtils.isEmpty(identityProviderId)) {
				loginIntent = SSOLoginWebViewActivity.returnSSOErrorIntent(this, errorMessage);
			}
		}

		if (loginIntent == null) {
			loginIntent = new Intent(this, LoginActivity.class);

			// Start the LoginActivity in a fresh task so that pressing Back
			// from it doesn't return to this activity
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// A final copy is needed because the anonymous Runnable below captures it.
		final Intent finalIntent = loginIntent;

		DalnotixApplication dalnotixApp = DalnotixApplication.getInstance(this);
		// The login screen is started only inside the callback handed to logout, and this activity
		// then finishes so it is not left behind the login flow.
		dalnotixApp.logout(true, this, new Runnable() {
			@Override
			public void run() {
				startActivity(finalIntent);
				finish();
			}
		});
	}

	public View getActionBarView() {
		return mActionBar;
	}

	public Executor getUiThreadExecutor() {
		return mUiThreadExecutor;
	}

	/**
	 * Returns true when the tag was handled and false for any other tag; tag must be non-null
	 * because equals is called on it. USER_TERMINATED_TAG logs out with the username-not-in-csv
	 * message, and the five other auth tags log out with the session-terminated message.
	 */
	public boolean handleAlert(DialogInterface dialog, String tag) {
		if (tag.equals(APP_NOT_OPERATIONAL_TAG)) {
			dialog.dismiss();
			// Give another chance for the app to restart
			DalnotixApplication.getInstance(BaseActivity.this).loadUserProfile(null, false);
			BaseActivity.this.recreate();
			return true;
		} else if (tag.equals(KILL_SWITCH_TAG)) {
			dialog.dismiss();
			return true;
		} else if (tag.equals(DEVICE_LIMIT_EXCEEDED_TAG)) {
			dialog.dismiss();
			return true;
		} else if (tag.equals(UNKNOWN_AUTH_ERROR_TAG) ||
				tag.equals(INVALID_EXPIRED_ACCESS_TOKEN_TAG) ||
				tag.equals(INVALID_USER_CREDENTIAL_TAG) ||
				tag.equals(DEVICE_BANNED_TAG) ||
				tag.equals(DEVICE_REMOTELY_DEREGISTERED_TAG) ||
				tag.equals(USER_TERMINATED_TAG)) {
			dialog.dismiss();
			String reason;
			if (tag.equals(USER_TERMINATED_TAG)) {
				reason = getString(R.string.sso_error_message_username_not_in_csv);
			} else {
				reason = getString(R.string.sso_error_session_terminated);
			}
			errorLogout(reason);
			return true;
		}

		return false;
	}

	/**
	 * Called from onStart whenever the application reports it is not operational; confirming it
	 * goes through the APP_NOT_OPERATIONAL_TAG branch of handleAlert.
	 */
	public void onAppNotOperational() {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setMessage(R.string.auth_error_profile_corrupted);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.auth_error_dissmiss);
		builder.setPositiveOnly(true);
		builder.create().show(getSupportFragmentManager(),
				APP_NOT_OPERATIONAL_TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ##### SETUP ACTION BAR #####

		if (sActionBarHeight == 0) {
			// Find the standard ActionBar size (as derived from the current theme)
			TypedValue tv = new TypedValue();
			// sActionBarHeight is static, so the lookup happens once per process; if the theme
			// lacks the attribute it stays 0 and each later onCreate tries again.
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				sActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}
		}

		// Now see if the action bar even exists
		mActionBar = getWindow().getDecorView().findViewById(getResources().getIdentifier("action_bar_container", "id", "android"));

		// If it doesn't, declare *some* View to just throw the options menu at
		if (mActionBar == null) {
			mActionBar = new View(this);
		}

		// ##### SETUP DATA MEMBERS #####

		mDalnotixContext = AppContainer.getInstance();
		mLibrary = mDalnotixContext.getLibrary();
		mLibraryManager = mDalnotixContext.getLibraryManager();
		mUserProfile = mDalnotixContext.getUserProfile();
		// Created here, after the container fields, so any subclass code after super.onCreate can
		// already register calls.
		mApiCallSet = new HashSet<Call>();

		// ##### SETUP APP #####
		checkPlayServicesAvailabilityForAxis();
	}

	@Override
	public void onDeviceBanned() {
		final AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
		dialogBuilder.setMessage(R.string.auth_error_device_banned);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.auth_error_dissmiss);
		dialogBuilder.setPositiveOnly(true);
		dialogBuilder.create().show(getSupportFragmentManager(), DEVICE_BANNED_TAG);
	}

	@Override
	public void onDeviceLimitExceeded() {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setMessage(R.string.auth_error_limit_exceded);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.auth_error_dissmiss);
		builder.setPositiveOnly(true);
		builder.create().show(getSupportFragmentManager(), DEVICE_LIMIT_EXCEEDED_TAG);
	}

	@Override
	public void onDeviceRemotelyDeregistered() {
		final AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(this);
		dialogBuilder.setMessage(R.string.auth_error_device_deregistered);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.auth_error_dissmiss);
		dialogBuilder.setPositiveOnly(true);
		dialogBuilder.create().show(getSupportFragmentManager(), DEVICE_REMOTELY_DEREGISTERED_TAG);
	}

	@Override
	public void onInvalidOrExpiredAccessToken() {
		final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		// Only this callback guards against the IllegalStateException from show.
		try {
			builder.setMessage(R.string.auth_error_expired_token);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.auth_error_dissmiss);
			builder.setPositiveOnly(true);
			builder.create().show(getSupportFragmentManager(),
					INVALID_EXPIRED_ACCESS_TOKEN_TAG);
		} catch (IllegalStateException e) {
			// The dialog can't be shown once the activity state has been saved; ignore it.
		}
	}

	@Override
	public void onInvalidSite() {
		// Reuses USER_TERMINATED_TAG, so confirming this dialog leads to errorLogout with the
		// username-not-in-csv reason.
		final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setMessage(R.string.auth_error_user_terminated);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.auth_error_dissmiss);
		builder.setPositiveOnly(true);
		builder.create().show(getSupportFragmentManager(), USER_TERMINATED_TAG);
	}

	@Override
	public void onInvalidUserCredentials() {
		AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(BaseActivity.this);
		dialogBuilder.setMessage(R.string.auth_error_invalid_credentials);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.auth_error_dissmiss);
		dialogBuilder.setPositiveOnly(true);
		dialogBuilder.create().show(getSupportFragmentManager(), INVALID_USER_CREDENTIAL_TAG);
	}

	@Override
	public void onKillSwitch() {
		final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		builder.setMessage(R.string.auth_error_kill_switch);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.auth_error_dissmiss);
		builder.setPositiveOnly(true);
		builder.create().show(getSupportFragmentManager(), KILL_SWITCH_TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Handle Action Bar button taps
			case android.R.id.home:
				// Make sure we go "back" through the hierarchy of Activities defined in the manifest
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {

		// If we were observing auth errors, stop now
		mDalnotixContext.getApiClient().removeAuthErrorObserver(this);

		// Disabled alongside removing the observer, so pausing ends both the registration and the
		// executor's enabled state together.
		mUiThreadExecutor.setEnabled(false);

		super.onPause();
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, int which, String tag) {
		handleAlert(dialog, tag);
	}

	/**
	 * Every dialog here is positive-only, so there is no negative action to handle.
	 */
	@Override
	public void onNegativeClick(DialogInterface dialog, int which, String tag) {
	}

	@Override
	public void onResume() {
		super.onResume();

		mUiThreadExecutor.setEnabled(true);

		// Without an operational app or an authenticated client (the default
		// shouldObserveAuthError rule), no observer is registered, yet the executor is still
		// enabled above.
		if (DalnotixApplication.getInstance(this).isOperational() &&
				shouldObserveAuthError()) {
			mDalnotixContext.getApiClient().addAuthErrorObserver(this, mUiThreadExecutor);
		}

		// Play Services availability is checked again on every resume, not only in onCreate.
		checkPlayServicesAvailabilityForAxis();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Returns before enabling the executor, although onResume enables it regardless.
		if (! DalnotixApplication.getInstance(this).isOperational()) {
			onAppNotOperational();
			return;
		}

		mUiThreadExecutor.setEnabled(true);
	}

	@Override
	public void onStop() {
		// Pending calls are cancelled before the superclass stops, so their callbacks are not left
		// running for a stopped screen.
		cancelRegisteredApiCalls();
		super.onStop();
	}

	@Override
	public void onUnknownAuthError(Response.Status status) {
		final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		Resources resources = getResources();
		// The message is the unknown-error text, the status code, the API-message text and the
		// status message, in that order; for example, code 500 with message "x" gives
		// unknown-error text, "500", API-message text, then "x".
		builder.setMessage(resources.getString(R.string.auth_error_unknown_error)
				+ status.statusCode
				+ resources.getString(R.string.auth_error_api_message)
				+ status.statusMsg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.auth_error_dissmiss);
		builder.setPositiveOnly(true);
		builder.create().show(getSupportFragmentManager(), UNKNOWN_AUTH_ERROR_TAG);
	}

	/**
	 * Removes a specified API call from the cancellation registry.
	 * @param apiCall The API call to remove from the cancellation registry
	 */
	public void removeApiCall(Call apiCall) {
		mApiCallSet.remove(apiCall);
	}

	/**
	 * This method sets the color filter for the overflow menu.
	 * @param color The color as int
	 */
	public void setOverflowMenuButtonColor(final int color){
		// The overflow button is located by matching this string against each view's content
		// description.
		final String overflowDescription = getString(R.string.menu_overflow);
		final ViewGroup decor = (ViewGroup) getWindow().getDecorView();

		// The overflow button may not be in the layout yet, so look it up after a delay.
		decor.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ArrayList<View> outViews = new ArrayList<View>();
				decor.findViewsWithText(outViews, overflowDescription,
						View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				// If no view matches after the 500 ms delay, the color is silently not applied.
				if (outViews.isEmpty()) {
					return;
				}
				// Only the first match is tinted, and it must be an ImageButton or the cast
				// throws; MULTIPLY blends the color with the existing icon pixels.
				ImageButton overflow = ((ImageButton) outViews.get(0));
				overflow.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
		}, 500);
	}

	@Override
	public void onUnknownAuthError(NodeError nodeError) {
		final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
		Resources resources = getResources();

		// Stays empty when nodeError.error is null; nodeError.info, however, is read without a
		// null check.
		String errorMessage = "";
		if (nodeError.error != null) {
			errorMessage = nodeError.error.message;
		}

		builder.setMessage(resources.getString(R.string.auth_error_unknown_error)
				+ nodeError.info.code
				+ resources.getString(R.string.auth_error_api_message)
				+ errorMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.auth_error_dissmiss);
		builder.setPositiveOnly(true);
		builder.create().show(getSupportFragmentManager(), UNKNOWN_AUTH_ERROR_TAG);
	}

	// Whether this activity registers for auth errors while resumed
	public boolean shouldObserveAuthError() {
		// Default rule: observe auth errors only while the API client reports an authenticated
		// session; subclasses may override it.
		return mDalnotixContext.getApiClient().isAuthenticated();
	}

	private void checkPlayServicesAvailabilityForAxis() {
		// Only the public flavor checks; when Play Services is unavailable it asks for it to be
		// made available, and if that fails it logs to Crashlytics and finishes this activity.
		if (Flavor.isPublicFlavor() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
			GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					FirebaseCrashlytics.getInstance().log("Google Play Services could not be made available.");
					BaseActivity.this.finish();
				}
			});
		}
	}
}
