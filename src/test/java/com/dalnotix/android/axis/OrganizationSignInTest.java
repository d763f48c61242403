/*
 * Covers the sign-in paths before the main screen: choosing an organization by slug, refusing an
 * unknown one, the about link, single sign-on and first sign-ins that must set a password and
 * security questions. For single sign-on, Robolectric's WebView loads nothing, so the test fetches
 * pages itself over HTTP and calls the app's WebViewClient callbacks in the order a real WebView
 * would. It then answers the app's script with the token text. Security question tests fill each
 * SecurityQuestionFragment in turn and check what the stub server stored or how a failed save is
 * reported.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.login.SignInFragment;

/**
 * Axis flavor: organization by slug, SSO sign-in, and the first sign-in that must set a
 * password and security questions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
public class OrganizationSignInTest {

    @Test
    public void organizationSlugLeadsToItsSignInAndIn() throws Exception {
        Activity login = AppHarness.organization("acme");
        assertEquals(LoginActivity.class, login.getClass());
        MainActivity main = AppHarness.signIn("mia", "secret1");
        // The sign-in must leave the app's current site set to the chosen slug.
        assertEquals("acme", DalnotixApplication.getInstance(main).getAxisManager().getAxis().site.slug);
    }

    @Test
    public void unknownOrganizationIsRefusedOnTheSameScreen() throws Exception {
        Activity screen = AppHarness.start(OrganizationActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), OrganizationActivity.class));
        ((EditText) screen.findViewById(R.id.organization_slug)).setText("nowhere");
        screen.findViewById(R.id.get_started_button).performClick();
        AppHarness.idle();
        // An unknown slug must bring up a dialog and start no other activity, so the user stays on
        // the organization screen.
        assertTrue(String.valueOf(AppHarness.dialogText()), AppHarness.dialogText() != null);
        assertEquals(null, AppHarness.follow(screen));
    }

    @Test
    public void aboutLinkOpensAbout() throws Exception {
        Activity screen = AppHarness.start(OrganizationActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), OrganizationActivity.class));
        screen.findViewById(R.id.about_dalnotix_link).performClick();
        assertEquals(AboutAxisActivity.class, AppHarness.follow(screen).getClass());
    }

    @Test
    public void ssoSignInReadsTheTokenPage() throws Exception {
        AppHarness.server.addSite("sso-co", "SSO Company", "org2", "idp-1");
        // The new user belongs to the new site's organization, org2. The returned id is checked
        // later against the signed-in account.
        String sam = AppHarness.server.addUser("sam@sso.example", "sam", "secret1", "Sam", "Single", "org2");
        // For this site, the organization step opens WelcomeActivity, whose login button starts
        // the single sign-on web view.
        WelcomeActivity welcome = (WelcomeActivity) AppHarness.organization("sso-co");
        welcome.findViewById(R.id.login_button_login).performClick();
        SSOLoginWebViewActivity sso = (SSOLoginWebViewActivity) AppHarness.follow(welcome);
        WebView web = sso.mWebView;
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();

        // Robolectric's WebView loads no pages and runs no JavaScript: the test does the browser's part
        // (loads the page the app asked for, follows redirects, submits the identity provider's form as
        // the user would) and tells the app's WebViewClient each page it finished, as the WebView does.
        HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
        // The first page is the identity provider's form, fetched from the URL the app asked the
        // WebView to load. HttpURLConnection follows any redirects, and page.getURL() then gives
        // the final address.
        String form = read(page.getInputStream());
        client.onPageFinished(web, page.getURL().toString());
        assertTrue(form, form.contains("name=\"password\""));
        assertEquals(View.VISIBLE, web.getVisibility()); // the identity provider's sign-in page

        page = (HttpURLConnection) new URL(page.getURL(), "/idp/login").openConnection();
        page.setDoOutput(true);
        // Pulls the hidden session field's value out of the form. (?s) lets .* cross line breaks.
        // If no such field exists, replaceAll matches nothing and leaves the whole form in place.
        String session = form.replaceAll("(?s).*name=\"session\" value=\"([^\"]*)\".*", "$1");
        try (OutputStream out = page.getOutputStream()) {
            out.write(("session=" + session + "&username=sam&password=" + URLEncoder.encode("secret1", "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String tokenPage = read(page.getInputStream());
        // The token page's URL goes through shouldInterceptRequest before onPageFinished, the same
        // order a WebView would use.
        client.shouldInterceptRequest(web, page.getURL().toString());
        client.onPageFinished(web, page.getURL().toString());
        AppHarness.idle();
        // The token page is kept invisible while the app reads the token from it.
        assertEquals(View.INVISIBLE, web.getVisibility()); // the raw token page is not shown

        // The app's script reads the <pre>; the WebView answers it JSON-encoded.
        assertEquals("document.body.getElementsByTagName('pre')[0].innerHTML;", Shadows.shadowOf(web).getLastEvaluatedJavascript());
        // The answer is the text between <pre> and </pre>, where 5 is the length of "<pre>". Gson
        // encodes it as a JSON string, because evaluateJavascript hands back JSON-encoded results.
        Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
                new Gson().toJson(tokenPage.substring(tokenPage.indexOf("<pre>") + 5, tokenPage.indexOf("</pre>"))));
        AppHarness.idle();
        MainActivity main = (MainActivity) AppHarness.follow(sso);
        // Exactly one token must have been issued for sam, and the signed-in account's id must be
        // sam's.
        assertEquals(1, AppHarness.server.tokenCount(sam));
        assertEquals(sam, DalnotixApplication.getInstance(main).getApiContext().getAccount().s9id);
    }

    @Test
    public void firstSignInSetsAPasswordThenSecurityQuestions() throws Exception {
        String leo = AppHarness.server.userId("leo");
        // Leo is flagged as needing a new password and security questions, so sign-in leads to
        // SetPasswordActivity first.
        AppHarness.server.setUserNeeds(leo, true, true);
        LoginActivity login = (LoginActivity) AppHarness.organization("acme");
        signInAsLeo(login);

        SetPasswordActivity setPassword = (SetPasswordActivity) AppHarness.follow(login);
        ((EditText) setPassword.findViewById(R.id.axis_set_password_first_password)).setText("newsecret9");
        ((EditText) setPassword.findViewById(R.id.axis_set_password_second_password)).setText("newsecret9");
        setPassword.findViewById(R.id.submit_button).performClick();
        AppHarness.idle();
        // Advances the main looper by two seconds so that delayed work after the password is saved
        // runs and starts the questions screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHarness.idle();
        SecurityQuestionsActivity questions = (SecurityQuestionsActivity) AppHarness.follow(setPassword);

        // One question chosen and answered on each page; the last page sends them all. The first
        // answer is as short as the message allows; one character less is refused with it.
        String rule = questions.getString(R.string.axis_security_questions_error_min);
        // The minimum answer length is taken from the first run of digits in the error message.
        // For example, a message saying at least 3 characters gives 3, so the first answer is
        // "Rex" and the rejected try is "Re".
        int shortest = Integer.parseInt(rule.replaceAll("\\D*(\\d+).*", "$1"));
        String[] answers = {"Rex".substring(0, shortest), "Smith", "Elm"};
        for (int i = 0; i < answers.length; i++) {
            SecurityQuestionFragment page = questions.mFragmentList.get(i);
            // Picks the spinner item at position 1 on each page. AppHarness.idle lets the
            // selection take effect before the answer is typed.
            page.mQuestionSpinner.setSelection(1);
            AppHarness.idle();
            if (i == 0) {
                page.mAnswerEditText.setText(answers[0].substring(0, shortest - 1));
                page.mContinueButton.performClick();
                AppHarness.idle();
                assertTrue(String.valueOf(AppHarness.dialogText()), String.valueOf(AppHarness.dialogText()).contains(rule));
                AppHarness.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
            }
            page.mAnswerEditText.setText(answers[i]);
            page.mContinueButton.performClick();
            AppHarness.idle();
        }
        // Plays the last page's success animation so that the move on to MainActivity takes place.
        AppHarness.playAnimation(questions.mFragmentList.get(answers.length - 1).mSuccessViewSwitcher);
        assertEquals(MainActivity.class, AppHarness.follow(questions).getClass());
        assertTrue(AppHarness.server.passwordIs(leo, "newsecret9"));
        // The new password must be saved, and exactly three answers must be stored for leo.
        assertEquals(3, AppHarness.server.securityAnswersOf(leo).size());
    }

    @Test
    public void securityQuestionsFromALinkThatFailToSaveLetTheUserGoOn() throws Exception {
        AppHarness.server.setUserNeeds(AppHarness.server.userId("leo"), false, true);
        LoginActivity login = (LoginActivity) AppHarness.organization("acme");
        // as when a link opened while signed out leads to the sign-in (DeepLinkDispatcherActivity)
        login.getIntent().putExtra("startedFromDeepLink", true);
        signInAsLeo(login);
        SecurityQuestionsActivity questions = (SecurityQuestionsActivity) AppHarness.follow(login);

        // Every save of security answers fails with 503 from here on.
        AppHarness.server.failRequests("POST /accounts-api/securityquestionanswers", 503);
        String[] answers = {"Rex", "Smith", "Elm"};
        for (int i = 0; i < answers.length; i++) {
            SecurityQuestionFragment page = questions.mFragmentList.get(i);
            page.mQuestionSpinner.setSelection(1);
            AppHarness.idle();
            page.mAnswerEditText.setText(answers[i]);
            page.mContinueButton.performClick();
            AppHarness.idle();
        }
        String alert = String.valueOf(AppHarness.dialogText());
        // The failed save must show the submit-error text. After that dialog is dismissed, the
        // questions screen must finish so the user can carry on.
        assertTrue(alert + " " + AppHarness.server.requests(), alert.contains(questions.getString(R.string.axis_security_questions_submit_error)));
        AppHarness.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // back to the link, as when the answers are saved
        assertTrue(questions.isFinishing());
    }

    /** Leo's user name and password in the organization's sign-in form, sent. */
    private static void signInAsLeo(LoginActivity login) {
        // Fills leo's user name and shared test password into the organization's sign-in form and
        // taps login, then idles so the next screen has been started.
        SignInFragment form = AppHarness.signInForm(login);
        form.usernameField.setText("leo");
        form.passwordField.setText("secret1");
        form.loginButton.performClick();
        AppHarness.idle();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole stream and decodes it as UTF-8. The caller's connection stays open.
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
