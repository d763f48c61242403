package com.dalnotix.android.axis.learning.viewmodel

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.api.PublishedCourse

/**
 * Feeds PublishedCourse items from listCourses into SearchCoursesViewHolder rows and passes the
 * shared view model and teamsOn to each bind.
 */
class SearchCoursesAdapter(var modelShared: SharedSearchCoursesViewModel, val teamsOn: Boolean) : RecyclerView.Adapter<SearchCoursesViewHolder>() {
    /**
     * Must be set through updateList before RecyclerView calls getItemCount, or the lateinit
     * access throws.
     */
    lateinit var listCourses: List<PublishedCourse>

    override fun getItemCount(): Int { return listCourses.size }

    fun updateList(list: List<PublishedCourse>) {
        listCourses = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SearchCoursesViewHolder, position: Int) {
        holder.bind(listCourses[position], this.modelShared, teamsOn)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCoursesViewHolder {
        return SearchCoursesViewHolder.from(parent)
    }
}
