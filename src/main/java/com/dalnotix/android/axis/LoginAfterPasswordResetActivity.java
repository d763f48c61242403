/*
 * Shows a confirmation after a password reset, with an animated checkmark and a button that leads
 * back to login. When the axis has a brand, the logo, checkmark, message, button title and window
 * background take its styling. The button opens LoginActivity and finishes this screen.
 */
package com.dalnotix.android.axis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.R;
import com.dalnotix.axis.Brand;

import app.library.util.BrandStyler;

public class LoginAfterPasswordResetActivity extends FragmentActivity {

    public View mContinueToLoginButton;
    public ImageView mCheckmark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_after_password_reset_activity);

        mContinueToLoginButton = findViewById(R.id.login_button_continue_to_log_in_after_password_reset);
        mContinueToLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginAfterPasswordResetActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from login does not
                // return to it.
                finish();
            }
        });
        mCheckmark = (ImageView) findViewById(R.id.checkmark_done);

        Brand brand = DalnotixApplication.getInstance(getApplication()).getAxisManager().getAxis().brand;
        if (brand != null) {
            ImageView imageView = (ImageView) this.findViewById(R.id.login_splash_logo);
            BrandStyler.loadBrandLogo(brand, imageView, this);
            BrandStyler.tintImage(brand, mCheckmark);
            TextView textView = (TextView) this.findViewById(R.id.login_text_password_reset_confirmation);
            BrandStyler.tintText(brand, textView);
            // The button is looked up as a plain View and cast because the title tint works on a
            // TextView.
            TextView button = (TextView) mContinueToLoginButton;
            BrandStyler.applyTitleTint(brand, button);
            this.getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started in onResume so the checkmark animation replays each time the screen comes back
        // to the foreground, not only on creation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_and_fade_in);
        mCheckmark.startAnimation(animation);
    }

}
