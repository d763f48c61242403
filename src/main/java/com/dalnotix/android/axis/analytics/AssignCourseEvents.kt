/*
 * Lookup keys for the course-assignment flow, grouped by screen: add course, add assignees,
 * review, edit course and edit assignee, plus leaving the flow. EventTypes.ASSIGN_COURSE_EVENT
 * points to this class.
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class AssignCourseEvents(val lookupKey: String) {

    ADD_COURSE_SCREEN_NAME("AddCourseScreenName"),
    SCROLL_COURSES_LIST("ScrollCoursesList"),
    SEARCH_BAR_ADD_COURSE_TAPPED("SearchBarAddCourseTapped"),
    SEARCH_COURSE_QUERY("SearchCourseQuery"),
    SCROLL_COURSE_SEARCH_RESULT_LIST("ScrollCourseSearchResultList"),
    CONTINUE_BUTTON_ADD_COURSE("ContinueButtonAddCourse"),

    /**
     * Events for picking assignees. They mirror the course-picking group above: screen, scrolling,
     * search and continue.
     */
    ADD_ASSIGNEES_SCREEN_NAME("AddAssigneesScreenName"),
    SELECT_DESELECT_BUTTON("SelectDeselectButton"),
    SCROLL_ASSIGNEE_LIST("ScrollAssigneeList"),
    SEARCH_BAR_ADD_ASSIGNEES_TAPPED("SearchBarAddAssigneesTapped"),
    SEARCH_ASSIGNEE_QUERY("SearchAssigneeQuery"),
    SCROLL_ASSIGNEE_SEARCH_RESULT_LIST("ScrollAssigneeSearchResultList"),
    CONTINUE_BUTTON_ADD_ASSIGNEES("ContinueButtonAddAssignees"),

    /**
     * Review step, where the chosen course or assignees can be edited or the assignment confirmed.
     */
    REVIEW_ASSIGN_SCREEN_NAME("ReviewAssignScreenName"),
    EDIT_COURSE("EditCourse"),
    EDIT_ASSIGNEE("EditAssignee"),
    ASSIGN_COURSE_BUTTON("AssignCourseButton"),

    EDIT_COURSE_SCREEN_NAME("EditCourseScreenName"),
    ADD_COURSE("AddCourse"),
    DELETE_COURSE("DeleteCourse"),
    CANCEL_EDIT_COURSE_BUTTON("CancelEditCourseButton"),
    SAVE_EDIT_COURSE_BUTTON("SaveEditCourseButton"),

    EDIT_ASSIGNEE_SCREEN_NAME("EditAssigneeScreenName"),
    ADD_ASSIGNEE("AddAssignee"),
    DELETE_ASSIGNEE("DeleteAssignee"),
    CANCEL_EDIT_ASSIGNEE_BUTTON("CancelEditAssigneeButton"),
    SAVE_EDIT_ASSIGNEE_BUTTON("SaveEditAssigneeButton"),

    /**
     * A single event for leaving the flow, not tied to any one screen.
     */
    EXIT_ASSIGN_COURSE_FLOW("ExitAssignCourseFlow")
}
