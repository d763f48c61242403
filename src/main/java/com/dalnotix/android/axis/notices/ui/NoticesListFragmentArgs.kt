/*
 * Holds the list screen's navigation arguments and converts them to and from a Bundle under keys
 * that match the property names. noticeId and fromAlert must be present, while
 * initialLoadingDisabled falls back to true when absent.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class NoticesListFragmentArgs(
    val noticeId: String,
    val fromAlert: Boolean,
    val initialLoadingDisabled: Boolean = true
) : NavArgs {

    /**
     * Writes all three values, so a bundle built here always passes fromBundle.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("noticeId", this.noticeId)
        result.putBoolean("fromAlert", this.fromAlert)
        result.putBoolean("initialLoadingDisabled", this.initialLoadingDisabled)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NoticesListFragmentArgs {
            // Sets this class's loader on the bundle before any value is read from it.
            bundle.setClassLoader(NoticesListFragmentArgs::class.java.classLoader)
            val __noticeId: String?
            if (bundle.containsKey("noticeId")) {
                __noticeId = bundle.getString("noticeId")
                // A key present with a null value is rejected as well as a missing key.
                if (__noticeId == null) {
                    throw IllegalArgumentException("Argument \"noticeId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"noticeId\" is missing and does not have an android:defaultValue")
            }
            val __fromAlert: Boolean
            if (bundle.containsKey("fromAlert")) {
                __fromAlert = bundle.getBoolean("fromAlert")
            } else {
                throw IllegalArgumentException("Required argument \"fromAlert\" is missing and does not have an android:defaultValue")
            }

            // With no key in the bundle the default is true, matching the constructor default, so
            // the progress bar starts hidden.
            val disableInitialLoading = if (bundle.containsKey("initialLoadingDisabled")) {
                bundle.getBoolean("initialLoadingDisabled")
            } else {
                true
            }

            return NoticesListFragmentArgs(__noticeId, __fromAlert, disableInitialLoading)
        }
    }
}
