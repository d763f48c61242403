/*
 * Shows one course search result with its title, its formatted version and a square tinted with
 * the course's cover color, and it hides the checkbox. A tap clears the course search query, hides
 * the soft keyboard and passes the course to SharedSearchCoursesViewModel.onCourseSelected. The
 * query is logged for analytics first, but only when teamsOn is true.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.android.R
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.api.PublishedCourse

import app.ui.binding.AssignCourseItemSearchBinding as AssignCourseItemSearchListBinding

class SearchCoursesViewHolder(var binding: AssignCourseItemSearchListBinding): RecyclerView.ViewHolder(binding.root)  {
    companion object {
        fun from(parent: ViewGroup): SearchCoursesViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = AssignCourseItemSearchListBinding.inflate(layoutInflater, parent, false)
            return SearchCoursesViewHolder(binding)
        }
    }

    fun bind(item: PublishedCourse, modelShared: SharedSearchCoursesViewModel, teamsOn: Boolean) {
        with (binding) {
            courseItemTitle.text = item.title
            courseItemVersion.text = root.context.resources.getString(R.string.course_version, item.version)
            // Color.parseColor throws IllegalArgumentException if coverColor is not in a format it
            // accepts, such as #RRGGBB.
            courseColorSquare.backgroundTintList = ColorStateList.valueOf(Color.parseColor(item.coverColor))
            courseItemCheckbox.visibility = View.GONE

            courseItemLayout.setOnClickListener {
                if (teamsOn) {
                    (it.context as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SEARCH_COURSE_QUERY.lookupKey, modelShared.addCourseSearchQuery)
                }
                // Cleared after the optional logging so the logged value is the query the user
                // typed, and cleared whether or not teamsOn is set.
                modelShared.addCourseSearchQuery = ""
                val mngr = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mngr.hideSoftInputFromWindow(binding.root.windowToken, 0)
                modelShared.onCourseSelected(item)
            }
        }
    }

}
