package com.dalnotix.android.axis.notices

import android.content.Context
import android.content.SharedPreferences

import com.dalnotix.api.Notice

import com.google.gson.Gson

class NoticesSharedPreferenceDataSource(val context: Context) {
    private val appContext: Context = context.applicationContext

    fun getNoticesPreference(): SharedPreferences {
        return appContext.getSharedPreferences(
                KEY_PREF_NOTICES_LIST, Context.MODE_PRIVATE)
    }

    /**
     * Returns the JSON saved by updateNoticesData, or null if nothing has been stored yet.
     */
    fun getOfflineNoticesList(): String? {
        return getNoticesPreference().getString(KEY_PREF_NOTICES_LIST_STRING, null)
    }

    /**
     * Updates the unread notice badge flag and stores the notices as JSON.
     *
     * @param[list] Contains list of Notice objects
     */
    fun updateNoticesData(list: List<Notice> = emptyList()) {
        // Only the first notice decides the badge, and sortList puts unread notices first. An
        // empty list clears the badge.
        val noticesbadge: Boolean = list.isNotEmpty() && list[0].lastReadAt == null // Condition to check if first notice is unread
        val json: String = Gson().toJson(list)

        val preferences = getNoticesPreference()
        val editor = preferences.edit()
        editor.putBoolean(KEY_PREF_NOTICES_BADGE, noticesbadge)
        editor.putString(KEY_PREF_NOTICES_LIST_STRING, json)
        // Both keys go in one edit. apply() writes them asynchronously.
        editor.apply()
    }

    companion object {
        private const val KEY_PREF_NOTICES_LIST = "pref_key_notices_list"
        internal const val KEY_PREF_NOTICES_LIST_STRING = "list_notices"
        internal const val KEY_PREF_NOTICES_BADGE = "show_notices_badge"
    }
}
