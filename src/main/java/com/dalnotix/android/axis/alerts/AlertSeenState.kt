/*
 * Seen state for alerts: unknown, all seen, or unseen.
 */
package com.dalnotix.android.axis.alerts

enum class AlertSeenState{
    UNKNOWN,
    ALLSEEN,
    UNSEEN
}
