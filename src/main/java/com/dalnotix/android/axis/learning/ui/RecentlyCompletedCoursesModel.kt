/*
 * Shows the last seven days of completed course assignments as a nested Epoxy list inside one
 * outer model. The outer model binds its RecyclerView to a RecentlyCompletedController supplied by
 * the caller. That controller builds a section header plus one completed-course row per assignment
 * from the list it is given. Tapping a row opens the course detail screen for a result and logs an
 * analytics event.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import viewholder.BaseViewHolder
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.api.CourseAssignment

@EpoxyModelClass(layout = R.layout.recently_completed_courses)
abstract class RecentlyCompletedCoursesModel : EpoxyModelWithHolder<RecentlyCompletedCoursesModel.RecentHolder>() {
    /**
     * Saving view state keeps the nested list's scroll position when this row is recycled.
     */
    override fun shouldSaveViewState(): Boolean = true

    /**
     * Not hashed, so swapping in a different controller instance does not by itself make Epoxy
     * treat the model as changed.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    lateinit var controller: RecentlyCompletedController

    override fun bind(holder: RecentHolder) {
        holder.recyclerView.setController(controller)
    }

    class RecentHolder : BaseViewHolder() {
        val recyclerView: EpoxyRecyclerView by bind(R.id.recent_list)
    }

    class RecentlyCompletedController : TypedEpoxyController<List<CourseAssignment>>() {

        override fun buildModels(data: List<CourseAssignment>?) {
            // The header is always added; a null or empty list only hides its text.
            CoursesSectionViewModel_()
                .id("lastSevenDays")
                .title(R.string.last_seven_days)
                .hideText(data.isNullOrEmpty())
                .addTo(this)

            data?.forEachIndexed { _, course ->
                CompletedCourseViewModel_()
                    .id("recent-course${course.assignedCourseId}")
                    .title(course.title)
                    .completed(
                        R.string.my_courses_completed_text_with_date,
                        convertToDate(course.assigneeCompletionTimestamp)
                    )
                    .coverColor(course.coverColor)
                    .version(
                        R.string.my_courses_completed_version_number,
                        course.version
                    )
                    .listener(object : View.OnClickListener {

                        override fun onClick(view: View) {
                            val context = view.context
                            val courseIntent = Intent(context, CourseDetailActivity::class.java)
                            courseIntent.putExtra("SELECTED_ASSIGNED_COURSE", course)
                            // The view's context must be an Activity or the cast throws. The
                            // result comes back to that activity under
                            // COURSE_DETAIL_ACTIVITY_CODE.
                            ActivityCompat.startActivityForResult(
                                view.context as Activity,
                                courseIntent,
                                CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE,
                                null
                            )
                            (view.context.applicationContext as DalnotixApplication?)
                                ?.logAnalyticsEvent(
                                    EventTypes.MY_COURSES_EVENTS,
                                    MyCoursesEvents.SELECT_COURSE.lookupKey,
                                    course.title,
                                    "Last 7 days"
                                )
                        }
                    })
                    .addTo(this)
            }
        }
    }
}
