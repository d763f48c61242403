/*
 * Wraps a lambda so the bound layout can pass a clicked update and its notification type back to
 * the caller.
 */
package com.dalnotix.android.axis.alerts.ui

import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.Update

class ActivityClickListener(val clickListener: (update: Update, notificationType: NotificationType) -> Unit) {
    fun onClick(update: Update, type: NotificationType) = clickListener(update, type)
}
