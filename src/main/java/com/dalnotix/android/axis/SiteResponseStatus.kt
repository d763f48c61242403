/*
 * Three states for a site response: running, succeeded or failed.
 */
package com.dalnotix.android.axis

enum class SiteResponseStatus { RUNNING, SUCCESS, ERROR}
