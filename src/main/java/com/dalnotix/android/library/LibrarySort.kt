package com.dalnotix.android.library

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The order of items in the library catalog.
 */
@Parcelize
data class LibrarySort(val sortKey: Library.SortOrder) : Parcelable
