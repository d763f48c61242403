/*
 * Pairs each navigation analytics event with the string key held in lookupKey.
 */
package com.dalnotix.android.axis.analytics

enum class NavigationEvents(val lookupKey: String) {

    LIBRARY_TAB("LibraryTab"),
    TRAINING_TAB("TrainingTab"),
    PROFILE_TAB("ProfileTab"),
    NOTICES_BUTTON("NoticesButton"),
    ALERTS_BUTTON("AlertsButton"),
}
