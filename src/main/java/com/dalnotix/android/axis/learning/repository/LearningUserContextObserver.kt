package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign

//Source observers
class LearningUserContextObserver<T>(
    private var repository: LearningRepository,
    private var result: MediatorLiveData<Resource<UserHasCoursesToAssign>>,
    private var userHasCoursesToAssign: LiveData<T>,
    private var supervisorOrManagerStatus: LiveData<T>,
    private var teamsFeatureRole: LiveData<T>,
    private var teamAdminStatus: LiveData<T>,
    private var teamsFeatureStatus: LiveData<T>
) : Observer<Resource<UserHasCoursesToAssign>> {

    /**
     * The emitted value t is ignored; the result is rebuilt from the current values of all five
     * sources.
     */
    override fun onChanged(t: Resource<UserHasCoursesToAssign>?) {
        result.value = repository.combineLearningUserContextData(
            userHasCoursesToAssign,
            supervisorOrManagerStatus,
            teamsFeatureRole,
            teamAdminStatus,
            teamsFeatureStatus
        )
        // Runs after the value is set, so the combined value still goes out. Later changes to
        // userHasCoursesToAssign no longer recompute the result.
        result.removeSource(userHasCoursesToAssign)
    }
}
