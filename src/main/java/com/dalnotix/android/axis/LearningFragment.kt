package com.dalnotix.android.axis

/**
 * Top-level constant, shared by every file in this package.
 */
const val ORIENTATION_CHANGED = "orientationChanged"

/**
 * Analytics values for the expanded and collapsed states
 */
const val ANALYTICS_EXPANDED = "expanded"
const val ANALYTICS_COLLAPSED = "collapsed"
