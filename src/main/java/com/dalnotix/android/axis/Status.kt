/*
 * Three-state status for running, successful and failed work.
 */
package com.dalnotix.android.axis

enum class Status { RUNNING, SUCCESS, FAILED}
