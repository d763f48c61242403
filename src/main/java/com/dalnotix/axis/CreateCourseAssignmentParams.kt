/*
 * Holds a published course id, an assignee id and optional supervisor ids.
 */
package com.dalnotix.axis

data class CreateCourseAssignmentParams(
  var publishedCourseId: String,
  var assigneeId: String,
  var supervisorIds: List<String>? = null
)
