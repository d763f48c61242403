package com.dalnotix.android.axis.notices.ui

/**
 * Fixed labels for the new, urgent and read notice states.
 */
const val NEW = "New"
const val URGENT = "Urgent"
const val READ = "Read"
