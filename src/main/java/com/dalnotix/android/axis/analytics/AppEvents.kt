/*
 * App-level lifecycle and entry events. lookupKey is the string passed when logging, as done for
 * LOGIN.
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class AppEvents(val lookupKey: String) {

    LOGIN("Login"),
    LOGOUT("Logout"),
    FOREGROUNDED("Foregrounded"),
    BACKGROUNDED("Backgrounded"),
    PUSH_NOTIFICATION("PushNotification"),
    DEEP_LINK("DeepLink"),
    ORIENTATION_CHANGED("OrientationChanged")

}
