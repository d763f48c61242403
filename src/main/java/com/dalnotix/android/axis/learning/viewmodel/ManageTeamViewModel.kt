/*
 * Holds the state of a team create-or-manage screen: the team being edited, a draft map of members
 * keyed by user id, the role being chosen for one member, and single-use events the screen
 * consumes through OnceValue. Most editable fields are LiveData obtained from the
 * SavedStateHandle, so writing them, or writing their key with savedStateHandle.set, both updates
 * observers and survives process recreation. The member map is loaded once, copied into the draft
 * map, and then edited in memory; deletions only mark entries inactive. Saving sends every draft
 * member to the repository, then adjusts the stored team selection from the current user's
 * resulting role.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.annotation.MainThread
import androidx.hilt.Assisted
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.library.util.OnceValue
import app.library.util.ResultCallback
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AddMemberEventStatus
import com.dalnotix.android.axis.learning.utils.AddTeamMember
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam
import com.dalnotix.android.axis.learning.utils.CelebrationAlertType
import com.dalnotix.android.axis.learning.utils.DeletionEventHandling
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.RoleChangeStatus
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.android.axis.learning.utils.toDraftMemberMap
import com.dalnotix.android.axis.learning.utils.toDraftTeam
import com.dalnotix.s9object.User

class ManageTeamViewModel @ViewModelInject constructor(
    private val repository: LearningRepository,
    @Assisted private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Keys into savedStateHandle; each getLiveData below is bound to one of these, so set(key, …)
     * and the matching field's value stay in step.
     */
    companion object{
        const val CURRENT_TEAM = "currentTeam"
        const val DRAFT_ROLE = "draftRole"
        const val DRAFT_TEAM_MEMBER = "draftTeamMember"
        const val DRAFT_TEAM_MEMBER_MAP = "draftTeamMembers"
        const val MANAGE_ROLE_STATUS = "manageRoleStatus"
        const val MANAGE_TEAM_STATUS = "manageTeamStatus"
        const val ORIGINAL_TEAM_MEMBER_MAP = "teamMembers"
        const val UNEDITED_TEAM = "uneditedTeam"
        const val USER_SEARCH_RESULTS = "userSearchResults"
        const val USER_NOT_FOUND_STATUS = "userNotFoundStatus"
    }

    private var _draftTeam: MutableLiveData<DraftTeam> = savedStateHandle.getLiveData(CURRENT_TEAM)
    val draftTeam: MutableLiveData<DraftTeam> = _draftTeam

    /**
     * Plain MutableLiveData, unlike the handle-backed fields, so this and the highlight and
     * scrolling flags below reset to their defaults after process recreation.
     */
    private val _internetConnection = MutableLiveData(true)
    val internetConnection: MutableLiveData<Boolean> = _internetConnection

    private var _activityStatus: MutableLiveData<ManageTeamStatus> = savedStateHandle.getLiveData(MANAGE_TEAM_STATUS)
    val activityStatus: MutableLiveData<ManageTeamStatus> = _activityStatus

    private var _roleStatus: MutableLiveData<ManageRoleStatus> = savedStateHandle.getLiveData(MANAGE_ROLE_STATUS)
    val roleStatus: MutableLiveData<ManageRoleStatus> = _roleStatus

    /**
     * Original members as loaded, used as the baseline when checking for unsaved member edits; the
     * public currentMemberMap may later be swapped for another LiveData by init or
     * fetchCurrentTeamWithMembers.
     */
    private var _currentMemberMap : LiveData<Map<String,DraftTeamMember>> = savedStateHandle.getLiveData(ORIGINAL_TEAM_MEMBER_MAP, mapOf())
    var currentMemberMap = _currentMemberMap

    /**
     * The default is only used when the handle has no saved draft, so a restored draft survives
     * even if the original map differs.
     */
    private var _draftTeamMemberMap: MutableLiveData<Map<String,DraftTeamMember>> = savedStateHandle.getLiveData(DRAFT_TEAM_MEMBER_MAP, _currentMemberMap.value ?: mapOf())

    /**
     * Mirrors the member-loading state of whichever repository model fetchCurrentTeamWithMembers
     * attached.
     */
    private var _teamMemberNetworkState : MediatorLiveData<NetworkState> = MediatorLiveData()
    var teamMemberNetworkState = _teamMemberNetworkState

    var draftTeamMemberMap = _draftTeamMemberMap

    private val _updateTeamNetworkState: MutableLiveData<NetworkState> = MutableLiveData()
    val updateTeamNetworkState: MutableLiveData<NetworkState> = _updateTeamNetworkState

    private var _draftRole: MutableLiveData<String> = savedStateHandle.getLiveData(DRAFT_ROLE)
    val draftRole: MutableLiveData<String> = _draftRole

    private var _draftTeamMember: MutableLiveData<DraftTeamMember> = savedStateHandle.getLiveData(DRAFT_TEAM_MEMBER)
    val draftTeamMember: MutableLiveData<DraftTeamMember> = _draftTeamMember

    private var _uneditedTeam: MutableLiveData<DraftTeam> = savedStateHandle.getLiveData(UNEDITED_TEAM)
    val uneditedTeam: MutableLiveData<DraftTeam> = _uneditedTeam

    val memberHighlightPosition: MutableLiveData<Int> = MutableLiveData(0)
    val memberHighlight= MutableLiveData<String?>()
    val scrolling = MutableLiveData(false)
    var getUserNetworkState: MutableLiveData<NetworkState> = MutableLiveData()
    var userWithUserName: MutableLiveData<List<User>> = savedStateHandle.getLiveData(USER_SEARCH_RESULTS)
    private var _searchUserNotFound: MutableLiveData<Boolean> = savedStateHandle.getLiveData(USER_NOT_FOUND_STATUS)
    val searchUserNotFound = _searchUserNotFound

    /**
     * Runs in declaration order, so anything called from here must not read the event fields
     * declared after this block; they are still uninitialised. It also needs currentMemberMap and
     * activityStatus to hold values already.
     */
    init {
        // In manage mode with nothing restored, the members are fetched from the repository; a
        // restored non-empty map is kept as is.
        if (currentMemberMap.value!!.isEmpty() && activityStatus.value!! == ManageTeamStatus.MANAGE) {
            fetchCurrentTeamWithMembers(draftTeam.value!!)
        } else if (activityStatus.value!! != ManageTeamStatus.MANAGE) {
            // Outside manage mode the member map starts with the current user as the team's manager
            currentMemberMap = liveData {
                emit(mapOf(userId() to teamCreationManager()))
            }
        }
    }

    private val _handleUpdateTeamEvent: MutableLiveData<OnceValue<AlertTypeWithTeam>> = MutableLiveData()
    val handleUpdateTeamEvent : LiveData<OnceValue<AlertTypeWithTeam>> = _handleUpdateTeamEvent
    private val _manageTeamMemberEvent: MutableLiveData<OnceValue<Unit>> = MutableLiveData()
    val manageTeamMemberEvent : LiveData<OnceValue<Unit>> = _manageTeamMemberEvent
    private val _specifyNewMemberRoleEvent : MutableLiveData<OnceValue<AddTeamMember>> = MutableLiveData()
    val specifyNewMemberRoleEvent : LiveData<OnceValue<AddTeamMember>> = _specifyNewMemberRoleEvent
    private val _deleteTeamMemberEvent: MutableLiveData<OnceValue<DeletionEventHandling>> = MutableLiveData()
    val deleteTeamMemberEvent : LiveData<OnceValue<DeletionEventHandling>> = _deleteTeamMemberEvent
    private val _handleRoleSelectionEvent: MutableLiveData<OnceValue<RoleChangeStatusWithNewRole>> = MutableLiveData()
    val handleRoleSelectionEvent : LiveData<OnceValue<RoleChangeStatusWithNewRole>> = _handleRoleSelectionEvent
    private val _handleRoleSaveEvent : MutableLiveData<OnceValue<Unit>> = MutableLiveData()
    val handleRoleSaveEvent: LiveData<OnceValue<Unit>> = _handleRoleSaveEvent

    /**
     * Creates the team from the whole draft member list, including the creator's own entry, and
     * publishes progress through _updateTeamNetworkState.
     */
    private fun createTeam(teamName: String){
        _updateTeamNetworkState.value = NetworkState.LOADING
        val latestMemberList = draftTeamMemberMap.value!!.values.toList()
        repository.createTeamAndUpdateMemberships(teamName, latestMemberList, object: ResultCallback<TeamWithDraftTeamMemberList>{
            override fun onError(message: String) {
                _updateTeamNetworkState.value = NetworkState.error(message)
            }

            override fun onSuccess(result: TeamWithDraftTeamMemberList) {
                _updateTeamNetworkState.value = NetworkState.LOADED
                draftTeam.value = result.team.toDraftTeam()
                // The new team becomes the stored selection only when the current user holds a
                // non-member role in it.
                maybeStoreNewTeamAsSelection(result.team.teamId, result.draftMemberList)
                _handleUpdateTeamEvent.value = OnceValue(AlertTypeWithTeam(getAlertTypeForTeamCreation(latestMemberList),result))
            }
        })
    }

    /**
     * Picks the celebration for the creator from their role in the submitted list: absent or
     * "member" gives NO_ALERT, manager gives SHOW_MANAGER_ALERT, and any other role string falls
     * through to SHOW_SUPERVISOR_ALERT.
     */
    private fun getAlertTypeForTeamCreation(memberList: List<DraftTeamMember>): CelebrationAlertType {
        val selectedRole = if(memberList.any{it.userId == userId()}){
            memberList.first { it.userId == userId() }.role
        } else Role.MEMBER.role
        return when(selectedRole){
            Role.MEMBER.role ->{
                CelebrationAlertType.NO_ALERT            }
            Role.MANAGER.role ->{
                CelebrationAlertType.SHOW_MANAGER_ALERT
            }
            else ->{
                CelebrationAlertType.SHOW_SUPERVISOR_ALERT
            }
        }
    }

    /**
     * A manager who keeps the manager role is handled at once; picking any other role emits
     * CHANGING_MANAGER and leaves _draftRole unchanged so the screen can deal with the demotion
     * first.
     */
    private fun handleManagerRoleChange(newRole: String) {
        if (Role.MANAGER.role == newRole){
            _handleRoleSelectionEvent.value = OnceValue(RoleChangeStatusWithNewRole(RoleChangeStatus.HANDLED, newRole))
        }
        else{
            _handleRoleSelectionEvent.value = OnceValue(RoleChangeStatusWithNewRole(RoleChangeStatus.CHANGING_MANAGER, newRole))
        }
    }

    /**
     * Dispatches on the member's current draft role, which manageTeamMember seeds from the
     * member's saved role; any value besides member and manager is treated as supervisor.
     * _draftRole must be non-null here.
     */
    private fun handleRoleUpdate(newRole: String) {
        when(_draftRole.value!!){
            Role.MEMBER.role -> {
                handleAuthorizedRoleChange(newRole)
            }
            Role.MANAGER.role -> {
                handleManagerRoleChange(newRole)
            }
            else -> {
                handleSupervisorRoleChange(newRole)
            }
        }
    }

    /**
     * From supervisor, promotion to manager is applied directly, keeping supervisor is a no-op,
     * and anything else emits CHANGING_SUPERVISOR without touching _draftRole.
     */
    private fun handleSupervisorRoleChange(newRole: String) {
        if (Role.MANAGER.role == newRole){
            handleAuthorizedRoleChange(newRole)
        }
        else if (Role.SUPERVISOR.role == newRole) {
            _handleRoleSelectionEvent.value = OnceValue(RoleChangeStatusWithNewRole(RoleChangeStatus.HANDLED, newRole))
        }
        else {
            _handleRoleSelectionEvent.value = OnceValue(RoleChangeStatusWithNewRole(RoleChangeStatus.CHANGING_SUPERVISOR, newRole))
        }
    }

    /**
     * After an update, clears the stored team id when the current user is no longer listed or is
     * now a plain member; other roles keep the stored selection. Inactive entries are still in the
     * list, so only the role decides for them.
     */
    private fun maybeRemoveStoredTeamSelection(latestMemberList: List<DraftTeamMember>) {
        if (latestMemberList.none{ it.userId == userId()}){
            repository.setTeamId("")
        }
        else {
            val updatedRole = latestMemberList.first { it.userId == userId() }
            if (updatedRole.role == Role.MEMBER.role) {
                repository.setTeamId("")
            }
        }
    }

    private fun maybeStoreNewTeamAsSelection(teamId: String, latestMemberList: List<DraftTeamMember>) {
        if (latestMemberList.any{ it.userId == userId()}){
            val updatedRole = latestMemberList.first { it.userId == userId() }
            if (updatedRole.role != Role.MEMBER.role){
                repository.setTeamId(teamId)
            }
        }
    }

    /**
     * Unlike createTeam, the name comes from draftTeam rather than a parameter, so updateTeamName
     * must have run before this for a rename to be saved.
     */
    private fun saveTeamUpdates() {
        val updatedTeam : DraftTeam? = draftTeam.value
        _updateTeamNetworkState.value = NetworkState.LOADING
        val latestMemberList = draftTeamMemberMap.value!!.values.toList()
        repository.updateTeamNameAndMemberships(updatedTeam!!, latestMemberList, object: ResultCallback<TeamWithDraftTeamMemberList> {
            override fun onError(message: String) {
                _updateTeamNetworkState.value = NetworkState.error(message)
            }

            override fun onSuccess(result: TeamWithDraftTeamMemberList) {
                _updateTeamNetworkState.value = NetworkState.LOADED
                draftTeam.value = result.team.toDraftTeam()
                maybeRemoveStoredTeamSelection(result.draftMemberList)
                _handleUpdateTeamEvent.value = OnceValue(AlertTypeWithTeam(CelebrationAlertType.NO_ALERT,result))
            }
        })
    }

    /**
     * Marks the member inactive instead of removing the key, so the entry is still sent on save
     * and maybeAddNewMember can later recognise it as a returning member.
     */
    fun deleteTeamMember(teamMember: DraftTeamMember) {
        val updatedMap = _draftTeamMemberMap.value!!.toMutableMap()
        val updatedMember = teamMember.copy(active = false)
        updatedMap[teamMember.userId] = updatedMember

        // postValue hands the new map over on a later main-thread pass, while the event on the
        // next line is set synchronously.
        _draftTeamMemberMap.postValue(updatedMap)
        _deleteTeamMemberEvent.value = OnceValue(DeletionEventHandling.withoutAlert)
    }

    /**
     * Members are removed without confirmation; every other role asks for an alert first.
     */
    fun DraftTeamMember.deletionHandling(): DeletionEventHandling {
        return if (role == Role.MEMBER.role){
            DeletionEventHandling.withoutAlert
        } else {
            DeletionEventHandling.withAlert
        }
    }

    /**
     * Asks the repository model to load the team's active members; team.teamId must be non-null.
     */
    fun fetchCurrentTeamWithMembers(team: DraftTeam) {
        teamMemberNetworkState.postValue(NetworkState.LOADING)
        val currentMemberModel = repository.getActiveTeamMembersList()
        currentMemberModel.fetchTeamMembers(team.teamId!!)
        // Stores whatever map the model holds at this moment, which may still be empty or null if
        // loading has not finished.
        savedStateHandle.set(ORIGINAL_TEAM_MEMBER_MAP,currentMemberModel.teamMembersMap.value)
        // Replaces currentMemberMap with a LiveData converting each member list to a draft map, so
        // observers must attach after this call to see it.
        currentMemberMap = currentMemberModel.teamMembersMap.switchMap { teamMembers ->
            liveData {
                emit(teamMembers.toDraftMemberMap())
            }
        }
        // The mediator forwards states until the first non-LOADING one, then detaches; for example
        // LOADING is forwarded and kept, and the following LOADED or error is forwarded and the
        // source removed.
        _teamMemberNetworkState.addSource(currentMemberModel.networkState, object: Observer<NetworkState?>{
            override fun onChanged(networkState: NetworkState?) {
                _teamMemberNetworkState.value = networkState
                if (teamMemberNetworkState.value != NetworkState.LOADING){
                    _teamMemberNetworkState.removeSource(currentMemberModel.networkState)
                }
            }
        })
    }

    /**
     * Replaces both LiveData fields with the repository's search result and state objects, so the
     * screen has to observe them again after each search; LOADING is set on the old state object
     * before it is swapped out.
     */
    fun findUserWithUserName(name: String) {
        getUserNetworkState.value = NetworkState.LOADING
        val searchedMember = repository.getUserWithUserName(name)
        userWithUserName = searchedMember.searchMemberList
        getUserNetworkState = searchedMember.networkState
    }

    /**
     * Must run on the main thread because it uses setValue; it always emits HANDLED, even when the
     * role was already selected.
     */
    @MainThread
    fun handleAuthorizedRoleChange(newRole: String) {
        val draftRole = _draftRole.value
        if (draftRole == null || draftRole != newRole){
            _draftRole.value = newRole
        }
        _handleRoleSelectionEvent.value = OnceValue(RoleChangeStatusWithNewRole(RoleChangeStatus.HANDLED, newRole))
    }

    /**
     * True when the trimmed name is non-empty and differs from the unedited team's name, or when
     * the draft member map is non-empty and not equal to the loaded map. For example, an original
     * "Ops" with draft "  Ops " trims to the same name, so the result depends only on member
     * changes.
     */
    fun isTeamEditedWithValidName() : Boolean{
        val draftName = draftTeam.value!!.name!!.trim()
        val originalName = uneditedTeam.value!!.name
        val hasTeamBeenUpdated = (originalName == draftName)
        return !(hasTeamBeenUpdated || !draftName.isNotEmpty()) || !(draftTeamMemberMap.value.isNullOrEmpty() || draftTeamMemberMap.value == currentMemberMap.value)
    }

    fun manageTeamMember(teamMember: DraftTeamMember) {
        draftTeamMember.value = teamMember
        draftRole.value = teamMember.role
        _manageTeamMemberEvent.value = OnceValue(Unit)
    }

    /**
     * An active member already on the team is highlighted and scrolled to; observers receive null
     * and then the id. A new or previously deleted member instead becomes the one whose role is
     * being chosen.
     */
    fun maybeAddNewMember(teamMember: DraftTeamMember){
        if (draftTeamMemberMap.value!!.containsKey(teamMember.userId)) {
            if (draftTeamMemberMap.value!![teamMember.userId]?.active == true) {
                memberHighlight.value = null
                memberHighlight.value = teamMember.userId
                scrolling.value = true
            }
            else {
                draftTeamMember.value = teamMember
                draftRole.value = teamMember.role
            }
        }
        else {
            draftTeamMember.value = teamMember
            draftRole.value = teamMember.role
        }
    }

    /**
     * Plain members are deleted at once; for any other role only the alert event is sent and the
     * map is left unchanged until deleteTeamMember is called.
     */
    fun maybeDeleteTeamMember(teamMember: DraftTeamMember) {
        if (teamMember.role == Role.MEMBER.role){
           deleteTeamMember(teamMember)
        } else{
            _deleteTeamMemberEvent.value = OnceValue(teamMember.deletionHandling())
        }
    }

    /**
     * An inactive entry counts as a new member, so a deleted member can be re-added through the
     * role step.
     */
    fun maybeNavigateToNewMemberRole(teamMember: DraftTeamMember) {
        if (draftTeamMemberMap.value!!.containsKey(teamMember.userId)){
            if (draftTeamMemberMap.value!![teamMember.userId]?.active == true){
                _specifyNewMemberRoleEvent.value = OnceValue(AddTeamMember(AddMemberEventStatus.existingTeamMember,teamMember))
            } else {
                _specifyNewMemberRoleEvent.value = OnceValue(AddTeamMember(AddMemberEventStatus.newTeamMember,teamMember))
            }
        } else {
            _specifyNewMemberRoleEvent.value = OnceValue(AddTeamMember(AddMemberEventStatus.newTeamMember,teamMember))
        }
    }

    /**
     * Writing the key updates _draftTeamMemberMap through the handle; equal maps are skipped to
     * avoid re-emitting.
     */
    fun maybeStoreDraftMembers(memberDraftMap: Map<String, DraftTeamMember>?) {
        if (_draftTeamMemberMap.value != memberDraftMap){
            savedStateHandle.set(DRAFT_TEAM_MEMBER_MAP, memberDraftMap)
        }
    }

    /**
     * Fills both the original and draft maps only when no original map is held yet, returning true
     * in that case so the caller knows this load was the first.
     */
    fun maybeStoreMembers(memberMap: Map<String, DraftTeamMember>?): Boolean{
        val savedStateMap = _currentMemberMap.value
        return if (savedStateMap == null || savedStateMap.isEmpty()){
            savedStateHandle.set(ORIGINAL_TEAM_MEMBER_MAP, memberMap)
            savedStateHandle.set(DRAFT_TEAM_MEMBER_MAP, memberMap)
            true
        }
        else false
    }

    /**
     * Role selection for an existing member goes through the role-change rules; for a new member
     * any role is accepted; with no status set the call is ignored.
     */
    fun maybeStoreRole(newRole: String) {
        when(_roleStatus.value){
            ManageRoleStatus.MANAGE_ROLE -> {
                handleRoleUpdate(newRole)
            }
            ManageRoleStatus.SELECT_ROLE -> {
                handleAuthorizedRoleChange(newRole)
            }
            else -> {}
        }
    }

    /**
     * In SELECT_ROLE mode the member is written even when the chosen role equals its starting
     * role, because a new member has no entry yet; for an existing member an unchanged role leaves
     * the map alone. The save event is emitted either way.
     */
    fun saveMemberRole() {
        var selectedRole = _draftRole.value!!
        if (selectedRole != draftTeamMember.value!!.role || roleStatus.value == ManageRoleStatus.SELECT_ROLE) {
            val updatedMember = draftTeamMember.value!!.copy(role = selectedRole)
            val updatedMap = draftTeamMemberMap.value!!.toMutableMap()
            updatedMap[updatedMember.userId] = updatedMember
            draftTeamMemberMap.value = updatedMap
        }
        _handleRoleSaveEvent.value = OnceValue(Unit)
    }

    /**
     * Only MANAGE and CREATE trigger a save; a null or other status does nothing.
     */
    fun saveUpdatedTeam(teamName: String) {
        when(activityStatus.value){
            ManageTeamStatus.MANAGE ->{
                saveTeamUpdates()
            }
            ManageTeamStatus.CREATE ->{
                createTeam(teamName)
            }
            else -> {}
        }
    }

    fun saveUserNotFoundToState(userNotFoundStatus: Boolean) {
        _searchUserNotFound.value = userNotFoundStatus
        savedStateHandle.set(USER_NOT_FOUND_STATUS,userNotFoundStatus)
    }

    fun setCurrentTeam(currentTeam: DraftTeam) {
        _uneditedTeam.value = currentTeam
        savedStateHandle.set(UNEDITED_TEAM, currentTeam)
    }

    fun setInternetConnection(connectionStatus: Boolean) {
        _internetConnection.value = connectionStatus
    }

    fun setRoleStatus(roleStatus: ManageRoleStatus) {
        _roleStatus.value = roleStatus
        savedStateHandle.set(MANAGE_ROLE_STATUS,roleStatus)
    }

    /**
     * Writes only to the handle; userWithUserName follows this key only while it is still the
     * LiveData from getLiveData, not after a search replaced it.
     */
    fun storeUserSearchResultsInState(userSearchResults: List<User>) {
        savedStateHandle.set(USER_SEARCH_RESULTS,userSearchResults)
    }

    /**
     * The default first member when creating a team: the current user as manager, built by the
     * repository.
     */
    fun teamCreationManager(): DraftTeamMember = repository.userAsDraftTeamManager()

    /**
     * Does nothing when no draft team is set; the copy keeps every other field of the draft team.
     */
    fun updateTeamName(newName:String){
        _draftTeam.value = _draftTeam.value?.copy(name = newName)
    }

    fun userId() = repository.currentUserId()
}
