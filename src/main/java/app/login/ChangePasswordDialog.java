/*
 * Shows a dialog that cannot be cancelled by back or outside touches, where the user types the
 * current password and a new one twice, then changes the password on the server. Focus listeners
 * and text watchers run three checks, and each check sets one validity flag and shows or hides a
 * message under its field. The Save button reruns all three checks as if focus were lost and calls
 * submitPassword only when every flag is true. submitPassword sends a plain-text or a hashed
 * request, depending on whether the API context has a site, and a reply starts a session refresh
 * whose result arrives in onSessionComplete.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Password;
import com.dalnotix.api.Response;
import com.dalnotix.axis.UpdatePasswordRequest;

import app.library.util.DialogUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.session.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that asks the user to enter their old password, then enter their new password twice, to
 * confirm the password.
 */
public class ChangePasswordDialog extends AppCompatDialogFragment implements SessionManager.SessionObserver {
	public ApiContext apiContext;
	public SessionManager session;
	public ProgressDialog progressDialog;
	public View dialogView;
	public EditText oldPasswordField;
	public EditText newPasswordField;
	public TextView newPasswordValidationView;
	public TextView oldPasswordValidationView;
	public TextView confirmPasswordValidationView;
	public EditText confirmPasswordField;
	/**
	 * The three flags start false and are changed only by checkOldPassword, validateNewPassword
	 * and validateConfirmPassword; submission needs all three true.
	 */
	public boolean newPasswordValid = false;
	public boolean oldPasswordValid = false;
	public boolean confirmPasswordValid = false;
	public AppContainer services;
	public DalnotixApplication dalnotixApplication;


	/**
	 * Taken from the API context when the dialog is built; the typed old password is compared
	 * against it, and its hex hash is sent on the hashed path.
	 */
	public Password currentPassword;
	public Password newPassword;
	/**
	 * Filled by checkOldPassword and read by submitPassword, so the Save handler must run that
	 * check before submitting.
	 */
	public String oldPasswordText;
	/**
	 * Set in submitPassword and read again in onPasswordUpdated to refresh the session.
	 */
	public String newPasswordText;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for onPasswordUpdated, which reads its session, and onSessionComplete, which stores
		// the refreshed API context on it.
		this.dalnotixApplication = DalnotixApplication.getInstance(activity);
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.services = AppContainer.getInstance();
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_change_password, null);

		// Back presses and outside touches cannot close the dialog, so it closes through Cancel or
		// after a successful session refresh.
		setCancelable(false);
		oldPasswordField = (EditText) dialogView.findViewById(R.id.old_password_et);
		newPasswordField = (EditText) dialogView.findViewById(R.id.new_password_et);
		confirmPasswordField = (EditText) dialogView.findViewById(R.id.confirm_new_password_et);
		oldPasswordValidationView = (TextView) dialogView.findViewById(R.id.old_password_validation_tv);
		newPasswordValidationView = (TextView)dialogView.findViewById(R.id.new_password_validation_tv);
		confirmPasswordValidationView = (TextView)dialogView.findViewById(R.id.confirm_new_password_validation_tv);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);

		this.apiContext = this.services.getApiContext();
		this.currentPassword = this.apiContext.getPassword();

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(getString(R.string.change_password));
		alertDialogBuilder.setView(dialogView);
		// The listener is null here and is set on the button in onShow instead, because a builder
		// listener closes the dialog on every click, even when validation fails.
		alertDialogBuilder.setPositiveButton(getString(R.string.change_password_save), null);
		alertDialogBuilder.setNegativeButton(getString(R.string.change_password_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				hideKeyboard();
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				showKeyboard(oldPasswordField);
				// The button exists only once the dialog is shown, which is why this lookup
				// happens in onShow.
				Button alertButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				alertButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// Each check runs as if its field had lost focus, so a value still being
						// typed is checked in full; for example, a confirm value that differs from
						// the new password is flagged here even though the focused check accepts
						// it.
						checkOldPassword(false);
						updateNewPasswordValidation(false);
						validateConfirmPassword(false);

						if (newPasswordValid && oldPasswordValid && confirmPasswordValid) {
							submitPassword();
						} else {
							Toast.makeText(ChangePasswordDialog.this.getActivity(), ChangePasswordDialog.this.getString(R.string.invalid_entries), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				checkOldPassword(view.hasFocus());
			}
		});

		newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				updateNewPasswordValidation(view.hasFocus());
			}
		});

		confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				validateConfirmPassword(view.hasFocus());
			}
		});
		// The watchers react while typing: the old field hides its error, the new field
		// revalidates, and the confirm field hides its error only once emptied.
		oldPasswordField.addTextChangedListener(oldPasswordWatcher);
		newPasswordField.addTextChangedListener(newPasswordWatcher);
		confirmPasswordField.addTextChangedListener(confirmPasswordWatcher);

		progressDialog.setMessage(getString(R.string.updating_password));

		return alertDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The field is null after the first dismissal, so repeated calls and later dismissProgress
		// calls skip it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public TextWatcher oldPasswordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Editing the old password clears its mismatch message; oldPasswordValid is left as it
			// was until the next check.
			oldPasswordValidationView.setVisibility(View.GONE);
		}
	};

	public TextWatcher newPasswordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Empty text leaves both the flag and the message as they were.
			validateNewPassword(s.toString());
		}
	};
	public TextWatcher confirmPasswordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
			if (s.toString().equals("")) {
				confirmPasswordValidationView.setVisibility(View.GONE);
			}
		}
	};

	public final void updateNewPasswordValidation(final boolean focus) {
		// Losing focus only hides the message; newPasswordValid keeps the value from the last
		// validation.
		if (!focus) {
			// Hide validation while the field is not focused

			newPasswordValidationView.setVisibility(View.GONE);
		} else {
			validateNewPassword(newPasswordField.getText().toString());
		}
	}

	public final void checkOldPassword(boolean focus) {
		oldPasswordText = oldPasswordField.getText().toString();
		// An empty or focused field leaves oldPasswordValid unchanged, so an untouched field stays
		// false and fails the Save check.
		if (!focus && !oldPasswordText.equals("")) {
			Password tempPassword = new Password(oldPasswordText);
			// The comparison is between Password objects built from the text, not between strings.
			if (!currentPassword.equals(tempPassword)) {
				oldPasswordValidationView.setVisibility(View.VISIBLE);
				oldPasswordValid = false;
			} else {
				oldPasswordValid = true;
			}

		}

	}

	public void validateNewPassword(String newPassword) {

		if (!newPassword.equals("")) {
			if (!Password.isValidPassword(newPassword)) {
				this.newPasswordValid = false;
				this.newPasswordValidationView.setText(getString(R.string.new_password_validation));
				this.newPasswordValidationView.setVisibility(View.VISIBLE);

			} else {
				newPasswordValid = true;
				this.newPasswordValidationView.setVisibility(View.GONE);
			}

		}

	}

	public void dismissProgress() {

		if(progressDialog != null) {

			progressDialog.dismiss();
		}

	}

	@Override
	public void onSessionComplete() {

		String errorMessage = null;
		this.dismissProgress();

		// There are three outcomes: a session error gives the network-failure message, a response
		// status gives the contact-administrator message, and neither means success, which stores
		// the refreshed API context and closes the dialog.
		if(session.getError() != null) {

			// getString needs an attached fragment, so when the activity is gone the message stays
			// null and no error dialog is shown.
			if(getActivity() != null) {
				errorMessage =getString(R.string.login_error_network_failure);
			}
		} else if (session.getResponseStatus() != null) {

			if(getActivity() != null) {
				errorMessage = getString(R.string.please_contact_it_administrator);
			}
		} else {

			this.dalnotixApplication.setApiContext(session.getApiContext());
			if(getActivity() != null) {
				hideKeyboard();
				this.dismiss();
			}
		}
		if(errorMessage != null) {
			DialogUtils.showDialogFromFragment(this, null, errorMessage,false, "adialog");
		}
		// The observer is removed on every outcome, and the reference is cleared so the next
		// onPasswordUpdated registers again on the session it fetches.
		session.removeObserver(this);
		session=null;
	}


	/**
	 * Example: an HttpException with status 400 shows the server's statusMsg; any other status
	 * with code DefaultPasswordError shows the default-password message; an IOException shows the
	 * network message; anything else shows the contact-administrator message.
	 */
	public String errorMessageFor(Throwable error, boolean newSiteVersion) {
		String errorMessage;
		if(error instanceof HttpException) {
			HttpException httpException = (HttpException)error;
			if (httpException.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
				errorMessage = httpException.getResponse().status.statusMsg;
			} else {
				switch (httpException.getResponse().status.statusCode) {
					case "DefaultPasswordError":
						errorMessage = getString(R.string.axis_set_password_to_default_error);
						break;
					default:
						errorMessage = getString(R.string.please_contact_it_administrator);
				}
			}
		} else if(error instanceof IOException) {
			errorMessage = getString(R.string.login_error_network_failure);
		} else {
			errorMessage = getString(R.string.please_contact_it_administrator);
		}
		return errorMessage;
	}

	public final void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public final void hideKeyboard() {
		// The window token comes from whichever view has focus; with no focused view, nothing is
		// hidden.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public final void submitPassword() {
		// The progress dialog is shown first and is dismissed in onFailure or in onSessionComplete
		// after the refresh.
		progressDialog.show();

		newPasswordText = newPasswordField.getText().toString();
		newPassword = new Password(newPasswordText);
		String userId = apiContext.getAccessTokenContainer().getUserId();
		final BaseActivity activity = (BaseActivity) getActivity();
		final retrofit2.Call<Response> pendingCall;
		// With a site, the old and new passwords go as plain text with isHashed false through the
		// account service; without one, hex hashes of the stored current password and the new one
		// go through the API service.
		boolean hasSite = apiContext.getSite() != null;
		if(hasSite) {

			UpdatePasswordRequest request = new UpdatePasswordRequest();
			request.password = newPasswordText;
			request.oldPassword = oldPasswordText;
			request.isHashed = false;
			pendingCall = this.services.getApiClient().getAccountService().updatePassword(
					userId,
					null,
					request
			);
		} else {

			Map<String, String> body = new HashMap<>();

			// The old hash comes from currentPassword, not from the typed text; the Save check has
			// already required the two to match.
			body.put("oldHashedPassword", currentPassword.getHexHash());
			body.put("hashedPassword", newPassword.getHexHash());

			pendingCall =	this.services.getApiClient().getApiService().changePassword(
					userId,
					body
			);
		}

		// The call is registered with the activity before enqueueing and removed in both
		// callbacks.
		activity.addApiCall(pendingCall);
		pendingCall.enqueue(new retrofit2.Callback<Response>() {
			@Override
			public void onResponse(retrofit2.Call<Response> call, retrofit2.Response<Response> response) {
				// Retrofit calls onResponse for any HTTP reply, including error status codes, so
				// the session refresh runs for each reply; only thrown errors reach onFailure.
				onPasswordUpdated();
				activity.removeApiCall(pendingCall);
			}

			@Override
			public void onFailure(retrofit2.Call<Response> call, Throwable t) {
				dismissProgress();
				DialogUtils.showDialogFromFragment(ChangePasswordDialog.this,
						null,
						errorMessageFor(t, hasSite),
						false,
						"adialog");
				activity.removeApiCall(pendingCall);
			}
		});
	}

	// Refreshes the session with the new password; onSessionComplete handles the result
	public void onPasswordUpdated() {
		session = dalnotixApplication.getSession();
		// The observer is added and the new plain password set before refreshAsync starts, so the
		// refresh sees the new password and its result reaches onSessionComplete.
		session.addObserver(null, this);
		session.setPlainPassword(newPasswordText);
		session.refreshAsync(dalnotixApplication);
	}

	public void validateConfirmPassword(boolean focussed) {
		String confirmedPassword = confirmPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();

		if(!confirmedPassword.equals("")) {
			// While the field is focused, a non-empty value counts as valid and hides the message;
			// the mismatch check applies only with focus off, which the Save handler forces.
			if(!focussed && !newPassword.equals(confirmedPassword)) {

				confirmPasswordValidationView.setText(getString(R.string.confirm_password_validation));
				confirmPasswordValidationView.setVisibility(View.VISIBLE);
				confirmPasswordValid = false;
			} else {

				confirmPasswordValidationView.setVisibility(View.GONE);
				confirmPasswordValid = true;
			}
		} else {


			// An empty confirm field is invalid, but no message is shown here; the confirm watcher
			// hides it instead.
			confirmPasswordValid = false;
		}

	}

}
