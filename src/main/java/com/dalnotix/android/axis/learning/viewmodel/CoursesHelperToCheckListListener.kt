/*
 * Declares adding and removing a PublishedCourse in a checklist, plus two Boolean queries about a
 * course's selection.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.PublishedCourse

interface CoursesHelperToCheckListListener {
    fun addToCheckList(selectedCourse: PublishedCourse)
    fun removeCourseFromCheckList(selectedCourse: PublishedCourse)

    fun isDoubleCourseSelected(selectedCourse: PublishedCourse): Boolean

    fun searchCheckCourse(course: PublishedCourse):Boolean
}
