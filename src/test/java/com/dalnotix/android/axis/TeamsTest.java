/*
 * Exercises team screens against the stub server. An admin with no team creates one in
 * ManageTeamActivity, a manager edits roles and removes a member, and a supervisor views the team.
 * A switched team is expected to survive starting MainActivity again, and one test binds a member
 * row model directly. The helpers open the Team courses tab, find rows and dialog entries by their
 * visible text, and read the server's teams back as JSON whose members object maps user names to
 * roles. Most clicks are followed by AppHarness.idle, so views and server calls settle before the
 * next lookup.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity;
import com.dalnotix.android.axis.learning.ui.TeamMemberView;
import com.dalnotix.android.axis.learning.ui.TeamMemberViewModel_;
import com.dalnotix.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Teams in the axis flavor: create and manage a team, show a team, switch team. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamsTest {

    /** Signs in and opens the Team courses tab of the training screen. */
    static MainActivity teamCourses(String username) throws Exception {
        MainActivity main = LearningTest.training(username);
        TabLayout tabs = main.findViewById(R.id.learning_tabs);
        // Tab 0 is Team courses; here the tab is selected programmatically rather than clicked.
        tabs.getTabAt(0).select();
        AppHarness.idle();
        return main;
    }

    @Test
    public void adminCreatesATeamWithAFoundMember() throws Exception {
        StubServer server = AppHarness.server;
        // ana has the team-admin permission but belongs to no team, so the tab is expected to
        // offer team creation.
        server.setUserPermissions(server.addUser("ana@acme.example", "ana", "secret1", "Ana", "Admin", "org1"), "team-admin");
        MainActivity main = teamCourses("ana");
        String create = AppHarness.text(main); // the create panel alone, without the team course lists
        // The check also makes sure that the common error message did not replace the panel.
        assertTrue(create, create.contains("Create a team") && !create.contains(main.getString(R.string.common_error_message)));
        main.findViewById(R.id.get_started_team_button).performClick();
        AppHarness.idle();
        Activity manage = AppHarness.follow(main);
        assertEquals(ManageTeamActivity.class, manage.getClass());

        ((EditText) manage.findViewById(R.id.team_name_title)).setText("Red team");
        // Clicking the plus icon brings up the search field used next.
        manage.findViewById(R.id.plus_icon).performClick();
        AppHarness.idle();
        EditText search = manage.findViewById(R.id.search_user_filter);
        search.setText("leo");
        // This fires the search action on the field, as the soft keyboard's search key would,
        // which runs the search for leo.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.idle();
        // LearningTest.click's result is asserted, so a text that is missing fails here.
        assertTrue(LearningTest.click(manage.getWindow().getDecorView(), "Leo Learner"));
        AppHarness.idle();
        // Choosing Supervisor and then Apply role sets leo's role as he joins the draft.
        assertTrue(LearningTest.click(manage.getWindow().getDecorView(), "Supervisor"));
        AppHarness.idle();
        assertTrue(LearningTest.click(manage.getWindow().getDecorView(), "Apply role"));
        AppHarness.idle();
        String draft = AppHarness.text(manage);
        // The creator appears in the draft next to the chosen member.
        assertTrue(draft, draft.contains("Ana Admin") && draft.contains("Leo Learner"));
        assertTrue(LearningTest.click(manage.getWindow().getDecorView(), "Create"));
        AppHarness.idle();
        // Creating the team finishes ManageTeamActivity.
        assertTrue(AppHarness.text(manage), manage.isFinishing());
        // members maps each user name to a role: the creator ana becomes manager and leo gets the
        // role chosen above; comparing whole strings also fixes the key order.
        assertEquals("{\"ana\":\"manager\",\"leo\":\"supervisor\"}", team(server, "Red team").get("members").toString());

        // The manage screen's result has to be handed to main by hand before the celebration
        // dialog can appear.
        returnResult(main, manage);
        String celebration = AppHarness.dialogText();
        assertTrue(celebration, celebration.contains("Team created!") && celebration.contains("Red team"));
    }

    @Test
    public void managerChangesARoleAndRemovesAMember() throws Exception {
        StubServer server = AppHarness.server;
        // Blue team comes from the stub server; mia and leo are already in it, as the final
        // members check shows.
        String blue = team(server, "Blue team").get("teamId").getAsString();
        server.addTeamMember(blue, server.addUser("ana@acme.example", "ana", "secret1", "Ana", "Admin", "org1"), "member");
        MainActivity main = teamCourses("mia");
        assertTrue(AppHarness.text(main), LearningTest.click(main.getWindow().getDecorView(), "Blue team"));
        AppHarness.idle();
        // Tapping a team opens a dialog of team actions, and dialogView searches that dialog's
        // window, not the activity's.
        assertTrue(AppHarness.dialogText(), LearningTest.click(dialogView(), "Manage team"));
        AppHarness.idle();
        Activity manage = AppHarness.follow(main);
        assertEquals(ManageTeamActivity.class, manage.getClass());

        // This opens the actions dialog on ana's row.
        memberActions(manage, "Ana Admin");
        assertTrue(AppHarness.dialogText(), LearningTest.click(dialogView(), "Manage role"));
        AppHarness.idle();
        assertTrue(LearningTest.click(manage.getWindow().getDecorView(), "Supervisor"));
        AppHarness.idle();
        // The role change is saved before leo is removed.
        assertTrue(AppHarness.text(manage), LearningTest.click(manage.getWindow().getDecorView(), "Save"));
        AppHarness.idle();
        memberActions(manage, "Leo Learner");
        assertTrue(AppHarness.dialogText(), LearningTest.click(dialogView(), "Remove from team"));
        AppHarness.idle();
        String draft = AppHarness.text(manage);
        // leo leaves the draft list at once, before the second Save.
        assertTrue(draft, !draft.contains("Leo Learner"));
        assertTrue(draft, LearningTest.click(manage.getWindow().getDecorView(), "Save"));
        AppHarness.idle();
        assertTrue(AppHarness.text(manage), manage.isFinishing());
        // After removal the server keeps leo with the role "-", and ana is now a supervisor; the
        // expected string fixes the key order too.
        assertEquals("{\"mia\":\"manager\",\"leo\":\"-\",\"ana\":\"supervisor\"}", team(server, "Blue team").get("members").toString());
    }

    @Test
    public void supervisorViewsTheTeam() throws Exception {
        StubServer server = AppHarness.server;
        // leo becomes a supervisor of Blue team, and the team's dialog is then expected to offer
        // View team.
        server.addTeamMember(team(server, "Blue team").get("teamId").getAsString(), server.userId("leo"), "supervisor");
        MainActivity main = teamCourses("leo");
        assertTrue(AppHarness.text(main), LearningTest.click(main.getWindow().getDecorView(), "Blue team"));
        AppHarness.idle();
        assertTrue(AppHarness.dialogText(), LearningTest.click(dialogView(), "View team"));
        AppHarness.idle();
        // The team's members are shown in MainActivity itself.
        String shown = AppHarness.text(main);
        assertTrue(shown, shown.contains("Mia Manager") && shown.contains("Leo Learner"));
    }

    @Test
    @Config(qualifiers = "large")
    public void recycledMemberRowHidesItsDivider() {
        // The member row is built outside any activity, with a bare FrameLayout as parent, so
        // binding can be tested on its own.
        TeamMemberView row = new TeamMemberViewModel_().buildView(new FrameLayout(RuntimeEnvironment.getApplication()));
        new TeamMemberViewModel_().teamMemberName("Mia Manager").userName("mia").showDividers(true).bind(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.divider_line).getVisibility());
        // the row is reused for the last member of a role group, which shows no divider
        new TeamMemberViewModel_().teamMemberName("Leo Learner").userName("leo").showDividers(false).bind(row);
        // Binding the same view again with showDividers false must hide the divider, not keep the
        // earlier VISIBLE state.
        assertEquals(View.GONE, row.findViewById(R.id.divider_line).getVisibility());
    }

    @Test
    public void switchedTeamIsKeptAcrossRestarts() throws Exception {
        StubServer server = AppHarness.server;
        // Green team, with mia in it, gives her a second team to switch to.
        server.addTeam("Green team", server.userId("mia"));
        MainActivity main = teamCourses("mia");
        assertTrue(AppHarness.text(main), LearningTest.click(main.getWindow().getDecorView(), "Blue team"));
        AppHarness.idle();
        assertTrue(AppHarness.dialogText(), LearningTest.click(dialogView(), "Switch team"));
        AppHarness.idle();
        assertTrue(AppHarness.text(main), LearningTest.click(main.getWindow().getDecorView(), "Green team"));
        AppHarness.idle();
        assertTrue(AppHarness.text(main), LearningTest.click(main.getWindow().getDecorView(), "Save"));
        AppHarness.idle();
        // Green team is now shown as mia's current team.
        assertTrue(AppHarness.text(main), AppHarness.text(main).contains("Green team"));

        main.finish();
        // A new MainActivity instance must read the switched team back.
        MainActivity again = AppHarness.start(MainActivity.class, new Intent(main, MainActivity.class));
        // On the new instance the training tab and then the Team courses tab are opened again.
        again.findViewById(R.id.training_tab).performClick();
        AppHarness.idle();
        ((TabLayout) again.findViewById(R.id.learning_tabs)).getTabAt(0).select();
        AppHarness.idle();
        String restarted = AppHarness.text(again);
        // Only Green team may appear after the restart.
        assertTrue(restarted, restarted.contains("Green team") && !restarted.contains("Blue team"));
    }

    /** The window of the dialog shown last. */
    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the actions of a member row (its icon) on the manage-team screen. */
    static void memberActions(Activity manage, String name) {
        // Only rows that are currently laid out are searched.
        RecyclerView members = manage.findViewById(R.id.recycler_view_members);
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            // The null check skips rows without a team_member_name view.
            TextView memberName = row.findViewById(R.id.team_member_name);
            if (memberName != null && name.contentEquals(memberName.getText())) {
                // Clicking the row's icon opens that member's actions dialog, which the caller
                // then reads through dialogView.
                row.findViewById(R.id.icon_view).performClick();
                AppHarness.idle();
                return;
            }
        }
        // The failure message includes the screen's text.
        throw new AssertionError("no member " + name + " on\n" + AppHarness.text(manage));
    }

    /** The stub server's team of that name. */
    static JsonObject team(StubServer server, String name) {
        // The search compares exact names in order, and the first match wins.
        for (JsonElement team : server.teams()) {
            if (name.equals(team.getAsJsonObject().get("name").getAsString())) {
                return team.getAsJsonObject();
            }
        }
        throw new AssertionError("no team " + name + " in " + server.teams());
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    static void returnResult(Activity to, Activity finished) {
        // The finished activity's own intent identifies which start-for-result request this
        // answers, so Robolectric can find its request code.
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        AppHarness.idle();
    }
}
