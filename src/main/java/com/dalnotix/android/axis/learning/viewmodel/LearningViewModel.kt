package com.dalnotix.android.axis.learning.viewmodel

/**
 * Tab identifiers. Each value equals its constant's name.
 */
const val MY_COURSES_TAB = "MY_COURSES_TAB"
const val TEAM_COURSES_TAB = "TEAM_COURSES_TAB"
