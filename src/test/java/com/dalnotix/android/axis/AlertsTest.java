/*
 * Fills the stub server with org1's features, alert credentials, an assigned course, two self-feed
 * alerts, one team-feed alert and an urgent notice, then signs in as leo and opens the alerts
 * screen from the main screen's menu. The test waits for each expected entry, checks that "View
 * all" lists only the user's own alerts, and then taps three alerts in turn. Each tap must finish
 * the alerts screen, and its result is handed back to main, which opens a course detail, a team
 * view inside main itself, or the book's home. openFromAlerts repeats the open, wait, tap and
 * hand-back sequence for the later taps.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.ui.AlertsActivity;
import com.dalnotix.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Alerts (AlertsActivity, UpdatesFragment) from the Stream-feed stand-in, in the axis flavor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsTest {

    @Test
    public void updatesShowTheFeedsAndNoticesAndOpenACourseAndATeam() throws Exception {
        StubServer server = AppHarness.server;
        String leo = server.userId("leo");
        // These features are set before sign-in, so the session the app starts already has every
        // flag that the alert, notice, team and feedback screens below rely on.
        server.setOrgFeatures("org1", "enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1",
                "enableNoticesOnWebPhase1", "enableNotifications", "enableFeedbackNotifications");
        server.enableAlerts("org1", "key1", "app1", "secret1");
        JsonObject course = JsonParser.parseString("{\"title\": \"Fire drill\", \"organizationId\": \"org1\", \"steps\": [{\"title\": \"Walk out\"}]}").getAsJsonObject();
        // assignCourse returns the assignment's id, and the self alert below carries that id as
        // assignedCourseId, so tapping the alert leads to this course and its "Walk out" step.
        String assigned = server.assignCourse(server.addCourse(course), leo, server.userId("mia"), null);
        // Feed ids take the form "org1-" plus the user's id, so leo's own feed and team feed both
        // take this id.
        server.addAlert("notifications_self", "org1-" + leo, JsonParser.parseString("{\"verb\": \"course:assigned\","
                + " \"actor\": {\"name\": \"Mia Manager\"}, \"object\": {\"data\": {\"name\": \"Fire drill\"}, \"collection\": \"course\"},"
                + " \"dalnotix\": {\"extra\": {\"assignedCourseId\": \"" + assigned + "\"}}}").getAsJsonObject());
        // The third argument is built from the first team the server lists, so tapping this alert
        // opens the team whose old and new names appear in the alert.
        server.addAlert("notifications_team", "org1-" + leo, "SO:team:org1-" + AppHarness.server.teams().get(0).getAsJsonObject().get("teamId").getAsString() + "_team:name-changed",
                JsonParser.parseString("{\"verb\": \"team:name-changed\", \"actor\": {\"name\": \"Mia Manager\"},"
                + " \"object\": {\"data\": {\"name\": \"Blue team\"}, \"collection\": \"team\"},"
                + " \"dalnotix\": {\"extra\": {\"oldName\": \"Blues\", \"newName\": \"Blue team\"}}}").getAsJsonObject());
        // bundleHistoryId is the sample book's id, the same id downloaded after sign-in and
        // checked on the book screen's intent at the end.
        server.addAlert("notifications_self", "org1-" + leo, JsonParser.parseString("{\"verb\": \"feedback:resolved\", \"actor\": {\"name\": \"Mia Manager\"},"
                + " \"object\": {\"collection\": \"feedback\"}, \"dalnotix\": {\"extra\": {\"bundleHistoryId\": \"b00c0000000000000000000000000001\"}}}").getAsJsonObject());
        server.addNotice(JsonParser.parseString("{\"title\": \"Fire exit blocked\", \"message\": \"Use the east exit.\","
                + " \"organizationId\": \"org1\", \"priority\": \"urgent\"}").getAsJsonObject());

        AppHarness.organization("acme");
        MainActivity main = AppHarness.signIn("leo", "secret1");
        // The book is downloaded before the alerts open, so the feedback alert can be shown with
        // the book's title.
        AppHarness.downloadBook("b00c0000000000000000000000000001");
        // clickMenuItem returns whether the menu item was handled, so a missing alert action fails
        // here rather than at follow.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_alert));
        AppHarness.idle();
        Activity alerts = AppHarness.follow(main);
        assertEquals(AlertsActivity.class, alerts.getClass());
        // the self and team feeds and the notices each arrive on their own
        for (String wanted : new String[] {"You were assigned Fire drill", "Team Blues was renamed to Blue team", "Welcome", "Fire exit blocked"}) {
            com.dalnotix.android.LibraryTest.waitForText(alerts, wanted);
        }
        String updates = AppHarness.text(alerts);
        assertTrue(updates, updates.contains("You were assigned Fire drill"));
        assertTrue(updates, updates.contains("Team Blues was renamed to Blue team"));
        assertTrue(updates, updates.contains("Welcome"));
        assertTrue(updates, updates.contains("Fire exit blocked"));

        // "View all" lists the user's alerts (UpdateActivityFragment)
        alerts.findViewById(R.id.self_updates).findViewById(R.id.view_all).performClick();
        AppHarness.idle();
        String all = AppHarness.text(alerts);
        // The full list shows the self feed only, so the team section's heading must be absent.
        assertTrue(all, all.contains("You were assigned Fire drill") && !all.contains("Team activity"));

        // the user's own alert opens its course
        assertTrue(LearningTest.click(alerts.getWindow().getDecorView(), "You were assigned Fire drill"));
        AppHarness.idle();
        // The course opens only after the alerts screen's result reaches main, so the finish is
        // checked first and the result is then handed back.
        assertTrue(alerts.isFinishing());
        TeamsTest.returnResult(main, alerts);
        Activity detail = AppHarness.follow(main);
        assertEquals(CourseDetailActivity.class, detail.getClass());
        assertTrue(AppHarness.text(detail), AppHarness.text(detail).contains("Walk out"));

        // the team's alert opens the team
        openFromAlerts(main, "Team Blues was renamed to Blue team");
        // The team opens inside main rather than as a new screen, so main's own text is read.
        String team = AppHarness.text(main);
        assertTrue(team, team.contains("Blue team") && team.contains("Mia Manager") && team.contains("Leo Learner"));

        // the feedback alert on a book opens the book
        openFromAlerts(main, "Your feedback on Plant Biology: A Sample Book was resolved");
        Activity book = AppHarness.follow(main);
        assertEquals(com.dalnotix.android.BookHomeActivity.class, book.getClass());
        assertEquals("b00c0000000000000000000000000001", book.getIntent().getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY"));
    }

    /** Opens the alerts from the main screen, taps the update and hands its result back to main. */
    static void openFromAlerts(MainActivity main, String update) throws Exception {
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_alert));
        AppHarness.idle();
        Activity alerts = AppHarness.follow(main);
        // Feeds load after the screen opens, so the tap waits for the update's text first.
        com.dalnotix.android.LibraryTest.waitForText(alerts, update);
        assertTrue(AppHarness.text(alerts), LearningTest.click(alerts.getWindow().getDecorView(), update));
        AppHarness.idle();
        TeamsTest.returnResult(main, alerts);
    }
}
