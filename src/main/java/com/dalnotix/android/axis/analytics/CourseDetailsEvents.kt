/*
 * Course details screen events: opening it, expanding or collapsing course and step descriptions,
 * selecting a step, the two sign-off buttons, and leaving.
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class CourseDetailsEvents(val lookupKey: String) {

    SCREEN_NAME("ScreenName"),
    COURSE_TITLE("CourseTitle"),
    EXPAND_COURSE_DESCRIPTION("ExpandCourseDescription"),
    COLLAPSE_COURSE_DESCRIPTION("CollapseCourseDescription"),
    EXPAND_STEP_DESCRIPTION("ExpandStepDescription"),
    COLLAPSE_STEP_DESCRIPTION("CollapseStepDescription"),
    SELECT_COURSE_STEP("SelectCourseStep"),
    COURSE_SIGN_OFF_BUTTON("CourseSignoffButton"),
    TRAINER_SIGN_OFF_BUTTON("TrainerSignoffButton"),
    EXIT_COURSE_DETAILS("ExitCourseDetails")
}
