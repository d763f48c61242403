/*
 * Turns an hours-and-minutes pair into pluralized text on a text view, and hides the view when
 * both parts are zero or negative. The caller's plural resources supply the wording, an optional
 * leading icon can be added, and the result is parsed as HTML.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.R

class TimeDurationTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {


    /**
     * Custom set view for the duration
     * @param showIcon - Whether the icon needs to be displayed
     * @param duration - Hours and minutes
     * @param hoursStringId - For pluralising hours
     * @param minutesStringId - For pluralising minutes
     * */
    fun setCustomView(
        showIcon: Boolean,
        duration: Pair<Int, Int>,
        hoursStringId: Int,
        minutesStringId: Int
    ) {
        val hours = duration.first
        val minutes = duration.second
        var hourMinute = ""

        // In this case the text and icon are left untouched.
        if (hours <= 0 && minutes <= 0) this.visibility = GONE
        else {
            // A false showIcon never removes an icon set by an earlier call.
            if (showIcon) {
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_step_time_icon, 0, 0, 0)
                this.compoundDrawablePadding = this.resources.getDimensionPixelOffset(R.dimen.margin_5dp)
            }

            // Restores the view if an earlier call hid it.
            this.visibility = VISIBLE

            // Example: (1, 30) joins both parts with a space, (0, 45) shows minutes only, and (2,
            // 0) shows hours only.
            if (hours > 0 && minutes > 0) {
                hourMinute =
                    this.resources.getQuantityString(hoursStringId, hours, hours) + " " +
                            this.resources.getQuantityString(minutesStringId, minutes, minutes)
            } else if (hours < 1) {
                hourMinute = this.resources.getQuantityString(minutesStringId, minutes, minutes)
            } else {
                hourMinute = this.resources.getQuantityString(hoursStringId, hours, hours)
            }

            // The plural strings may hold markup, so they are parsed as HTML. Older releases use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.text = Html.fromHtml(hourMinute, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                this.text = Html.fromHtml(hourMinute)
            }
        }
    }
}
