package com.dalnotix.android.axis.login.repository

/**
 * @param CURIOSITY Go to curiosity flow
 * @param WELCOME Go to a welcome screen
 * @param LOGIN Go to login screen directly
 * @param ORGANIZATION Enter Organization slug/site
 * @param MAIN_ACTIVITY Go to the app directly
 */
enum class LaunchDestination {
    /**
     * Consumer flavors only ever resolve to CURIOSITY or MAIN_ACTIVITY.
     */
    CURIOSITY,
    WELCOME,
    LOGIN,
    ORGANIZATION,
    MAIN_ACTIVITY
}
