package com.dalnotix.android.axis.alerts

/**
 * Passed on by the layout to fragments to determine what to do on click of activity
 */
data class ActivitySelected(val destinationType: ActivityNavigationDestination, val detail:Any?)
