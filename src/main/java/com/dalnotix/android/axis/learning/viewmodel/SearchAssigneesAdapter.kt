/*
 * Backs a RecyclerView of assignee search results with one of two lists: users found by name, or
 * members of a team. The shared view model's adapterType value picks which list getItemCount and
 * onBindViewHolder read, and any other value shows no rows. Both lists are set through the update
 * methods, each of which redraws the whole list.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

import java.util.ArrayList

class SearchAssigneesAdapter(
    var modelShared:SharedAssignAssigneesViewModel): RecyclerView.Adapter<SearchAssigneesViewHolder>(){

    companion object{
        val SEARCH_MEMBER_BY_NAME = "SEARCH_MEMBER_BY_NAME"
        val SEARCH_MEMBER_TEAM = "SEARCH_MEMBER_TEAM"
        val MEMBER_ROLE = "MEMBER_ROLE"
        val SUPERVISOR_ROLE = "SUPERVISOR_ROLE"
    }

    lateinit var listMembers:List<TeamMember>
    lateinit var listMembersName:ArrayList<User>


    fun clearListMembersName(){
        // The check is needed because the list may never have been set. The old size is read
        // before clearing so the removal notice covers every row.
        if(::listMembersName.isInitialized) {
            val size = listMembersName.size
            this.listMembersName.clear()
            this.notifyItemRangeRemoved(0, size)
        }
    }

    override fun getItemCount(): Int {
        // The list for the current type must be set before the type, since reading an unset
        // lateinit list throws.
        return when(modelShared.adapterType.value){
            SEARCH_MEMBER_BY_NAME -> listMembersName.size
            SEARCH_MEMBER_TEAM -> listMembers.size
            else -> 0
        }
    }

    fun updateListMembersName(list: List<User>){
        // The cast requires an ArrayList. The caller's instance is kept as is, so
        // clearListMembersName later empties that same list.
        listMembersName = list as ArrayList<User>
        notifyDataSetChanged()
    }

    fun updateListMembersTeam(list: List<TeamMember>){
        listMembers = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SearchAssigneesViewHolder, position: Int) {
        when(modelShared.adapterType.value){
            SEARCH_MEMBER_BY_NAME -> holder.bindMemberName(listMembersName[position],modelShared)
            SEARCH_MEMBER_TEAM ->  holder.bindMemberTeam(listMembers[position],modelShared)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchAssigneesViewHolder {
        return  SearchAssigneesViewHolder.from(parent)
    }


}
