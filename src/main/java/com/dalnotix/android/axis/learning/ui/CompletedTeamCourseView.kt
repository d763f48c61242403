/*
 * Shows one completed team course as a row in an Epoxy list. The constructor inflates the row
 * layout and keeps references to its title, clickable container and color swatch. The model sets
 * title, coverColor and listener, then calls useProps to push them into those views. Both lateinit
 * properties must be set before that call, or reading them throws.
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
 * A CompletedTeamCourseView is a view which displays information about a team course that the learner has
 * completed
 */
class CompletedTeamCourseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var title: CharSequence
    lateinit var coverColor: CharSequence
    var listener: OnClickListener? = null


    private val titleView: TextView
    private val itemView: ConstraintLayout
    private val colorIcon: ImageView


    init {
        inflate(context, R.layout.completed_teamcourses_listitem, this)

        titleView = findViewById(R.id.completed_course_list_item_title)
        itemView = findViewById(R.id.completed_team_item)
        colorIcon = findViewById(R.id.color_icon_completed)
    }

    @AfterPropsSet
    fun useProps() {
        titleView.text = title
        itemView.setOnClickListener(listener)
        // coverColor must parse as a color string such as "#3366CC", or Color.parseColor throws
        // IllegalArgumentException.
        val color = Color.parseColor(coverColor.toString())
        colorIcon.background = ColorDrawable(color)
    }

    companion object {
        private const val TAG = "CompletedTeamCourseView"
    }
}
