/*
 * Shows one completed course as a row in an Epoxy list. The constructor inflates the row layout
 * and keeps references to its child views. The model sets the public properties and then calls
 * useProps, which copies them into those views. All four lateinit text properties must be set
 * before useProps runs, or reading them throws.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.AfterPropsSet
import com.dalnotix.android.R

/**
 * A CompletedCourseView is a view which displays information about a course that the learner has
 * completed
 */
class CompletedCourseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var title: CharSequence
    lateinit var completed: CharSequence
    lateinit var version: CharSequence
    lateinit var coverColor: CharSequence
    var listener: OnClickListener? = null


    /**
     * These are looked up once in init, so each rebind reuses the same child views instead of
     * searching the layout again.
     */
    private val titleView: TextView
    private val itemView: ConstraintLayout
    private var completedView: TextView
    private val colorIcon: ImageView
    private val versionNum: TextView


    init {
        inflate(context, R.layout.completed_mycourses_listitem, this)

        titleView = findViewById(R.id.completed_course_list_item_title)
        itemView = findViewById(R.id.completed_item)
        completedView = findViewById(R.id.course_item_date)
        colorIcon = findViewById(R.id.color_icon_completed)
        versionNum = findViewById(R.id.course_version)
    }

    /**
     * coverColor must be a string Color.parseColor accepts, such as "#3366CC", or parsing throws
     * IllegalArgumentException. A null listener clears any click handler left from an earlier
     * binding of this view.
     */
    @AfterPropsSet
    fun useProps() {
        titleView.text = title
        itemView.setOnClickListener(listener)
        completedView.text = completed
        val color = Color.parseColor(coverColor.toString())
        colorIcon.background = ColorDrawable(color)
        versionNum.text = version
    }

    companion object {
        private const val TAG = "CompletedCourseView"
    }
}
