/*
 * Builds the navigation action from the manager detail screen to an assignee's detail screen. The
 * companion factory wraps one TeamCourseAssignee, and getArguments packs it into a Bundle under
 * the key "teamCourseAssignee" for the destination to read.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import java.io.Serializable

class ManagerDetailFragmentDirections private constructor() {
  data class ActionManagerDetailToAssigneeDetail(
    val teamCourseAssignee: TeamCourseAssignee
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_manager_detail_to_assignee_detail

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Decides at runtime how the assignee is stored, trying Parcelable before Serializable. A
      // type with neither throws UnsupportedOperationException when the arguments are built.
      if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
        result.putParcelable("teamCourseAssignee", this.teamCourseAssignee as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
        result.putSerializable("teamCourseAssignee", this.teamCourseAssignee as Serializable)
      } else {
        throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionManagerDetailToAssigneeDetail(teamCourseAssignee: TeamCourseAssignee): NavDirections
        = ActionManagerDetailToAssigneeDetail(teamCourseAssignee)
  }
}
