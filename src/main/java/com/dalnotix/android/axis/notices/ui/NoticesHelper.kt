/*
 * Defines what the notices host activity offers its fragments: the shared toolbar, its menu item
 * states, large-screen detection and analytics event logging.
 */
package com.dalnotix.android.axis.notices.ui

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.Toolbar

interface NoticesHelper {
    val detailToolbar: Toolbar
    fun setActionDownloadVisibility(hidden: Boolean)
    fun setDownloadButtonVisibility(visible: Boolean)
    fun updateToolBar(drawable: Drawable, title : String? = null)
    fun isTablet(): Boolean
    fun logAnalyticsNoticesEvents(eventName: String, vararg valueParams: String)
}
