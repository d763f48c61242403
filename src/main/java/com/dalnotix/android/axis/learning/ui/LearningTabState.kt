/*
 * Four tab states for the learning screen, each a distinct subclass that carries a fixed string
 * label.
 */
package com.dalnotix.android.axis.learning.ui

sealed class LearningTabState(val state: String) {

    class DisplayTeamsTab : LearningTabState("withTeamCourses")

    class NoTeamsTab : LearningTabState("withoutTeamCourses")

    class Initial: LearningTabState("initial")

    class Error: LearningTabState("error")
}
