/*
 * Builds a checkable row for each published course and reports check changes to the listener,
 * which holds the selection. After each build it records where the course given to
 * setSelectedCourseSearchResult sits in the list. Callers should therefore read
 * getSelectedCoursePosition only after a build.
 */
package com.dalnotix.android.axis.learning

import android.graphics.Color
import android.widget.CompoundButton
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.AssignCourseViewModel_
import com.dalnotix.android.axis.learning.viewmodel.CoursesHelperToCheckListListener
import com.dalnotix.api.PublishedCourse

/**
 * [EpoxyController] for managing models comprising [AssignCourseViewModel_] instances.
 *
 * [PublishedCourse] instances are represented as [AssignCourseViewModel_] instances that are checkable
 * and have course-specific information that can be read from their properties.
 */
class AssignCourseController(
        private val listener: CoursesHelperToCheckListListener
) : TypedEpoxyController<List<PublishedCourse>?>() {

    /**
     * Set only by setSelectedCourseSearchResult and never cleared, so every later build looks for
     * it again.
     */
    private var selectedCourse: PublishedCourse? = null
    /**
     * Stays 0 until a build runs with a selected course. It becomes -1 if that course is not in
     * the built list.
     */
    private var selectedCoursePosition: Int = 0

    /**
     * Rethrows errors that Epoxy would otherwise swallow, such as two courses sharing an
     * authoredCourseId.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    fun setSelectedCourseSearchResult(
            selectedCourse: PublishedCourse // it can be seen if the course selected is now in the search list
    ) {
        this.selectedCourse = selectedCourse
    }

    fun getSelectedCoursePosition(): Int {
        return selectedCoursePosition
    }

    override fun buildModels(data: List<PublishedCourse>?) {
        // A null list throws here.
        for (item in data!!) {
            AssignCourseViewModel_()
                    .id(item.authoredCourseId)
                    .title(item.title)
                    .version(R.string.course_version, item.version)
                    .squareColor(Color.parseColor(item.coverColor))
                    .highlighted(listener.isDoubleCourseSelected(item))
                    .checkedState(listener.searchCheckCourse(item))
                    .onChangeListener { buttonView: CompoundButton, isChecked ->
                        if (buttonView.isPressed) {
                            // isPressed limits this to user taps, so check changes made while rows
                            // are bound do not reach the listener.
                            if (isChecked) {
                                listener.addToCheckList(item)
                            } else {
                                listener.removeCourseFromCheckList(item)
                            }
                        }
                    }
                    .addTo(this)
        }

        selectedCourse?.let {
            // indexOf compares with equals. For example, a course third in the results gives 2,
            // and one that is absent gives -1.
            selectedCoursePosition = data.indexOf(it)
        }
    }
}
