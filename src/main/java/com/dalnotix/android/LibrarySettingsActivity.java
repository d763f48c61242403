/*
 * Hosts the library settings screen under a toolbar. The toolbar is tinted with the current brand
 * when one is set and titled with the settings label, and its navigation button finishes the
 * activity.
 */
package com.dalnotix.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.library.util.BrandStyler;

import com.dalnotix.axis.Brand;

public class LibrarySettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);

        DalnotixApplication mApplication = DalnotixApplication.getInstance(this);
        Brand brand = mApplication.getAxisManager().getAxis().brand;

        // Without a brand the toolbar keeps the styling from its layout.
        if (brand != null) {
            BrandStyler.tintToolbar(brand, toolbar);
        }

        toolbar.setTitle(getString(R.string.action_settings));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keep the screen in portrait (sensor-based) where configured as portrait only
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
