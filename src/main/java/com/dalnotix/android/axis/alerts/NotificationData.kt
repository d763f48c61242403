/*
 * Bundles one notification type's unread count, full update list and unread highlights.
 */
package com.dalnotix.android.axis.alerts

data class NotificationData(
  val notificationType: NotificationType,
  val unreadCount: Int,
  val notificationList: List<Update>,
  val unreadHighlights: List<Update>
)
