/*
 * Tests the profile tab of the axis flavour against the stub server. signInMia picks the
 * organization and signs in, and profile switches to the profile tab and returns the resumed
 * ProfileFragment. The tests check the password dialog's validation and the change on the server,
 * logging out, which removes the server token and starts LauncherActivity, and a revoked token.
 * That token makes the app show the expired-token dialog and then start LoginActivity.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.ChangePasswordDialog;

/** Change password, log out, and an auth error from the server (axis flavor, where the profile is a tab). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
public class ProfileTest {

    private static MainActivity signInMia() throws Exception {
        AppHarness.organization("acme");
        return AppHarness.signIn("mia", "secret1");
    }

    private static ProfileFragment profile(MainActivity main) {
        main.bottomNavigation.setSelectedItemId(R.id.profile_tab);
        AppHarness.idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Checking isResumed picks the fragment actually showing, not some other
            // ProfileFragment the manager still holds.
            if (fragment instanceof ProfileFragment && fragment.isResumed()) {
                return (ProfileFragment) fragment;
            }
        }
        throw new AssertionError("no profile on " + AppHarness.text(main));
    }

    @Test
    public void changePasswordChecksTheOldOneThenChangesIt() throws Exception {
        ProfileFragment profile = profile(signInMia());
        profile.changePasswordPref.performClick();
        AppHarness.idle();
        ChangePasswordDialog dialog = profile.passwordDialog;
        // The new-password message states the shortest length that the dialog accepts.
        dialog.newPasswordField.setText("x");
        String rule = dialog.newPasswordValidationView.getText().toString();
        // The regex keeps the first run of digits in the message. "at least 8 characters" gives 8,
        // so the 7-letter prefix "newsecre" shows the message and "newsecret" hides it. The number
        // must be between 1 and 10, or substring throws.
        int shortest = Integer.parseInt(rule.replaceAll("\\D*(\\d+).*", "$1"));
        dialog.newPasswordField.setText("newsecret9".substring(0, shortest - 1));
        assertEquals(rule, View.VISIBLE, dialog.newPasswordValidationView.getVisibility());
        dialog.newPasswordField.setText("newsecret9".substring(0, shortest));
        assertEquals(rule, View.GONE, dialog.newPasswordValidationView.getVisibility());
        // With a wrong old password the positive button leaves the dialog open with the
        // old-password error, and the server still holds "secret1".
        dialog.oldPasswordField.setText("not-my-password");
        dialog.newPasswordField.setText("newsecret9");
        dialog.confirmPasswordField.setText("newsecret9");
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, dialog.oldPasswordValidationView.getVisibility());
        assertTrue(dialog.oldPasswordValidationView.getText().length() > 0);
        String mia = AppHarness.server.userId("mia");
        assertTrue(AppHarness.server.passwordIs(mia, "secret1"));

        // The same dialog instance is reused after the failed attempt; only the old password
        // changes.
        dialog.oldPasswordField.setText("secret1");
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHarness.server.passwordIs(mia, "newsecret9"));
    }

    @Test
    public void logOutReturnsToTheLauncherAndEndsTheSession() throws Exception {
        // a site without training: the library and profile tabs alone
        AppHarness.server.setOrgFeatures("org1", "enableNoticesOnWebPhase1");
        MainActivity main = signInMia();
        android.view.Menu tabs = main.bottomNavigation.getMenu();
        assertEquals(2, tabs.size());
        assertEquals(R.id.library_tab, tabs.getItem(0).getItemId());
        assertEquals(R.id.profile_tab, tabs.getItem(1).getItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("library_tab") instanceof LibraryFragment);
        String mia = AppHarness.server.userId("mia");
        // Sign-in leaves exactly one token on the server; logging out must bring the count to
        // zero.
        assertEquals(1, AppHarness.server.tokenCount(mia));
        profile(main).deregisterPref.performClick();
        AppHarness.idle();
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // This runs the services the confirm started, then idles, before the started activities
        // are read.
        AppHarness.runStartedServices();
        AppHarness.idle();
        StringBuilder started = new StringBuilder();
        // This drains every started intent into one string, so the check passes if the launcher is
        // among any of them.
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()) != null; ) started.append(i).append(' ');
        assertTrue(started + " " + AppHarness.server.requests(), started.toString().contains("LauncherActivity"));
        assertEquals(0, AppHarness.server.tokenCount(mia));
        assertFalse(DalnotixApplication.getInstance(main).getApiClient().hasAccessToken());
    }

    @Test
    public void tokenDeletedOnTheServerShowsTheDialogAndLogsOut() throws Exception {
        MainActivity main = signInMia();
        // The tokens are revoked after sign-in, so the request made when the training tab opens is
        // the one that meets the auth error.
        AppHarness.server.revokeTokens(AppHarness.server.userId("mia"));
        main.bottomNavigation.setSelectedItemId(R.id.training_tab);
        AppHarness.idle();
        String dialog = AppHarness.dialogText();
        assertTrue(dialog + " " + AppHarness.server.requests(), dialog != null && dialog.contains(main.getString(R.string.auth_error_expired_token)));
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppHarness.runStartedServices();
        AppHarness.idle();
        StringBuilder started = new StringBuilder();
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()) != null; ) started.append(i).append(' ');
        assertTrue(started + " " + AppHarness.server.requests(), started.toString().contains("LoginActivity"));
        assertFalse(DalnotixApplication.getInstance(main).getApiClient().hasAccessToken());
    }
}
