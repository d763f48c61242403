package com.dalnotix.android.library

import android.content.res.Resources
import android.os.Parcelable
import androidx.databinding.BaseObservable
import app.login.LanguageItem
import app.library.util.ContentUpdateKt
import com.dalnotix.android.R
import kotlinx.android.parcel.Parcelize

/**
 * Library view options configured by the user.
 * You're expected to observe this and reload the content when it changes.
 */
@Parcelize
class LibraryOptions constructor(
    private var mShowDownloaded: Boolean,
    private var mLanguagePreferences: Set<String>,
    private var mAvailableLanguages: Set<String>
) : BaseObservable(), Parcelable {

    var isShowDownloaded: Boolean
        get() = mShowDownloaded
        set(value) {
            mShowDownloaded = value
            // The number is passed as the changed field id. Only observers of that id are
            // notified, so it must match the id bound to this property.
            notifyPropertyChanged(22)
        }

    /** Language codes that the user has selected to be shown in the library. */
    var languagePreferences: Set<String>
        get() = mLanguagePreferences
        set(languages) {
            // Replaces the whole set, and the notification fires even when the new set equals the
            // old one.
            mLanguagePreferences = languages
            notifyPropertyChanged(12)
        }

    /** The languages that can be selected. */
    var availableLanguages: Set<String>
        get() = mAvailableLanguages
        set(languages) {
            mAvailableLanguages = languages
            notifyPropertyChanged(1)
        }

    /**
     * The language options, with UI strings and selection state in the right order.
     */
    fun getLanguageOptions(res: Resources) =
        availableLanguages.map { languageCode ->
            if (Library.ALL_FILTER == languageCode) {
                // Items follow availableLanguages' iteration order. The default code is labelled
                // with the all-languages string instead of a language name. An item is selected
                // when its code is in languagePreferences.
                LanguageItem(
                    Library.ALL_FILTER,
                    res.getString(R.string.all_language_option),
                    languagePreferences.contains(Library.ALL_FILTER)
                )
            } else {
                // Other codes are labelled with their display name. An empty availableLanguages
                // set gives an empty list.
                LanguageItem(
                    languageCode,
                    ContentUpdateKt.getLanguageDisplayName(languageCode),
                    languagePreferences.contains(languageCode)
                )
            }
        }
}
