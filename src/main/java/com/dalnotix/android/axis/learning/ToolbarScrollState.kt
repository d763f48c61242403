/*
 * Two toolbar modes: scrolling with the content, or pinned in place.
 */
package com.dalnotix.android.axis.learning

sealed class ToolbarScrollState {
    object Scroll : ToolbarScrollState()
    object Pin : ToolbarScrollState()
}
