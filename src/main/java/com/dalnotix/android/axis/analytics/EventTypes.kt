/*
 * Pairs each event category with a version string and the enum class that lists its lookup keys.
 * For example, APP_EVENT carries "2.0" and AppEvents, and is passed together with
 * AppEvents.LOGIN.lookupKey to logAnalyticsEvent. Several categories share the same version
 * string.
 */
package com.dalnotix.android.axis.analytics

enum class EventTypes(val version: String, val typeClass: Class<*>) {
    APP_EVENT("2.0", AppEvents::class.java),
    CONVERSION_EVENT("5.0", ConversionEvents::class.java),
    NAVIGATION_EVENT("2.0", NavigationEvents::class.java),
    LIBRARY_EVENT("3.0", LibraryEvents::class.java),
    TEAM_COURSES_EVENT("3.0", TeamCoursesEvents::class.java),
    CHAPTER_EVENT("3.0", ChapterEvents::class.java),
    INKDOC_EVENT("4.0", InkDocEvents::class.java),
    STEP_DETAILS_EVENT("5.0", StepDetailsEvents::class.java),
    ASSIGN_COURSE_EVENT("3.0", AssignCourseEvents::class.java),
    COURSE_DETAILS_EVENTS("5.0", CourseDetailsEvents::class.java),
    MY_COURSES_EVENTS("3.0", MyCoursesEvents::class.java),
    TRAINEE_DETAILS_EVENTS("3.0", TraineeDetailsEvents::class.java),
    NOTICES_EVENTS("2.0", NoticesEvents::class.java),
    TRAINER_SIGN_OFF_EVENT("1.0", TrainerSignOffEvents::class.java)
}
