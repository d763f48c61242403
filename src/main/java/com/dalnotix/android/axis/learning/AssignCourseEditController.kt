package com.dalnotix.android.axis.learning

import android.graphics.Color
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ui.AssignCourseEditViewModel_
import com.dalnotix.android.axis.learning.viewmodel.CoursesHelperToCheckListListener
import com.dalnotix.api.PublishedCourse

/**
 * [EpoxyController] for managing models comprising [AssignCourseEditViewModel_] instances.
 *
 * [PublishedCourse] instances are represented as [AssignCourseEditViewModel_] instances that
 * have course-specific information that can be read from their properties.
 */
class AssignCourseEditController(
        private val listener: CoursesHelperToCheckListListener
) : TypedEpoxyController<List<PublishedCourse>?>() {

    /**
     * Rethrows so errors Epoxy would otherwise swallow surface as crashes.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    override fun buildModels(data: List<PublishedCourse>?) {
        // Read-only rows; data must be non-null, authoredCourseId unique per build, and every
        // coverColor parseable by Color.parseColor.
        for (item in data!!) {
            AssignCourseEditViewModel_()
                    .id(item.authoredCourseId)
                    .title(item.title)
                    .version(R.string.course_version, item.version)
                    .squareColor(Color.parseColor(item.coverColor))
                    .highlighted(listener.isDoubleCourseSelected(item))
                    .addTo(this)
        }
    }
}
