/*
 * Lists the analytics events for the team courses screen, and each constant carries the string key
 * stored in lookupKey.
 */
package com.dalnotix.android.axis.analytics

enum class TeamCoursesEvents(val lookupKey: String) {

	//region screen
	SCREEN_NAME("ScreenName"),
	//endregion

    //region menu of tap
    TEAM_COURSES_SEGMENT_CHANGED("TeamCoursesSegmentChanged"),
    ASSIGN_COURSE_BUTTON("AssignCourseButton"),
    /**
     * Has its own key, distinct from ASSIGN_COURSE_BUTTON.
     */
    ASSIGN_COURSE_BUTTON_STATE("AssignCourseButtonState"),
    VIEW_TEAM_BUTTON("ViewTeamButton"),
    MANAGE_TEAM_BUTTON("ManageTeamButton"),
    SWITCH_TEAM_BUTTON("SwitchTeamButton"),
    /**
     * Uses the same "SelectCourse" key as MyCoursesEvents.SELECT_COURSE, so only the enum type
     * tells the two apart.
     */
    SELECT_COURSE("SelectCourse"),
    CREATE_TEAM_BUTTON("CreateTeamButton")
    //endregion
}
