/*
 * Rebuilds the combined LearningUserContext when the courses-to-assign source emits, using the
 * repository to merge all five status LiveData into the mediator's value.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.dalnotix.android.axis.learning.LearningUserContext
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign

//Source observers
class LearningUserContextObserver<T>(
    private var repository: LearningRepository,
    private var result: MediatorLiveData<Resource<LearningUserContext>>,
    private var userHasCoursesToAssign: LiveData<Resource<UserHasCoursesToAssign>>,
    private var supervisorOrManagerStatus: LiveData<Resource<SupervisorOrManagerStatus>>,
    private var teamsFeatureRole: LiveData<Resource<TeamsFeatureRole>>,
    private var teamAdminStatus: LiveData<Resource<TeamsFeatureAdminStatus>>,
    private var teamsFeatureStatus: LiveData<Resource<TeamsFeatureStatus>>
) : Observer<Resource<UserHasCoursesToAssign>?> {

    /**
     * The emitted value itself is not used; the five LiveData are passed whole to the repository.
     */
    override fun onChanged(t: Resource<UserHasCoursesToAssign>?) {
        result.value = repository.combineLearningUserContextData(
            userHasCoursesToAssign,
            supervisorOrManagerStatus,
            teamsFeatureRole,
            teamAdminStatus,
            teamsFeatureStatus
        )
        // Detaching the source after setting the value limits this observer to a single emission,
        // so later changes to userHasCoursesToAssign no longer reach the mediator through it.
        result.removeSource(userHasCoursesToAssign)
    }
}
