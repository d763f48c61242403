/*
 * Shows an about screen with the app's base version name and a toolbar tinted from the current
 * axis brand. onCreate inflates the layout first, then fills in the version text and styles the
 * toolbar, so the views they look up already exist. Toolbar navigation and the home menu item both
 * act as back.
 */
package com.dalnotix.android.axis;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.axis.Brand;

import app.library.util.AppVersion;

public class AboutAxisActivity extends FragmentActivity
{
    private void setupToolbar()
    {
        final Brand brand = DalnotixApplication.getInstance(AboutAxisActivity.this).getAxisManager().getAxis().brand;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Without a brand the toolbar keeps its layout colors, and only the navigation icon is
        // tinted white.
        if (null != brand)
        {
            toolbar.setBackgroundColor(brand.backgroundColorInt);
            toolbar.setTitleTextColor(brand.titleColorInt);
            // MULTIPLY blends the title color into the icon's pixels so the icon matches the title
            // text.
            toolbar.getNavigationIcon().setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AboutAxisActivity.this.onBackPressed();
            }
        });

        toolbar.setTitle(getString(R.string.about_dalnotix_axis_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_axis_about);

        TextView version = (TextView) findViewById(R.id.about_axis_version);
        version.setText(getString(R.string.axis_version, AppVersion.getBaseVersionName(this)));

        setupToolbar();

        // Devices whose resources set portrait_only are locked to portrait, either way up.
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
