/*
 * Drives the forgot-password screens end to end against the stub server in AppHarness.server. Each
 * test opens LoginActivity, either directly or through the organization step in the axis flavor.
 * It then clicks through the fragments and activities by following each started intent. Finally it
 * checks the server's reset tokens and passwords. The axis tests run under AxisTestApplication.
 * resumed finds the fragment on screen at each step, and AppHarness.idle lets server calls finish
 * before each check.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.AnswerSecurityQuestionsActivity;
import com.dalnotix.android.axis.ForgotPasswordQuestionFragment;
import com.dalnotix.android.axis.ForgotPasswordUsernameVerificationFragment;
import com.dalnotix.android.axis.LoginAfterPasswordResetActivity;
import com.dalnotix.android.axis.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

/** Forgot password, by e-mail (public) and, in the axis flavor, by username and security questions. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Returns the first fragment of the given type that is resumed, skipping instances the manager
     * still holds that are not resumed; the cast holds because isInstance was checked first.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T resumed(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return (T) fragment;
            }
        }
        // Failing with the screen's text shows which step the flow stopped on.
        throw new AssertionError("no " + type.getSimpleName() + " on " + AppHarness.text(activity));
    }

    /**
     * Axis flavor: picks the acme organization, opens forgot password from its sign-in form and
     * submits a username. It returns the LoginActivity so the caller can follow whatever it
     * started.
     */
    private static LoginActivity axisUsernameStep(String username) throws Exception {
        // The organization step opens LoginActivity, hence the cast.
        LoginActivity login = (LoginActivity) AppHarness.organization("acme");
        AppHarness.signInForm(login).forgotPasswordView.performClick();
        AppHarness.idle();
        ForgotPasswordUsernameVerificationFragment step = resumed(login, ForgotPasswordUsernameVerificationFragment.class);
        step.mUsernameView.setText(username);
        step.mContinueButton.performClick();
        AppHarness.idle();
        return login;
    }

    @Test
    public void emailResetSendsTheMailAndShowsTheNextStep() throws Exception {
        LoginActivity login = AppHarness.start(LoginActivity.class, new Intent(login(), LoginActivity.class));
        SignInFragment form = AppHarness.signInForm(login);
        form.usernameField.setText("reader@example.com");
        // The e-mail typed on the sign-in form is carried into the reset form, as the next
        // assertion checks.
        form.forgotPasswordView.performClick();
        AppHarness.idle();
        ForgotPasswordFragment reset = resumed(login, ForgotPasswordFragment.class);
        assertEquals("reader@example.com", reset.emailField.getText().toString());
        reset.getView().findViewById(R.id.login_button_send_reset_instructions).performClick();
        AppHarness.idle();
        // The reset is sent by a background call, so up to ten more idles wait for the stub server
        // to record a token.
        for (int i = 0; i < 10 && AppHarness.server.lastResetToken("reader@example.com") == null; i++) {
            AppHarness.idle();
        }
        // One more idle runs what the server's answer queued on the main looper, so the
        // after-reset fragment is resumed before it is looked up.
        AppHarness.idle();
        assertNotNull(AppHarness.server.lastResetToken("reader@example.com"));
        resumed(login, LoginAfterResetFragment.class);
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void axisEmailResetOpensTheAfterResetScreen() throws Exception {
        // Only a username is submitted, yet the server keeps a reset token under mia's e-mail in
        // acme.
        LoginActivity login = axisUsernameStep("mia");
        assertNotNull(AppHarness.server.lastResetToken("mia@acme.example"));
        // The username step starts LoginAfterPasswordResetActivity, whose continue button leads
        // back to LoginActivity.
        LoginAfterPasswordResetActivity after = (LoginAfterPasswordResetActivity) AppHarness.follow(login);
        after.mContinueToLoginButton.performClick();
        assertEquals(LoginActivity.class, AppHarness.follow(after).getClass());
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void axisUsernameStepSurvivesARotationWhileTheLookupRuns() throws Exception {
        LoginActivity login = (LoginActivity) AppHarness.organization("acme");
        AppHarness.signInForm(login).forgotPasswordView.performClick();
        AppHarness.idle();
        ForgotPasswordUsernameVerificationFragment step = resumed(login, ForgotPasswordUsernameVerificationFragment.class);
        step.mUsernameView.setText("mia");
        // the lookup waits behind another background task while the device rotates
        CountDownLatch busy = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this task, blocked on the latch, holds back
        // the lookup that the continue click queues after it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost.
                Thread.currentThread().interrupt();
            }
        });
        step.mContinueButton.performClick();
        // recreate destroys this activity and builds a new one as a rotation does; the rest of the
        // test checks the new instance.
        LoginActivity rotated = (LoginActivity) AppHarness.controllers.get(login).recreate().get();
        // Only now can the queued lookup run, after the rotation.
        busy.countDown();
        AppHarness.idle();
        // The lookup still reached the server even though the activity that started it was
        // destroyed.
        assertNotNull(AppHarness.server.lastResetToken("mia@acme.example"));
        // The username step is resumed again on the recreated activity.
        resumed(rotated, ForgotPasswordUsernameVerificationFragment.class);
    }

    /** Axis flavor: leo's organization resets by security questions; his username leads to his question. */
    private static AnswerSecurityQuestionsActivity axisQuestionStep() throws Exception {
        // Switches org1 to question reset and gives leo one security question with the answer Rex,
        // so his username step leads to the questions screen.
        AppHarness.server.setResetType("org1", "questionReset");
        AppHarness.server.setSecurityAnswer(AppHarness.server.userId("leo"), "What was the name of your first pet?", "Rex");
        return (AnswerSecurityQuestionsActivity) AppHarness.follow(axisUsernameStep("leo"));
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void axisSecurityQuestionsLeadToANewPassword() throws Exception {
        AnswerSecurityQuestionsActivity questions = axisQuestionStep();
        ForgotPasswordQuestionFragment question = resumed(questions, ForgotPasswordQuestionFragment.class);
        assertTrue(AppHarness.text(questions), AppHarness.text(questions).contains("What was the name of your first pet?"));
        // With a single stored question, the fragment's title counts one of one.
        assertEquals("Question 1 of 1", question.mTitleTextView.getText().toString());
        question.mAnswerEditText.setText("Rex");
        question.mContinueButton.performClick();
        AppHarness.idle();

        // A right answer starts SetPasswordActivity, and both password fields get the same value
        // so that the form can submit.
        SetPasswordActivity setPassword = (SetPasswordActivity) AppHarness.follow(questions);
        ((EditText) setPassword.findViewById(R.id.axis_set_password_first_password)).setText("newsecret9");
        ((EditText) setPassword.findViewById(R.id.axis_set_password_second_password)).setText("newsecret9");
        setPassword.findViewById(R.id.submit_button).performClick();
        AppHarness.idle();
        // Robolectric draws no frames, so the checkmark's in-animation is played to its end here,
        // letting its end listener run before the next screen is followed.
        AppHarness.playAnimation(setPassword.findViewById(R.id.success_checkmark_switcher));
        Activity next = AppHarness.follow(setPassword);
        assertEquals(LoginActivity.class, next.getClass());

        // Signing in with the new password and reaching MainActivity shows that the server stored
        // it.
        assertEquals(MainActivity.class, AppHarness.signIn("leo", "newsecret9").getClass());
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void axisWrongAnswerShowsTheErrorAndKeepsThePassword() throws Exception {
        AnswerSecurityQuestionsActivity questions = axisQuestionStep();
        ForgotPasswordQuestionFragment question = resumed(questions, ForgotPasswordQuestionFragment.class);
        // Max is not the stored answer, Rex.
        question.mAnswerEditText.setText("Max");
        question.mContinueButton.performClick();
        AppHarness.idle();
        // String.valueOf keeps the assertion message printable when dialogText returns null
        // because no dialog is showing.
        assertTrue(String.valueOf(AppHarness.dialogText()), String.valueOf(AppHarness.dialogText())
                .contains(questions.getString(R.string.axis_forgot_password_security_questions_error)));
        // No screen is started after the wrong answer.
        assertNull(AppHarness.follow(questions));
        // leo still has the password secret1 after the failed attempt.
        assertTrue(AppHarness.server.passwordIs(AppHarness.server.userId("leo"), "secret1"));
    }

    /**
     * Supplies the application as the Context for the LoginActivity intent.
     */
    private static android.content.Context login() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
