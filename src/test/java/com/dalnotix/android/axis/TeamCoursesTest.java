/*
 * Drives a manager's Team courses tab against the stub server. Each test seeds a course and its
 * assignments, signs in as mia, opens the tab, and taps the course to reach ManagerActivity's
 * trainee list. It then checks what that list shows after changes made on the server. The static
 * helpers build a one-step course, open the tab and find a laid-out row by its exact text. A left
 * swipe is replayed as raw touch events, and the main looper is idled so the slide animation and
 * the resulting server call finish before the assertions.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.stubserver.StubServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A manager's team courses (Team courses tab), their trainees (ManagerActivity) and one trainee's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamCoursesTest {

    @Test
    public void teamCourseListsTraineesAndAnAssignmentIsRemoved() throws Exception {
        StubServer server = AppHarness.server;
        String mia = server.userId("mia"), leo = server.userId("leo");
        // ana joins org1 as a new user and is added to every team below, so she is expected among
        // mia's trainees.
        String ana = server.addUser("ana@acme.example", "ana", "secret1", "Ana", "Apprentice", "org1");
        for (JsonElement team : server.teams()) {
            server.addTeamMember(team.getAsJsonObject().get("teamId").getAsString(), ana, "member");
        }
        // The course has two steps, so completing one of them leaves leo's assignment half done.
        String course = server.addCourse(JsonParser.parseString("{title: 'Fire safety', organizationId: 'org1',"
                + " steps: [{title: 'Find the exits'}, {title: 'Use the extinguisher'}]}").getAsJsonObject());
        // Both assignments are made by mia, and the returned assignment ids are kept to check the
        // server afterwards.
        String leos = server.assignCourse(course, leo, mia, null);
        String anas = server.assignCourse(course, ana, mia, null);
        // One step of leo's assignment is marked complete, with the current time.
        AppHarness.server.completeSteps(leos, 1, System.currentTimeMillis());

        MainActivity main = teamCoursesTab();
        String teamCourses = AppHarness.text(main);
        // Safety basics is not added by this test; it is a course the stub server already holds,
        // listed next to the new one.
        assertTrue(teamCourses, teamCourses.contains("Fire safety") && teamCourses.contains("Safety basics"));

        CourseDetailTest.click(main, "Fire safety");
        Activity trainees = AppHarness.follow(main);
        assertEquals(ManagerActivity.class, trainees.getClass());
        String list = AppHarness.text(trainees);
        assertTrue(list, list.contains("Leo Learner") && list.contains("Ana Apprentice"));

        // one trainee's detail: the course's steps and how far the trainee got
        CourseDetailTest.click(trainees, "Leo Learner");
        // The detail is expected in the same activity, replacing the trainee list, which is why
        // back returns to the list.
        String detail = AppHarness.text(trainees);
        assertTrue(detail, detail.contains("Find the exits") && detail.contains("Use the extinguisher"));
        // One of the two steps is done, so both states appear.
        assertTrue(detail, detail.contains("Completed") && detail.contains("Not completed"));
        CourseDetailTest.back(trainees);

        // swiping a trainee's row to the left removes the assignment on the server
        RecyclerView rows = trainees.findViewById(R.id.recycler_view_learner_list);
        // The row is located among the laid-out children before the swipe starts.
        swipeLeft(rows, rowWith(rows, "Ana Apprentice"));
        // Only ana's assignment is removed; leo's stays on the server.
        assertNull(server.assignedCourse(anas));
        assertNotNull(server.assignedCourse(leos));
        // The row must also disappear from the list on screen.
        assertTrue(AppHarness.text(trainees), !AppHarness.text(trainees).contains("Ana Apprentice"));
    }

    @Test
    public void activeTeamCourseFinishedAfterTheListLoadedOpensWithoutACrash() throws Exception {
        // The course has one step, so completing a single step finishes it.
        String leos = fireSafetyAssignedToLeo();

        MainActivity main = teamCoursesTab();
        assertTrue(AppHarness.text(main), AppHarness.text(main).contains("Fire safety"));

        // the only trainee finishes the course while the manager's active list still shows it
        AppHarness.server.completeSteps(leos, 1, System.currentTimeMillis());
        // The tab still lists the course as active from before the change, but tapping it loads
        // the trainees fresh, and leo, now finished, is not among them.
        CourseDetailTest.click(main, "Fire safety");
        Activity trainees = AppHarness.follow(main);
        assertEquals(ManagerActivity.class, trainees.getClass());
        // The test passes once ManagerActivity opens and leaves leo out, even though the course
        // has no active trainee left.
        assertTrue(AppHarness.text(trainees), !AppHarness.text(trainees).contains("Leo Learner"));
    }

    @Test
    public void removingATraineeWhoseAssignmentWasRemovedElsewhereReloadsAnEmptyList() throws Exception {
        String leos = fireSafetyAssignedToLeo();

        MainActivity main = teamCoursesTab();
        CourseDetailTest.click(main, "Fire safety");
        Activity trainees = AppHarness.follow(main);
        assertTrue(AppHarness.text(trainees), AppHarness.text(trainees).contains("Leo Learner"));

        // the assignment is removed from another device; the swipe's own removal then fails and
        // the list is reloaded from the server, which has no assignment of this course left
        assertTrue(DalnotixApplication.getInstance(main).getApiClient().getCoursesService()
                .deleteAssignedCourse(leos, null).execute().isSuccessful());
        RecyclerView rows = trainees.findViewById(R.id.recycler_view_learner_list);
        swipeLeft(rows, rowWith(rows, "Leo Learner"));
        // The screen must stay open after the failed removal and show the reloaded, empty list.
        assertTrue(AppHarness.text(trainees), !trainees.isFinishing() && !AppHarness.text(trainees).contains("Leo Learner"));
    }

    /** A one-step "Fire safety" course that mia assigned to leo; returns the assignment's id. */
    static String fireSafetyAssignedToLeo() {
        StubServer server = AppHarness.server;
        String course = server.addCourse(JsonParser.parseString("{title: 'Fire safety', organizationId: 'org1',"
                + " steps: [{title: 'Find the exits'}]}").getAsJsonObject());
        return server.assignCourse(course, server.userId("leo"), server.userId("mia"), null);
    }

    /** mia's Team courses tab, once the pager has scrolled to it. */
    static MainActivity teamCoursesTab() throws Exception {
        // LearningTest.training signs mia in and opens the training screen.
        MainActivity main = LearningTest.training("mia");
        TabLayout tabs = main.findViewById(R.id.learning_tabs);
        // Tab 0 is the Team courses tab, and clicking its view takes the same path a tap would.
        tabs.getTabAt(0).view.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager scrolls to the tab frame by frame
        AppHarness.idle();
        return main;
    }

    static View rowWith(RecyclerView rows, String text) {
        // Only children that are currently laid out are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (contains(row, text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    static boolean contains(View view, String text) {
        // contentEquals matches the whole text exactly, not a substring, and TextView subclasses
        // such as buttons match too.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        // The search runs depth-first over the children; the instanceof check in the loop
        // condition makes a view that is not a group skip the loop.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger's swipe from the right edge of the row to its left. */
    static void swipeLeft(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // y is the row's vertical centre in the list's coordinates, since the row is a direct
        // child; x starts 5 pixels inside the right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a twelfth of the width each, 10 ms apart, cover five sixths of the list;
        // with a 1200-pixel list x goes from 1195 to 195.
        for (int i = 1; i <= 10; i++) {
            x -= list.getWidth() / 12f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts where the last move ended, 120 ms after the down event.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the row slides away, then the swipe is dispatched
        AppHarness.idle();
    }
}
