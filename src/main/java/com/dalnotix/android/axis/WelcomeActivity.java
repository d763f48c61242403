/*
 * Shows the welcome screen and sends the user on to SSOLoginWebViewActivity when the login button
 * is tapped while a network connection is available. When a brand is loaded and the public flavor
 * id is 0, the brand's logo, welcome text, tints and background colour are applied. The login
 * button is disabled when tapped and enabled again whenever the window regains focus.
 * startOrganizationActivity and viewPrivacyPolicy take a View, which is the signature click
 * handlers declared in a layout use.
 */
package com.dalnotix.android.axis;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.axis.Brand;

import app.library.util.BrandStyler;
import app.library.util.DialogUtils;
import app.library.util.Flavor;
import app.library.util.NetworkChecker;
import app.library.util.SupportLinks;

/**
 * Loads text/logo and basic view customizations from brand properties.
 */
public class WelcomeActivity extends FragmentActivity {
    public static final String TAG = WelcomeActivity.class.getSimpleName();
    public static final String ALERT_DIALOG_TAG = "adialog";
    public Button mLoginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation lock comes from a boolean resource, so different resource configurations
        // can turn it on or off without code changes.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.axis_welcome_activity);

        // brand may be null, in which case the layout's own styling is left in place.
        Brand brand = DalnotixApplication.getInstance(this).getAxisManager().getAxis().brand;
        mLoginButton = findViewById(R.id.login_button_login);

        // Branding is applied only when both conditions hold; any other flavor id keeps the
        // default look even if a brand exists.
        if (brand != null && Flavor.getPublicFlavorId() == 0) {
            BrandStyler.loadBrandLogo(brand, findViewById(R.id.login_splash_logo), this);
            TextView welcomeTextView = findViewById(R.id.login_title_message);
            BrandStyler.setWelcomeText(brand, welcomeTextView, this);
            BrandStyler.applyTitleTint(brand, welcomeTextView);
            BrandStyler.tintButton(brand, mLoginButton);
            BrandStyler.tintFooterViews(brand, findViewById(R.id.login_footer));

            // Setting the colour on the decor view makes it cover the whole window, not just the
            // content layout.
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the activity stays open and only shows an alert, so the
                // user can retry.
                if (NetworkChecker.isConnected(WelcomeActivity.this)) {
                    // The button is disabled before the next activity starts so a second tap
                    // cannot launch another login; onWindowFocusChanged enables it again.
                    mLoginButton.setClickable(false);
                    mLoginButton.setEnabled(false);
                    Intent intent = new Intent(WelcomeActivity.this, SSOLoginWebViewActivity.class);
                    // The deep-link flag is passed through to the login screen, defaulting to
                    // false when this activity was started without it.
                    intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
                    WelcomeActivity.this.startActivity(intent);
                    // Finishing removes the welcome screen, so going back from the login screen
                    // does not return here.
                    finish();
                } else {
                    DialogUtils.showDialogFromActivity(
                            WelcomeActivity.this,
                            getString(R.string.login_error_signin_failure_alert_title),
                            getString(R.string.login_error_network_failure),
                            false,
                            ALERT_DIALOG_TAG);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Enabling only on gaining focus restores the button, for example after the network alert
        // is dismissed.
        if(hasFocus){
            mLoginButton.setEnabled(true);
            mLoginButton.setClickable(true);
        }
    }

    public void startOrganizationActivity(View view) {
        BrandStyler.clearFormsAndOpenOrganization(view, this);
    }

    public void viewPrivacyPolicy(View view) {
        SupportLinks.openPrivacyPolicy(this);
    }
}
