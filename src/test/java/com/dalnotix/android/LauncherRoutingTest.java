/*
 * Checks where LauncherActivity routes a user by starting it with a MAIN/LAUNCHER intent and
 * following the activity it starts: a new axis-flavor user lands on OrganizationActivity, and a
 * signed-in user lands on MainActivity.
 */
package com.dalnotix.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dalnotix.android.axis.OrganizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where LauncherActivity sends a user (the public new user is StartAppTest's). */
@RunWith(RobolectricTestRunner.class)
public class LauncherRoutingTest {

    /**
     * Starts the launcher as its home-screen icon would, and returns whatever activity it starts
     * next.
     */
    private static Activity launch() throws Exception {
        return AppHarness.follow(AppHarness.start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
    }

    @Test
    @Config(application = AxisTestApplication.class)
    public void newAxisUserReachesTheOrganizationScreen() throws Exception {
        assertEquals(OrganizationActivity.class, launch().getClass());
    }

    @Test
    public void signedInUserReachesTheMainScreen() throws Exception {
        AppHarness.signIn("reader@example.com", "secret1");
        assertEquals(MainActivity.class, launch().getClass());
    }
}
