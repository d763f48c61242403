/*
 * Summarises one notification type: unread and alert counts plus unread highlights.
 */
package com.dalnotix.android.axis.alerts

data class NotificationSummary(
  val notificationType: NotificationType,
  val unreadCount: Int,
  val alertCount: Int,
  val unreadHighlights: List<Update>
)
