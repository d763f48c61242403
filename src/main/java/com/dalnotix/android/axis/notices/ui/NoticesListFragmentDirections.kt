/*
 * Packages a selected Notice as the argument of the navigation action from the notices list to its
 * detail screen. The companion factory builds the data class; getActionId gives the action
 * resource, and getArguments puts the notice into a Bundle under the key "notice" for the
 * destination to read.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.api.Notice
import java.io.Serializable

class NoticesListFragmentDirections {
    data class ActionNoticesListFragmentToNoticeDetail(
        val notice: Notice
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_noticesListFragment_to_NoticeDetail

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // The type check runs each time getArguments is called, not at construction.
                // Parcelable is tested first, so it wins if Notice is both, and a Notice that is
                // neither makes this call throw.
                if (Parcelable::class.java.isAssignableFrom(Notice::class.java)) {
                    result.putParcelable("notice", this.notice as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Notice::class.java)) {
                    result.putSerializable("notice", this.notice as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        Notice::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    companion object {
        fun actionNoticesListFragmentToNoticeDetail(notice: Notice): NavDirections =
            ActionNoticesListFragmentToNoticeDetail(notice)
    }
}
