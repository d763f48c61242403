/*
 * Two notification scopes, team and self, each tagged with a slug string.
 */
package com.dalnotix.android.axis.alerts

enum class NotificationType(val slug: String) {
  TEAM("notifications_team"),
  SELF("notifications_self")
}
