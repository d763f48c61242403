/*
 * Declares a top-level string constant named for saved-instance use.
 */
package com.dalnotix.android.axis

const val SAVED_INSTANCE: String = "savedInstance"
