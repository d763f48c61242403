package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import app.library.util.TimeEstimateFormatter
import com.dalnotix.android.R

/**
 * A custom view for unstarted course tile.
 */
@SuppressLint("CustomViewStyleable")
class UnstartedActiveCourseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the title of the course
     */
    private val titleView: TextView

    /**
     * Can be set to specify title of the course
     * @param title The text to be displayed on the course card.
     */
    lateinit var title: CharSequence

    /**
     * Holds the stepCount for that course
     */
    private val stepCountView: TextView

    /**
     * The step count value for this view.
     */
    lateinit var stepCount: CharSequence

    /**
     * Holds the duration in minutes for the course
     */
    private val durationView: TextView

    /**
     * The duration value for this view.
     */
    lateinit var duration: CharSequence

    /**
     * Holds the color view that holds the axis color for that course
     */
    private val iconView: ImageView

    /**
     * Holds the view that is clicked to load the course info page.
     */
    private val cardView: CardView

    /**
     * Can be used to set listener for course card.
     */
    var listener: OnClickListener? = null

    /**
     * Can be used to set color of the icon
     */
    fun color(@ColorInt color: Int) {
        iconView.setColorFilter(color)
    }

    /**
     * Configures view with the current properties.
     */
    fun useProps() {
        // The font is loaded from assets on every call. createFromAsset throws if the file is
        // missing under assets/fonts.
        titleView.typeface =
            Typeface.createFromAsset(context.assets, "fonts/Source Sans Pro Semibold.ttf")
        titleView.text = title

        // stepCount is passed as a format argument to course_step_count, which may contain markup.
        val formattedStepCount = resources.getString(R.string.course_step_count, stepCount)
        // duration must be numeric text, read as minutes. Anything else makes toFloat() throw
        // NumberFormatException.
        val estimatedTimeInFloat = duration.toString().toFloat()

        // Below 60 the raw duration text goes into the minute string, for example "45". From 60
        // up, the formatter receives the float, for example 90f.
        val formattedDuration = if (estimatedTimeInFloat < 60f) {
            if (estimatedTimeInFloat == 0f) {
                // INVISIBLE keeps the estimate's space, so the card layout does not shift when the
                // estimate is zero.
                durationView.visibility = View.INVISIBLE
            } else {
                durationView.visibility = View.VISIBLE
            }
            resources.getString(R.string.course_time_estimate_min, duration)
        } else {
            durationView.visibility = View.VISIBLE
            TimeEstimateFormatter(context).formatEstimate(estimatedTimeInFloat)
        }

        // Both strings are parsed as HTML, using legacy mode on API 24+ to match the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stepCountView.text = Html.fromHtml(formattedStepCount, Html.FROM_HTML_MODE_LEGACY)
            durationView.text = Html.fromHtml(formattedDuration, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            stepCountView.text = Html.fromHtml(formattedStepCount)
            @Suppress("DEPRECATION")
            durationView.text = Html.fromHtml(formattedDuration)
        }

        // Bound on every useProps() call. A null listener clears any earlier card click handler.
        cardView.setOnClickListener(listener)
    }

    companion object {
        const val TAG = "UnstartedActiveCourseView"
    }

    init {
        inflate(context, R.layout.not_started_courses_card, this)
        titleView = findViewById(R.id.not_started_course_title)
        stepCountView = findViewById(R.id.step_count)
        durationView = findViewById(R.id.time_estimate)
        iconView = findViewById(R.id.course_color)
        cardView = findViewById(R.id.unstarted_card)
    }
}
