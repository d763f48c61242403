package com.dalnotix.android.axis.notices

/**
 * Unread states are declared before read ones, each urgent first.
 */
enum class NoticeBadgeState {
    UNREAD_URGENT,
    UNREAD,
    READ_URGENT,
    READ
}
