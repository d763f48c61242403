/*
 * An Epoxy model view that shows a single message when a course list has nothing to display. Epoxy
 * sets emptyMessage and then calls useProps, which copies it into the inflated text view.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.dalnotix.android.R

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class EmptyCoursesList @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val emptyCourseListMessage: TextView

    /**
     * This property is lateinit, so useProps throws if Epoxy has not set it first.
     */
    @ModelProp lateinit var emptyMessage: CharSequence

    init {
        inflate(context, R.layout.empty_course_list, this)
        emptyCourseListMessage = findViewById(R.id.empty_courses_list_message)
    }

    /**
     * Epoxy calls this after every prop is set, so the text view always shows the current message.
     */
    @AfterPropsSet
    fun useProps() {
        emptyCourseListMessage.text = emptyMessage
    }
}
