/*
 * Decides when to ask the user to install a newer build through Play in-app updates, and remembers
 * refusals in default shared preferences. checkForUpdate first reads a minimum-version list from
 * remote config. Only when that list names a newer version does it query Play, estimate how many
 * days the installed build has been stale, and pick a flexible or immediate flow. A declined
 * prompt records the staleness and the available build, then starts the one-day timer that calls
 * checkForUpdate again. An accepted flexible flow registers the install listener, which shows the
 * restart dialog once the download finishes and clears the stored values after install;
 * currentActivity must be set for any prompt or dialog to appear.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import app.library.util.DebugLog
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import org.json.JSONArray
import java.util.concurrent.TimeUnit

class AxisAppUpdateManager (private val app: DalnotixApplication) {

    /**
     * Last flow started by displayGoogleAppUpdatePrompt. While it is still running, or if it ended
     * unsuccessfully, shouldDisplayPrompt returns false; null before the first prompt counts as
     * success.
     */
    private var appManagerStartUpdateTask: Task<Int>? = null

    val appUpdateManager : AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(app)
    }

    // Timer runs for 1 day, then triggers app update check.
    val timer : CountDownTimer = object : CountDownTimer(TimeUnit.DAYS.toMillis(NUM_DAYS_BETWEEN_FLEXIBLE_CHECKS), TimeUnit.DAYS.toMillis(NUM_DAYS_BETWEEN_FLEXIBLE_CHECKS)) {
        override fun onTick(millisUntilFinished: Long) {}
        // The countdown length and the tick interval are both one day, so onTick is empty and this
        // re-runs the check flagged as timer-triggered. That flag lets shouldDisplayPrompt show a
        // prompt even when the staleness has not changed.
        override fun onFinish() {
            checkForUpdate(true)
        }
    }

    /**
     * Holds the staleness counts, the version code of the declined build and the QA threshold;
     * every read and write of that state in this class goes through it.
     */
    private val dalnotixSharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Follows a flexible download after the user accepted. UNKNOWN, CANCELED, FAILED and INSTALLED
     * each clear the downloaded flag and isListenerRegistered and unregister it, so
     * shouldDisplayPrompt can allow a new prompt.
     */
    private val appUpdatedListener: InstallStateUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                when (installState.installStatus()) {
                    InstallStatus.DOWNLOADED -> {
                        // Set before the dialog is shown, so if no activity is ready now, a later
                        // currentActivity assignment shows the dialog instead.
                        isAppUpdateDownloaded = true
                        showApplyUpdateAlert()
                    }
                    InstallStatus.UNKNOWN -> {
                        /* Not considered downloaded or not finished downloading */
                        isAppUpdateDownloaded = false
                        isListenerRegistered = false
                        appUpdateManager.unregisterListener(this)
                    }
                    InstallStatus.CANCELED -> {
                        /* Not considered downloaded or not finished downloading */
                        isAppUpdateDownloaded = false
                        isListenerRegistered = false
                        appUpdateManager.unregisterListener(this)
                    }
                    InstallStatus.FAILED -> {
                        /* Not considered downloaded or not finished downloading */
                        isAppUpdateDownloaded = false
                        isListenerRegistered = false
                        appUpdateManager.unregisterListener(this)
                    }
                    InstallStatus.INSTALLED -> {
                        isAppUpdateDownloaded = false
                        isListenerRegistered = false
                        appUpdateManager.unregisterListener(this)
                        // INSTALLED also clears the stored refusal values, so the staleness of the
                        // next build is counted afresh.
                        maybeResetStoredPrefs()
                    }
                    else -> {
                        DebugLog.logVerbose(
                            this.javaClass.simpleName,
                            "*** InstallStateUpdatedListener: state: ${installState.installStatus()} ***"
                        )
                    }
                }
            }
        }
    }
    // True while the current activity is at least started and not finishing.
    private val isActivityReady: Boolean
        get() = (currentActivity as? ComponentActivity)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
                && (currentActivity as? ComponentActivity)?.isFinishing == false
    /**
     * Assigning an activity while a finished download is waiting offers the restart dialog again.
     * This covers a download that completed while no activity was started.
     */
    var currentActivity: Activity? = null
        set(value) {
            field = value
            if (isAppUpdateDownloaded) {
                showApplyUpdateAlert()
            }
        }
    /**
     * Set only by the install listener on DOWNLOADED; the currentActivity setter reads it.
     */
    var isAppUpdateDownloaded = false
    /**
     * True from an accepted flow until the listener sees a terminal status; shouldDisplayPrompt
     * blocks new prompts meanwhile.
     */
    var isListenerRegistered = false

    init {
        val currAppVersionCode = 2000000006
        // Version code recorded at the last refusal. If this build's code is larger, the stored
        // history refers to an older build and is cleared; with nothing stored the default 0 is
        // smaller, so the reset runs and removes nothing.
        val previousAvailableVersionCode = dalnotixSharedPref.getInt(INITIAL_AVAILABLE_VERSION_CODE, 0)
        //If app is now updated, reset sharedPrefs.
        if (currAppVersionCode > previousAvailableVersionCode) maybeResetStoredPrefs()
    }

    /**
     * Starts the Play update flow on currentActivity and records its outcome, or does nothing when
     * no activity is set. stalenessInDays is the estimate from getEstimatedNumOfDaysStale, which
     * can be larger than the value Play reports.
     */
    private fun displayGoogleAppUpdatePrompt(appUpdateInfo: AppUpdateInfo,
                                             currentAppUpdateType: Int,
                                             stalenessInDays: Int) {
        currentActivity?.let {
            val appManagerStartUpdate = appUpdateManager.startUpdateFlow(appUpdateInfo, it, AppUpdateOptions.defaultOptions(currentAppUpdateType))
            appManagerStartUpdate.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    when (task.result) {
                        (ActivityResult.RESULT_IN_APP_UPDATE_FAILED),
                        (Activity.RESULT_CANCELED) -> {
                            val editor = dalnotixSharedPref.edit()
                            val latestNumOfDaysStale = appUpdateInfo.clientVersionStalenessDays() ?: 0
                            // The raw value from Play is stored, not the estimate, because
                            // getEstimatedNumOfDaysStale adds it back if a newer build appears
                            // later.
                            editor.putInt(PREVIOUS_CHECK_NUM_OF_DAYS_STALE, latestNumOfDaysStale)
                            // The first decline sets the initial count, so the IMMEDIATE threshold
                            // is measured from the first refusal. A decline of a newer build moves
                            // the days counted before it into the initial count and records that
                            // build, so later checks count on from its own staleness instead of
                            // adding the earlier days again.
                            if (!dalnotixSharedPref.contains(INITIAL_NUM_OF_DAYS_STALE)) editor.putInt(INITIAL_NUM_OF_DAYS_STALE, stalenessInDays)
                            else editor.putInt(INITIAL_NUM_OF_DAYS_STALE, dalnotixSharedPref.getInt(INITIAL_NUM_OF_DAYS_STALE, 0) - (stalenessInDays - latestNumOfDaysStale))
                            // Recording the declined build lets getEstimatedNumOfDaysStale notice
                            // when Play offers a newer one.
                            editor.putInt(INITIAL_AVAILABLE_VERSION_CODE, appUpdateInfo.availableVersionCode())
                            editor.apply()
                            // Schedules checkForUpdate(true) one day later.
                            timer.start()
                        }
                        (Activity.RESULT_OK) -> {
                            isListenerRegistered = true
                            // Only RESULT_OK registers the listener. The flag holds back further
                            // prompts until the listener reaches a terminal status.
                            appUpdateManager.registerListener(appUpdatedListener)
                        }
                        else -> {
                            DebugLog.logVerbose(
                                this.javaClass.simpleName,
                                "*** Unknown Result from CompleteTaskListener result: ${task.result} ***"
                            )
                        }
                    }
                }
            }
            // Stored after the listener is attached. shouldDisplayPrompt reads its isSuccessful,
            // which stays false until the task completes.
            appManagerStartUpdateTask = appManagerStartUpdate
        }
    }

    /**
     * Returns IMMEDIATE only once a refusal has been recorded and the staleness has grown by at
     * least the threshold since then; otherwise FLEXIBLE. Example: initial 3, staleness 18,
     * default threshold 15 gives 18 - 3 = 15, so IMMEDIATE.
     */
    private fun getAppUpdateType(stalenessInDays: Int) : Int {
        val initialNumOfDaysStale = dalnotixSharedPref.getInt(INITIAL_NUM_OF_DAYS_STALE, 0)
        val differenceInNumOfDaysStale = stalenessInDays - initialNumOfDaysStale
        val numOfDaysStaleToImmediatePrompt = dalnotixSharedPref.getInt(NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT, DEFAULT_NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT)
        return if (dalnotixSharedPref.contains(INITIAL_NUM_OF_DAYS_STALE) && differenceInNumOfDaysStale >= numOfDaysStaleToImmediatePrompt) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
    }

    private fun getEstimatedNumOfDaysStale(appUpdateInfo: AppUpdateInfo) : Int {
        val defaultVersionCode = appUpdateInfo.availableVersionCode()
        // Defaulting to the available code makes the two codes equal when nothing is stored, so
        // the plain Play value is used.
        val initialAvailableVersionCode = dalnotixSharedPref.getInt(INITIAL_AVAILABLE_VERSION_CODE, defaultVersionCode)
        val latestAvailableVersionCode = appUpdateInfo.availableVersionCode()
        // The stored code is the build available when a prompt was last declined. If a newer
        // build has appeared since, its staleness counts from zero. So the days already counted
        // are added back, plus one: previous 5 and new 2 give 8.
        return if (initialAvailableVersionCode != latestAvailableVersionCode) {
            val previousNumOfDaysStale = dalnotixSharedPref.getInt(PREVIOUS_CHECK_NUM_OF_DAYS_STALE, 0)
            val latestNumOfDaysStale = appUpdateInfo.clientVersionStalenessDays() ?: 0
            previousNumOfDaysStale + latestNumOfDaysStale + 1
        } else {
            // A null staleness from Play is read as 0.
            appUpdateInfo.clientVersionStalenessDays() ?: 0
        }
    }

    /**
     * Requires a started, non-finishing activity, no pending or failed flow and no running
     * flexible download. Beyond that, a prompt appears when the staleness differs from the value
     * stored at the last refusal, when the timer fired, or when the flow would be immediate. So a
     * manual check whose staleness still equals the refused value stays silent.
     */
    private fun shouldDisplayPrompt(timerTriggeredCheck: Boolean,
                                    stalenessInDays: Int,
                                    currentAppUpdateType: Int) : Boolean {
        val previousNumOfDaysStale = dalnotixSharedPref.getInt(PREVIOUS_CHECK_NUM_OF_DAYS_STALE, 0)
        val isAppManagerSuccessful = appManagerStartUpdateTask?.isSuccessful ?: true
        return isActivityReady
                && isAppManagerSuccessful
                && !isListenerRegistered
                && ((stalenessInDays != previousNumOfDaysStale)
                    || timerTriggeredCheck
                    || currentAppUpdateType == AppUpdateType.IMMEDIATE)
    }

    /**
     * Reads remote minimum versions in the form major.quarterly.patch, where the quarterly part
     * must be a single digit; the last entry that matches wins. Digits are joined, so "4.2.0"
     * gives 420. Returns true when the local 410 is at most that number and the major or quarterly
     * part is higher. "4.2.0" passes, "4.1.0" fails, and no matching entry leaves zeros and fails.
     */
    private fun shouldUpdateToAvailableAppVersion(minimumUpdateVersions: JSONArray) : Boolean {
        val remoteConfigMinimumRequiredVersion = minimumUpdateVersions
        var minimumRequiredVersionConfig = 0
        var minimumRequiredVersionConfigMajor = 0
        var minimumRequiredVersionConfigQuarterly = 0
        for (i in 0 until remoteConfigMinimumRequiredVersion.length()) {
            val versionStringFromFirebase = remoteConfigMinimumRequiredVersion.getJSONObject(i).get(MINIMUM_REQUIRED_VERSION) as String
            if (Regex("\\d+[.]\\d[.]\\d+").matches(versionStringFromFirebase)) {
                minimumRequiredVersionConfig = versionStringFromFirebase.split(".").joinToString("").toInt()
                minimumRequiredVersionConfigMajor = versionStringFromFirebase.split(".")[0].toInt()
                minimumRequiredVersionConfigQuarterly = versionStringFromFirebase.split(".")[1].toInt()
            }
        }
        return LOCAL_VERSION <= minimumRequiredVersionConfig &&
                (minimumRequiredVersionConfigMajor > LOCAL_MAJOR_VERSION
                        || minimumRequiredVersionConfigQuarterly > LOCAL_QUARTERLY_VERSION)
    }

    @JvmOverloads
    fun checkForUpdate(timerTriggeredCheck: Boolean = false) {
        app.remoteConfig?.fetchAndActivate()?.let { firebaseTask ->
            firebaseTask.addOnSuccessListener {
                // A missing remote config or a blank value falls back to the default list, which
                // never asks for an update.
                val availableVersionsFromFirebase = if (!app.remoteConfig?.getString(
                        FIREBASE_REMOTE_AUTO_UPDATE_KEY)
                        .isNullOrBlank())
                    JSONArray(app.remoteConfig?.getString(FIREBASE_REMOTE_AUTO_UPDATE_KEY))
                else
                    JSONArray(MINIMUM_REQUIRED_VERSION_DEFAULT)

                // Play is queried only after the remote list requires a newer version.
                if (shouldUpdateToAvailableAppVersion(availableVersionsFromFirebase)) {
                    val managerInfoTask = appUpdateManager.appUpdateInfo
                    managerInfoTask.addOnSuccessListener { appUpdateInfo ->
                        val estimatedNumOfDaysStale = getEstimatedNumOfDaysStale(appUpdateInfo)
                        val currentAppUpdateType = getAppUpdateType(estimatedNumOfDaysStale)
                        when (appUpdateInfo.updateAvailability()) {
                            (UpdateAvailability.UNKNOWN),
                            (UpdateAvailability.UPDATE_NOT_AVAILABLE) -> {
                                // No update is on offer, so any stored refusal history is cleared.
                                maybeResetStoredPrefs()
                            }
                            (UpdateAvailability.UPDATE_AVAILABLE) -> {
                                // isUpdateTypeAllowed keeps the flow from starting with a type
                                // Play does not permit for this update.
                                if (appUpdateInfo.isUpdateTypeAllowed(currentAppUpdateType)
                                    && shouldDisplayPrompt(timerTriggeredCheck, estimatedNumOfDaysStale, currentAppUpdateType)) {
                                    displayGoogleAppUpdatePrompt(appUpdateInfo, currentAppUpdateType, estimatedNumOfDaysStale)
                                }
                            }
                            (UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) -> {
                                // An update is already under way. A finished flexible download
                                // only needs the restart dialog, and an immediate one is resumed
                                // without consulting shouldDisplayPrompt.
                                if (currentAppUpdateType == AppUpdateType.FLEXIBLE
                                    && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                        showApplyUpdateAlert()
                                } else if (currentAppUpdateType == AppUpdateType.IMMEDIATE) {
                                    displayGoogleAppUpdatePrompt(appUpdateInfo, AppUpdateType.IMMEDIATE, estimatedNumOfDaysStale)
                                }
                            }
                        }
                    }
                    managerInfoTask.addOnFailureListener {
                        DebugLog.logVerbose(
                            this.javaClass.simpleName,
                            "*** FAILED TO GET APP_UPDATE_INFO ***"
                        )
                    }
                }
            }
            firebaseTask.addOnFailureListener {
                DebugLog.logVerbose(
                    this.javaClass.simpleName,
                    "*** FAILED TO GET REMOTE CONFIGS ***"
                )
            }
        }
    }

    /**
     * QA dialog for the number of stale days before an immediate prompt. Option i stores i + 1,
     * and with nothing stored the first option is preselected; the value is written only on
     * submit.
     */
    fun displayQaOnlyForceUpdateDialog(context: Context) {
        val options = arrayOf("1 Day", "2 Days", "3 Days")
        var selectedRangeIndex = dalnotixSharedPref.getInt(NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT, 1) - 1
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .apply {
                    setTitle(R.string.app_update_qa_prompt_title)
                    setPositiveButton(R.string.submit) { dialog, id ->
                        val prefsEditor = dalnotixSharedPref.edit()
                        prefsEditor.putInt(NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT, selectedRangeIndex + 1)
                        prefsEditor.apply()
                    }
                    setSingleChoiceItems(options, selectedRangeIndex) { dialog, which ->
                        selectedRangeIndex = which
                    }
                    show()
                }
    }

    /**
     * Removes the three refusal values, if present. The QA threshold is kept.
     */
    fun maybeResetStoredPrefs() {
        val prefsEditor = dalnotixSharedPref.edit()
        //Reset the stored staleness values.
        if (dalnotixSharedPref.contains(INITIAL_NUM_OF_DAYS_STALE)) prefsEditor.remove(INITIAL_NUM_OF_DAYS_STALE)
        if (dalnotixSharedPref.contains(PREVIOUS_CHECK_NUM_OF_DAYS_STALE)) prefsEditor.remove(PREVIOUS_CHECK_NUM_OF_DAYS_STALE)
        if (dalnotixSharedPref.contains(INITIAL_AVAILABLE_VERSION_CODE)) prefsEditor.remove(INITIAL_AVAILABLE_VERSION_CODE)
        prefsEditor.apply()
    }

    /**
     * Non-cancelable dialog whose only button asks Play to install the downloaded update. It is
     * skipped when no activity is ready, in which case the currentActivity setter offers it later.
     */
    fun showApplyUpdateAlert() {
        if (isActivityReady) {
            currentActivity?.let {
                val builder = AlertDialog
                        .Builder(it, R.style.AlertDialogTheme)
                        .apply {
                            setTitle(R.string.app_update_available_title)
                            setMessage(R.string.app_update_available_message)
                            setCancelable(false)
                            setPositiveButton(R.string.menu_update_all) { dialog, id ->
                                appUpdateManager.completeUpdate()
                            }
                            show()
                        }
            }
        }
    }
}

/**
 * Length of the timer in days; both the countdown and the tick interval are derived from it.
 */
const val NUM_DAYS_BETWEEN_FLEXIBLE_CHECKS = 1L
const val INITIAL_NUM_OF_DAYS_STALE = "initialNumOfDaysStale"
const val PREVIOUS_CHECK_NUM_OF_DAYS_STALE = "previousCheckNumOfDaysStale"
const val INITIAL_AVAILABLE_VERSION_CODE = "initialAvailableVersionCode"
const val NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT = "numOfDaysStaleToImmediatePrompt"
/**
 * Used for the IMMEDIATE threshold until the QA dialog has stored a value.
 */
const val DEFAULT_NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT = 15
const val FIREBASE_REMOTE_AUTO_UPDATE_KEY = "autoUpdate_key"
const val MINIMUM_REQUIRED_VERSION = "minimumRequiredVersion"
/**
 * Equal to the local version, so this fallback never leads to an update.
 */
val MINIMUM_REQUIRED_VERSION_DEFAULT : List<Map<String, String>> = listOf(mapOf(MINIMUM_REQUIRED_VERSION to "4.1.0"))
val LOCAL_MAJOR_VERSION = "4.1.0".split(".")[0].toInt()
val LOCAL_QUARTERLY_VERSION = "4.1.0".split(".")[1].toInt()
/**
 * Joins the digits, giving 410.
 */
val LOCAL_VERSION = "4.1.0".split(".").joinToString("").toInt()
