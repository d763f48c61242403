/*
 * Drives the course assignment screen as the manager mia through its steps: picking courses,
 * picking assignees, an optional supervisors step, review, then assign. The test then reads back
 * from the stub server what each user was assigned. The first test adds a second member, ana, to
 * every team and two courses; it ticks one course and finds the other by search, unticks leo, and
 * swipes mia out at review. The second test runs with a smaller feature list, where users are
 * found by search and the supervisors step appears before review. The toggle, findUser and titles
 * helpers share this screen handling and the comparison of assignments.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** A manager assigns courses to team members (AssignCourseActivity), from the Team courses tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssignCourseTest {

    @Test
    public void managerPicksCoursesAndTeamMembersAndAssigns() throws Exception {
        StubServer server = AppHarness.server;
        String leo = server.userId("leo");
        // addUser returns ana's id, and she is added to every team the server lists, so the member
        // step shows her whichever team it uses.
        String ana = server.addUser("ana@acme.example", "ana", "secret1", "Ana", "Apprentice", "org1");
        for (JsonElement team : server.teams()) {
            server.addTeamMember(team.getAsJsonObject().get("teamId").getAsString(), ana, "member");
        }
        for (String title : new String[] {"Fire safety", "First aid"}) {
            server.addCourse(JsonParser.parseString("{title: '" + title + "', organizationId: 'org1', steps: [{}]}").getAsJsonObject());
        }
        MainActivity main = LearningTest.training("mia");
        main.findViewById(R.id.assign_course_fab).performClick();
        AppHarness.idle();
        Activity assign = AppHarness.follow(main);
        assertEquals(AssignCourseActivity.class, assign.getClass());

        // step 1: one course ticked in the list, one found through the search
        toggle(assign, "Fire safety");
        assign.findViewById(R.id.search_banner).performClick();
        AppHarness.idle();
        ((TextView) assign.findViewById(R.id.search_course_filter)).setText("aid");
        AppHarness.idle();
        CourseDetailTest.click(assign, "First aid");
        // "2 selected" shows that the search pick was added to the ticked course rather than
        // replacing it.
        assertTrue(AppHarness.text(assign), AppHarness.text(assign).contains("2 selected"));
        assign.findViewById(R.id.continueToAddAssignees).performClick();
        AppHarness.idle();

        // step 2: the team's members, all ticked at first; leo is left out
        toggle(assign, "Leo Learner");
        assign.findViewById(R.id.continueToReviewOrAddSupervisor).performClick();
        AppHarness.idle();

        // step 3: review (the manager is a member of the team too), then assign
        String review = AppHarness.text(assign);
        // Worked count: the members leo, mia and ana, minus leo, leave 2 assignees, and both
        // courses give "Courses 2".
        assertTrue(review, review.contains("Assign\n") && review.contains("Courses\n2\n") && review.contains("Assignees\n2\n"));
        // the review's assignees are edited: mia is swiped out of them
        assign.findViewById(R.id.review_content_assignees).performClick();
        AppHarness.idle();
        RecyclerView assignees = assign.findViewById(R.id.recycler_view_add_assignees);
        // Swiping mia's row out leaves ana alone, which is why the review shows 1 after saving.
        TeamCoursesTest.swipeLeft(assignees, TeamCoursesTest.rowWith(assignees, "Mia Manager"));
        assign.findViewById(R.id.save_edit_assignees).performClick();
        AppHarness.idle();
        assertEquals("1", ((TextView) assign.findViewById(R.id.review_assignees_items)).getText().toString());
        assign.findViewById(R.id.assign_course).performClick();
        AppHarness.idle();
        assertTrue(assign.isFinishing());
        assertEquals(List.of("Fire safety", "First aid"), titles(server.assignedCoursesOf(ana)));
        // leo was left out, so he holds only Safety basics and none of this run's courses.
        assertEquals(List.of("Safety basics"), titles(server.assignedCoursesOf(leo)));
        // mia was swiped out at review, so she gets nothing even though she is a team member.
        assertEquals(List.of(), titles(server.assignedCoursesOf(server.userId("mia"))));
    }

    @Test
    public void withTeamsOffTheSupervisorsStepAddsASupervisor() throws Exception {
        StubServer server = AppHarness.server;
        // The list leaves out enableTeamsPhase1 and the other team and alert flags, which this
        // test ties to the supervisors step appearing.
        server.setOrgFeatures("org1", "enableTraining", "enableTrainingMobileBeta", "enableNoticesOnWebPhase1");
        server.addCourse(JsonParser.parseString("{title: 'Fire safety', organizationId: 'org1', steps: [{}]}").getAsJsonObject());
        MainActivity main = LearningTest.training("mia");
        main.findViewById(R.id.assign_course_fab).performClick();
        AppHarness.idle();
        Activity assign = AppHarness.follow(main);
        toggle(assign, "Fire safety");
        assign.findViewById(R.id.continueToAddAssignees).performClick();
        AppHarness.idle();
        // With this feature list, leo is picked through the search rather than from a ticked
        // member list.
        findUser(assign, "leo", "Leo Learner");
        assign.findViewById(R.id.continueToReviewOrAddSupervisor).performClick();
        AppHarness.idle();
        // The same continue button now leads to the supervisors step, not to review.
        assertTrue(AppHarness.text(assign), AppHarness.text(assign).contains(assign.getString(R.string.add_supervisors)));
        findUser(assign, "mia", "Mia Manager");
        assign.findViewById(R.id.continueToReviewOrAddSupervisor).performClick();
        AppHarness.idle();
        assertTrue(AppHarness.text(assign), AppHarness.text(assign).contains("Supervisors\n1\n"));
        assign.findViewById(R.id.assign_course).performClick();
        AppHarness.idle();
        assertTrue(assign.isFinishing());
        List<String> supervised = new ArrayList<>();
        // Only the Fire safety assignment's supervisorIds are collected, so other assignments leo
        // holds cannot affect the result.
        server.assignedCoursesOf(server.userId("leo")).forEach(a -> {
            if (a.getAsJsonObject().get("title").getAsString().equals("Fire safety")) {
                a.getAsJsonObject().getAsJsonArray("supervisorIds").forEach(id -> supervised.add(id.getAsString()));
            }
        });
        assertEquals(List.of(server.userId("mia")), supervised);
    }

    /** Finds a user by name through the step's search and picks them. */
    private static void findUser(Activity assign, String name, String shown) {
        assign.findViewById(R.id.search_banner).performClick();
        AppHarness.idle();
        TextView filter = assign.findViewById(R.id.search_course_filter);
        filter.setText(name);
        // The filter is applied on the search action as well as on the typed text.
        filter.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHarness.idle();
        CourseDetailTest.click(assign, shown);
    }

    static List<String> titles(com.google.gson.JsonArray assignments) {
        List<String> out = new ArrayList<>();
        assignments.forEach(a -> out.add(a.getAsJsonObject().get("title").getAsString()));
        // Passing null sorts by natural String order, so the comparisons do not depend on the
        // order in which the server returns assignments.
        out.sort(null);
        return out;
    }

    /** Ticks (or unticks) the check box of the list row that shows this text. */
    static void toggle(Activity screen, String text) {
        CheckBox box = checkBoxNear(screen.getWindow().getDecorView(), text);
        assertTrue(text + " not on\n" + AppHarness.text(screen), box != null);
        box.setPressed(true); // a finger's tap: the lists act only on pressed check boxes
        box.performClick();
        box.setPressed(false);
        AppHarness.idle();
    }

    private static CheckBox checkBoxNear(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence from getText still matches
        // plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Walks up from the matching label and searches each ancestor's subtree, so the check
            // box in the nearest enclosing row wins; the loop stops at the view whose parent is
            // not a View.
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                CheckBox box = find(row);
                if (box != null) {
                    return box;
                }
            }
        }
        // If this view is not the label, its children are searched depth-first in order, and the
        // first match returns; null means the text was not found anywhere.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = checkBoxNear(((ViewGroup) view).getChildAt(i), text);
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /**
     * Returns the first CheckBox in depth-first order, checking the view itself before its
     * children.
     */
    private static CheckBox find(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = find(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }
}
