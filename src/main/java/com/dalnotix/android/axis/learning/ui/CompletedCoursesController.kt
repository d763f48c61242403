/*
 * Builds the completed-courses screen as an Epoxy list. It draws on two sources: a paged list of
 * older assignments, and a recently completed list held by a nested controller. Callers push data
 * through submitVerticalList and updateRecentlyCompletedList and set the error, connectivity and
 * loading flags. addModels then chooses an error banner, an empty message, or the recent list with
 * an "Older" header, and adds the paged rows after it. Those rows come from buildItemModel, and
 * each one opens the course detail screen and logs an analytics event when tapped.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.paging.PagedList
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.api.CourseAssignment
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

class CompletedCoursesController(val context: Context): PagedListEpoxyController<CourseAssignment>(){

    private val recentController = RecentlyCompletedCoursesModel.RecentlyCompletedController()
    /**
     * These flags are read only in addModels, and the setters below just store them, so a change
     * shows on the next model build. loading starts true so the empty message stays hidden until
     * the first load ends.
     */
    private var displayErrorMessage = false
    private var isDeviceConnected = true
    private var loading = true

    override fun addModels(models: List<EpoxyModel<*>>) {
        //API Error Message
        if (displayErrorMessage && isDeviceConnected){
            ApiErrorMessageModel_().apply {
                id("apiErrorMessage")
            }.also { add (it)}
            super.addModels(models)
        } else
            //Empty Message
            if ( (models.isEmpty() && recentController.currentData?.isEmpty() != false) && !loading) {
                EmptyCoursesListModel_().apply {
                    id("emptyCourseList")
                    emptyMessage(context.resources.getString(R.string.empty_completed_my_courses_list_message))
                }.also { add(it) }
                super.addModels(models)
            } else {
                //Recently Completed List
                RecentlyCompletedCoursesModel_().apply {
                    id("recent_list")
                    controller(recentController)
                }.also { add(it) }

                //Older-Title
                CoursesSectionViewModel_().apply {
                    id("older")
                    title(R.string.older)
                    // With no older rows the header text is hidden, but the recent list above it
                    // still shows.
                    hideText(models.isEmpty())
                }.also { add(it) }
                super.addModels(models)
            }
    }

    /**
     * Rethrowing makes any exception that Epoxy would otherwise swallow crash the app.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    override fun buildItemModel(currentPosition: Int, item: CourseAssignment?): EpoxyModel<*> {
        // A null item is a paging placeholder. Its negative position id keeps it apart from the
        // "completed-" string ids of loaded rows; for example, position 3 gets id -3 and title
        // "loading 3".
        return if (item == null){
            CompletedCourseViewModel_()
                    .id(-currentPosition)
                    .title("loading $currentPosition")
        } else {
            CompletedCourseViewModel_()
                    .id("completed-${item.assignedCourseId}")
                    .title(item.title)
                    .completed(R.string.my_courses_completed_text_with_date, convertToDate(item.assigneeCompletionTimestamp))
                    .coverColor(item.coverColor)
                    .version(R.string.my_courses_completed_version_number, item.version)
                    .listener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent = Intent(v?.context, CourseDetailActivity::class.java)
                            intent.putExtra("SELECTED_ASSIGNED_COURSE", item)
                            // The cast needs the row's context to be an Activity, which gets the
                            // result under COURSE_DETAIL_ACTIVITY_CODE.
                            ActivityCompat.startActivityForResult((v?.context as Activity), intent, CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE, null)
                            val application = context.applicationContext as DalnotixApplication?
                            application?.logAnalyticsEvent(EventTypes.MY_COURSES_EVENTS,
                                    MyCoursesEvents.SELECT_COURSE.lookupKey,
                                    item.title, "Older")
                        }
                    })
        }
    }

    fun submitVerticalList(pagedList: PagedList<CourseAssignment>){
        submitList(pagedList)
    }


    fun updateRecentlyCompletedList(list: List<CourseAssignment>){
        recentController.setData(list)
    }

    //This is a method to notify the controller whether there was an error grabbing completed courses
    fun setDisplayApiErrorMessage(errorLoadingCompletedCourses: Boolean){
        displayErrorMessage = errorLoadingCompletedCourses
    }

    fun setDeviceConnectivity(deviceConnectionStatus: Boolean){
        isDeviceConnected = deviceConnectionStatus
    }

    fun setLoading(loading: Boolean){
        this.loading = loading
    }
}

/**
 * Returns an empty string for a null timestamp. Otherwise it converts the epoch milliseconds to
 * the device zone and formats them as a medium localized date; for example, 0 in UTC with a US
 * English locale gives "Jan 1, 1970".
 */
fun convertToDate(timeStamp: Long?): String {
    if (timeStamp != null) {
        val localDate = timeStamp.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault()) }
        val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault())
        return localDate.toLocalDate().format(formatter)
    }
    return ""
}
