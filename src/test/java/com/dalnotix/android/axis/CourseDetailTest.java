/*
 * Drives a learner's course screen end to end in Robolectric against the stub server held by
 * AppHarness. Each test assigns or uses a course, signs in through LearningTest.training, taps
 * through the screen by visible text and then checks two things: what the screen shows, and what
 * the stub server received or stored. The static helpers open, click and back are shared with
 * other tests in this package. Each of them idles the main looper after acting, so the next lookup
 * sees the updated screen.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.fragments.ScormWebViewActivity;
import com.dalnotix.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;

/** A learner's course (CourseDetailActivity) and its steps, in the axis flavor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseDetailTest {

    @Test
    public void courseListsItsStepsAndAStepIsCompleted() throws Exception {
        // Leo's My courses list already holds the stub server's "Safety basics" course, so this
        // test adds no course of its own.
        MainActivity main = LearningTest.training("leo");
        assertTrue(LearningTest.click(main.getWindow().getDecorView(), "Safety basics"));
        AppHarness.idle();
        // The tap on the course row starts CourseDetailActivity, and follow builds that started
        // activity so the test can read its views.
        Activity course = AppHarness.follow(main);
        assertEquals(CourseDetailActivity.class, course.getClass());
        String steps = AppHarness.text(course);
        assertTrue(steps, steps.contains("Read the guide"));
        assertTrue(steps, steps.contains("Practice"));

        assertTrue(LearningTest.click(course.getWindow().getDecorView(), "Practice"));
        AppHarness.idle();
        String step = AppHarness.text(course);
        assertTrue(step, step.contains("Mark complete"));
        assertTrue(LearningTest.click(course.getWindow().getDecorView(), "Mark complete"));
        AppHarness.idle();
        // The regex takes exactly one path segment for the assigned-course id and one for the step
        // id, and the step id must end in -s2. A completion posted for any other step, or sent
        // with a verb other than POST, fails the assertion, which prints every request the server
        // saw.
        assertTrue(String.valueOf(AppHarness.server.requests()), AppHarness.server.requests().stream()
                .anyMatch(r -> r.matches("POST .*/assignedCourses/[^/]+/steps/[^/]+-s2/completion")));
    }

    /** Assigns leo a course (as mia), signs leo in and opens the course from My courses. */
    static CourseDetailActivity open(String courseJson, String[] assignedCourseId) throws Exception {
        StubServer server = AppHarness.server;
        JsonObject course = JsonParser.parseString(courseJson).getAsJsonObject();
        // The course is stored first, then assigned with leo as assignee and mia as the other
        // user; the last argument is left null.
        assignedCourseId[0] = server.assignCourse(server.addCourse(course), server.userId("leo"), server.userId("mia"), null);
        MainActivity main = LearningTest.training("leo");
        click(main, course.get("title").getAsString());
        return (CourseDetailActivity) AppHarness.follow(main);
    }

    static void click(Activity screen, String text) {
        // On failure, the message shows all the text on the screen, so a missing or misspelt label
        // is easy to spot.
        assertTrue(text + " not on\n" + AppHarness.text(screen), LearningTest.click(screen.getWindow().getDecorView(), text));
        AppHarness.idle();
    }

    static void back(Activity screen) {
        screen.onBackPressed();
        AppHarness.idle();
    }

    @Test
    public void inkdocUrlAndScormStepsThenSignOffCelebrates() throws Exception {
        // This is the reader address the inkdoc step carries. It points at the stub server and
        // asks for full-height rendering with =true.
        String reader = AppHarness.server.url() + "/read/b00c0000000000000000000000000001/e1?jwtToken=t1&isRenderedInFullHeightIframe=true";
        String video = "https://video.example/forklift";
        String[] id = new String[1];
        // The course has three steps, one of each kind: an inkdoc page, an external URL and a
        // SCORM module. They are completed in that order, because the SIGN OFF button is tapped
        // only after all three are done.
        CourseDetailActivity detail = open("{title: 'Forklift', organizationId: 'org1', steps: ["
                + "{title: 'Read the manual', inkdoc: {bundleHistoryId: 'b00c0000000000000000000000000001', exhibitId: 'e1', url: '" + reader + "'}},"
                + "{title: 'Watch the video', externalUrl: '" + video + "'},"
                + "{title: 'Take the module', scorm: {rusticiCourseId: 'rc1', rusticiTitle: 'Forklift module'}}]}", id);

        // inkdoc: the book's page opens in the step's web view (the web reader, asked for at full page height)
        click(detail, "Read the manual");
        click(detail, "Open");
        WebView page = detail.findViewById(R.id.webView);
        // The app must load the step's URL with the full-height flag turned off. For example,
        // "...&isRenderedInFullHeightIframe=true" is expected as
        // "...&isRenderedInFullHeightIframe=false". The replace would also change any other
        // "=true" in the string, but this URL has only one.
        assertEquals(reader.replace("=true", "=false"), Shadows.shadowOf(page).getLastLoadedUrl());
        back(detail);
        click(detail, "Mark complete");

        // URL: the link opens in the browser (a device has one)
        click(detail, "Watch the video");
        // Robolectric's package manager resolves no browser by default. Registering an activity
        // for ACTION_VIEW on this exact URL lets the app find one and start it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browse";
        Shadows.shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(video)), browser);
        click(detail, "Open");
        // The intent the app started must carry the video URL unchanged as its data.
        assertEquals(video, Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
        click(detail, "Mark complete");

        // SCORM: not complete before the content is finished; Open registers and shows the content
        click(detail, "Take the module");
        // Tapping Mark complete before the content is finished must bring up the
        // incomplete-content dialog. Its positive button is what registers the learner and opens
        // ScormWebViewActivity.
        click(detail, "Mark complete");
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains("Content incomplete"));
        AppHarness.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity scorm = AppHarness.follow(detail);
        assertEquals(ScormWebViewActivity.class, scorm.getClass());
        String launch = Shadows.shadowOf((WebView) scorm.findViewById(R.id.webView)).getLastLoadedUrl();
        // the learner presses the content's Finish link (Robolectric's web view loads no pages)
        HttpURLConnection finish = (HttpURLConnection) new URL(launch + "/finish").openConnection();
        // Redirects are not followed, so the status read is the content's own 302 and not the
        // status of the page it redirects to.
        finish.setInstanceFollowRedirects(false);
        assertEquals(302, finish.getResponseCode());
        // The SCORM screen is closed so that the next tap lands on the course screen.
        scorm.finish();
        click(detail, "Mark complete");

        // every step done: sign off, and the celebration shows
        click(detail, "SIGN OFF");
        // A sign-off goes through an acknowledgement first. The celebration dialog must name both
        // the course and the learner's full name.
        click(detail, "Acknowledge");
        String celebration = AppHarness.dialogText();
        assertTrue(celebration, celebration != null && celebration.contains("Forklift") && celebration.contains("Leo Learner"));
        JsonObject done = AppHarness.server.assignedCourse(id[0]);
        // The stub server's copy of the assignment carries assigneeCompletionTimestamp only once
        // the learner's sign-off has reached it.
        assertTrue(done.toString(), done.has("assigneeCompletionTimestamp"));
    }

    @Test
    public void trainerInitialsAStepAndSignsOffTheCourse() throws Exception {
        String[] id = new String[1];
        // Both the step and the whole course need a trainer's sign-off. This drives the step's
        // initials field and then the course-level trainer form.
        CourseDetailActivity detail = open("{title: 'Ladder safety', organizationId: 'org1', courseLevelSignOffRequired: true,"
                + " steps: [{title: 'Climb with a spotter', trainerSignOffRequired: true}]}", id);
        click(detail, "Climb with a spotter");
        ((TextView) detail.findViewById(R.id.trainer_editText)).setText("TT");
        click(detail, "Mark complete");
        assertTrue(AppHarness.text(detail), AppHarness.text(detail).contains("Initialed by TT"));

        click(detail, "Trainer sign off");
        click(detail, "Acknowledge");
        ((TextView) detail.findViewById(R.id.name)).setText("Tom Trainer");
        ((TextView) detail.findViewById(R.id.userName)).setText("tom");
        // The trainer's display name and user name are typed into the sign-off form before it is
        // submitted. The stored assignment must keep the step's initials and the trainer name.
        click(detail, "SUBMIT");
        String celebration = AppHarness.dialogText();
        assertTrue(celebration, celebration != null && celebration.contains("Ladder safety"));
        JsonObject done = AppHarness.server.assignedCourse(id[0]);
        assertEquals("TT", done.getAsJsonArray("steps").get(0).getAsJsonObject().get("trainerInitials").getAsString());
        assertEquals(done.toString(), "Tom Trainer", done.get("signOffTrainerName").getAsString());
    }

    @Test
    public void initialsOfAFailedSubmitAreSentWhenSubmitIsTappedAgain() throws Exception {
        String[] id = new String[1];
        CourseDetailActivity detail = open("{title: 'Ladder safety', organizationId: 'org1',"
                + " steps: [{title: 'Climb with a spotter', trainerSignOffRequired: true}]}", id);
        click(detail, "Climb with a spotter");
        // Here the step is completed without initials, so the initials are sent later with their
        // own Submit initials tap.
        click(detail, "Mark complete"); // completed first, the trainer's initials follow
        String completion = AppHarness.server.requests().stream()
                .filter(r -> r.matches("POST .*/steps/[^/]+/completion")).reduce((a, b) -> b).get();
        TextView initials = detail.findViewById(R.id.trainer_editText);
        initials.setText("TT");
        // The stub server answers that same request with 503, so the first Submit initials fails.
        AppHarness.server.failRequests(completion, 503);
        click(detail, "Submit initials");
        // A code of 0 is passed for the same request right before the retry. The retry is expected
        // to succeed, so that the stored initials can be checked afterwards.
        AppHarness.server.failRequests(completion, 0);
        // The field is emptied before the second tap. If the stored step still gets "TT", the
        // initials from the failed submit were kept and resent rather than read again from the
        // field.
        initials.setText("");
        click(detail, "Submit initials");
        JsonObject step = AppHarness.server.assignedCourse(id[0]).getAsJsonArray("steps").get(0).getAsJsonObject();
        // A missing trainerInitials property is turned into null, so the assertion fails with the
        // step's JSON instead of throwing.
        assertEquals(step.toString(), "TT", step.has("trainerInitials") ? step.get("trainerInitials").getAsString() : null);
    }
}
