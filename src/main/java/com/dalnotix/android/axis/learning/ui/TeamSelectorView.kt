package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalnotix.android.R

/**
 * Will show the currently selected Team in the axis course selection view,
 * allowing admins to be able to view the group of courses associated with that team.
 */
@SuppressLint("CustomViewStyleable")
class TeamSelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Click callback, sets the onClickListener for the team card view.
     *
     */
    var listener: OnClickListener?=null

    /**
     * Sets the Team title that summarizes what data is shown below.
     *
     * @param title The new Team title.
     */
    lateinit var teamTitle: CharSequence
    /**
     * Holds the currentTeamTitle text view
     */
    private val currentTeamTitle: TextView
    /**
     * Holds the currentTeamMemberCount text view
     */
    private val currentTeamMemberCount: TextView
    /**
     * Holds the clickable team card view
     */
    private val cardView: CardView
    /**
     * The member count shown for the current team.
     *
     * @param teamCount The teamMemberCount.
     */
    lateinit var teamCount: CharSequence

    /**
     * Holds the ConstraintLayout in case users don't have any teams.
     */
    private val emptyListView: ConstraintLayout

    /**
     * Sets the background.
     *
     * @param color The new background.
     */
    fun backgroundColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    /**
     * display empty list view.
     *
     * @param isListEmpty show empty list view.
     */
    fun maybeDisplayEmptyList(isListEmpty : Boolean){
        // GONE rather than INVISIBLE, so the empty-state layout takes no space when there are
        // courses.
        if(isListEmpty) emptyListView.visibility = View.VISIBLE else emptyListView.visibility = View.GONE
    }

    /**
     * Pads the view with the given value on its left, right and bottom.
     *
     * @param padding The value to use.
     */
    fun padding(@Px padding: Int) {
        setPadding(padding, 0, padding, padding)
    }

    /**
     * Configures view with the currents properties.
     */
    fun useProps() {
        // teamTitle and teamCount are lateinit and must both be assigned before this call.
        currentTeamTitle.text = teamTitle
        // The count text is shown as given. No formatting or pluralising happens here.
        currentTeamMemberCount.text = teamCount
        // Clicks are handled by the card, not by this whole view. A null listener removes the
        // previous handler.
        cardView.setOnClickListener(listener)
    }

    /**
     * All four ids must exist in team_course_selection. The empty-state view's starting visibility
     * comes from that layout.
     */
    init {
        inflate(context, R.layout.team_course_selection, this)
        currentTeamTitle = findViewById(R.id.current_team_title)
        currentTeamMemberCount = findViewById(R.id.current_team_member_count)
        cardView = findViewById(R.id.team_course_indicator)
        emptyListView = findViewById(R.id.active_team_empty_courses_list)
    }
}
