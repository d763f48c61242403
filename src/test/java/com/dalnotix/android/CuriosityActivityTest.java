package com.dalnotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.login.SignUpFragment;

/** Job 2: interests before sign-up, and the free products asked for after it (the stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class CuriosityActivityTest {

    @Test
    public void chosenInterestsGoOnToSignUpAndAskForTheFreeProducts() throws Exception {
        CuriosityActivity curiosity = (CuriosityActivity) AppHarness.follow(AppHarness.start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        View create = curiosity.findViewById(R.id.create_library_button);
        create.performClick();
        AppHarness.idle();
        assertTrue(AppHarness.dialogText().contains(curiosity.getString(R.string.curiosity_add_categories_message)));

        ViewGroup choices = curiosity.findViewById(R.id.get_started_container);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof CuriosityActivity.CuriosityButton) {
                choices.getChildAt(i).findViewById(R.id.curiosity_icon).performClick(); // the first: Photography
                break;
            }
        }
        create.performClick();
        LoginActivity login = (LoginActivity) AppHarness.follow(curiosity);
        login.findViewById(R.id.login_button_sign_up).performClick();
        AppHarness.idle();
        View form = null;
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
        assertEquals(2, Collections.frequency(AppHarness.server.requests(), "POST /purchases"));
        assertTrue(AppHarness.server.purchasesOf(AppHarness.server.userId("cora@example.com")).isEmpty());
        assertTrue(main.getIntent().getBooleanExtra("use_shoppe", false));
    }
}
