/*
 * Starts the app from a launcher intent and follows it to the interests screen. One test checks
 * that the up arrow animates the interest tiles into place. The other two tests pick Photography,
 * continue to login, and then either sign up a new user or sign in past a device limit. Both then
 * count the POST /purchases requests sent after the account step, and check which welcome text the
 * library shows.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.login.SignInFragment;
import app.login.SignUpFragment;

/** Interests before sign-up, and the free products asked for after it (the stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class CuriosityActivityTest {

    /** From the start to the interests screen, its intro run. */
    private static CuriosityActivity startCuriosity() throws Exception {
        // The launcher hands off to CuriosityActivity, which AppHarness.follow returns as the next
        // started activity.
        CuriosityActivity curiosity = (CuriosityActivity) AppHarness.follow(AppHarness.start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the intro, half a second after the start
        AppHarness.idle();
        return curiosity;
    }

    /** From the start: the intro, an empty choice refused, then Photography chosen and on to the login screen. */
    private static LoginActivity chooseInterests() throws Exception {
        CuriosityActivity curiosity = startCuriosity();
        View create = curiosity.findViewById(R.id.create_library_button);
        create.performClick();
        AppHarness.idle();
        // Pressing create with no interest chosen only shows a dialog asking for categories and
        // stays on this screen.
        assertTrue(AppHarness.dialogText().contains(curiosity.getString(R.string.curiosity_add_categories_message)));

        ViewGroup choices = curiosity.findViewById(R.id.get_started_container);
        // The container also holds children that are not tiles, so only CuriosityButton children
        // are considered, and the loop breaks after tapping the first one's icon.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof CuriosityActivity.CuriosityButton) {
                choices.getChildAt(i).findViewById(R.id.curiosity_icon).performClick(); // the first: Photography
                break;
            }
        }
        create.performClick();
        // With an interest now chosen, the same button leaves for LoginActivity.
        return (LoginActivity) AppHarness.follow(curiosity);
    }

    @Test
    public void upArrowScrollsTheInterestsIntoPlace() throws Exception {
        CuriosityActivity curiosity = startCuriosity();
        curiosity.findViewById(R.id.up_arrow).performClick();
        // Three seconds of looper time lets the tiles' entry animations finish before their final
        // values are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ViewGroup choices = curiosity.findViewById(R.id.get_started_container);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof CuriosityActivity.CuriosityButton) {
                CuriosityActivity.CuriosityButton tile = (CuriosityActivity.CuriosityButton) choices.getChildAt(i);
                // Each tile must be back at its resting position within one pixel, with its label
                // fully opaque.
                assertEquals(0f, tile.getTranslationY(), 1f);
                assertEquals(1f, tile.getTextView().getAlpha(), 0.01f);
            }
        }
    }

    @Test
    public void chosenInterestsGoOnToSignUpAndAskForTheFreeProducts() throws Exception {
        LoginActivity login = chooseInterests();
        login.findViewById(R.id.login_button_sign_up).performClick();
        AppHarness.idle();
        View form = null;
        // The sign-up form is the view of whichever SignUpFragment is resumed, so a fragment still
        // held but not showing is skipped.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUpFragment && fragment.isResumed()) {
                form = fragment.getView();
            }
        }
        ((EditText) form.findViewById(R.id.login_edittext_first_name)).setText("Cora");
        ((EditText) form.findViewById(R.id.login_edittext_last_name)).setText("Curious");
        ((EditText) form.findViewById(R.id.signup_edittext_email)).setText("cora@example.com");
        ((EditText) form.findViewById(R.id.signup_edittext_password)).setText("secret12");
        form.findViewById(R.id.login_button_sign_up).performClick();
        AppHarness.idle();

        MainActivity main = (MainActivity) AppHarness.follow(login);
        // A new account should lead to exactly two POST /purchases requests, yet the server
        // records no purchases for the user.
        assertEquals(2, Collections.frequency(AppHarness.server.requests(), "POST /purchases"));
        assertTrue(AppHarness.server.purchasesOf(AppHarness.server.userId("cora@example.com")).isEmpty());
        // Unpaid: the welcome does not claim the picks are in the library, nor offers to download them.
        String screen = AppHarness.text(main);
        // The welcome must use the wording for a sign-up without shoppe, and must offer no
        // download.
        assertTrue(screen, screen.contains(main.getString(R.string.library_welcome_title_signup_without_shoppe)));
        assertFalse(screen, screen.contains(main.getString(R.string.library_welcome_title_signup_with_shoppe)));
        assertFalse(screen, screen.contains(main.getString(R.string.library_welcome_download)));
    }

    @Test
    public void freeProductsAreAskedForAfterTheSignInThatFollowsDeregisterAll() throws Exception {
        String userId = AppHarness.server.userId("reader@example.com");
        // The user already has one device and the limit is one, so the first sign-in is refused
        // with a dialog.
        AppHarness.server.addDevice(userId, "old-phone");
        AppHarness.server.setDeviceLimit(1);
        LoginActivity login = chooseInterests();
        SignInFragment form = AppHarness.signInForm(login);
        form.usernameField.setText("reader@example.com");
        form.passwordField.setText("secret1");
        form.loginButton.performClick();
        AppHarness.idle();
        // A second click is needed after the dialog because deregistering does not retry the
        // sign-in on its own.
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // deregister all
        form.loginButton.performClick();
        AppHarness.idle();

        MainActivity main = (MainActivity) AppHarness.follow(login);
        List<String> requests = AppHarness.server.requests();
        // Counting starts at the last access-token request, so only requests from the successful
        // sign-in count. If there was none, lastIndexOf gives -1 and subList throws.
        List<String> afterSignIn = requests.subList(requests.lastIndexOf("GET /oauth/access_token"), requests.size());
        assertEquals(requests.toString(), 2, Collections.frequency(afterSignIn, "POST /purchases"));
        assertFalse(AppHarness.text(main).contains(main.getString(R.string.library_welcome_title_login_with_shoppe)));
    }
}
