/*
 * Declares the active and completed paged course streams that a team course view model must
 * expose.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dalnotix.android.axis.learning.ui.TeamCourse

interface TeamManagerViewModelContract {
    val activeTeamCourses: LiveData<PagedList<TeamCourse>>
    val completedTeamCourses: LiveData<PagedList<TeamCourse>>
}
