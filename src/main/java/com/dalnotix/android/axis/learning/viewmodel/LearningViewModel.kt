package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.library.util.OnceValue
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.AssignCourseFabState
import com.dalnotix.android.axis.learning.CreateTeamStatus
import com.dalnotix.android.axis.learning.CreateTeamsState
import com.dalnotix.android.axis.learning.DisplayToggle
import com.dalnotix.android.axis.learning.LearningUserContext
import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.ToolbarScrollState
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.repository.Resource
import com.dalnotix.android.axis.learning.ui.LearningTabState
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.TeamMember

/**
 * Tab identifiers. Each value equals its constant's name.
 */
const val MY_COURSES_TAB = "MY_COURSES_TAB"
const val TEAM_COURSES_TAB = "TEAM_COURSES_TAB"

class LearningViewModel(
    private val repository: LearningRepository,
    private val state: SavedStateHandle
) : ViewModel(), MyCoursesViewModelContract, LearningViewModelContract {
    // DEBUG FLAG TO TOGGLE THE DISPLAY OF THE NEW LIBRARY/COURSES UX
    val displayNewLibraryUX = MutableLiveData(false)

    // Store the state of the learning tab so we get an accurate state when the configuration changes
    val storeLearningTabState = state.getLiveData(LEARNING_TAB_STATE, LearningTabState.Initial().state)

    val storeSelectedTab = state.getLiveData<String>(CURRENT_LEARNING_TAB)
    /**
     * Each result object is built once at construction. Refreshing reuses it, so the switchMaps
     * below resubscribe only when a new result replaces the value.
     */
    private val _completedCoursesResult = MutableLiveData(repository.getMyCompletedCourses())
    private val _activeCoursesResult = MutableLiveData(repository.getMyCourses(MyCoursesFilterState.Active().type))

    private val _internetConnection = MutableLiveData(true)
    val internetConnection = _internetConnection

    val completedFabExtended = MutableLiveData(true)
    val activeFabExtended = MutableLiveData(true)

    val resizeTabsMyCourses = MutableLiveData(true)
    val resizeTabsTeamCourses = MutableLiveData(true)

    val completedCoursesNetworkState = _completedCoursesResult.switchMap { result ->
        result.networkState
    }
    val completedCoursesRefreshState = _completedCoursesResult.switchMap { result ->
        result.refreshState
    }
    /**
     * switchMap subscribes to isEmpty only when the result value is set or replaced.
     */
    val completedCoursesIsEmpty = _completedCoursesResult.switchMap { result -> result.isEmpty }

    override val olderCompletedCourses = _completedCoursesResult.switchMap { result ->
        result.pagedList
    }
    override val latestCompletedCourses = _completedCoursesResult.switchMap { result ->
        result.initialList
    }

    val activeCoursesNetworkState = _activeCoursesResult.switchMap { result ->
        result.networkState
    }
    val activeCoursesRefreshState = _activeCoursesResult.switchMap { result ->
        result.refreshState
    }
    val activeCoursesIsEmpty = _activeCoursesResult.switchMap { result -> result.isEmpty }
    override val remainingActiveCourseCount = _activeCoursesResult.switchMap { result ->
        result.remainingItemCount
    }
    override val unstartedActiveCourses = _activeCoursesResult.switchMap { result ->
        result.pagedList
    }
    override val inProgressActiveCourses = _activeCoursesResult.switchMap { result ->
        result.initialList
    }
    val displayMyCoursesToggle =
        MediatorLiveData<DisplayToggle>().apply {
            // Each source reads the other list's current state and counts a missing value as
            // empty. For example, if active is empty and completed has not loaded, the toggle is
            // DISABLED. When completed then reports non-empty, it becomes ENABLED.
            addSource(activeCoursesIsEmpty) { isActiveEmpty ->
                val isCompletedEmpty = completedCoursesIsEmpty.value ?: true
                value = combineLoadedStatus(isEmpty = listOf(isActiveEmpty, isCompletedEmpty))
            }
            addSource(completedCoursesIsEmpty) { isCompletedEmpty ->
                val isActiveEmpty = activeCoursesIsEmpty.value ?: true
                value = combineLoadedStatus(isEmpty = listOf(isActiveEmpty, isCompletedEmpty))
            }
        }
    /**
     * Both sources recompute the toggle, so repeated identical values are dropped here.
     */
    val toggleState = displayMyCoursesToggle.distinctUntilChanged()
    val storeMyCoursesFilterState =
        state.getLiveData(MY_COURSES_STATE_FILTER, MyCoursesFilterState.Active().type)
    override val coursesFilterState: MutableLiveData<MyCoursesFilterState> by lazy {
        MutableLiveData<MyCoursesFilterState>(MyCoursesFilterState.Active())
    }

    val showAssignCourseFab = MutableLiveData<AssignCourseFabState>(AssignCourseFabState.Hide)

    val toolbarScrollState = MutableLiveData<ToolbarScrollState>(ToolbarScrollState.Pin)

    private val _learningUserContext =
        MediatorLiveData<Resource<LearningUserContext>>()
    val learningUserContext: MediatorLiveData<Resource<LearningUserContext>> = _learningUserContext

    // variable to know if this is first fetchLearningUser request when app  is first loaded or if its out of cached
    var initialState = true

    // Store the selected state of the team manager filter when the app is in the background or a config change occurs
    val storeTeamManagerFilterState =
        state.getLiveData(TEAM_MANAGER_STATE_FILTER, TeamManagerFilterState.Active().type)

    override val teamFilterState: MutableLiveData<TeamManagerFilterState> by lazy {
        MutableLiveData<TeamManagerFilterState>(TeamManagerFilterState.Active())
    }

    // Store the state of the create teams 'new' button. If users are able to create teams. If so, then store the current state
    val storeCreateTeamsState = state.getLiveData(CREATE_TEAMS_STATE, CreateTeamsState.Disabled().type)

    init {
        // Runs the repository's getTeamId once when the ViewModel is created.
        repository.getTeamId()
    }

    /**
     * Observables for learningUserContext API states
     */
    override val learningTabState = learningUserContext.map { status ->
        return@map getTabStateForLearningUserContext(status)
    }.distinctUntilChanged()

    val assignCoursesState = learningUserContext.map { status ->
        return@map getAssignCoursesState(status)
    }.distinctUntilChanged()

    val managerOrSupervisorWithTeams = learningUserContext.map { status ->
        return@map getManagerOrSupervisorWithTeams(status)
    }.distinctUntilChanged()

    override val createTeamState by lazy {
        MutableLiveData<CreateTeamsState>(CreateTeamsState.Disabled())
    }

    // Checking if the user is an admin without teams who can create teams
    val managerCanCreateTeams = learningUserContext.map { status ->
        return@map getUserTeamCreationStatus(status)
    }.distinctUntilChanged()

    // LearningUser Context Loading State
    val isLearningUserContextLoading = learningUserContext.map { status ->
        return@map isLearningUserContextLoading(status)
    }.distinctUntilChanged()

    val storedTeamId = repository.observeStoredTeamId()

    val teamMemberNetworkState = MutableLiveData<NetworkState>()

    /**
     * This is a var. Assigning a new instance leaves existing observers on the old one, and the
     * sources added by teamMembersList then go to the new instance.
     */
    var groupedTeamMemberList: MediatorLiveData<Map<Role, List<TeamMember>>> = MediatorLiveData()

    private val _handleTeamChangedEvent = MutableLiveData<OnceValue<String>>()
    val handleTeamChangedEvent: LiveData<OnceValue<String>> = _handleTeamChangedEvent

    private fun combineLoadedStatus(
        isEmpty: List<Boolean>
    ): DisplayToggle =
        if (isEmpty.isNotEmpty() && isEmpty.any { !it }) {
            DisplayToggle.ENABLED
        } else DisplayToggle.DISABLED

    /**
     * Function that stores the latest learning tab state
     */
    fun storeLatestLearningTabState(selectedValue: LearningTabState) {
        // Writing the key also updates storeLearningTabState, which is the LiveData from
        // getLiveData for the same key. Equal values are skipped so observers are not re-notified.
        if (!storeLearningTabState.value.equals(selectedValue.state)) {
            state[LEARNING_TAB_STATE] = selectedValue.state
        }
    }

    /**
     * Function that apply the resulting learning tab state given by [LearningUserContext]
     * also return assign course fab state, display [AssignCoursesState.CanAssignWithTeams] if the user's team status
     * is [TeamsFeatureStatus.Enabled], the user is a manager or supervisor with courses to assign
     * and the user is the manager of the stored team.
     * [AssignCoursesState.CanAssignWithoutTeams] if the user's team status is not Enabled and
     * the user has courses to assign or is a manager or supervisor.
     * [AssignCoursesState.CannotAssign] if the user does not have any of  these
     */
    private fun getAssignCoursesState(status: Resource<LearningUserContext>): AssignCoursesState {
        if (status is Resource.Success) {
            // A Success is expected to always carry data; a null data would throw here.
            if (status.data!!.teamStatus is TeamsFeatureStatus.Enabled) {
                if (
                    status.data.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisor &&
                    status.data.userHasCoursesToAssign is UserHasCoursesToAssign.HasCourses
                ) {
                    // first() throws NoSuchElementException when no team in the list matches
                    // storedTeamId, including while storedTeamId has no value yet, and that case
                    // maps to CannotAssign.
                    try {
                        val team = (status.data.teamsFeatureRole as TeamsFeatureRole.ManagerOrSupervisor).teams
                            .first { storedTeamId.value == it.teamId }
                        // A matching team whose role is not MANAGER_ROLE falls through to the
                        // hideFab/CannotAssign return below.
                        if (team.role == MANAGER_ROLE) {
                            return AssignCoursesState.CanAssignWithTeams(team)
                        }
                    } catch (ex: NoSuchElementException) {
                        return AssignCoursesState.CannotAssign()
                    }
                }
            } else if (
                status.data.userHasCoursesToAssign is UserHasCoursesToAssign.HasCourses ||
                status.data.supervisorOrManagerStatus is SupervisorOrManagerStatus.ManagerOrSupervisor
            ) {
                return AssignCoursesState.CanAssignWithoutTeams()
            }
            // This runs inside the learningUserContext map, so hiding the FAB happens only while
            // assignCoursesState is observed and a new context value arrives.
            hideFab()
            return AssignCoursesState.CannotAssign()
        }
        hideFab()
        return AssignCoursesState.CannotAssign()
    }

    /**
     * Function that apply the team details of the user's team
     */
    private fun getManagerOrSupervisorWithTeams(status: Resource<LearningUserContext>): TeamsFeatureRole =
        if (status is Resource.Success) {
            status.data!!.teamsFeatureRole
        } else {
            // Loading and Error states are reported as having no teams.
            TeamsFeatureRole.ManagerOrSupervisorNoTeams()
        }

    /**
     * Return the learning tab current status
     */
    private fun getTabStateForLearningUserContext(status: Resource<LearningUserContext>): LearningTabState {
        if (status is Resource.Success) {
            // With teams disabled, the teams tab is hidden only when the user has no courses to
            // assign and is not a manager or supervisor. Every other Success shows it.
            if (status.data!!.teamStatus is TeamsFeatureStatus.Enabled) {
                if (
                    status.data.adminStatus is TeamsFeatureAdminStatus.NonAdmin &&
                    status.data.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisorNoTeams
                ) {
                    return LearningTabState.NoTeamsTab()
                }
            } else if (status.data.userHasCoursesToAssign is UserHasCoursesToAssign.NoCourses &&
                status.data.supervisorOrManagerStatus is SupervisorOrManagerStatus.NotManagerOrSupervisor
            ) {
                return LearningTabState.NoTeamsTab()
            }
            return LearningTabState.DisplayTeamsTab()
        }
        if (status is Resource.Error) {
            // internetConnection starts as true and only receives non-null Booleans, so the !!
            // holds. An Error received while offline leaves the tab in Initial instead of Error.
            if (internetConnection.value!!) {
                return LearningTabState.Error()
            }
        }
        return LearningTabState.Initial()
    }

    /**
     * Function to determine whether the user can create teams
     */
    private fun getUserTeamCreationStatus(status: Resource<LearningUserContext>): CreateTeamStatus {
        if (status is Resource.Success) {
            // Team creation is enabled only for an admin whose role has no teams.
            if (status.data!!.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisorNoTeams &&
                status.data.adminStatus is TeamsFeatureAdminStatus.Admin
            ) {
                return CreateTeamStatus.Enabled()
            }
        }
        return CreateTeamStatus.Disabled()
    }

    /**
     * 'Learning user Context' Loading State
     */
    fun isLearningUserContextLoading(
        learningUserLoadingState: Resource<LearningUserContext>
    ): Boolean =
        learningUserLoadingState is Resource.Loading

    /**
     * Function that make a new [LearningUserContext] request
     */
    override fun learningUserContextRefresh() {
        // Only a finished request (Success or Error) is retried. While Loading, or before any
        // request has set a value, this does nothing, so the first load must call
        // fetchLearningUserContext directly.
        when (_learningUserContext.value) {
            is Resource.Success -> {
                fetchLearningUserContext()
            }
            is Resource.Error -> {
                fetchLearningUserContext()
            }
            else -> {}
        }
    }
    /**
     * Function that refreshes the active courses listing
     */
    fun activeCoursesRefresh() {
        _activeCoursesResult.value?.refresh?.invoke()
    }

    /**
     * Function that refreshes the completed courses listing
     */
    fun completedCoursesRefresh() {
        _completedCoursesResult.value?.refresh?.invoke()
    }

    /**
     * Function that store the current selected my courses filter state
     */
    fun maybeStoreMyCoursesFilterState(selectedValue: MyCoursesFilterState) {
        // The in-memory LiveData starts as Active no matter what is saved. The saved-state key
        // keeps only the type, so the selection survives process recreation.
        if (selectedValue != coursesFilterState.value) {
            coursesFilterState.value = selectedValue
            state[MY_COURSES_STATE_FILTER] = selectedValue.type
        }
    }

    /**
     * Function that store the current selected team courses filter state
     */
    fun maybeStoreTeamManagerFilterState(selectedValue: TeamManagerFilterState) {
        if (selectedValue != teamFilterState.value) {
            teamFilterState.value = selectedValue
            state[TEAM_MANAGER_STATE_FILTER] = selectedValue.type
        }
    }

    /**
     * Function that store the create teams button state
     */
    fun maybeStoreCreateTeamsState(createTeamsState: CreateTeamsState) {
        if (createTeamsState != createTeamState.value) {
            createTeamState.value = createTeamsState
            state[CREATE_TEAMS_STATE] = createTeamsState.type
        }
    }

    /**
     * Function that make a new [LearningUserContext] request
     */
    fun fetchLearningUserContext() {
        repository.fetchLearningUserContext(this._learningUserContext)
        // After this point, initialState is false for the rest of this ViewModel's life, whatever
        // the request's outcome.
        initialState = false
    }

    /**
     * Set the [FloatingActionButton] state to hide.
     */
    fun hideFab() {
        showAssignCourseFab.value = AssignCourseFabState.Hide
    }

    /**
     * Set the [FloatingActionButton] state to show.
     */
    private fun showFab() {
        showAssignCourseFab.value = AssignCourseFabState.Show
    }

    /**
     * Set the [FloatingActionButton] state to show only on the team courses tab.
     */
    fun maybeShowFab() {
        // TAB_TAG_ARRAY[0] is the team courses tab. On any other tab, or while assignCoursesState
        // has no value because it is unobserved, the FAB is left as it is.
        if (TAB_TAG_ARRAY[0] == storeSelectedTab.value) {
            when (assignCoursesState.value) {
                is AssignCoursesState.CanAssignWithTeams -> {
                    showFab()
                }
                is AssignCoursesState.CanAssignWithoutTeams -> {
                    showFab()
                }
                is AssignCoursesState.CannotAssign -> {
                    hideFab()
                }
                else -> {}
            }
        }
    }
    fun updateCompletedFabState(state: Boolean) {
        completedFabExtended.value = state
    }

    fun updateActiveFabState(state: Boolean) {
        activeFabExtended.value = state
    }

    /**
     * Function that save the selected tab
     */
    fun storeCurrentTab(selectedValue: String) {
        if (!selectedValue.equals(storeSelectedTab.value)) {
            state[CURRENT_LEARNING_TAB] = selectedValue
        }
    }

    /**
     * Function that save the current Team Id
     */
    fun storeTeamId(teamId: String) {
        repository.setTeamId(teamId)
    }

    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    companion object {
        const val MANAGER_ROLE = "manager"
        const val MY_COURSES_STATE_FILTER = "myCoursesFilter"
        const val TEAM_MANAGER_STATE_FILTER = "teamManagerFilter"
        const val CREATE_TEAMS_STATE = "createTeamsState"
        const val LEARNING_TAB_STATE = "learningTabState"
        const val CURRENT_LEARNING_TAB = "currentLearningTab"
        /**
         * Order matters because maybeShowFab checks index 0 for the team courses tab.
         */
        val TAB_TAG_ARRAY = arrayOf(
            "TEAM_COURSES_TAB",
            "MY_COURSES_TAB"
        )
    }

    /**
     * Function that save the selected Team Id and emits [handleTeamChangedEvent] with it
     */
    fun handleTeamSwitch(teamId: String) {
        // The id is handed to the repository before the event is emitted. Each call emits a new
        // OnceValue, even when the id is unchanged.
        repository.setTeamId(teamId)
        _handleTeamChangedEvent.value = OnceValue(teamId)
    }

    /**
     * Function that save the Team Id only when it differs from the stored one
     */
    fun maybeStoreTeamId(teamId: String) {
        // If storedTeamId has not emitted yet, its value is null and any id is written.
        if (storedTeamId.value != teamId) {
            repository.setTeamId(teamId)
        }
    }

    fun teamMembersList(teamId: String) {
        // LOADING is set here and never cleared by this method.
        teamMemberNetworkState.value = NetworkState.LOADING
        val teamMemberResult = repository.getActiveTeamMembersList()
        teamMemberResult.fetchTeamMembers(teamId)

        // Each call adds the new result's groupedTeamMembers as a source and removes it after its
        // first emission, so only one grouped map is taken from each fetch. If that LiveData never
        // emits, the source stays attached.
        groupedTeamMemberList.addSource(teamMemberResult.groupedTeamMembers) { result ->
            groupedTeamMemberList.value = result
            groupedTeamMemberList.removeSource(teamMemberResult.groupedTeamMembers)
        }
    }

    fun resetTeamMembers() {
        // Setting an empty map instead of null gives observers a real value to clear the list
        // with.
        groupedTeamMemberList.value = mapOf()
    }
}
