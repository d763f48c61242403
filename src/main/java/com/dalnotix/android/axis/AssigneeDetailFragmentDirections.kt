/*
 * Provides the navigation action from the assignee detail screen to the manager detail screen; the
 * action carries no arguments.
 */
package com.dalnotix.android.axis

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.R

class AssigneeDetailFragmentDirections private constructor() {
  companion object {
    fun actionAssigneeDetailToManagerDetail(): NavDirections =
        ActionOnlyNavDirections(R.id.action_assignee_detail_to_manager_detail)
  }
}
