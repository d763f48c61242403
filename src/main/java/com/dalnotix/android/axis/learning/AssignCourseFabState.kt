/*
 * Two states that say whether the assign-course floating button is shown or hidden.
 */
package com.dalnotix.android.axis.learning

sealed class AssignCourseFabState {
	object Show : AssignCourseFabState()
	object Hide : AssignCourseFabState()
}
