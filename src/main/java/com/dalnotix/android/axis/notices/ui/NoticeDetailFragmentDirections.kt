/*
 * Builds the navigation action from the notice detail screen back to the notices list. The
 * arguments are packed into a Bundle whose keys match the parameter names.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.R

class NoticeDetailFragmentDirections private constructor() {
  data class ActionNoticeDetailToNoticesListFragment(
    val noticeId: String,
    val fromAlert: Boolean,
    val initialLoadingDisabled: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_NoticeDetail_to_noticesListFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("noticeId", this.noticeId)
      result.putBoolean("fromAlert", this.fromAlert)
      result.putBoolean("initialLoadingDisabled", this.initialLoadingDisabled)
      return result
    }
  }

  companion object {
    /**
     * initialLoadingDisabled defaults to true here and in the data class, so a call with only
     * noticeId and fromAlert yields a Bundle with that flag true.
     */
    fun actionNoticeDetailToNoticesListFragment(
      noticeId: String,
      fromAlert: Boolean,
      initialLoadingDisabled: Boolean = true
    ): NavDirections = ActionNoticeDetailToNoticesListFragment(noticeId, fromAlert,
        initialLoadingDisabled)
  }
}
