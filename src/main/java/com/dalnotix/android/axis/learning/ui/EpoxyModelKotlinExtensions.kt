/*
 * Provides one builder-style extension per view model, so an Epoxy controller or any other
 * ModelCollector can declare rows with a lambda instead of building models by hand. Every function
 * follows the same path: it creates a fresh generated model instance, runs the caller's lambda on
 * it through the builder interface to set the id and attributes, and then passes the configured
 * model to add. Because add runs only after the lambda returns, the collector never receives a
 * half-configured model. Each call adds exactly one model, so calling a function twice adds two
 * models.
 */
package com.dalnotix.android.axis.learning.ui

import com.airbnb.epoxy.ModelCollector

/**
 * The generated model implements the builder type, so apply can run the lambda against the model
 * directly and then hand that same instance to add.
 */
fun ModelCollector.activeTeamCourseView(modelInitializer: ActiveTeamCourseViewModelBuilder.() -> Unit) {
    add(ActiveTeamCourseViewModel_().apply(modelInitializer))
}

fun ModelCollector.apiErrorMessage(modelInitializer: ApiErrorMessageModelBuilder.() -> Unit) {
    add(ApiErrorMessageModel_().apply(modelInitializer))
}

fun ModelCollector.assignAssigneesEditView(modelInitializer: AssignAssigneesEditViewModelBuilder.() -> Unit) {
    add(AssignAssigneesEditViewModel_().apply(modelInitializer))
}

fun ModelCollector.assignAssigneesView(modelInitializer: AssignAssigneesViewModelBuilder.() -> Unit) {
    add(AssignAssigneesViewModel_().apply(modelInitializer))
}

fun ModelCollector.assignCourseEditView(modelInitializer: AssignCourseEditViewModelBuilder.() -> Unit) {
    add(AssignCourseEditViewModel_().apply(modelInitializer))
}

fun ModelCollector.assignCourseView(modelInitializer: AssignCourseViewModelBuilder.() -> Unit) {
    add(AssignCourseViewModel_().apply(modelInitializer))
}

fun ModelCollector.completedCourseView(modelInitializer: CompletedCourseViewModelBuilder.() -> Unit) {
    add(CompletedCourseViewModel_().apply(modelInitializer))
}

fun ModelCollector.completedTeamCourseView(modelInitializer: CompletedTeamCourseViewModelBuilder.() -> Unit) {
    add(CompletedTeamCourseViewModel_().apply(modelInitializer))
}

fun ModelCollector.coursesSectionView(modelInitializer: CoursesSectionViewModelBuilder.() -> Unit) {
    add(CoursesSectionViewModel_().apply(modelInitializer))
}

fun ModelCollector.emptyCoursesList(modelInitializer: EmptyCoursesListModelBuilder.() -> Unit) {
    add(EmptyCoursesListModel_().apply(modelInitializer))
}

/**
 * Wraps the horizontal carousel row; its lambda is where the caller sets the controller that the
 * carousel attaches in its own bind step.
 */
fun ModelCollector.inProgressActiveCarousel(modelInitializer: InProgressActiveCarouselModelBuilder.() -> Unit) {
    add(InProgressActiveCarouselModel_().apply(modelInitializer))
}

/**
 * Used inside the carousel's own controller, so these models end up in the nested list rather than
 * in the outer screen.
 */
fun ModelCollector.inProgressActiveCourseView(modelInitializer: InProgressActiveCourseViewModelBuilder.() -> Unit) {
    add(InProgressActiveCourseViewModel_().apply(modelInitializer))
}

fun ModelCollector.managerDetailView(modelInitializer: ManagerDetailViewModelBuilder.() -> Unit) {
    add(ManagerDetailViewModel_().apply(modelInitializer))
}

fun ModelCollector.recentlyCompletedCourses(modelInitializer: RecentlyCompletedCoursesModelBuilder.() -> Unit) {
    add(RecentlyCompletedCoursesModel_().apply(modelInitializer))
}

fun ModelCollector.roleHeaderWithCountView(modelInitializer: RoleHeaderWithCountViewModelBuilder.() -> Unit) {
    add(RoleHeaderWithCountViewModel_().apply(modelInitializer))
}

fun ModelCollector.switchTeamHeaderView(modelInitializer: SwitchTeamHeaderViewModelBuilder.() -> Unit) {
    add(SwitchTeamHeaderViewModel_().apply(modelInitializer))
}

fun ModelCollector.switchTeamView(modelInitializer: SwitchTeamViewModelBuilder.() -> Unit) {
    add(SwitchTeamViewModel_().apply(modelInitializer))
}

fun ModelCollector.teamMemberEditView(modelInitializer: TeamMemberEditViewModelBuilder.() -> Unit) {
    add(TeamMemberEditViewModel_().apply(modelInitializer))
}

fun ModelCollector.teamMemberHeaderView(modelInitializer: TeamMemberHeaderViewModelBuilder.() -> Unit) {
    add(TeamMemberHeaderViewModel_().apply(modelInitializer))
}

fun ModelCollector.teamMemberView(modelInitializer: TeamMemberViewModelBuilder.() -> Unit) {
    add(TeamMemberViewModel_().apply(modelInitializer))
}

fun ModelCollector.teamSelectorView(modelInitializer: TeamSelectorViewModelBuilder.() -> Unit) {
    add(TeamSelectorViewModel_().apply(modelInitializer))
}

fun ModelCollector.traineeDetailsHeadingView(modelInitializer: TraineeDetailsHeadingViewModelBuilder.() -> Unit) {
    add(TraineeDetailsHeadingViewModel_().apply(modelInitializer))
}

/**
 * A lambda that sets nothing still creates and adds a model, so any attributes the model requires
 * must be assigned inside the lambda.
 */
fun ModelCollector.unstartedActiveCourseView(modelInitializer: UnstartedActiveCourseViewModelBuilder.() -> Unit) {
    add(UnstartedActiveCourseViewModel_().apply(modelInitializer))
}
