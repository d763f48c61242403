/*
 * Two constants naming whether a deletion event is handled with or without an alert.
 */
package com.dalnotix.android.axis.learning.utils

enum class DeletionEventHandling {
    withAlert, withoutAlert
}
