/*
 * Lists the three course states. Equality compares identity, so two separately created Complete
 * instances are not equal.
 */
package com.dalnotix.android.axis.learning.ui

sealed class CourseCompletionStatus {
  override fun equals(other: Any?): Boolean = super.equals(other)

  override fun hashCode(): Int = super.hashCode()

  class Complete: CourseCompletionStatus()
  class InProgress: CourseCompletionStatus()
  class NotStarted: CourseCompletionStatus()
}
