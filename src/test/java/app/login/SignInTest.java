/*
 * Signs in through LoginActivity's form against the stub server and checks both sides. On success
 * it checks the account the app holds and the server's tokens, devices and request log. On failure
 * it checks the error dialogs and field errors shown instead. submit fills the form, clicks sign
 * in and idles so that the server's answer is handled before any assertion.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign in with e-mail and password (LoginActivity, SignInFragment, SessionManager) and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Starts a fresh LoginActivity with the application as the intent's context.
     */
    private static LoginActivity openLogin() {
        return AppHarness.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void submit(SignInFragment form, String email, String password) {
        form.usernameField.setText(email);
        form.passwordField.setText(password);
        form.loginButton.performClick();
        // Idling lets the sign-in call to the stub server, and the handling of its answer on the
        // main looper, finish.
        AppHarness.idle();
    }

    @Test
    public void signInOpensTheMainScreenWithTheAccount() throws Exception {
        MainActivity main = AppHarness.signIn("reader@example.com", "secret1");
        String userId = AppHarness.server.userId("reader@example.com");
        // The app's signed-in account carries the same s9id the server gave this user.
        assertEquals(userId, DalnotixApplication.getInstance(main).getApiContext().getAccount().s9id);
        // Exactly one token was issued, by this single sign-in.
        assertEquals(1, AppHarness.server.tokenCount(userId));
    }

    @Test
    public void wrongPasswordShowsTheErrorDialogAndStays() throws Exception {
        LoginActivity login = openLogin();
        submit(AppHarness.signInForm(login), "reader@example.com", "wrong-password");
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains(login.getString(R.string.login_error_invalid_credential)));
        // follow returns null because LoginActivity started no screen.
        assertNull(AppHarness.follow(login));
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyCall() throws Exception {
        LoginActivity login = openLogin();
        SignInFragment form = AppHarness.signInForm(login);
        // Counting the server's requests before submitting shows that the form itself rejects the
        // empty e-mail, with no call made.
        int before = AppHarness.server.requests().size();
        submit(form, "", "secret1");
        assertEquals(login.getString(R.string.login_error_field_required), String.valueOf(form.usernameField.getError()));
        assertEquals(before, AppHarness.server.requests().size());
    }

    @Test
    public void deviceLimitOffersDeregisterAllWhichFreesTheAccount() throws Exception {
        String userId = AppHarness.server.userId("reader@example.com");
        AppHarness.server.addDevice(userId, "old-phone");
        // With a limit of one and old-phone already registered, this sign-in goes over the limit
        // and brings up the device-limit dialog.
        AppHarness.server.setDeviceLimit(1);
        LoginActivity login = openLogin();
        SignInFragment form = AppHarness.signInForm(login);
        submit(form, "reader@example.com", "secret1");
        String dialog = AppHarness.dialogText();
        assertTrue(dialog, dialog.contains(login.getString(R.string.login_error_device_limit_exceeded_message_can_degister_all_with_one_device)));

        // The positive button deregisters all devices; afterwards the server holds no device for
        // the user.
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHarness.server.devicesOf(userId).isEmpty());

        // The form still holds the e-mail and password, so clicking again signs in now that a
        // device slot is free.
        form.loginButton.performClick();
        AppHarness.idle();
        assertEquals(MainActivity.class.getName(), AppHarness.follow(login).getClass().getName());
    }
}
