/*
 * Login flow hosted in one ViewPager whose pages depend on the public flavor id and on loginState.
 * Each show method sets loginState, which makes the adapter rebuild its page count and pages, and
 * then moves to a page index that now exists. Flavor 0 uses a sign-in page and a forgot-password
 * username page and hands password reset to separate activities. Flavors 1 and 2 use up to four
 * pages: login sheet, sign-in or sign-up, forgot password, and login after reset. completeLogin
 * routes to the set-password, security-questions or main screens, and loginState plus the current
 * page survive recreation.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.login.ForgotPasswordFragment;
import app.login.LoginAfterResetFragment;
import app.login.LoginSheetFragment;
import app.login.SignInFragment;
import app.login.SignUpFragment;
import app.library.util.BrandStyler;
import app.library.util.DisplayUtils;
import app.library.util.Flavor;
import app.library.util.SupportLinks;

import com.dalnotix.android.axis.AnswerSecurityQuestionsActivity;
import com.dalnotix.android.axis.ForgotPasswordUsernameVerificationFragment;
import com.dalnotix.android.axis.LoginAfterPasswordResetActivity;
import com.dalnotix.android.axis.SecurityQuestionsActivity;
import com.dalnotix.android.axis.SetPasswordActivity;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.EventInfo;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends BaseActivity implements ForgotPasswordUsernameVerificationFragment.Delegate {
    public DalnotixApplication dalnotixApplication;
    public ViewPager viewPager;
    public LoginPagerAdapter pagerAdapter;

    /**
     * Read from the "startedFromCuriosityShoppe" extra in onCreate and onNewIntent; it decides
     * whether back from the first page opens CuriosityActivity.
     */
    public boolean startedFromCuriosity = false;

    /**
     * Feeds getCount and, on flavors 1 and 2, the choice between sign-in and sign-up on page 1;
     * change it only through setLoginState so the adapter is notified.
     */
    public int loginState = LOGIN_STATE_INITIAL;

    // Login states
    private static final int LOGIN_STATE_INITIAL = 0;
    private static final int LOGIN_STATE_COMPANY_FORM = 1;
    private static final int LOGIN_STATE_FORGOT_PASSWORD_USERNAME_OPTIONAL = 2;
    private static final int LOGIN_STATE_FORGOT_PASSWORD = 3;
    private static final int LOGIN_STATE_LOGIN_AFTER_RESET = 4;
    private static final int LOGIN_STATE_NEW_ACCOUNT = 5;

    // Guards against multiple sign-in method calls
    public boolean signingIn = false;

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Navigate back to previous screen based on which login form is visible.
     *
     * <p>
     *     If {@link ViewPager} is showing the first page, finish for flavor 0; for other flavors,
     *     show {@link CuriosityActivity} first unless the login was started from it.
     */
    public final void navigateBack() {
        int currentItem = viewPager.getCurrentItem();
        // Away from page 0, each press moves one page left with animation; for example, from the
        // forgot-password page 2 back to page 1.
        if (currentItem == 0) {
            if (Flavor.getPublicFlavorId() != 0) {
                if (startedFromCuriosity) {
                    finish();
                } else {
                    startActivity(new Intent(this, CuriosityActivity.class));
                    finish();
                }
            } else {
                finish();
            }
        } else {
            viewPager.setCurrentItem(currentItem - 1, true);
        }
    }

    @Override
    public boolean shouldObserveAuthError() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        dalnotixApplication = DalnotixApplication.getInstance(this);

        Brand brand = dalnotixApplication.getAxisManager().getAxis().brand;

        // A zero color is treated as unset, leaving the window background alone.
        if (brand != null && brand.backgroundColorInt != 0) {
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }

        viewPager = findViewById(R.id.login_view_pager);
        // 20 dp, converted to pixels for the current display, separates the pages while swiping.
        viewPager.setPageMargin(
                (int) DisplayUtils.dpToPx(
                        20.0F,
                        getResources().getDisplayMetrics()
                )
        );

        pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        startedFromCuriosity = getIntent().getBooleanExtra("startedFromCuriosityShoppe", false);

        // The action bar is touched only when the activity has one. Flavor 0 hides it; other
        // flavors enable home, which onOptionsItemSelected maps to navigateBack.
        if (getActionBar() != null) {

            if (Flavor.getPublicFlavorId() != 0) {
                getActionBar().setHomeButtonEnabled(true);
            }
            else {
                getActionBar().hide();
            }
        }
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Public flavors show no options menu; returning false keeps it from being displayed.
        if (!Flavor.isPublicFlavor()) {
            // Inflate the menu; this adds items to the action bar if it is present
            getMenuInflater().inflate(R.menu.login_activity, menu);
        } else {
            return false;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // The flag is read again because the activity receives a new intent here; setIntent below
        // lets completeLogin and the open methods read the deep-link extra from this newest
        // intent.
        startedFromCuriosity = newIntent.getBooleanExtra("startedFromCuriosityShoppe", false);

        // Keep the new intent for later getIntent() calls:
        setIntent(newIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                navigateBack();
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, com.dalnotix.android.axis.AboutAxisActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResetPasswordByEmailSent() {
        // Flavor 0 has no after-reset page, so it opens LoginAfterPasswordResetActivity and drops
        // back to the one-page form. Other flavors grow to four pages and show page 3.
        if (Flavor.getPublicFlavorId() == 0) {
            startActivity(new Intent(this, LoginAfterPasswordResetActivity.class));
            setLoginState(LOGIN_STATE_COMPANY_FORM);
        }
        else {
            setLoginState(LOGIN_STATE_LOGIN_AFTER_RESET);
            viewPager.setCurrentItem(3, true);
        }
    }

    @Override
    public void onResetPasswordSecurityQuestionsFetched(String username, ArrayList<Map<String, String>> fetchedQuestions) {
        // The fetched questions go to AnswerSecurityQuestionsActivity together with the username,
        // and the pager drops back to the form state.
        Intent intent = new Intent(this, AnswerSecurityQuestionsActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("securityQuestions", fetchedQuestions);
        startActivity(intent);
        setLoginState(LOGIN_STATE_COMPANY_FORM);
    }

    public void showEmailEntry() {
        setLoginState(LOGIN_STATE_COMPANY_FORM);
        // The state is set before the page moves, so the adapter already reports enough pages;
        // ViewPager clamps a target past the count to the last page.
        viewPager.setCurrentItem(1, true);
    }

    public void showUsernameStep(String input) {
        // On flavor 0 the count becomes 2, and page 1 is the username verification fragment.
        // Flavors 1 and 2 get a count of 3, and page 2 is ForgotPasswordFragment.
        if(Flavor.getPublicFlavorId() == 0){
            setLoginState(LOGIN_STATE_FORGOT_PASSWORD_USERNAME_OPTIONAL);
            viewPager.setCurrentItem(1, true);
        } else{
            setLoginState(LOGIN_STATE_FORGOT_PASSWORD);
            viewPager.setCurrentItem(2, true);
        }
    }

    public void showLoginForm() {
        setLoginState(LOGIN_STATE_COMPANY_FORM);
        viewPager.setCurrentItem(1, true);
    }

    public void showPasswordResetStep() {
        setLoginState(LOGIN_STATE_LOGIN_AFTER_RESET);
        // This state gives 4 pages on flavors 1 and 2, so page 3 is LoginAfterResetFragment.
        viewPager.setCurrentItem(3, true);
    }

    /**
     * Show the sign up form.
     */
    public void showCuriosityStep() {
        // NEW_ACCOUNT gives two pages on flavors 1 and 2 and makes getItem return SignUpFragment
        // at position 1.
        setLoginState(LOGIN_STATE_NEW_ACCOUNT);
        viewPager.setCurrentItem(1, true);
    }

    public final void setLoginState(int state) {
        loginState = state;
        // notifyDataSetChanged makes the pager query getCount again, and because getItemPosition
        // returns POSITION_NONE, every page is rebuilt for the new state.
        pagerAdapter.notifyDataSetChanged();
    }

    public class LoginPagerAdapter extends FragmentStatePagerAdapter {
        public LoginPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the known ones fall back to the first page's fragment; a flavor other
            // than 0, 1 or 2 throws.
            int flavor = Flavor.getPublicFlavorId();

            if (flavor == 0) {
                switch (position) {
                    case 0:
                        return new SignInFragment();
                    case 1:
                        return new ForgotPasswordUsernameVerificationFragment();
                    default:
                        return new SignInFragment();
                }
            }
            else if (flavor == 1 || flavor == 2){
                switch (position) {
                    case 0:
                        return new LoginSheetFragment();
                    case 1:
                        if (loginState == LOGIN_STATE_NEW_ACCOUNT) {
                            return new SignUpFragment();
                        } else {
                            return new SignInFragment();
                        }
                    case 2:
                        return new ForgotPasswordFragment();
                    case 3:
                        return new LoginAfterResetFragment();
                    default:
                        return new LoginSheetFragment();
                }
            }
            else {
                throw new IllegalArgumentException("Unsupported flavor id: " + flavor);
            }
        }

        @Override
        public int getCount() {
            int flavor = Flavor.getPublicFlavorId();
            if (flavor == 0) {
                // For flavor 0 the count is 1 in the initial or form state and 2 in the
                // username-optional reset state; any other state gives 0 pages.
                switch(loginState) {
                    case LOGIN_STATE_INITIAL:
                    case LOGIN_STATE_COMPANY_FORM:
                        return 1;
                    case LOGIN_STATE_FORGOT_PASSWORD_USERNAME_OPTIONAL:
                        return 2;
                    default:
                        return 0;
                }
            }
            else if (flavor == 1 || flavor == 2){
                // For example, LOGIN_AFTER_RESET returns 4, exposing pages 0 through 3.
                switch (loginState) {
                    case LOGIN_STATE_INITIAL:
                        return 1;
                    case LOGIN_STATE_COMPANY_FORM:
                    case LOGIN_STATE_NEW_ACCOUNT:
                        return 2;
                    case LOGIN_STATE_FORGOT_PASSWORD:
                        return 3;
                    case LOGIN_STATE_LOGIN_AFTER_RESET:
                        return 4;
                    default:
                        return 0;
                }
            }
            else {
                throw new IllegalArgumentException("Unsupported flavor id: " + flavor);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated whenever the data set changes
            return -2;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("loginState", loginState);
        savedInstanceState.putInt("viewPagerIndex", viewPager.getCurrentItem());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The state is restored before the index, so the page count already covers the saved
        // index.
        setLoginState(savedInstanceState.getInt("loginState"));
        viewPager.setCurrentItem(savedInstanceState.getInt("viewPagerIndex"), true);
    }

    /**
     * Opens the organization step for the clicked view.
     */
    public void startOrganizationActivity(View ignoredView) {
        BrandStyler.clearFormsAndOpenOrganization(ignoredView, this);
    }

    public void viewPrivacyPolicy(View ignoredVIew) {
        SupportLinks.openPrivacyPolicy(this);
    }

    /**
     * Completes login. Opens the set password or security questions form when the access token
     * requires it; otherwise finishes when started from a deep link, or opens {@link MainActivity}.
     */
    public void completeLogin() {
        // While signingIn is set, further calls return at once, so a repeated tap logs in and
        // navigates only once.
        if (signingIn) {
            return;
        }
        AccessToken token = dalnotixApplication.getApiContext().getAccessTokenContainer();
        boolean isPublic = Flavor.isPublicFlavor();

        signingIn = true;
        dalnotixApplication.logEvent(new EventInfo.AppLogin());

        // Log activation and sign in analytics events
        new AnalyticsUtils().firebaseCreateUserAndLogLoginEvent(this);

        // If password needs to be reset
        if (isPublic && token.passwordResetNeeded) {
            openSetPassword();
        }
        // If security questions need to be answered
        else if (isPublic && token.securityQuestionsNeeded) {
            openSecurityQuestions();
        }
        // Started from a deep link
        else if (getIntent().getBooleanExtra("startedFromDeepLink", false)) {
            this.finish();
        }
        // Otherwise open Main Activity
        else {
            openMainActivity("login");
        }
    }

    /**
     * Opens Main Activity with started from intent.
     * @param appSource
     *          The source the activity started from within the app
     */
    public void openMainActivity(String appSource) {
        // The current intent is passed on along with the source, which the callers here give as
        // "login" or "signup".
        Intent mainIntent = MainActivity.createLoginIntent(this, getIntent(), appSource);
        startActivity(mainIntent);
        finish();
    }

    // Opens the set new password form.
    public void openSetPassword() {
        Intent intent = new Intent(this, SetPasswordActivity.class);
            intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
            // The password reset token from the access token container goes to SetPasswordActivity
            // along with the deep-link flag, and this activity then finishes.
            intent.putExtra("token", dalnotixApplication.getApiContext().getAccessTokenContainer().passwordResetToken);
            startActivity(intent);
            this.finish();
    }

    // Opens the security questions form.
    public void openSecurityQuestions() {
        Intent intent = new Intent(this, SecurityQuestionsActivity.class);
        intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
        startActivity(intent);
        this.finish();
    }

    /**
     * Logs the sign up event and opens Main Activity for sign up.
     */
    public void startSignUp() {
        // Shares the signingIn guard with completeLogin, so once either one has started, the other
        // returns early.
        if (signingIn) {
            return;
        }

        signingIn = true;
        EventInfo.SignUp signUpEvent = new EventInfo.SignUp();
        dalnotixApplication.logEvent(signUpEvent);

        openMainActivity("signup");
    }
}
