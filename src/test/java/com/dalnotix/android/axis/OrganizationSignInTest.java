package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;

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
 * Jobs 6 and 7 (axis flavor): organization by slug, SSO sign-in, and the first sign-in that must set a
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
        assertEquals("acme", DalnotixApplication.getInstance(main).getAxisManager().getAxis().site.slug);
    }

    @Test
    public void unknownOrganizationIsRefusedOnTheSameScreen() throws Exception {
        Activity screen = AppHarness.start(OrganizationActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), OrganizationActivity.class));
        ((EditText) screen.findViewById(R.id.organization_slug)).setText("nowhere");
        screen.findViewById(R.id.get_started_button).performClick();
        AppHarness.idle();
        assertTrue(String.valueOf(AppHarness.dialogText()), AppHarness.dialogText() != null);
        assertEquals(null, AppHarness.follow(screen));
    }

    @Test
    public void ssoSignInReadsTheTokenPage() throws Exception {
        AppHarness.server.addSite("sso-co", "SSO Company", "org2", "idp-1");
        String sam = AppHarness.server.addUser("sam@sso.example", "sam", "secret1", "Sam", "Single", "org2");
        WelcomeActivity welcome = (WelcomeActivity) AppHarness.organization("sso-co");
        welcome.findViewById(R.id.login_button_login).performClick();
        SSOLoginWebViewActivity sso = (SSOLoginWebViewActivity) AppHarness.follow(welcome);
        WebView web = sso.mWebView;
        String start = Shadows.shadowOf(web).getLastLoadedUrl();

        // What the WebView does (Robolectric's loads no pages): the identity provider's form, then the token page.
        HttpURLConnection c = (HttpURLConnection) new URL(start).openConnection();
        c.setInstanceFollowRedirects(false);
        String idp = c.getHeaderField("Location");
        String session = idp.substring(idp.indexOf("session=") + 8);
        c = (HttpURLConnection) new URL(idp.substring(0, idp.indexOf('?'))).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("session=" + session + "&username=sam&password=" + URLEncoder.encode("secret1", "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String acs = c.getHeaderField("Location");
        String page = read(new URL(acs).openStream());
        String json = page.substring(page.indexOf("<pre>") + 5, page.indexOf("</pre>"));

        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, acs);
        sso.setJSONResponse(json);
        AppHarness.idle();
        assertEquals(MainActivity.class, AppHarness.follow(sso).getClass());
        assertEquals(1, AppHarness.server.tokenCount(sam));
    }

    @Test
    public void firstSignInSetsAPasswordThenSecurityQuestions() throws Exception {
        String leo = AppHarness.server.userId("leo");
        AppHarness.server.setUserNeeds(leo, true, true);
        LoginActivity login = (LoginActivity) AppHarness.organization("acme");
        SignInFragment form = AppHarness.signInForm(login);
        form.usernameField.setText("leo");
        form.passwordField.setText("secret1");
        form.loginButton.performClick();
        AppHarness.idle();

        SetPasswordActivity setPassword = (SetPasswordActivity) AppHarness.follow(login);
        ((EditText) setPassword.findViewById(R.id.axis_set_password_first_password)).setText("newsecret9");
        ((EditText) setPassword.findViewById(R.id.axis_set_password_second_password)).setText("newsecret9");
        setPassword.findViewById(R.id.submit_button).performClick();
        AppHarness.idle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHarness.idle();
        assertEquals(SecurityQuestionsActivity.class, AppHarness.follow(setPassword).getClass());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
