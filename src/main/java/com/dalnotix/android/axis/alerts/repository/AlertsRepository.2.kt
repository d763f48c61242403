package com.dalnotix.android.axis.alerts.repository

const val NOTIFICATIONS_TEAM = "notifications_team"
const val NOTIFICATIONS_SELF = "notifications_self"
