package com.dalnotix.android.axis.alerts.viewmodel

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import app.library.util.DebugLog
import app.library.util.OnceValue
import app.library.util.ResultCallback
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.ActivityNavigationDestination
import com.dalnotix.android.axis.alerts.ActivitySelected
import com.dalnotix.android.axis.alerts.AlertSeenState
import com.dalnotix.android.axis.alerts.NotificationData
import com.dalnotix.android.axis.alerts.NotificationSummary
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.myStreamEventMap
import com.dalnotix.android.axis.alerts.teamStreamEventMap
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.Team

/**
 * AlertsViewModel is the data provider for the self and team alerts.
 *
 * It exposes the notification data, their network and seen states, and emits one-time events
 * telling where the user should be taken when an alert is clicked.
 */
class AlertsViewModel(
        private val repository: AlertsRepository
) : ViewModel() {

    internal val teamNotificationsNetworkState = MutableLiveData<NetworkState>()
    internal val selfNotificationsNetworkState = MutableLiveData<NetworkState>()
    private val _internetConnection = MutableLiveData<Boolean>(true) // Assume for now we have connection
    val internetConnection : LiveData<Boolean> = _internetConnection
    internal val myNotificationsData = MutableLiveData<NotificationData>()
    internal val teamNotificationsData = MutableLiveData<NotificationData>()

    internal val selectedCourse = MutableLiveData<CourseAssignment?>()
    val itemRequestNetworkState = MutableLiveData<NetworkState?>()
    internal val activitySelectionEvent = MutableLiveData<OnceValue<ActivitySelected>>()

    // Summaries of the team and self notification data.
    val teamNotificationSummary = teamNotificationsData.map { data -> data.getSummary() }
    val myNotificationSummary = myNotificationsData.map { data -> data.getSummary() }

    internal val myNotificationsUnseen = MutableLiveData<AlertSeenState>(AlertSeenState.UNKNOWN)
    internal val teamNotificationsUnseen = MutableLiveData<AlertSeenState>(AlertSeenState.UNKNOWN)


    val teamAlertsMarkedReadEvent = MutableLiveData<OnceValue<Set<String>>>()
    val selfAlertsMarkedReadEvent = MutableLiveData<OnceValue<Set<String>>>()

    private val notificationsSeenState = MediatorLiveData<AlertSeenState>()
    val seenState: LiveData<AlertSeenState> = notificationsSeenState

    internal val alertsLoaded = MediatorLiveData<NetworkState>()

    init {
        notificationsSeenState.addSource(myNotificationsUnseen) {
            // A scope with no value yet counts as UNKNOWN, so one scope alone can raise UNSEEN but
            // cannot make the combined state ALLSEEN.
            notificationsSeenState.value = combineSeenStatus(listOf(it, teamNotificationsUnseen.value ?: AlertSeenState.UNKNOWN))
        }

        notificationsSeenState.addSource(teamNotificationsUnseen) {
            notificationsSeenState.value = combineSeenStatus(listOf(myNotificationsUnseen.value ?: AlertSeenState.UNKNOWN, it))
        }

        // Combine the loading phases of self and team alerts to one network state to pass upstream
        alertsLoaded.addSource(selfNotificationsNetworkState) {
            // A scope that has not reported yet counts as LOADING, so the combined state cannot
            // become LOADED or an error until both scopes have reported at least once.
            alertsLoaded.value = combineAlertData(listOf(it, teamNotificationsNetworkState.value ?: NetworkState.LOADING))
        }
        alertsLoaded.addSource(teamNotificationsNetworkState) {
            alertsLoaded.value = combineAlertData(listOf(it, selfNotificationsNetworkState.value ?: NetworkState.LOADING))
        }

        // Preload data for both alert scopes
        fetchAllMyNotification()
        // These fetches run after both mediators have their sources, so their LOADING states feed
        // into alertsLoaded.
        fetchAllTeamNotification()
    }

    /**
     * Combines the network states of the self and team alerts into one network state.
     */
    @VisibleForTesting
    fun combineAlertData(alerts: List<NetworkState>): NetworkState {
        // The result is LOADED only when every state is LOADED. It is an error when nothing is
        // still LOADING but not all are LOADED, so [LOADED, error] gives an error while [LOADING,
        // error] stays LOADING. An empty list gives LOADED.
        return when {
            alerts.all{ status ->
                status == NetworkState.LOADED
            } -> NetworkState.LOADED
            alerts.none { state ->
                state == NetworkState.LOADING
            } -> NetworkState.error("Error loading alerts")
            else -> NetworkState.LOADING
        }
    }

    /**
     * Calculate the state of the combined seen states mapping over the (myNotifications+teamNotifications)
     */
    @VisibleForTesting
    fun combineSeenStatus(haveUnseenNotifications: List<AlertSeenState>): AlertSeenState {
        // Any UNSEEN wins over everything else. ALLSEEN needs every entry to be ALLSEEN, so
        // [ALLSEEN, UNKNOWN] gives UNKNOWN. An empty list gives ALLSEEN.
        return when {
            haveUnseenNotifications.any { state -> state == AlertSeenState.UNSEEN } -> AlertSeenState.UNSEEN
            haveUnseenNotifications.all { state -> state == AlertSeenState.ALLSEEN } -> AlertSeenState.ALLSEEN
            else -> AlertSeenState.UNKNOWN
        }

    }

    /**
     * Helper method for handling the logic on various activities have to handle the logic for marking
     * the update as read(which is same in all activities) and and emitting that those particular
     * activities can subscribe to and perform their independent actions on that item
     *
     * @see onSelfActivityClicked
     * @see onTeamActivityClicked
     */
    private fun handleNavigation(item: Update, type: NotificationType, destination: ActivityNavigationDestination, data: Any? = null) {

        // Already-read alerts are skipped, so the same id is not stored twice.
        if(!item.read) repository.storeReadId(type, item.id)

        // The destination is wrapped in a OnceValue so that it acts as the one-time event
        // described for this class.
        activitySelectionEvent.value = OnceValue(ActivitySelected(destination, data))
    }

    /**
     * Handles a click on an item of the self updates list.
     *
     * This method just emits what activity should the user be redirected to.
     */
    private fun onSelfActivityClicked(item: Update, type: NotificationType) {

        // A verb missing from the map gives a null lookup and lands in the else branch.
        val lookup = myStreamEventMap[item.activity.verb]
        when(lookup?.eventObject) {
            "SO:feedback" -> {
                // Update seen status, open the intended activity
                val bundleHistoryId: String? = item.activity.dalnotix?.extra?.bundleHistoryId
                // Feedback opens the book only when its bundle is available; otherwise the user is
                // sent to the library.
                if (bundleHistoryId != null && isBundleAvailable(bundleHistoryId)) {
                    handleNavigation(item, type, ActivityNavigationDestination.BOOK, bundleHistoryId)
                } else {
                    handleNavigation(item, type, ActivityNavigationDestination.LIBRARY)
                }

            }

            "SO:course" -> {
                // we need course id to fetch the model for the course data
                val assignedCourseId = item.activity.dalnotix?.extra?.assignedCourseId
                if(assignedCourseId != null) {
                    // Navigation waits for the asynchronous course fetch, and the read id is
                    // stored there rather than in handleNavigation.
                    fetchAssignedCourse(item.id, item.read, assignedCourseId)
                } else {
                    handleNavigation(item, type, ActivityNavigationDestination.MY_COURSES)
                }
            }

            else -> {
                // if the event doesn't match anything, fall back to the course list
                handleNavigation(item, type, ActivityNavigationDestination.MY_COURSES)
            }
        }
    }

    /**
     * We can use this method when we get a click on any item on the list in team updates.
     */
    private fun onTeamActivityClicked(item: Update, type: NotificationType) {
        val lookup = teamStreamEventMap[item.activity.verb]
        when(lookup?.eventObject) {
            "SO:team" -> {
                val teamId = runCatching { item.getTeamId() }.getOrNull()
                if(teamId != null) {
                    // Navigation waits for the asynchronous team fetch, which also stores the read
                    // id.
                    fetchTeam(item.id, item.read, teamId)
                } else {
                    handleNavigation(item, type, ActivityNavigationDestination.TEAM_COURSES)
                }
            }

             else -> {
                 // if the event doesn't match anything, fall back to the team courses
                handleNavigation(item, type, ActivityNavigationDestination.TEAM_COURSES)
            }
        }
    }

    /**
     * fetch all messages of my updates
     */
    fun fetchAllMyNotification() {

        // Set synchronously so that alertsLoaded reports LOADING before the asynchronous result
        // arrives.
        selfNotificationsNetworkState.value = NetworkState.LOADING

        // These ids are captured before the request, so the marked-read event reports the ids that
        // were read when the fetch started, not ones stored while it ran.
        val existingIds = repository.getReadIds(NotificationType.SELF)
        val marker = repository.createCustomMarker(
                readIds = existingIds,
                isReadFilterEnabled = true)

        repository.fetchAllNotifications(NotificationType.SELF, marker,
            object : ResultCallback<NotificationData> {

                override fun onSuccess(obj: NotificationData) {

                    // The marked-read ids are posted together with the fresh data so that
                    // observers can react to both in the same load.
                    selfAlertsMarkedReadEvent.postValue(OnceValue(existingIds))
                    myNotificationsData.postValue(obj)
                    selfNotificationsNetworkState.postValue(NetworkState.LOADED)
                }

                override fun onError(obj: String) {
                    selfNotificationsNetworkState.postValue(
                            NetworkState.error(obj)
                    )
                }
            })

    }

    /**
     * fetch all messages of team updates
     */
    fun fetchAllTeamNotification() {

        // Set synchronously so that alertsLoaded reports LOADING before the asynchronous result
        // arrives.
        teamNotificationsNetworkState.value = NetworkState.LOADING

        // Captured before the request, for the same reason as in fetchAllMyNotification.
        val existingIds = repository.getReadIds(NotificationType.TEAM)
        val marker = repository.createCustomMarker(
                readIds = existingIds,
                isReadFilterEnabled = true)

        repository.fetchAllNotifications(NotificationType.TEAM, marker,
            object : ResultCallback<NotificationData> {

                override fun onSuccess(obj: NotificationData) {

                    teamAlertsMarkedReadEvent.postValue(OnceValue(existingIds))
                    teamNotificationsData.postValue(obj)
                    teamNotificationsNetworkState.postValue(NetworkState.LOADED)

                }

                override fun onError(obj: String) {
                    teamNotificationsNetworkState.postValue(
                            NetworkState.error(obj)
                    )
                }
            })

    }

    /**
     * Method to fetch the ASSIGNED_COURSE object
     */
    fun fetchAssignedCourse(notificationId: String, read: Boolean, courseAssignmentId: String) {

        itemRequestNetworkState.value = NetworkState.LOADING

        repository.getAssignedCourse(courseAssignmentId,
            object : ResultCallback<CourseAssignment?> {

                override fun onSuccess(obj: CourseAssignment?) {

                    // The read id is stored only after the course lookup succeeds, so a failed
                    // lookup leaves the alert unread. It is always stored under SELF, because this
                    // path is only reached from the self tab.
                    if(!read) repository.storeReadId(NotificationType.SELF, notificationId)


                    // A null course still counts as success and falls back to the course list.
                    val (destination, parcelable) = if(obj == null) {
                        ActivityNavigationDestination.MY_COURSES to null
                    }  else {
                        ActivityNavigationDestination.ASSIGNED_COURSE to obj
                    }

                    activitySelectionEvent.value = OnceValue(ActivitySelected(destination, parcelable))
                    itemRequestNetworkState.value = NetworkState.LOADED
                }

                override fun onError(obj: String) {
                    itemRequestNetworkState.value =
                            NetworkState.error(obj)
                }
            })
    }

    fun fetchNotificationsSeenState() {

        val selfReadIds = repository.getReadIds(NotificationType.SELF)
        val teamReadIds = repository.getReadIds(NotificationType.TEAM)

        // Unlike the full fetches, the seen-state check builds its markers with allSeen = false.
        val myAlertsMarker = repository.createCustomMarker(
                readIds = selfReadIds,
                isReadFilterEnabled = false)
        val teamAlertsMarker = repository.createCustomMarker(
                readIds = teamReadIds,
                isReadFilterEnabled = false)

        // The team callback comes first in this call, matching the order of the markers.
        repository.fetchNotificationSeenState(teamAlertsMarker, myAlertsMarker,
            object: ResultCallback<AlertSeenState> {

                // On failure the team seen state keeps its last value and only a log entry is
                // written.
                override fun onError(obj: String) {
                    DebugLog.logError(TAG, obj)
                    return
                }

                override fun onSuccess(obj: AlertSeenState) {
                    teamAlertsMarkedReadEvent.postValue(OnceValue(teamReadIds))
                    teamNotificationsUnseen.postValue(obj)
                }
            }, object: ResultCallback<AlertSeenState> {

                override fun onSuccess(obj: AlertSeenState) {
                    selfAlertsMarkedReadEvent.postValue(OnceValue(selfReadIds))
                    myNotificationsUnseen.postValue(obj)
                }

                // On failure the self seen state keeps its last value and only a log entry is
                // written.
                override fun onError(obj: String) {
                    DebugLog.logError(TAG, obj)
                    return
                }
            })
    }


    /**
     * Method to fetch the team object
     */
    fun fetchTeam(notificationId: String, read: Boolean, teamId: String) {

        itemRequestNetworkState.value = NetworkState.LOADING

        repository.getTeam(teamId,
            object : ResultCallback<Team?> {

                override fun onSuccess(obj: Team?) {

                    // As with courses, the read id is stored only after the team lookup succeeds,
                    // and always under TEAM.
                    if(!read) repository.storeReadId(NotificationType.TEAM, notificationId)

                    // A null team falls back to the team courses list.
                    val (destination, parcelable) = if(obj == null) {
                        ActivityNavigationDestination.TEAM_COURSES to null
                    }  else {
                        ActivityNavigationDestination.SHOW_TEAM to obj
                    }

                    activitySelectionEvent.value = OnceValue(ActivitySelected(destination, parcelable))
                    itemRequestNetworkState.value = NetworkState.LOADED
                }

                override fun onError(obj: String) {
                    itemRequestNetworkState.value =
                            NetworkState.error(obj)
                }
            })
    }

    // region public methods

    /**
     * Returns the one-time event telling where a clicked alert should take the user.
     */
    fun getActivitySelectionEvent(): LiveData<OnceValue<ActivitySelected>> {
        return activitySelectionEvent
    }

    /**
     * Returns the title of the bundle with the given history id.
     */
    fun getFeedbackTitle(bundleHistoryId: String): String? =
        repository.getTitle(bundleHistoryId)

    /**
     * Returns the live data for item request network state
     */
    fun getItemRequestNetworkStateLiveData(): LiveData<NetworkState?> = itemRequestNetworkState

    fun getMyNotificationNetworkState(): LiveData<NetworkState> = selfNotificationsNetworkState

    /**
     * Returns the data for MY TAB activity.
     */
    fun getMyNotificationsData(): LiveData<NotificationData> = myNotificationsData

    /**
     * Returns the unseen status for MY TAB activity.
     */
    fun getMyNotificationsUnseen(): LiveData<AlertSeenState> = myNotificationsUnseen


    fun getSelectedCourse(): LiveData<CourseAssignment?> = selectedCourse

    fun NotificationData.getSummary(): NotificationSummary {
        return NotificationSummary(
                notificationType,
                unreadCount,
                notificationList.size,
                unreadHighlights
        )
    }

    fun Update.getTeamId(): String {
        // Takes the text after "SO:team:" and returns its second part when split on both '-' and
        // '_'; for example "SO:team:x-42_y" gives ["x", "42", "y"] and so "42". A group with fewer
        // than two such parts throws IndexOutOfBoundsException. If the prefix is absent, the whole
        // group is split instead.
        return group.substringAfter("SO:team:").split('-', '_')[1] // the team id is the second '-' or '_' separated part after the prefix
    }

    /**
     * Returns the live data for team tab network state.
     */
    fun getTeamNotificationNetworkState(): LiveData<NetworkState> = teamNotificationsNetworkState

    /**
     * Returns the data for TEAM TAB activity with unread highlights
     */
    fun getTeamNotificationsData(): LiveData<NotificationData> = teamNotificationsData


    /**
     * Returns the unseen status for team tab activity.
     */
    fun getTeamNotificationsUnseen(): LiveData<AlertSeenState> = teamNotificationsUnseen

    /**
     * Returns true if this bundle is available in the library. We will use this information to decide
     * whether to take the user to the library or to the book.
     */
    fun isBundleAvailable(bundleHistoryId: String): Boolean =
        repository.isBundleAvailable(bundleHistoryId)

    /**
     * Handles a click on an alert of either tab. Clicks are ignored while there is no connection.
     */
    fun onActivityClicked(item: Update, type: NotificationType) {

        // A null connection value is treated as disconnected.
        if (_internetConnection.value != true) return

        when(type) {
            NotificationType.TEAM -> onTeamActivityClicked(item, type)
            NotificationType.SELF -> onSelfActivityClicked(item, type)
        }
    }

    /**
     * Removes the given ids from the locally stored read ids.
     */
    @VisibleForTesting
    fun removeStoredReadIds(notificationType: NotificationType, markedIds: Set<String>) =
        repository.removeStoredReadIds(notificationType, markedIds)

    /**
     * Tell the VM to indicate to the other observers(mainly the user) whether or not we are connected to internet
     * Show some UX based on this
     * @param connected True if connected
     */
    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    /**
     * Returns true if the self updates should be shown
     */
    fun shouldShowSelfUpdates(): Boolean {
        return repository.selfAlertsEnabled()
    }

    /**
     * Returns true if the team updates should be shown
     */
    fun shouldShowTeamUpdates(): Boolean {
        return repository.teamAlertsEnabled()
    }

    // endregion public methods


    companion object {
        const val TAG = "AlertsViewModel"
    }
}
