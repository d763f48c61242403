/*
 * Builds the three navigation actions that lead out of the updates screen, each pairing an action
 * id with a Bundle of its arguments. Callers use the companion factories, which return plain
 * NavDirections, and the navigation controller then reads getActionId and getArguments. The notice
 * and notification-type actions choose Parcelable or Serializable storage at runtime from the
 * argument's class.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.R
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.api.Notice
import java.io.Serializable

/**
 * Never instantiated; only the nested action classes and companion factories are used.
 */
class UpdatesFragmentDirections private constructor() {
    /**
     * Bundle keys must match the argument names the receiving screen reads; initialLoadingDisabled
     * is true when the caller omits it.
     */
    data class ActionUpdatesFragmentToNoticesListFragment(
        val noticeId: String,
        val fromAlert: Boolean,
        val initialLoadingDisabled: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_updatesFragment_to_noticesListFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("noticeId", this.noticeId)
            result.putBoolean("fromAlert", this.fromAlert)
            result.putBoolean("initialLoadingDisabled", this.initialLoadingDisabled)
            return result
        }
    }

    data class ActionUpdatesFragmentToNoticeDetail(
        val notice: Notice
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_updatesFragment_to_NoticeDetail

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The check is on the declared class, not the instance, so every notice takes the same
            // branch. Parcelable is tried first, so a class implementing both is stored as
            // Parcelable.
            if (Parcelable::class.java.isAssignableFrom(Notice::class.java)) {
                result.putParcelable("notice", this.notice as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Notice::class.java)) {
                result.putSerializable("notice", this.notice as Serializable)
            } else {
                // Thrown from getArguments rather than at construction, so the failure appears
                // only when navigation reads the arguments.
                throw UnsupportedOperationException(Notice::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    data class ActionUpdatesFragmentToUpdateActivityFragment(
        val notificationType: NotificationType
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_updatesFragment_to_updateActivityFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Same Parcelable-then-Serializable choice as the notice action, under the key
            // "notificationType". An enum is Serializable, so it takes the second branch unless it
            // also implements Parcelable.
            if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java)) {
                result.putParcelable("notificationType", this.notificationType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
                result.putSerializable("notificationType", this.notificationType as Serializable)
            } else {
                throw UnsupportedOperationException(NotificationType::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        fun actionUpdatesFragmentToNoticesListFragment(
            noticeId: String,
            fromAlert: Boolean,
            initialLoadingDisabled: Boolean = true
        ): NavDirections = ActionUpdatesFragmentToNoticesListFragment(noticeId, fromAlert,
                initialLoadingDisabled)

        fun actionUpdatesFragmentToNoticeDetail(notice: Notice): NavDirections =
                ActionUpdatesFragmentToNoticeDetail(notice)

        fun actionUpdatesFragmentToUpdateActivityFragment(notificationType: NotificationType):
                NavDirections = ActionUpdatesFragmentToUpdateActivityFragment(notificationType)
    }
}
