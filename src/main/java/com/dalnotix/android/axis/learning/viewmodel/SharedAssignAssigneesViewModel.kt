/*
 * Holds the selection state that the screens for picking assignees (team members and users) and
 * supervisors share. Each kind of pick is kept three ways: a mutable set that the add and remove
 * methods change, a LiveData that gets the set posted after each change, and an ArrayList written
 * to SavedStateHandle so the checks can be restored. At construction the LiveData start from the
 * saved lists. Picks made from search go through the single-value selections and a one-shot event,
 * and the clean methods post null to clear them.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import app.library.util.OnceValue

import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class SharedAssignAssigneesViewModel(private val savedStateHandle: SavedStateHandle): ViewModel() {

    //To determine how search happens and search list in AddAssignees
    var addAssigneesSearchOpened: Boolean = false
    var addAssigneesSearchQuery:String = ""
    /**
     * The search methods post this same set object to teamListToSearch, so a later add or remove
     * also changes the set that observers already hold.
     */
    val teamMemberList = mutableSetOf<TeamMember>()

    val selectedSupervisor = MutableLiveData<User?>()
    val selectedUserAssignee = MutableLiveData<User?>()
    val selectedTeamMemberAssignee = MutableLiveData<TeamMember?>()

    val highlightedTeamMember = MutableLiveData<TeamMember>()
    val reloadList = MutableLiveData(true)
    val teamListToSearch = MutableLiveData<Set<TeamMember>>()
    var assigneeUserList  = mutableSetOf<User>()
    var supervisorList  = mutableSetOf<User>()

    /**
     * These working sets start empty and are not filled from saved state. Only the add, remove and
     * updateEdit methods change them.
     */
    var checkedAssigneesTeamMemberList = mutableSetOf<TeamMember>()
    var checkedAssigneesUserList = mutableSetOf<User>()
    var checkedSupervisorList = mutableSetOf<User>()
    /**
     * After each change these lists are cleared and refilled from the matching working set, then
     * stored again under the matching key.
     */
    var savedCheckedAssigneesTeamMemberList: ArrayList<TeamMember> = ArrayList()
    var savedCheckedAssigneesUserList: ArrayList<User> = ArrayList()
    var savedCheckedSupervisorList: ArrayList<User> = ArrayList()

    val internetConnection = MutableLiveData(true)

    companion object{
        const val CHECK_ASSIGNEES_USER_LIST = "CHECK_ASSIGNEES_USER_LIST"
        const val CHECK_SUPERVISOR_LIST = "CHECK_SUPERVISOR_LIST"
        const val CHECK_ASSIGNEES_TEAM_MEMBER_LIST = "CHECK_ASSIGNEES_TEAM_MEMBER_LIST"
        const val ASSIGNEES_LIST_IS_EDITED ="ASSIGNEES_LIST_IS_EDITED"
        const val SUPERVISORS_LIST_IS_EDITED ="SUPERVISORS_LIST_IS_EDITED"
    }

    /**
     * This is set with setValue, so callers of the search selection methods must be on the main
     * thread.
     */
    private val _handleAssigneeUpdateEvent = MutableLiveData<OnceValue<Unit>>()

    val handleAssigneeUpdateEvent: LiveData<OnceValue<Unit>>
        get() = _handleAssigneeUpdateEvent

    /**
     * The default empty list means the value is never null here, so the `!!` on the next line
     * holds. toSet drops duplicates: a saved list of [A, B, A] becomes {A, B}.
     */
    private val helperCheckedAssigneesTeamMemberListLiveData
            = savedStateHandle.getLiveData<ArrayList<TeamMember>>(CHECK_ASSIGNEES_TEAM_MEMBER_LIST, arrayListOf())
    var selectedTeamMemberAssigneesList = MutableLiveData(helperCheckedAssigneesTeamMemberListLiveData.value!!.toSet())

    private val _selectedAssigneesList
            = savedStateHandle.getLiveData<ArrayList<User>>(CHECK_ASSIGNEES_USER_LIST, arrayListOf())
    var selectedUserAssigneesList = MutableLiveData(_selectedAssigneesList.value!!.toSet())


    private val helperCheckedSupervisorListLiveData
            = savedStateHandle.getLiveData<ArrayList<User>>(CHECK_SUPERVISOR_LIST, arrayListOf())
    var checkedSupervisorListLiveData=MutableLiveData(helperCheckedSupervisorListLiveData.value!!.toSet())


    val helperTeamMemberListComplete = MutableLiveData<List<TeamMember>>(emptyList())

    var readFromEditAssignees=MutableLiveData(false)
    var readFromEditSupervisor=MutableLiveData(false)

    var isListEdited
            = savedStateHandle.getLiveData<Boolean>(ASSIGNEES_LIST_IS_EDITED, false)
    var isSupervisorListEdited =savedStateHandle.getLiveData<Boolean>(SUPERVISORS_LIST_IS_EDITED,false)
    val adapterType = MutableLiveData<String>()
    val adapterTypeRole = MutableLiveData<String>()


    fun addToUserList(user: User){
        assigneeUserList.add(user)
    }

    fun addToSupervisorList(user: User){
        supervisorList.add(user)
    }

    fun addToSearch(member: TeamMember){
        teamMemberList.add(member)
        teamListToSearch.postValue(teamMemberList)
    }

    fun removeFromSearch(member: TeamMember){
        teamMemberList.remove(member)
        teamListToSearch.postValue(teamMemberList)
    }

    /**
     * This posts the working set itself rather than a copy. It then stores a cleared and refilled
     * ArrayList under the key.
     */
    fun addAssigneeToMarkList(teamMember: TeamMember) {
        checkedAssigneesTeamMemberList.add(teamMember)
        selectedTeamMemberAssigneesList.postValue(checkedAssigneesTeamMemberList)
        savedCheckedAssigneesTeamMemberList.clear()
        savedCheckedAssigneesTeamMemberList.addAll(checkedAssigneesTeamMemberList)
        savedStateHandle[CHECK_ASSIGNEES_TEAM_MEMBER_LIST] = savedCheckedAssigneesTeamMemberList
    }

    fun removeAssigneeFromMarkList(teamMember: TeamMember) {
        checkedAssigneesTeamMemberList.remove(teamMember)
        selectedTeamMemberAssigneesList.postValue(checkedAssigneesTeamMemberList)
        savedCheckedAssigneesTeamMemberList.clear()
        savedCheckedAssigneesTeamMemberList.addAll(checkedAssigneesTeamMemberList)
        savedStateHandle[CHECK_ASSIGNEES_TEAM_MEMBER_LIST] = savedCheckedAssigneesTeamMemberList
    }

    fun addAssigneeUserToMarkList(user: User) {
        checkedAssigneesUserList.add(user)
        selectedUserAssigneesList.postValue(checkedAssigneesUserList)
        savedCheckedAssigneesUserList.clear()
        savedCheckedAssigneesUserList.addAll(checkedAssigneesUserList)
        savedStateHandle[CHECK_ASSIGNEES_USER_LIST] = savedCheckedAssigneesUserList

    }

    fun removeAssigneeUserFromMarkList(user: User) {
        checkedAssigneesUserList.remove(user)
        selectedUserAssigneesList.postValue(checkedAssigneesUserList)
        savedCheckedAssigneesUserList.clear()
        savedCheckedAssigneesUserList.addAll(checkedAssigneesUserList)
        savedStateHandle[CHECK_ASSIGNEES_USER_LIST] = savedCheckedAssigneesUserList
    }

    fun addSupervisorToMarkList(user: User) {
        checkedSupervisorList.add(user)
        checkedSupervisorListLiveData.postValue(checkedSupervisorList)
        savedCheckedSupervisorList.clear()
        savedCheckedSupervisorList.addAll(checkedSupervisorList)
        savedStateHandle[CHECK_SUPERVISOR_LIST] = savedCheckedSupervisorList
    }

    fun removeSupervisorFromMarkList(user: User) {
        checkedSupervisorList.remove(user)
        checkedSupervisorListLiveData.postValue(checkedSupervisorList)
        savedCheckedSupervisorList.clear()
        savedCheckedSupervisorList.addAll(checkedSupervisorList)
        savedStateHandle[CHECK_SUPERVISOR_LIST] = savedCheckedSupervisorList

    }

    fun onTeamMemberSearchSelection(teamMember: TeamMember) {
        selectedTeamMemberAssignee.postValue(teamMember)
        // The selection above is posted and delivered later, while this event is set at once.
        // Observers may therefore see the event before the new selection arrives.
        _handleAssigneeUpdateEvent.value = OnceValue(Unit)
    }

    fun onUserSearchSelection(role:String?, user: User){
        // The role is compared with the adapter's role constants. A null or unknown role leaves
        // both selections unchanged, but the event below still fires.
        if(role == SearchAssigneesAdapter.SUPERVISOR_ROLE){
            selectedSupervisor.value = user
        } else if (role == SearchAssigneesAdapter.MEMBER_ROLE){
            selectedUserAssignee.value = user
        }

        _handleAssigneeUpdateEvent.value = OnceValue(Unit)
    }

    /**
     * Posting null clears the shared pick. Observers of this LiveData must handle null.
     */
    fun cleanMemberUserShared(){
        selectedUserAssignee.postValue(null)
    }

    fun cleanSupervisorUserShared(){
        selectedSupervisor.postValue(null)
    }

    fun cleanTeamMemberShared(){
        selectedTeamMemberAssignee.postValue(null)
    }

    /**
     * This replaces the whole checked set. It posts a new set built from the list instead of the
     * working set. For example, [A, A, B] becomes {A, B} in the working set, the LiveData and the
     * saved list.
     */
    fun updateEditAssignTeamMemberList(list: List<TeamMember>){
        checkedAssigneesTeamMemberList.clear()
        checkedAssigneesTeamMemberList.addAll(list)
        selectedTeamMemberAssigneesList.postValue(list.toSet())
        savedCheckedAssigneesTeamMemberList.clear()
        savedCheckedAssigneesTeamMemberList.addAll(checkedAssigneesTeamMemberList)
        savedStateHandle[CHECK_ASSIGNEES_TEAM_MEMBER_LIST] = savedCheckedAssigneesTeamMemberList
    }

    /**
     * This works the same way as updateEditAssignTeamMemberList, but for user assignees under
     * CHECK_ASSIGNEES_USER_LIST.
     */
    fun updateEditAssignUserList(list:List<User>){
        checkedAssigneesUserList.clear()
        checkedAssigneesUserList.addAll(list)
        selectedUserAssigneesList.postValue(list.toSet())
        savedCheckedAssigneesUserList.clear()
        savedCheckedAssigneesUserList.addAll(checkedAssigneesUserList)
        savedStateHandle[CHECK_ASSIGNEES_USER_LIST] = savedCheckedAssigneesUserList
    }

    /**
     * This works the same way as the other update methods, but for supervisors. Afterward,
     * checkedSupervisorList and the saved list hold the same elements.
     */
    fun updateEditSupervisorList(list:List<User>){
        checkedSupervisorList.clear()
        checkedSupervisorList.addAll(list)
        checkedSupervisorListLiveData.postValue(list.toSet())
        savedCheckedSupervisorList.clear()
        savedCheckedSupervisorList.addAll(checkedSupervisorList)
        savedStateHandle[CHECK_SUPERVISOR_LIST] = savedCheckedSupervisorList
    }

    /**
     * These flags are posted, so they can be called off the main thread. Observers see the new
     * flag only after the post is delivered.
     */
    fun isReadFromEditAssignees(isRead:Boolean){
        readFromEditAssignees.postValue(isRead)
    }

    fun isReadFromEditSupervisors(isRead: Boolean){
        readFromEditSupervisor.postValue(isRead)
    }

    /**
     * This sets the LiveData synchronously and writes the same flag to the handle, so it must run
     * on the main thread.
     */
    fun isCheckSupervisorListUpdated(state: Boolean){
        isSupervisorListEdited.value = state
        savedStateHandle[SUPERVISORS_LIST_IS_EDITED] = state
    }

    /**
     * This mirrors isCheckSupervisorListUpdated for the assignee list under
     * ASSIGNEES_LIST_IS_EDITED.
     */
    fun setListEditState(isEditState: Boolean){
        isListEdited.value = isEditState
        savedStateHandle[ASSIGNEES_LIST_IS_EDITED] = isEditState
    }

    /**
     * Type and role are posted as two separate values. An observer of one LiveData cannot assume
     * the other has already been updated.
     */
    fun setAdapterType(type: String,role:String){
        adapterType.postValue(type)
        adapterTypeRole.postValue(role)
    }


}
