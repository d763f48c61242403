/*
 * Renders one assignee row for a manager's course detail list as an Epoxy model view. Epoxy passes
 * in the text props, the completion status, the progress numbers and the click listener, then
 * calls useProps. useProps copies the stored text into the child views and attaches the listener.
 * The status prop picks which of the warning, progress or completion views is shown, and the
 * progress props write straight into the bar. Child views are looked up once in init, after the
 * layout is inflated into this frame.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.library.util.ScreenUtils
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.R

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class ManagerDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val assigneeName: TextView
    private val assigneeUsername: TextView
    private val courseVersion: TextView

    private val progressText: TextView

    private val completionText: TextView

    private val courseAssigneeListItem: ConstraintLayout

    private val progressBar: ProgressBar
    private val notStartedWarning: TextView

    /**
     * These text props are only stored here and are read in useProps, so every one must be set
     * before it runs or the lateinit read throws.
     */
    @TextProp
    lateinit var name: CharSequence

    @TextProp
    lateinit var username: CharSequence

    @TextProp
    lateinit var version: CharSequence

    @TextProp
    lateinit var stepProgressText: CharSequence

    @TextProp
    lateinit var completed: CharSequence

    @ModelProp
    fun completionStatus(status: CourseCompletionStatus) {
        when (status) {
            is CourseCompletionStatus.NotStarted -> {
                notStartedWarning.visibility = View.VISIBLE
                progressText.visibility = View.INVISIBLE
                progressBar.visibility = View.INVISIBLE
                completionText.visibility = View.INVISIBLE
            }
            is CourseCompletionStatus.InProgress -> {
                notStartedWarning.visibility = View.INVISIBLE
                progressText.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                completionText.visibility = View.INVISIBLE
            }

            is CourseCompletionStatus.Complete -> {
                notStartedWarning.visibility = View.INVISIBLE
                progressText.visibility = View.INVISIBLE
                progressBar.visibility = View.INVISIBLE
                completionText.visibility = View.VISIBLE
            }

        }
    }

    @ModelProp
    fun progressValue(progressValue: Int) {
        // ProgressBar clamps the value into 0..max, using whatever max is in place when this runs.
        progressBar.progress = progressValue

    }

    @ModelProp
    fun progressMax(progressMax: Int) {
        progressBar.max = progressMax
    }

    @CallbackProp
    var listener: OnClickListener? = null

    init {
        // Inflating must come first, because each findViewById below searches the inflated layout.
        inflate(context, R.layout.manager_detail_list_item, this)
        assigneeName = findViewById(R.id.assignee_name)
        assigneeUsername = findViewById(R.id.assignee_username)
        courseVersion = findViewById(R.id.course_version)
        notStartedWarning = findViewById(R.id.not_started)
        progressBar = findViewById(R.id.progress_bar)
        progressText = findViewById(R.id.progress_text)
        completionText = findViewById(R.id.completed_with_timestamp)
        courseAssigneeListItem = findViewById(R.id.manager_detail_list_item)

    }

    @AfterPropsSet
    fun useProps() {
        assigneeName.text = name
        assigneeUsername.text = username
        courseVersion.text = version
        progressText.text = stepProgressText
        // Large screens show the completion text without the date
        val completedText = if (ScreenUtils.isLargeScreen(context)) {
            context.getString(R.string.manager_detail_item_completed).format()
        } else {
            context.getString(R.string.manager_detail_item_completed_with_date).format(
                completed
            )
        }
        completionText.text = completedText
        // The listener goes on the inner list item, not on this frame; a null listener clears any
        // earlier one left on a recycled view.
        courseAssigneeListItem.setOnClickListener(listener)
    }
}
