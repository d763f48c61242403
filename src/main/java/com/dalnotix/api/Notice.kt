/*
 * Gson-mapped, Parcelable notice with title, message, start and end times, priority and links to
 * an organization, bundle and exhibit. Most fields are nullable; noticeId, createdAt, updatedAt
 * and state are not. Only updatedAt and lastReadAt are var, so they can change on an existing
 * instance.
 */
package com.dalnotix.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * As a data class, its equality and copy cover all eighteen properties, including the mutable
 * updatedAt and lastReadAt.
 */
@Parcelize
data class Notice (
        @SerializedName("title")
        val title: String?,

        @SerializedName("message")
        val message: String?,

        @SerializedName("startAt")
        val startAt: Long?,

        @SerializedName("endAt")
        val endAt: Long?,

        @SerializedName("priority")
        val priority: String?,

        @SerializedName("draft")
        val draft: Boolean?,

        @SerializedName("organizationId")
        val organizationId: String?,

        @SerializedName("bundleHistoryId")
        val bundleHistoryId: String?,

        @SerializedName("bundleTitle")
        val bundleTitle: String?,

        @SerializedName("bundleVersion")
        val bundleVersion: Long?,

        @SerializedName("projectRevision")
        val projectRevision: String?,

        @SerializedName("exhibitId")
        val exhibitId: String?,

        @SerializedName("exhibitTitle")
        val exhibitTitle: String?,

        @SerializedName("noticeId")
        val noticeId: String,

        @SerializedName("createdAt")
        val createdAt: Long,

        @SerializedName("updatedAt")
        var updatedAt: Long,

        @SerializedName("state")
        val state: String,

        @SerializedName("lastReadAt")
        var lastReadAt: Long?
    ) : Parcelable
