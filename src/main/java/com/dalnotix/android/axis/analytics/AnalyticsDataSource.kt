/*
 * Loads analytics event tables from JSON assets and answers lookups against them. The init block
 * fills all fourteen maps only when the public and legacy flavors are both active and a user id is
 * saved; otherwise every map stays null and every lookup returns null. getFirebaseAnalyticsEvent
 * maps a key to a plain event name for three event types. getFirebaseAnalyticsEventWithParams
 * picks one of eleven parameterised tables and writes the caller's values into the stored Bundle
 * before returning it. One shared instance is kept in the companion object.
 */
package com.dalnotix.android.axis.analytics

import android.content.res.AssetManager
import android.os.Bundle
import app.library.util.Flavor
import com.dalnotix.android.DalnotixApplication

/***
 * Base util class for firebase analytics properties and event related stuff.
 */
class AnalyticsDataSource(assets: AssetManager) {

    /**
     * Plain tables map a lookup key to an event name and are read only by
     * getFirebaseAnalyticsEvent.
     */
    var appEvents: HashMap<String, String>? = null
    /**
     * Parameterised tables map a lookup key to an event name plus a Bundle, and every lookup with
     * params writes into that same stored Bundle.
     */
    var libraryEvents: HashMap<String, Pair<String, Bundle>>? = null
    var conversionEvents: HashMap<String, String>? = null
    var navigationEvents: HashMap<String, String>? = null
    var chapterEvents: HashMap<String, Pair<String, Bundle>>? = null
    var inkdocEvents: HashMap<String, Pair<String, Bundle>>? = null
    var teamCoursesEvents: HashMap<String, Pair<String, Bundle>>? = null
    var stepDetailsEvents: HashMap<String, Pair<String, Bundle>>? = null
    var courseDetailsEvents: HashMap<String, Pair<String, Bundle>>? = null
    var assignCourseEvents: HashMap<String, Pair<String, Bundle>>? = null
    var myCoursesEvents: HashMap<String, Pair<String, Bundle>>? = null
    var trainerSignOffEvents: HashMap<String, Pair<String, Bundle>>? = null
    var traineeDetailsEvents: HashMap<String, Pair<String, Bundle>>? = null
    var noticesEvents: HashMap<String, Pair<String, Bundle>>? = null

    /**
     * This condition is checked once, at construction. Because getInstance caches the object, a
     * later change in flavor or saved user id has no effect until destroyAnalyticsDataSouce clears
     * the instance.
     */
    init {
        // Check if we need to add firebase analytics or not.
        if (Flavor.isPublicFlavor() && Flavor.isLegacyFlavor() && DalnotixApplication.isUserIdSaved()) {
        // Each table is read from its own asset file under Analytics/.
        appEvents = AnalyticsUtils().getAnalyticsKeysForEventPackage(
            assets,
            "Analytics/AppEvents.json")

        //Event with params.
        libraryEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/LibraryEvents.json")
        conversionEvents = AnalyticsUtils().getAnalyticsKeysForEventPackage(
            assets,
            "Analytics/ConversionEvents.json")
        navigationEvents = AnalyticsUtils().getAnalyticsKeysForEventPackage(
            assets,
            "Analytics/NavigationEvents.json")
        chapterEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/ChapterEvents.json")
        inkdocEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/InkdocEvents.json")
        teamCoursesEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/TeamCoursesEvents.json")
        stepDetailsEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/StepDetailsEvents.json")
        courseDetailsEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/CourseDetailsEvents.json")
        assignCourseEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/AssignCourseEvents.json")
        myCoursesEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/MyCoursesEvents.json")
        trainerSignOffEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/TrainerSignoffEvents.json")
        traineeDetailsEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/TraineeDetailsEvents.json")
        noticesEvents = AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(assets,
            "Analytics/NoticesEvents.json")
        }
    }

    /** Save new params with the same event **/
    private fun updateEventBundleWithParams(events: HashMap<String, Pair<String, Bundle>>?,
        key: String,
        valueParams: Array<out String>): Pair<String, Bundle>? {
        // A null table, an empty table and an unknown key all give null, so the caller gets
        // nothing to log rather than an exception.
        if (events == null || events.isEmpty() || !events.contains(key)) {
            return null
        }
        // Adding param values into the existing event's bundle.
        valueParams.forEachIndexed { idx, value ->
            events[key]?.second?.putString("$VALUE_KEY${idx + 1}", value)
        }
        // Params are stored by position as value1, value2 and so on: values ("A", "B") put
        // value1=A and value2=B. The Pair returned is the object held in the map, so its Bundle
        // keeps keys from earlier calls. After a call with three values and then one with two,
        // value3 is still present.
        return events[key]
    }

    /**  Get the event name string based on the key provided and analytics json file **/
    fun getFirebaseAnalyticsEvent(eventType: EventTypes, lookupKey: String): String? {
        // Only the three plain event types are handled here; any other EventTypes value returns
        // null.
        return when (eventType) {

            EventTypes.APP_EVENT -> {
                // A null map, an empty map or a missing key all end in null.
                if (appEvents != null && !appEvents!!.isEmpty() && appEvents!!.contains(
                        lookupKey)) appEvents!![lookupKey]
                else
                    null
            }

            EventTypes.CONVERSION_EVENT -> {
                if (conversionEvents != null && !conversionEvents!!.isEmpty() && conversionEvents!!.contains(
                        lookupKey)) conversionEvents!![lookupKey]
                else
                    null
            }

            EventTypes.NAVIGATION_EVENT -> {
                if (navigationEvents != null && !navigationEvents!!.isEmpty() && navigationEvents!!.contains(
                        lookupKey)) navigationEvents!![lookupKey]
                else
                    null
            }

            else -> null
        }
    }

    /** Get the event name and its params bundle based on the key provided and analytics json file **/
    fun getFirebaseAnalyticsEventWithParams(
        eventType: EventTypes,
        lookupKey: String,
        vararg valueParams: String): Pair<String, Bundle>? {
        // Each branch sends the call to its matching table. Types without a parameterised table
        // fall through to else and return null.
        return when (eventType) {

            EventTypes.ASSIGN_COURSE_EVENT -> updateEventBundleWithParams(assignCourseEvents,
                lookupKey,
                valueParams)

            EventTypes.CHAPTER_EVENT -> updateEventBundleWithParams(chapterEvents,
                lookupKey,
                valueParams)

            EventTypes.COURSE_DETAILS_EVENTS -> updateEventBundleWithParams(courseDetailsEvents,
                lookupKey,
                valueParams)

            EventTypes.INKDOC_EVENT -> updateEventBundleWithParams(inkdocEvents,
                lookupKey,
                valueParams)

            EventTypes.LIBRARY_EVENT -> updateEventBundleWithParams(libraryEvents,
                lookupKey,
                valueParams)

            EventTypes.MY_COURSES_EVENTS -> updateEventBundleWithParams(myCoursesEvents,
                lookupKey,
                valueParams)

            EventTypes.NOTICES_EVENTS -> updateEventBundleWithParams(noticesEvents,
                lookupKey,
                valueParams)

            EventTypes.STEP_DETAILS_EVENT -> updateEventBundleWithParams(stepDetailsEvents,
                lookupKey,
                valueParams)

            EventTypes.TEAM_COURSES_EVENT -> updateEventBundleWithParams(teamCoursesEvents,
                lookupKey,
                valueParams)

            EventTypes.TRAINEE_DETAILS_EVENTS -> updateEventBundleWithParams(traineeDetailsEvents,
                lookupKey,
                valueParams)

            EventTypes.TRAINER_SIGN_OFF_EVENT -> updateEventBundleWithParams(trainerSignOffEvents,
                lookupKey,
                valueParams)

            else -> null
        }
    }

    companion object {
        /**
         * Cached shared instance. It is a public var, so code outside the class can also replace
         * or clear it.
         */
        var INSTANCE: AnalyticsDataSource? = null
        /**
         * Prefix for the positional param keys that updateEventBundleWithParams writes.
         */
        const val VALUE_KEY = "value"

        /**
         * Clearing the cache makes the next getInstance rebuild every table and check the flavor
         * and user-id condition again.
         */
        fun destroyAnalyticsDataSouce() {
            INSTANCE = null
        }

        /**
         * Synchronized so that two threads calling at the same time cannot both build an instance.
         */
        @Synchronized
        fun getInstance(assets: AssetManager): AnalyticsDataSource {
            // The assets argument is used only when no instance exists yet; later calls ignore it.
            var instance = INSTANCE
            if (instance == null) {
                instance = AnalyticsDataSource(assets)
                INSTANCE = instance
            }
            return instance
        }
    }
}
