package com.dalnotix.android.library

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The library popup menu types that can be used to filter or sort the library.
 */
@Parcelize
enum class LibrarySelectionMenuType : Parcelable {
    /**
     * Parcelable, so the selected menu type can be stored in a Bundle.
     */
    LANGUAGE,
    SORT,
    DOWNLOAD
}
