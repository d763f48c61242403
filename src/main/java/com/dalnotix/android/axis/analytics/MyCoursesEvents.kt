package com.dalnotix.android.axis.analytics

/**
 * The key travels in lookupKey, so renaming a constant leaves its key unchanged.
 */
enum class MyCoursesEvents(val lookupKey: String) {

	//region screen
	SCREEN_NAME("ScreenName"),
	//endregion

    //region menu of tap
    MY_COURSES_SEGMENT_CHANGED("MyCoursesSegmentChanged"),
    SCROLL_IN_PROGRESS_COURSES("ScrollInProgressCourses"),
    SCROLL_NOT_STARTED_COURSES("ScrollNotStartedCourses"),
    SELECT_COURSE("SelectCourse")
    //endregion

}
