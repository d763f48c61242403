/*
 * Two filter options, each with a type string and a fixed boolean.
 */
package com.dalnotix.android.axis.learning

sealed class TeamManagerFilterState(val type: String, val state: Boolean) {
    class Active : TeamManagerFilterState(type = "active", state = true)

    class Completed : TeamManagerFilterState(type = "completed", state = false)
}
