/*
 * Holds the values for creating a course assignment, with Gson mapping each property to the JSON
 * key of the same name. Only version and supervisorIds may be null and default to null; createdAt
 * and updatedAt are Long values.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class CourseAssignmentCreate (
    @SerializedName("publishedCourseId")
    val publishedCourseId: String,
    @SerializedName("version")
    val version: Int? = null,
    @SerializedName("assigneeId")
    val assigneeId: String,
    @SerializedName("supervisorIds")
    val supervisorIds: List<String>? = null,
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @SerializedName("assignedBy")
    val assignedBy: String,
    @SerializedName("organizationId")
    val organizationId: String,
    @SerializedName("createdAt")
    val createdAt: Long,
    @SerializedName("updatedAt")
    val updatedAt: Long,
)
