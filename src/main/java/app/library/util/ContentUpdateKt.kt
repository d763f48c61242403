/*
 * Names a language in its own locale and turns on automatic content update checks. Enabling writes
 * one frequency to the user profile preferences, schedules a ContentUpdateAlarm with it, and
 * copies it as a string into default shared preferences. It also sets crash-report custom keys.
 */
package app.library.util

import android.content.Context
import android.preference.PreferenceManager
import app.login.AppContainer
import app.content.download.ContentUpdateAlarm
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.Locale

object ContentUpdateKt {

    @JvmStatic
    fun getLanguageDisplayName(code: String): String {
        val locale = Locale.forLanguageTag(code)

        // The language is named in its own locale, so "fr" yields "Français" and not the English
        // name.
        val displayLanguage = locale.getDisplayLanguage(locale)
        return displayLanguage.lowercase(locale).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(locale) else it.toString()
        }
    }

    @JvmStatic
    fun enableContentUpdateCheck(context: Context?) {
        applyContentUpdateSettings(context)
    }

    @JvmStatic
    fun applyContentUpdateSettings(context: Context?) {
        Firebase.crashlytics.setCustomKey("content_update_auto_check", true)
        Firebase.crashlytics.setCustomKey("content_update_auto_check_frequency", -1)

        // The frequency is 5 only when the public flavor id is 0, otherwise -1. The same value
        // goes to the profile, the alarm and the shared preferences.
        val frequency =
                if (Flavor.getPublicFlavorId() == 0) 5 else -1

        AppContainer.getInstance().userProfile.preferences.run {
            setContentUpdateAutoCheck(true)
            setContentUpdateAutoCheckFrequency(frequency)
        }
        ContentUpdateAlarm().scheduleAlarm(context, frequency)

        val pfs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = pfs.edit()
        editor.putBoolean("pref_key_content_update_auto_check", true)
        editor.putString("pref_key_content_update_auto_check_frequency", frequency.toString())
        editor.apply()
    }
}
