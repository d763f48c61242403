/*
 * Card for a course in progress. It inflates its card layout into itself and caches the child
 * views once in init. Callers set the colour and progress straight on the views. The title, step
 * text and click listener are only stored as properties, and useProps pushes them to the views, so
 * they must be assigned before useProps is called.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.dalnotix.android.R

class InProgressActiveCourseView @JvmOverloads constructor(
    context   : Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val titleView: TextView
    private var progressView: ProgressBar
    private val progressTextView : TextView
    private val cardView: CardView
    private val iconView : ImageView

    /**
     * Both lateinit properties must be set before useProps runs, because reading either one while
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var title : CharSequence
    lateinit var stepProgressText : CharSequence
    var recentCourseClickListener : View.OnClickListener? = null


    init {
        inflate(context, R.layout.in_progress_courses_card, this)

        titleView = findViewById(R.id.in_progress_course_title)
        progressView  = findViewById(R.id.progress_bar)
        progressTextView = findViewById(R.id.progress_text)
        cardView = findViewById(R.id.in_progress_card)
        iconView = findViewById(R.id.course_color)
    }

    fun color(color: Int) {
        iconView.setColorFilter(color)
    }

    fun progressMax(progressMax: Int) {
        progressView.max = progressMax
    }

    fun progressValue(progressValue: Int) {
        progressView.progress = progressValue
    }

    /**
     * Applies the stored properties to the views and loads the font from assets again on each
     * call. If the listener is null, the card is left with no click listener.
     */
    fun useProps() {
        titleView.typeface = Typeface.createFromAsset (context.assets, "fonts/Source Sans Pro Semibold.ttf")
        titleView.text = title
        progressTextView.text = stepProgressText

        cardView.setOnClickListener(recentCourseClickListener)

    }
    companion object {
        const val TAG = "InProgressActiveCourseView"
    }
}
