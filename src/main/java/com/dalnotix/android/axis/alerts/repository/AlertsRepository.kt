/*
 * Loads alert notifications from the stream service's notification feeds and keeps, per
 * notification type, the set of alert ids the user has read in local preferences. Feed reads go
 * through a client obtained asynchronously from the stream client manager. They then page
 * backwards by group id, each page requested only after the previous one completes, until an empty
 * page ends the walk or, for seen state, an unseen relevant group is found. A group counts only
 * when the verb of its first activity matches the verbs derived from the organization features in
 * the current API context. The class also looks up bundles in the library and fetches course
 * assignments and teams through the API client, reporting results through callbacks.
 */
package com.dalnotix.android.axis.alerts.repository

import app.api.v1.ApiClient
import app.userdata.TeamAlertPreferences
import app.library.util.ResultCallback
import app.library.util.StreamClientManager
import com.dalnotix.android.api.NodeHttpException
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.AlertFeatures
import com.dalnotix.android.axis.alerts.AlertSeenState
import com.dalnotix.android.axis.alerts.NotificationData
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.StreamActivity
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.getRelevantVerbs
import com.dalnotix.android.axis.alerts.selfAlertsEnabled
import com.dalnotix.android.axis.alerts.teamAlertsEnabled
import com.dalnotix.android.library.Library
import com.dalnotix.api.ApiContext
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import io.getstream.cloud.CloudClient
import io.getstream.cloud.CloudNotificationFeed
import io.getstream.core.options.ActivityMarker
import io.getstream.core.options.Filter
import io.getstream.core.utils.DefaultOptions
import io.getstream.core.utils.Serialization
import io.getstream.core.models.NotificationGroup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Class that handles following:
 *     getting alert data
 *       - using Getstream client and its library and *sharedPreferenceStorage*
 *       - using ApiClient and ApiContext
 *     notification due to a team/self alert is read by user -> storing such data in its sharedPreferenceStorage  */

class AlertsRepository(
    private val apiService: ApiClient,
    private val alertsManager: StreamClientManager,
    private val sharedPreferenceStorage: TeamAlertPreferences,
    private val library: Library,
) : DalnotixRepository {

    /**
     * Observable sets of read alert ids, one per feed type. getReadIds, storeReadId and
     * removeStoredReadIds use their current value, which the code treats as possibly null, hence
     * the empty-set fallbacks below.
     */
    val readTeamAlerts = sharedPreferenceStorage.observeReadTeamAlerts()
    val readSelfAlerts = sharedPreferenceStorage.observeReadSelfAlerts()

    companion object {
        const val TAG = "AlertsRepository"
    }

    /**
     * The first activity of a group. stream-java's notification feeds read custom activities through
     * a TypeReference that loses the type, so they arrive as maps: convert to StreamActivity here.
     */
    private val NotificationGroup<StreamActivity>.firstActivity: StreamActivity
        get() = Serialization.convert((activities as List<*>)[0], StreamActivity::class.java)

    /**
     * True only when the group is not yet seen and its first activity's verb is among the enabled
     * verbs; the other activities in the group are not checked. Seen-state paging stops at the
     * first group for which this holds.
     */
    private fun isUnseenAlertForEnabledFeature(
        group: NotificationGroup<StreamActivity>,
        enabledVerbs: List<String>
    ) =
        !group.isSeen && group.firstActivity.verb in enabledVerbs

    /**
     * Builds the marker sent with a first page request. isSeenFilterEnabled decides the read
     * marking: all activities, or else readIds when non-empty. isReadFilterEnabled decides the
     * seen marking: all activities, or else seenIds when non-empty. With both flags false and both
     * sets empty, nothing is added to the new marker.
     */
    fun createCustomMarker(
        readIds: Set<String>,
        isReadFilterEnabled: Boolean,
        seenIds: Set<String> = setOf(),
        isSeenFilterEnabled: Boolean = false
    ): ActivityMarker {
        val customMarker = ActivityMarker()
        if (isSeenFilterEnabled) {
            customMarker.allRead()
        } else {
            if (readIds.isNotEmpty()) {
                customMarker.read(readIds)
            }
        }



        if (isReadFilterEnabled) {
            customMarker.allSeen()
        } else {
            if (seenIds.isNotEmpty()) {
                customMarker.seen(seenIds)
            }
        }
        return customMarker
    }

    /**
     * Fetches all notifications for the specified notification feed and marker.
     */
    fun fetchAllNotifications(
        notificationType: NotificationType,
        customMarker: ActivityMarker,
        callback: ResultCallback<NotificationData>
    ) {
        // Select the enabled alert features depending on the enabled OrgFeatures
        val orgFeatures = apiService.apiContextStore.apiContext?.orgFeatures
        // The verbs are computed once, before the client is requested, and reused for the final
        // filtering of every collected page.
        val enabledFeatures = AlertFeatures.enabledAlertFeatures(orgFeatures)
        val enabledVerbs = getRelevantVerbs(notificationType, enabledFeatures)

        // The client arrives asynchronously and callback is completed from inside its result. A
        // client error is reported with a fixed message rather than the manager's text.
        alertsManager.getStreamClientAsync(
            apiService, object : ResultCallback<CloudClient> {
                override fun onSuccess(streamClient: CloudClient?) {
                    // The feed is chosen by the type's slug. The custom marker travels only with
                    // this first, enriched request, which uses the default limit and offset.
                    val feed: CloudNotificationFeed? = streamClient?.notificationFeed(notificationType.slug)
                    feed?.let {
                        val call = feed.getEnrichedCustomActivities(
                            StreamActivity::class.java,
                            DefaultOptions.DEFAULT_LIMIT,
                            DefaultOptions.DEFAULT_OFFSET,
                            customMarker,
                            DefaultOptions.DEFAULT_ENRICHMENT_FLAGS,
                        )
                        // A failed future goes to onError with the exception message, or a fixed
                        // text when it has none. An empty first page returns data built from no
                        // groups (zero unread, empty lists) without further requests. Otherwise
                        // paging continues below this page's last id.
                        call?.thenApply { it.results }?.whenComplete { firstNotificationGroups, e ->
                            if (e != null) {
                                callback.onError(e.message ?: "Unable to fetch notification data")
                            } else {
                                if (firstNotificationGroups.isEmpty()) {
                                    callback.onSuccess(
                                        firstNotificationGroups.getNotificationsData(
                                            notificationType,
                                            enabledVerbs
                                        )
                                    )
                                } else {
                                    fetchMoreNotificationGroups(
                                        notificationType,
                                        feed,
                                        callback,
                                        firstNotificationGroups,
                                        enabledVerbs
                                    )
                                }
                            }
                        }

                    }
                }

                override fun onError(errorMessage: String) {
                    callback.onError("Unable to create cloud client")
                }
            }
        )
    }

    /**
     * Collects older pages into notificationGroups, which is mutated in place and handed to
     * getNotificationsData when done. Each call asks for ids below the last collected one, so the
     * list must be non-empty: last() throws on an empty list. Example: the first page ends at id
     * 50, so the next request asks for ids below 50. Its groups are appended and the walk repeats
     * from the new last id; the first empty page completes the callback.
     */
    internal fun fetchMoreNotificationGroups(
        type: NotificationType,
        feed: CloudNotificationFeed,
        callback: ResultCallback<NotificationData>,
        notificationGroups: MutableList<NotificationGroup<StreamActivity>>,
        relevantVerbs: List<String>
    ) {
        val lastId = notificationGroups.last().id
        val paginationOptions = Filter()
        paginationOptions.idLessThan(lastId)
        // Later pages use the default marker and no enrichment, so the custom marker given to
        // fetchAllNotifications affects only the first page.
        val call = feed.getCustomActivities(
            StreamActivity::class.java,
            DefaultOptions.DEFAULT_LIMIT,
            paginationOptions,
            DefaultOptions.DEFAULT_MARKER,
        )

        call.thenApply { it.results }.whenComplete { notificationGroups1, e ->
            if (e != null) {
                // An error on any later page discards all groups collected so far. The message
                // falls back to an empty string.
                callback.onError(e.message ?: "")
            } else {
                if (notificationGroups1.isEmpty()) {
                    callback.onSuccess(
                        notificationGroups.getNotificationsData(
                            type,
                            relevantVerbs
                        )
                    )
                } else {
                    notificationGroups.addAll(notificationGroups1)
                    fetchMoreNotificationGroups(
                        type,
                        feed,
                        callback,
                        notificationGroups,
                        relevantVerbs
                    )
                }
            }
        }
    }

    /**
     * Requests the seen state of the SELF and TEAM feeds over one shared client. The two lookups
     * run independently, so their callbacks can complete in either order. If the client cannot be
     * obtained, both callbacks get the same error.
     */
    fun fetchNotificationSeenState(
        customTeamMarker: ActivityMarker,
        customSelfMarker: ActivityMarker,
        teamCallback: ResultCallback<AlertSeenState>,
        selfCallback: ResultCallback<AlertSeenState>,
    ) {
        alertsManager.getStreamClientAsync(
            apiService,
            object : ResultCallback<CloudClient> {
                override fun onSuccess(streamClient: CloudClient?) {
                    getFeedSeenState(
                        streamClient,
                        NotificationType.SELF,
                        customSelfMarker,
                        selfCallback
                    )
                    getFeedSeenState(
                        streamClient,
                        NotificationType.TEAM,
                        customTeamMarker,
                        teamCallback
                    )
                }

                override fun onError(errorMessage: String) {
                    selfCallback.onError("Unable to create cloud client")
                    teamCallback.onError("Unable to create cloud client")
                }
            })
    }

    /**
     * Decides whether one feed holds any unseen group with a relevant verb. The first page uses
     * the custom marker. An empty page gives ALLSEEN and a match gives UNSEEN; otherwise paging
     * continues below the page's last id.
     */
    internal fun getFeedSeenState(
        streamClient: CloudClient?,
        notificationType: NotificationType,
        customMarker: ActivityMarker,
        callback: ResultCallback<AlertSeenState>
    ) {
        // The verbs are derived per notification type, so the SELF and TEAM checks can accept
        // different verbs.
        val feed: CloudNotificationFeed? = streamClient?.notificationFeed(notificationType.slug)
        // Select the enabled alert features depending on the enabled OrgFeatures
        val orgFeatures = apiService.apiContextStore.apiContext?.orgFeatures
        val enabledFeatures = AlertFeatures.enabledAlertFeatures(orgFeatures)
        val enabledVerbs = getRelevantVerbs(notificationType, enabledFeatures)

        feed?.let {
            val call = feed.getEnrichedCustomActivities(
                StreamActivity::class.java,
                DefaultOptions.DEFAULT_LIMIT,
                DefaultOptions.DEFAULT_OFFSET,
                customMarker,
                DefaultOptions.DEFAULT_ENRICHMENT_FLAGS
            )
            call?.thenApply { it.results }?.whenComplete { activities, e ->
                if (e != null) {
                    // Any failure is reported with a fixed message; the exception text is not
                    // passed on.
                    callback.onError("Error fetching notifications")
                } else {
                    when {
                        activities.isEmpty() -> {
                            callback.onSuccess(AlertSeenState.ALLSEEN)
                        }

                        activities.any { isUnseenAlertForEnabledFeature(it, enabledVerbs) } -> {
                            callback.onSuccess(AlertSeenState.UNSEEN)
                        }

                        else -> {
                            val lastId = activities.last().id
                            fetchMoreUntilUnseenFound(callback, feed, lastId, enabledVerbs)
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks older pages one at a time until a page contains an unseen relevant group (UNSEEN) or
     * comes back empty (ALLSEEN). Example: after a fully seen first page, a next page whose second
     * group is unseen with an enabled verb ends with UNSEEN and loads nothing more. If that next
     * page were empty instead, the result would be ALLSEEN.
     */
    internal fun fetchMoreUntilUnseenFound(
        callback: ResultCallback<AlertSeenState>,
        feed: CloudNotificationFeed,
        id: String,
        relevantVerbs: List<String>
    ) {
        val paginationOptions = Filter()
        paginationOptions.idLessThan(id)
        // Same request shape as in fetchMoreNotificationGroups: default limit, default marker, and
        // ids below the given one.
        val call = feed.getCustomActivities(
            StreamActivity::class.java,
            DefaultOptions.DEFAULT_LIMIT,
            paginationOptions,
            DefaultOptions.DEFAULT_MARKER
        )
        call.thenApply { it.results }.whenComplete { activities, e ->
            if (e != null) {
                callback.onError("Error fetching notifications")
            } else {
                when {
                    activities.isEmpty() -> {
                        callback.onSuccess(AlertSeenState.ALLSEEN)
                    }

                    activities.any { isUnseenAlertForEnabledFeature(it, relevantVerbs) } -> {
                        callback.onSuccess(AlertSeenState.UNSEEN)
                    }

                    else -> fetchMoreUntilUnseenFound(
                        callback,
                        feed,
                        activities.last().id,
                        relevantVerbs
                    )
                }
            }
        }
    }

    /**
     * Turns collected groups into the data for one feed type. Groups whose first activity verb is
     * not relevant are dropped before anything is counted. Example: of five groups, three have
     * relevant verbs and two of those are unread. The count is then 2, updates holds three entries
     * with the two unread first, and toSavedUpdates holds those two.
     */
    fun List<NotificationGroup<StreamActivity>>.getNotificationsData(
        type: NotificationType,
        relevantVerbs: List<String>
    ): NotificationData {
        val filteredActivities =
            filter {
                (it.firstActivity.verb in relevantVerbs)
            }
        val unreadActivityCount = filteredActivities.filter { !it.isRead }.size

        // compareBy on read puts false before true and the sort is stable, so unread updates come
        // first and each part keeps the feed's order.
        val updates =
            filteredActivities
                .map {
                    Update(
                        it.id,
                        it.isRead,
                        it.isSeen,
                        it.group,
                        it.updatedAt,
                        it.firstActivity
                    )
                }
                .sortedWith(
                    compareBy { it.read }
                )
        // only the first two unread notifications
        val toSavedUpdates =
            filteredActivities.filter { !it.isRead }
                .take(2)
                .map {
                    // Taken in feed order from the filtered groups, not from the sorted updates.
                    // With fewer than two unread groups the list is shorter, possibly empty.
                    Update(
                        it.id,
                        it.isRead,
                        it.isSeen,
                        it.group,
                        it.updatedAt,
                        it.firstActivity
                    )
                }

        // Arguments in order: type, unread count after verb filtering, all relevant updates, and
        // at most two unread ones.
        return NotificationData(
            type,
            unreadActivityCount,
            updates,
            toSavedUpdates
        )
    }

    /**
     * Null when the library returns no bundle for this history id.
     */
    fun getTitle(bundleHistoryId: String): String? {
        val bundle = library.getCurrentBundleSynced(bundleHistoryId)
        return bundle?.title
    }

    /**
     * Same lookup as getTitle; true whenever a bundle is returned, regardless of its title.
     */
    fun isBundleAvailable(bundleHistoryId: String): Boolean {
        return library.getCurrentBundleSynced(bundleHistoryId) != null
    }

    /**
     * Joins the organization id and account s9id with a hyphen, e.g. organization "org1" and s9id
     * "42" give "org1-42".
     */
    fun ApiContext.getStreamUserId(): String =
        site.organizationId + "-" + account.s9id

    /**
     * Fetches a course assignment, passing null as the second argument, and hands back the
     * assignment unwrapped from the response.
     */
    fun getAssignedCourse(assignedCourseId: String, callback: ResultCallback<CourseAssignment?>) {
        apiService.coursesService.getCourseAssignment(assignedCourseId, null)
            .enqueue(object : Callback<NodeResponse<CourseAssignment>> {
                override fun onResponse(
                    call: Call<NodeResponse<CourseAssignment>>,
                    response: Response<NodeResponse<CourseAssignment>>
                ) {
                    // Responses that are not successful go to onError with the text of
                    // response.code().
                    if (response.isSuccessful) {
                        // A successful response is unwrapped through its body's result field
                        // before reaching onSuccess.
                        response.body()?.let { right ->
                            right.result?.let {
                                callback.onSuccess(it)
                            }
                        }
                    } else {
                        callback.onError(response.code().toString())
                    }
                }

                override fun onFailure(
                    call: Call<NodeResponse<CourseAssignment>>,
                    t: Throwable
                ) {
                    // A NodeHttpException is reported as success with null, so callers see no
                    // assignment rather than an error. Any other failure becomes onError with a
                    // fixed message.
                    if (t is NodeHttpException) {
                        callback.onSuccess(null)
                    } else {
                        callback.onError("Failed to get CourseAssignment")
                    }
                }
            })
    }

    /**
     * Same pattern as getAssignedCourse for a team: the result field on success, the HTTP code
     * text on unsuccessful responses, and a null success on NodeHttpException.
     */
    fun getTeam(teamId: String, callback: ResultCallback<Team?>) {
        apiService.teamsService.getTeam(teamId, null).enqueue(object : Callback<NodeResponse<Team>> {
            override fun onResponse(
                call: Call<NodeResponse<Team>>,
                response: Response<NodeResponse<Team>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let { right ->
                        right.result?.let {
                            callback.onSuccess(it)
                        }
                    }
                } else {
                    // For example, a 404 response reaches onError as "404".
                    callback.onError(response.code().toString())
                }
            }

            override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {
                if (t is NodeHttpException) {
                    callback.onSuccess(null)
                } else {
                    callback.onError("Failed to get Team")
                }
            }
        })
    }

    /**
     * Returns the currently stored read ids for SELF or TEAM, or an empty set when none are
     * stored. Any other type has no stored set and also gets an empty set.
     */
    fun getReadIds(type: NotificationType): Set<String> =
        when (type) {
            NotificationType.SELF -> {
                readSelfAlerts.value ?: emptySet()
            }
            NotificationType.TEAM -> {
                readTeamAlerts.value ?: emptySet()
            }
            else -> {
                emptySet()
            }
        }

    /**
     * Writes the whole set back rather than appending: a new set of readId plus the current ids.
     * Storing an id already present leaves the contents unchanged. Types other than SELF and TEAM
     * are ignored.
     */
    fun storeReadId(notificationType: NotificationType, readId: String) =
        when (notificationType) {
            NotificationType.SELF -> {
                val updated = mutableSetOf<String>(readId)
                updated.addAll(readSelfAlerts.value.orEmpty())
                sharedPreferenceStorage.setReadSelfAlerts(updated)
            }
            NotificationType.TEAM -> {
                val updated = mutableSetOf<String>(readId)
                updated.addAll(readTeamAlerts.value.orEmpty())
                sharedPreferenceStorage.setReadTeamAlerts(updated)
            }
            else -> {}
        }

    /**
     * Removes markedIds by set difference and stores the remainder. Ids that were never stored are
     * ignored, and other types do nothing.
     */
    fun removeStoredReadIds(notificationType: NotificationType, markedIds: Set<String>) =
        when (notificationType) {
            NotificationType.TEAM -> {
                sharedPreferenceStorage.setReadTeamAlerts(
                    (readTeamAlerts.value ?: emptySet()) - markedIds
                )
            }
            NotificationType.SELF -> {
                sharedPreferenceStorage.setReadSelfAlerts(
                    (readSelfAlerts.value ?: emptySet()) - markedIds
                )
            }
            else -> {}
        }

    /**
     * False when there is no API context or no org features. Otherwise it delegates to the
     * imported extension check on the org features, not to this method.
     */
    fun selfAlertsEnabled(): Boolean =
        apiService.apiContextStore.apiContext?.orgFeatures?.let { it.selfAlertsEnabled() }
            ?: false

    /**
     * Same as selfAlertsEnabled, using the team alerts check.
     */
    fun teamAlertsEnabled(): Boolean =
        apiService.apiContextStore.apiContext?.orgFeatures?.let { it.teamAlertsEnabled() } ?: false
}

/**
 * Top-level constants, usable without an AlertsRepository instance.
 */
const val NOTIFICATIONS_TEAM = "notifications_team"
const val NOTIFICATIONS_SELF = "notifications_self"
