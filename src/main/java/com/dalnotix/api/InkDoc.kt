/*
 * Gson-mapped record that links a bundle history and an exhibit to an optional URL and its expiry
 * timestamp.
 */
package com.dalnotix.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code.
 */
@Parcelize
data class InkDoc(

    @SerializedName("bundleHistoryId")
    val bundleHistoryId: String,

    @SerializedName("exhibitId")
    val exhibitId: String,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("urlExpiryTimestamp")
    val urlExpiryTimestamp: Long? = null
) : Parcelable
