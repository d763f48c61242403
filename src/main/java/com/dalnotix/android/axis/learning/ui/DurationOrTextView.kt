/*
 * Fills a text view from an optional (hours, minutes) pair. A null pair shows the "not completed"
 * text. A pair with time in it shows localized plural strings. A pair with neither hours nor
 * minutes above zero hides the view.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.R
import app.library.util.ScreenUtils

class DurationOrTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // Shows the duration as (hours, minutes), or the "not completed" text when no duration is given
    fun setCustomView(durationViewProps: Pair<Int, Int>?) {
        val largeDevice = ScreenUtils.isLargeScreen(context)
        // Made visible on every call because an earlier call may have set it to GONE.
        visibility = View.VISIBLE

        if (durationViewProps == null) {
            val notCompletedText = resources.getString(R.string.assignee_detail_step_progress_not_completed_text)
            setString(notCompletedText)

            if(largeDevice){
                 // The color is resolved with a new, empty theme rather than the view's own theme.
                 setTextColor(resources.getColor(R.color.soft_black, resources.newTheme()))
            }
        } else {
            val hours: Int = durationViewProps.first
            val minutes: Int = durationViewProps.second

            // For example, (0, 0) or (-1, 0) hides the view.
            if (hours <= 0 && minutes <= 0) {
                visibility = View.GONE
            } else {
                if (largeDevice) {
                    setTextColor(
                        resources.getColor(
                            R.color.soft_gray,
                            resources.newTheme()
                        )
                    )
                }
                // Worked cases: (1, 30) shows the hour string and the minute string joined by a
                // space. (0, 45) shows only minutes. (2, 0) shows only hours. The "hours < 1"
                // branch is reached only when minutes is above zero, since the check before it has
                // already handled the rest.
                val text = when {
                    hours > 0 && minutes > 0 ->
                        "${resources.getQuantityString(
                            R.plurals.course_steps_durationInHours_unbolded,
                            hours,
                            hours
                        )} " +
                                resources.getQuantityString(
                                    R.plurals.course_steps_durationInMinutes_unbolded,
                                    minutes,
                                    minutes
                                )
                    hours < 1 ->
                        resources.getQuantityString(
                            R.plurals.course_steps_durationInMinutes_unbolded,
                            minutes,
                            minutes
                        )
                    else ->
                        resources.getQuantityString(
                            R.plurals.course_steps_durationInHours_unbolded,
                            hours,
                            hours
                        )
                }
                setString(text)

            }
        }
    }

    /**
     * The text is parsed as HTML, so markup in the string resources is rendered rather than shown
     * as text. API N and later use the mode-taking overload.
     */
    private fun setString(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
        } else {
            @Suppress("DEPRECATION")
            setText(Html.fromHtml(text))
        }
    }

}
