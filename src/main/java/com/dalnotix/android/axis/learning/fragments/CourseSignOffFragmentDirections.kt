/*
 * Supplies the argument-free navigation action from course sign-off to trainer sign-off, used by
 * the fragment's acknowledge button.
 */
package com.dalnotix.android.axis.learning.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dalnotix.android.R

class CourseSignOffFragmentDirections private constructor() {
    companion object {
        fun courseSignOffToTrainerSignOff(): NavDirections =
                ActionOnlyNavDirections(R.id.course_signOff_to_trainer_signOff)
    }
}
