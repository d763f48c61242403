/*
 * Carries two required arrays of PublishedCourse between navigation destinations as NavArgs.
 * toBundle writes each array under its own key, and fromBundle reads those same keys back to
 * rebuild typed arrays. fromBundle throws IllegalArgumentException when a key is absent or holds
 * null, so the key strings must match exactly on both sides.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse

data class FragmentSearchCoursesArgs(
        val selectedCourseList: Array<PublishedCourse>,
        val assignCourseListComplete: Array<PublishedCourse>) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("selected_course_list", this.selectedCourseList)
        result.putParcelableArray("assign_course_list_complete", this.assignCourseListComplete)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentSearchCoursesArgs {
            // Sets the bundle's class loader to this class's loader before reading, so the
            // parcelled PublishedCourse elements can be unmarshalled.
            bundle.classLoader = FragmentSearchCoursesArgs::class.java.classLoader
            val __selectedCourseList : Array<PublishedCourse> 
            if (bundle.containsKey("selected_course_list")) {
                val __exceptionPrefix = "Argument \"selected_course_list\" is marked as non-null but was passed a null value."
                val __parcelable = bundle.getParcelableArray("selected_course_list")
                if (__parcelable != null) {
                    // getParcelableArray returns Parcelable[], so each element is cast to
                    // PublishedCourse; an element of another type fails with ClassCastException
                    // rather than IllegalArgumentException.
                    __selectedCourseList = __parcelable.map {it as PublishedCourse}.toTypedArray()
                } else {
                    throw IllegalArgumentException(__exceptionPrefix) 
                }
            } else {
                throw IllegalArgumentException("Required argument \"selected_course_list\" is missing and does not have an android:defaultValue")
            }
            val __assignCourseListComplete : Array<PublishedCourse> 
            if (bundle.containsKey("assign_course_list_complete")) {
                val __exceptionPrefix = "Argument \"assign_course_list_complete\" is marked as non-null but was passed a null value."
                val __parcelable = bundle.getParcelableArray("assign_course_list_complete")
                if (__parcelable != null) {
                    __assignCourseListComplete = __parcelable.map {it as PublishedCourse}.toTypedArray()
                } else {
                    throw IllegalArgumentException(__exceptionPrefix) 
                }
            } else {
                throw IllegalArgumentException("Required argument \"assign_course_list_complete\" is missing and does not have an android:defaultValue")
            }
            // Reached only when both keys held non-null arrays; an empty array is accepted as is.
            return FragmentSearchCoursesArgs(__selectedCourseList, __assignCourseListComplete)
        }
    }
}
