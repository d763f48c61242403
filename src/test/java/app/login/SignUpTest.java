/*
 * Opens the sign-up form from LoginActivity, sends it to the stub server, and checks three things.
 * These are the account created, the error dialog for an e-mail already taken, and the terms link.
 * openSignUp switches to the form through the login screen's sign-up button. signUp fills the
 * fields with a fixed password and idles until the server has answered.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Sign up (SignUpFragment) and the terms of use. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Clicks the login screen's sign-up button and returns the resumed SignUpFragment. It throws
     * if none is found, so a test fails at the step that broke.
     */
    private static SignUpFragment openSignUp(LoginActivity login) {
        login.findViewById(R.id.login_button_sign_up).performClick();
        AppHarness.idle();
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUpFragment && fragment.isResumed()) {
                return (SignUpFragment) fragment;
            }
        }
        throw new AssertionError("no sign-up form");
    }

    private static LoginActivity openLogin() {
        return AppHarness.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Fills in and sends the sign-up form. */
    private static LoginActivity signUp(String firstName, String lastName, String email) {
        LoginActivity login = openLogin();
        SignUpFragment form = openSignUp(login);
        form.firstNameField.setText(firstName);
        form.lastNameField.setText(lastName);
        form.emailField.setText(email);
        form.passwordField.setText("secret12");
        // Looked up inside the form's view, because LoginActivity also has a view with this id:
        // the one openSignUp clicks.
        form.getView().findViewById(R.id.login_button_sign_up).performClick();
        AppHarness.idle();
        return login;
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheMainScreen() throws Exception {
        LoginActivity login = signUp("Nina", "New", "nina@example.com");
        // A newly created account goes straight to MainActivity.
        assertEquals(MainActivity.class, AppHarness.follow(login).getClass());
        assertNotNull(AppHarness.server.userId("nina@example.com"));
        // the new account signs in with its password
        assertEquals(1, AppHarness.server.tokenCount(AppHarness.server.userId("nina@example.com")));
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() throws Exception {
        LoginActivity login = signUp("Rita", "Again", "reader@example.com");
        String dialog = String.valueOf(AppHarness.dialogText());
        // The dialog must carry the server's own message text rather than a generic error.
        assertTrue(dialog, dialog.contains("An account with this email exists"));
        // No next screen is started after the refusal.
        assertNull(AppHarness.follow(login));
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        LoginActivity login = openLogin();
        TextView terms = openSignUp(login).termsText;
        // The terms text is a Spanned; its ClickableSpan links are collected over the full length
        // and the first one is clicked directly.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        // The link starts TermsActivity from the login screen.
        TermsActivity page = (TermsActivity) AppHarness.follow(login);
        // The page's HTML is read from the data last loaded into its web view with a base URL.
        String html = Shadows.shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Terms"));
    }
}
