package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A learner's course (CourseDetailActivity) and its steps, in the axis flavor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AxisTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseDetailTest {

    @Test
    public void courseListsItsStepsAndAStepIsCompleted() throws Exception {
        MainActivity main = LearningTest.training("leo");
        assertTrue(LearningTest.click(main.getWindow().getDecorView(), "Safety basics"));
        AppHarness.idle();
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
        assertTrue(String.valueOf(AppHarness.server.requests()), AppHarness.server.requests().stream()
                .anyMatch(r -> r.matches("POST .*/assignedCourses/[^/]+/steps/[^/]+-s2/completion")));
    }
}
