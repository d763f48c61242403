/*
 * Names the two course filters; type is the string compared against the data source's state.
 */
package com.dalnotix.android.axis.learning

sealed class MyCoursesFilterState(val type: String, val state: Boolean) {

  class Active : MyCoursesFilterState("active", true)

  class Completed : MyCoursesFilterState("completed", false)
}
