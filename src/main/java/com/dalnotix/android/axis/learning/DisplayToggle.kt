/*
 * Two-value enum naming enabled and disabled display states.
 */
package com.dalnotix.android.axis.learning

enum class DisplayToggle {
    ENABLED,
    DISABLED
}
