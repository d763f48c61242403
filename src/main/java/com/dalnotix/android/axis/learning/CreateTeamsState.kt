/*
 * Sealed pair whose states carry a string tag and matching boolean.
 */
package com.dalnotix.android.axis.learning

sealed class CreateTeamsState(val type: String, val state: Boolean) {
    class Enabled : CreateTeamsState("enabled", true)
    class Disabled : CreateTeamsState("disabled", false)
}
