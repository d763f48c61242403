/*
 * Loads analytics event definitions from JSON asset files into lookup maps, finds an
 * organization's internal id in a JSON organization list, and keeps one analytics user id in
 * private SharedPreferences. Asset reads go through getObject. When it returns null on an I/O
 * error, the two map builders return empty maps. The user-id path runs from
 * firebaseCreateUserAndLogLoginEvent into createUserId, which stores the id once and returns it
 * through a CallBackInterface so the caller can log a login event.
 */
package com.dalnotix.android.axis.analytics

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.os.Bundle
import app.library.util.DebugLog
import app.library.util.Flavor
import app.library.util.toEventBundles
import app.library.util.toEventNames
import com.dalnotix.android.DalnotixApplication
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.util.UUID

class AnalyticsUtils {

    companion object {

        /**
         * Preferences file and key that isUserIdSaved, removeUserId, createUserId and
         * CreateUserIdSuccessListener must share to see the same stored id.
         */
        const val ANALYTICS_SHARED_PREF_NAME = "UserKeyAnalytics"
        const val UNIQUE_USER_ID_KEY = "UserIdentifier"

        /**
         * Paths relative to the assets folder, passed as eventFilePath to the two map builders
         * below.
         */
        const val APP_EVENT_FILE = "Analytics/AppEvents.json"
        const val CHAPTER_EVENT_FILE = "Analytics/ChapterEvents.json"
        const val CONVERSION_EVENT_FILE = "Analytics/ConversionEvents.json"
        const val INKDOC_EVENTS_FILE = "Analytics/InkdocEvents.json"
        const val LIBRARY_EVENT_FILE = "Analytics/LibraryEvents.json"
        const val NAVIGATION_FILE = "Analytics/NavigationEvents.json"
        const val TEAM_COURSES_EVENT_FILE = "Analytics/TeamCoursesEvents.json"
        const val STEP_DETAILS_EVENTS_FILE = "Analytics/StepDetailsEvents.json"
        const val ASSIGN_COURSE_EVENTS_FILE = "Analytics/AssignCourseEvents.json"
        const val COURSE_DETAILS_EVENTS_FILE = "Analytics/CourseDetailsEvents.json"
        const val MY_COURSES_EVENTS_FILE = "Analytics/MyCoursesEvents.json"
        const val NOTICES_EVENTS_FILE = "Analytics/NoticesEvents.json"
        const val TRAINEE_DETAILS_EVENTS_FILE = "Analytics/TraineeDetailsEvents.json"
        const val TRAINER_SIGN_OFF_EVENTS_FILE = "Analytics/TrainerSignoffEvents.json"

        /**
         * Top-level JSON keys: EVENTS names the array of plain event names, and EVENT_PARAMS names
         * the array of events that carry parameters.
         */
        const val EVENTS = "events"
        const val EVENT_PARAMS = "eventParams"
    }

    fun getObject(assets: AssetManager, file: String): JSONObject? = try {
        val inputStream: InputStream = assets.open(file)
        // The buffer is sized from available(), and the bytes are decoded as UTF-8 before parsing.
        // Only IOException is caught, so content that is not a JSON object makes this throw.
        val size: Int = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        val stringObject = String(buffer, Charsets.UTF_8)
        JSONObject(stringObject)
    } catch (ex: IOException) {
        ex.printStackTrace()
        DebugLog.logVerbose(AnalyticsUtils::class.java.name, "Failed to get JSON Object")
        null
    }

    fun getAnalyticsKeysForEventPackage(
        assets: AssetManager,
        eventFilePath: String
    ): HashMap<String, String> {
        val eventObjectMap = HashMap<String, String>()
        val eventObject = getObject(assets, eventFilePath)
        try {
            // A missing file, a missing "events" array or a null helper result leaves the map
            // empty. A null name is stored as an empty string.
            eventObject?.optJSONArray(EVENTS)?.let { toEventNames(it) }?.let { eventMap ->
                eventObjectMap.putAll(eventMap.mapValues { it.value.orEmpty() })
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            DebugLog.logVerbose(AnalyticsUtils::class.java.name, "Failed to get EventName")
        }
        return eventObjectMap
    }

    fun getAnalyticsKeysForEventParamsPackage(
        assets: AssetManager,
        eventFilePath: String
    ): HashMap<String, Pair<String, Bundle>> {
        var eventObjectMap = HashMap<String, Pair<String, Bundle>>()
        val eventObject = getObject(assets, eventFilePath)
        try {
            // The top-level "eventName" is read only when "eventParams" exists, and getString
            // throws if it is absent. The helper's map replaces the empty default, with null first
            // elements turned into empty strings.
            eventObject?.optJSONArray(EVENT_PARAMS)?.let { eventParamsJson ->
                val eventName = eventObject.getString(EventDetails.EVENT_NAME.key)
                eventObjectMap = HashMap(toEventBundles(eventName, eventParamsJson).mapValues { Pair(it.value.first.orEmpty(), it.value.second) })
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            DebugLog.logVerbose(AnalyticsUtils::class.java.name, "Failed to get EventName")
        }
        return eventObjectMap
    }

    /**
     * Returns the internal id of the organization whose slug, or exactly one entry
     * of its comma-separated slug list, equals [slug]
     */
    @Throws(JSONException::class)
    fun getOrgId(slug: String, orgs: JSONObject): String? {
        // Returns the first matching org in array order, or null if there is no match or no
        // organization array. An entry without slug or internalId makes getString throw.
        orgs.optJSONArray(ORGANIZATION)?.let { organizations ->
            for (index in 0 until organizations.length()) {
                val org = organizations.getJSONObject(index)
                // Example: a slug field of "north, south" is split and trimmed to [north, south],
                // so slug "south" matches. singleOrNull needs exactly one hit, so "north,north"
                // never matches "north". A field with no comma is compared exactly, without
                // trimming.
                if (org.getString(SLUG).contains(",")) {
                    val orgSlugs = org.getString(SLUG).split(",").map { it.trim() }
                    if (orgSlugs.singleOrNull { it == slug } != null) {
                        return org.getString(INTERNAL_ID)
                    }
                } else if (org.getString(SLUG) == slug) {
                    return org.getString(INTERNAL_ID)
                }
            }
        }
        return null
    }

    fun isUserIdSaved(pref: SharedPreferences): Boolean {
        val sharedPrefUserId = pref.getString(UNIQUE_USER_ID_KEY, null)
        return !(sharedPrefUserId.isNullOrEmpty())
    }

    fun removeUserId(pref: SharedPreferences) {
        val editor = pref.edit()
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later isUserIdSaved already sees the removal.
        editor.remove(UNIQUE_USER_ID_KEY).apply()
    }

    fun createUserId(context: Context, slug: String, callback: CallBackInterface<String?>) {

        //Init SharedPreference
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            ANALYTICS_SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )
        // When an id is already stored, the call returns without invoking the callback, so no
        // login event is logged.
        if (isUserIdSaved(sharedPref)) return

        val userId = UUID.randomUUID().toString()

        val sharedValue = "\$9999"
        // The stored value is the UUID, a colon and the literal text $9999, where the backslash
        // only escapes the dollar sign.
        val uuidValue = "$userId:$sharedValue"

        val editor = sharedPref.edit()
        editor.putString(UNIQUE_USER_ID_KEY, uuidValue)
        editor.apply()
        callback.onSuccess(uuidValue)
    }

    fun firebaseCreateUserAndLogLoginEvent(context: Context) {
        // Runs only when both flavor checks are true. Otherwise nothing is created or logged.
        if (Flavor.isPublicFlavor() && Flavor.isLegacyFlavor()) {
            val dalnotixApp = DalnotixApplication.getInstance(context)
            val axisManager = dalnotixApp.axisManager
            val slug = axisManager.axis.site.slug
            createUserId(context, slug, object : CallBackInterface<String?> {
                override fun onFailure(message: String) {
                    DebugLog.logVerbose(
                        this::class.java.simpleName,
                        "$message w/ firebaseCreateUserAndLogLoginEvent method"
                    )
                }

                override fun onSuccess(obj: String?) {
                    // The id is set on the application and the analytics data source is destroyed
                    // before the login event is logged.
                    obj?.let {
                        dalnotixApp.setAnalyticsUserId(it)
                        AnalyticsDataSource.destroyAnalyticsDataSouce()
                        dalnotixApp.logAnalyticsEvent(
                            EventTypes.APP_EVENT,
                            AppEvents.LOGIN.lookupKey
                        )
                    }
                }
            })
        }
    }
}
