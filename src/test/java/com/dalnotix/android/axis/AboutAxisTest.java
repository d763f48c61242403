package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** About (AboutAxisActivity) from the profile tab, and the in-app update check, in the axis flavor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutAxisTest {

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckRunsWithoutAStore() throws Exception {
        AppHarness.organization("acme");
        MainActivity main = AppHarness.signIn("leo", "secret1");
        main.findViewById(R.id.profile_tab).performClick();
        AppHarness.idle();
        LearningTest.click(main.getWindow().getDecorView(), "About");
        AppHarness.idle();
        Activity about = AppHarness.follow(main);
        assertEquals(AboutAxisActivity.class, about.getClass());
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(AppHarness.text(about), AppHarness.text(about).contains("Version " + version));

        // What the app does when it comes to the foreground: with no store (and no remote config
        // answer) no update prompt shows and the screen stays.
        DalnotixApplication.getInstance(about).getAxisAppUpdateManager().checkForUpdate(false);
        AppHarness.idle();
        assertTrue(!about.isFinishing());
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
