package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.axis.Brand;

import app.library.util.BrandStyler;

/**
 * This lightweight error handling activity displays if an error occurs during the SSO process
 * documented in {@link SSOLoginWebViewActivity}, such as a User not existing in the AXIS CSV
 * or an invalid access token.
 *
 * See {@link SSOLoginWebViewActivity} for more details on those error codes.
 */
public class SSOLoginWebViewErrorActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.sso_login_error_activity);

        // The caller passes the text under the "error_message" extra.
        Bundle bundle = getIntent().getExtras();
        // Obtain the error message from Intent
        TextView errorMessageView = (TextView) findViewById(R.id.sso_error_message);
        String errorMessage = bundle.getString("error_message");

        // A missing or empty message leaves the layout's default error text in place.
        if (!TextUtils.isEmpty(errorMessage)) {
            errorMessageView.setText(errorMessage);
        }

        // On click of the return message, go back to the regular login.
        final TextView updateMessage = (TextView) findViewById(R.id.return_to_login_message);
        updateMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Return to normal login handling (non-SSO credentials)
                Intent intent = new Intent(SSOLoginWebViewErrorActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Apply the site's brand colors and logo
        Brand brand = DalnotixApplication.getInstance(this).getAxisManager().getAxis().brand;
        // Without a brand, the layout's default colours and logo stay.
        if (brand != null) {
            BrandStyler.loadBrandLogo(brand, (ImageView) findViewById(R.id.login_splash_logo), this);
            BrandStyler.tintText(brand, errorMessageView);
            BrandStyler.tintText(brand, (TextView) findViewById(R.id.sso_error_contact_message));
            BrandStyler.applyTitleTint(brand, updateMessage);
            View decorView = getWindow().getDecorView();
            decorView.setBackgroundColor(brand.backgroundColorInt);
        }
    }
}
