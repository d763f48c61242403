package com.dalnotix.android.axis

import android.content.Context
import android.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.login.AppContainer
import app.library.util.ResultCallback
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.notices.NoticesSharedPreferenceDataSource
import com.dalnotix.android.axis.notices.NoticesUtils
import com.dalnotix.android.axis.notices.repository.NoticesRepository
import com.dalnotix.api.Notice
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * Maximum number of notices asked for in one call.
 */
const val NOTICES_LOAD_SIZE = 100
/**
 * Returned by noticesSaved until updateNoticesSavedState has stored a value.
 */
const val UNINITIALIZED_NOTICES_SAVED_VERSION = -1

/**
 * Handles the shared preferences behind the unread notices badge
 */
class SetUpNoticeState(val context: Context) {

    interface CallFinished {
        fun callCompleted()
    }

    private val appContext: Context = context.applicationContext

    /**
     * Fetches up to [NOTICES_LOAD_SIZE] notices and hands the collected list to [listener]
     * */
    private fun makeNoticesApiCall(
        noticesRepository: NoticesRepository,
        listener: ResultCallback<List<Notice>>
    ) {
        // The same list is passed to the repository and, on success, gets value appended before it
        // is handed to listener.
        val mNotices = ArrayList<Notice>()
        noticesRepository.getNoticeList(
            NOTICES_LOAD_SIZE,
            null,
            mNotices,
            object : ResultCallback<List<Notice>> {
                override fun onSuccess(value: List<Notice>) {
                    mNotices.addAll(value)
                    listener.onSuccess(mNotices)
                }

                override fun onError(error: String) {
                    listener.onError(error)
                }
            })
    }

    /**
     * Fetches the notices when the app is operational and has an access token, stores them
     * and then notifies [callback]
     */
    fun checkForUnreadNotices(callback: CallFinished) {
        val dalnotixContext = AppContainer.getInstance()
        // Without an operational app and an access token, nothing is fetched or stored and
        // callCompleted never fires.
        if ((context.applicationContext as DalnotixApplication).isOperational() &&
            dalnotixContext.apiClient.hasAccessToken()) {
                val noticesRepository = NoticesRepository(dalnotixContext.apiClient, dalnotixContext.bitmapFetcher)
                makeNoticesApiCall(noticesRepository, object :
                        ResultCallback<List<Notice>> {
                    override fun onError(error: String) {
                        // On error an empty list is stored, so notices saved earlier are replaced
                        // rather than kept.
                        val mNotices = ArrayList<Notice>()
                        updateSharedPreference(mNotices)
                        callback.callCompleted()
                    }

                    override fun onSuccess(value: List<Notice>) {
                        updateSharedPreference(value)
                        callback.callCompleted()
                    }
                })
                // Written as soon as the call is started, whatever the call's outcome.
                updateNoticesSavedState(0)
        }
    }

    /**
     * Creates the encrypted shared preferences file for the notices list
     * */
    fun createNoticesSharedPreferences() {
        // Failures are recorded to Crashlytics only. The caller gets no error, and the encrypted
        // file may not exist.
        try {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            // The returned preferences are not kept; the call serves to create the file and the
            // master key.
            EncryptedSharedPreferences.create(
                "pref_key_notices_list",
                masterKeyAlias,
                appContext,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: GeneralSecurityException) {
            Firebase.crashlytics.recordException(e)
        } catch (e: IOException) {
            Firebase.crashlytics.recordException(e)
        }
    }

    /**
     * Fetches the value of notices preference from the shared preferences.
     * Default values of notices saved to be -1
     * */
    fun noticesSaved(): Int {
        // Same key that updateNoticesSavedState writes; -1 until it has run once.
        return PreferenceManager.getDefaultSharedPreferences(appContext)
            .getInt("pref_key_notices_boolean", UNINITIALIZED_NOTICES_SAVED_VERSION)
    }

    /**
     * Stores the saved notices version in the shared preferences
     *
     * @param version the version to store
     * */
    fun updateNoticesSavedState(version: Int) {
        val editor = PreferenceManager
            .getDefaultSharedPreferences(appContext).edit()
        editor.putInt("pref_key_notices_boolean", version)
        // apply writes to disk in the background, and a later read in this process already sees
        // the new value.
        editor.apply()
    }

    /**
     * Updates the SharedPreference for storing the notice objects
     *
     * @param notices The list of notices to store, sorted first when not empty
     * */
    internal fun updateSharedPreference(notices: List<Notice>) {
        val noticesSharedPreferenceDataSource = NoticesSharedPreferenceDataSource(appContext)
        var mNotices = notices
        // An empty list is stored as it is, without sorting.
        if (notices.isNotEmpty()) {
            mNotices = ArrayList(NoticesUtils().sortList(notices, ArrayList(), ArrayList(), ArrayList()))
        }

        noticesSharedPreferenceDataSource.updateNoticesData(
            mNotices
        )
    }

    /**
     * Updates the unread notices state shared preference cache to show or hide the unread notices state
     * on the nav item
     * */
    fun updateUnreadNoticesState() {
        val noticesSharedPreferenceDataSource = NoticesSharedPreferenceDataSource(appContext)
        val sharedPreferences =
            noticesSharedPreferenceDataSource.getNoticesPreference()

        // The badge stays hidden when this flag has never been written.
        val showBadge = sharedPreferences.getBoolean(
            "show_notices_badge",
            false
        )

        AppContainer.getInstance().noticesBadgeNotifier.setShowBadge(showBadge)
    }
}
