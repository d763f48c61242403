/*
 * Builds the navigation actions that leave the assign-course screen, each pairing a destination
 * action id with a Bundle of arguments. Callers get them from the companion factories as
 * NavDirections, and navigation then reads getActionId and getArguments.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team
import java.io.Serializable

class AssignCourseFragmentDirections private constructor() {
  data class ActionAssignCourseFragmentToAssignCourseSearch(
    val selectedCourseList: Array<PublishedCourse>,
    val assignCourseListComplete: Array<PublishedCourse>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_assignCourseFragment_to_assignCourseSearch

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Both arrays are stored under fixed string keys, which are how the destination looks them
      // up.
      result.putParcelableArray("selected_course_list", this.selectedCourseList)
      result.putParcelableArray("assign_course_list_complete", this.assignCourseListComplete)
      return result
    }
  }

  data class ActionAssignCourseFragmentToAddAssignees(val team: Team? = null,
      val assignCourseList: Array<PublishedCourse>) : NavDirections {
    override fun getActionId(): Int = R.id.action_assignCourseFragment_to_addAssignees

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Whether Team is Parcelable or Serializable is checked at runtime. A null team is still
      // written under "team", but if Team is neither type, no "team" entry is added.
      if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
        result.putParcelable("team", this.team as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
        result.putSerializable("team", this.team as Serializable?)
      }

      result.putParcelableArray("assign_course_list", this.assignCourseList)
      return result
    }

    /**
     * Hashes the array by its contents, not its identity. For example, a null team and an array
     * content hash h give 31*0+h = h.
     */
    override fun hashCode(): Int {
      var result = this.team?.hashCode() ?: 0
      result = 31 * result + assignCourseList.contentHashCode()
      return result
    }
  }

  companion object {
    fun actionAssignCourseFragmentToAssignCourseSearch(selectedCourseList: Array<PublishedCourse>,
        assignCourseListComplete: Array<PublishedCourse>): NavDirections =
        ActionAssignCourseFragmentToAssignCourseSearch(selectedCourseList, assignCourseListComplete)

    /**
     * The team argument is optional and defaults to null.
     */
    fun actionAssignCourseFragmentToAddAssignees(team: Team? = null,
        assignCourseList: Array<PublishedCourse>): NavDirections = ActionAssignCourseFragmentToAddAssignees(team,
        assignCourseList)
  }
}
