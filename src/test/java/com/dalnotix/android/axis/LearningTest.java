/*
 * Exercises the learning tab of the main screen and provides the two helpers the other learning
 * tests build on. training picks the organization "acme", signs a user in with the shared stub
 * password and opens the training tab. click finds a view by its exact text. The tests check which
 * tabs a user gets, which courses the My courses list puts under active and under completed
 * (driven by stub server assignments with backdated step completions), and that the list's Epoxy
 * row models apply their padding.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The learning screens of the axis flavor, from the app's start with a user of site "acme". */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningTest {

    /** Chooses the organization "acme", signs in as the given user and opens the training tab. */
    static MainActivity training(String username) throws Exception {
        // The organization step must land on the sign-in screen before signIn is called, or the
        // assertion fails with whatever activity came up instead.
        Activity login = AppHarness.organization("acme");
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        MainActivity main = AppHarness.signIn(username, "secret1");
        main.findViewById(R.id.training_tab).performClick();
        AppHarness.idle();
        return main;
    }

    /** Clicks the clickable view that holds the given text. */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The walk stops at the view tree's root, whose parent is not a View.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void teamCoursesTabOnlyForTeamManagers() throws Exception {
        MainActivity main = training("mia");
        TabLayout tabs = main.findViewById(R.id.learning_tabs);
        // Mia manages a team, so she gets two tabs. The failure message shows the screen's text.
        assertEquals(AppHarness.text(main), 2, tabs.getTabCount());
        // the pages are TeamManagerFragment, then MyCoursesFragment (LearningViewPagerAdapter)
        assertEquals("Team courses", tabs.getTabAt(0).getText().toString());
        assertEquals("My courses", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void learnerSeesOnlyMyCourses() throws Exception {
        MainActivity main = training("leo");
        TabLayout tabs = main.findViewById(R.id.learning_tabs);
        // A learner who is not a team manager gets fewer than two tabs. The first of them must be
        // My courses.
        assertTrue(AppHarness.text(main), tabs.getTabCount() < 2);
        assertEquals("My courses", tabs.getTabAt(0).getText().toString());
        assertTrue(AppHarness.text(main), AppHarness.text(main).contains("Safety basics"));
    }

    @Test
    public void myCoursesShowsActiveAndCompleted() throws Exception {
        StubServer server = AppHarness.server;
        String leo = server.userId("leo"), mia = server.userId("mia");
        // One day in milliseconds, 86,400,000, is used to backdate step completions.
        long day = 24L * 60 * 60 * 1000;
        String[] titles = {"Fire drill", "First aid", "Ladder use"};
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonObject course = new JsonObject();
            course.addProperty("title", titles[i]);
            course.addProperty("organizationId", "org1");
            JsonArray steps = new JsonArray();
            // Each course gets two empty steps, so finishing 2 steps completes it and finishing 1
            // leaves it active.
            for (int n = 0; n < 2; n++) {
                steps.add(new JsonObject());
            }
            course.add("steps", steps);
            ids[i] = server.assignCourse(server.addCourse(course), leo, mia, null);
        }
        // Fire drill has 1 of 2 steps done and stays active. First aid was finished one day ago
        // and Ladder use 30 days ago, so both are complete, but only First aid falls within the
        // last 7 days.
        server.completeSteps(ids[0], 1, System.currentTimeMillis());
        server.completeSteps(ids[1], 2, System.currentTimeMillis() - day);
        server.completeSteps(ids[2], 2, System.currentTimeMillis() - 30 * day);

        MainActivity main = training("leo");
        String active = AppHarness.text(main);
        assertTrue(active, active.contains("Fire drill"));
        assertTrue(active, active.contains("Safety basics"));
        // Completed courses must not appear on the active list. Safety basics is leo's course from
        // the stub server's starting data.
        assertTrue(active, !active.contains("First aid"));
        main.findViewById(R.id.completed).performClick();
        AppHarness.idle();
        String completed = AppHarness.text(main);
        // "Last 7 days" shows only over a non-empty recent list, listed under it
        assertTrue(completed, completed.contains("Last 7 days\nFirst aid"));
        assertTrue(completed, completed.contains("Ladder use"));
        assertTrue(completed, !completed.contains("Fire drill"));
    }

    @Test
    public void rowsTakeTheirModelsPadding() {
        ViewGroup parent = new android.widget.FrameLayout(org.robolectric.RuntimeEnvironment.getApplication());
        // These are Epoxy's generated row models, each given its display fields and a padding of
        // 16.
        com.airbnb.epoxy.EpoxyModel<?>[] models = {
                new com.dalnotix.android.axis.learning.ui.CoursesSectionViewModel_().title("Active").padding(16),
                new com.dalnotix.android.axis.learning.ui.SwitchTeamViewModel_().teamTitle("Blue team").teamCount("2").padding(16),
                new com.dalnotix.android.axis.learning.ui.TeamMemberViewModel_().teamMemberName("Leo").userName("leo").padding(16),
                new com.dalnotix.android.axis.learning.ui.TeamSelectorViewModel_().teamTitle("Blue team").teamCount("2").padding(16)};
        for (com.airbnb.epoxy.EpoxyModel<?> model : models) {
            @SuppressWarnings("unchecked")
            com.airbnb.epoxy.EpoxyModel<View> row = (com.airbnb.epoxy.EpoxyModel<View>) model;
            View view = row.buildView(parent);
            row.bind(view);
            // Left, right and bottom padding must each be 16.
            assertEquals(view.toString(), 16, view.getPaddingLeft());
            assertEquals(view.toString(), 16, view.getPaddingRight());
            assertEquals(view.toString(), 16, view.getPaddingBottom());
        }
    }
}
