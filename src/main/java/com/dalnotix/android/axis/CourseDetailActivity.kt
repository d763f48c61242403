/*
 * Hosts the course detail navigation graph for one course assignment passed in the intent. It
 * builds the CourseDetailViewModel from that assignment and the learning repository, and ties the
 * toolbar to the NavController. An offline bar follows a ConnectionStateMonitor. Fragments can
 * reach public helpers to restyle or hide the toolbar, format step progress, log analytics and
 * switch orientation. On finish it reports RESULT_OK when the view model's assignment no longer
 * equals the one it was started with.
 */
package com.dalnotix.android.axis

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spanned
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController

import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.CourseDetailsEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

import app.ui.binding.CourseDetailBinding

class CourseDetailActivity : LoggedInActivity() {

    /**
     * Holds a view only between onCreate and onDestroy. The non-null getter below throws if it is
     * read outside that window.
     */
    private var _binding: CourseDetailBinding? = null

    private val binding: CourseDetailBinding get() = _binding!!

    private lateinit var navController: NavController
    private var factory: CourseDetailViewModelProviderFactory? = null
    /**
     * Assigned only when the intent carries an assignment. finish, getStepCount and the observers
     * all read it as if it were set.
     */
    private lateinit var model: CourseDetailViewModel

    companion object {
        const val COURSE_DETAIL_ACTIVITY_CODE = 2020
        const val SELECTED_ASSIGNED_COURSE = "SELECTED_ASSIGNED_COURSE"
    }

    /**
     * Defaults are read from resources and the theme on every call. A null title leaves the
     * current toolbar title unchanged.
     */
    fun updateToolBar(drawable: Drawable = this.resources.getDrawable(R.drawable.ic_arrow_back_white, this.theme),
                      backGroundColor: Int = this.resources.getColor(R.color.soft_black, this.theme),
                      textColor: Int = this.resources.getColor(R.color.white, this.theme),
                      title: String? = null) {

        this.binding.courseDetailsToolbar.navigationIcon = drawable
        this.binding.courseDetailsToolbar.setBackgroundColor(backGroundColor)
        this.binding.courseDetailsToolbar.setTitleTextColor(textColor)
        title?.let { this.binding.courseDetailsToolbar.title = it }

    }

    fun updateToolbarVisibility(hide: Boolean = false) {

        if (hide) {

            this.binding.courseDetailsToolbar.visibility = View.GONE

        } else {

            this.binding.courseDetailsToolbar.visibility = View.VISIBLE

        }

    }

    override fun finish() {

        // The assignment the activity was launched with, compared by equality against the view
        // model's current one.
        val forumReplyPosted = intent.getParcelableExtra<CourseAssignment>(SELECTED_ASSIGNED_COURSE)
        if (forumReplyPosted != model.selectedCourseAssignment.value) {

            // The result has to be set before super.finish for the caller to receive it.
            setResult(RESULT_OK, Intent())

        }

        super.finish()

    }

    /**
     * For five steps and a step at index 2, the text gets 3 and 6, since the total is the step
     * count plus one. A step that is not in the list gives 0 for the first number. A missing
     * assignment or step list passes null for both.
     */
    fun getStepCount(step: CourseAssignmentStep): Spanned? {

        val completedStepCount = model.selectedCourseAssignment.value?.steps?.indexOf(step)
            ?.plus(1)

        val totalStepCount = model.selectedCourseAssignment.value?.steps?.size?.plus(1)

        val progressText = String.format(resources.getString(R.string.course_progress_text),
            completedStepCount,
            totalStepCount)

        return FormatHtmlString.fromHtml(resources.getString(R.string.course_step_count, progressText))

    }

    fun logAnalyticsCourseEvents(eventType: EventTypes, eventName: String, vararg valueParams: String) {

        // The event with its parameters is built from the assets-backed analytics source and then
        // logged through the application instance.
        DalnotixApplication.getInstance(this).logFirebaseEventWithParams(AnalyticsDataSource.getInstance(this.assets)
            .getFirebaseAnalyticsEventWithParams(
                eventType,
                eventName,
                *valueParams))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = CourseDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The host is a FragmentContainerView, whose NavController the fragment itself holds.
        navController = (supportFragmentManager.findFragmentById(R.id.course_nav_host_fragment) as androidx.navigation.fragment.NavHostFragment).navController

        val selectedCourseAssignment = intent.getParcelableExtra<CourseAssignment>(SELECTED_ASSIGNED_COURSE)

        if (selectedCourseAssignment != null) {

            val courseLearningRepository = ServiceLocator.instance().getRepository(DalnotixRepository.Type.LEARNING)
                    as LearningRepository

            factory = CourseDetailViewModelProviderFactory(
                selectedCourseAssignment,
                courseLearningRepository
            )

            // The factory injects the assignment and repository, so the view model is created once
            // and kept across configuration changes of this activity.
            model = ViewModelProvider(this, factory!!).get(CourseDetailViewModel::class.java)

        }

        // When the NavController cannot navigate up itself, this activity's onNavigateUp is called
        // instead.
        val appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener { onNavigateUp() }
            .build()

        binding.courseDetailsToolbar.setupWithNavController(navController, appBarConfiguration)

        binding.noInternetCourseDetail.offlineText.text = resources.getString(R.string.device_is_offline)

        // Observed with the activity as owner, so the network callback is registered only while
        // the activity is at least started.
        val connectionStateMonitor = ConnectionStateMonitor(binding.root.context)
        connectionStateMonitor.observe(this, object : Observer<Boolean> {

            override fun onChanged(connected: Boolean) {

                // The view model is told first, then the offline bar is shown or hidden to match.
                model.setInternetConnection(connected)

                if (connected) {

                    // Hide Offline Bar
                    binding.noInternetCourseDetail.root.visibility = View.GONE

                } else if (!connected) {

                    // Show Offline Bar
                    binding.noInternetCourseDetail.root.visibility = View.VISIBLE

                }

            }

        })

        // A resource flag, so the lock can differ per device configuration.
        if (resources.getBoolean(R.bool.portrait_only)) {

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        }

        // Logs only while the assignment has no completion timestamp, sending the title and the
        // formatted percentage from the view model.
        if (selectedCourseAssignment?.assigneeCompletionTimestamp == null) {

            logAnalyticsCourseEvents(
                EventTypes.COURSE_DETAILS_EVENTS,
                CourseDetailsEvents.COURSE_TITLE.lookupKey,
                model.courseAssignment.value!!.title,
                String.format(resources.getString(R.string.analytics_progress), model.percentage.value))

        }

        // Set after setupWithNavController, so it replaces that listener and routes the toolbar's
        // navigation icon to onBackPressed.
        binding.courseDetailsToolbar.setNavigationOnClickListener { onBackPressed() }

    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onNavigateUp(): Boolean {

        // If the navigation back stack has nothing left to pop, the activity finishes.
        if (!navController.popBackStack()) {

            finish()

        }

        return super.onNavigateUp()

    }

    /**
     * Portrait-only locks to either portrait direction; otherwise the sensor may choose any
     * orientation.
     */
    fun setVideoOrientation(portraitOnly: Boolean) {

        requestedOrientation = if (portraitOnly) {

            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        } else {

            ActivityInfo.SCREEN_ORIENTATION_SENSOR

        }

    }

}
