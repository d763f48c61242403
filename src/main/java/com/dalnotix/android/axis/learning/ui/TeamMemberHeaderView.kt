package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.library.util.ScreenUtils
import com.dalnotix.android.R

@SuppressLint("CustomViewStyleable")
class TeamMemberHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the team name view
     */
    private val teamNameView: AppCompatTextView

    /**
     * Sets the Team title that summarizes what data is shown below.
     *
     * @param title The new Team title.
     */
    fun title(title: CharSequence) {
        teamTitle.text = title
    }
    /**
     * Holds the currentTeamTitle
     */
    private val teamTitle: AppCompatTextView
    /**
     * Holds the member label
     */
    private val memberView: AppCompatTextView

    /**
     * The team_member_header layout must contain all three ids. title() writes to team_name_title.
     */
    init {
        inflate(context, R.layout.team_member_header, this)
        teamNameView = findViewById(R.id.team_name)
        teamTitle = findViewById(R.id.team_name_title)
        memberView = findViewById(R.id.member)
        // This is decided once, at construction. On large screens the member label takes no space
        // (GONE) and the team name uses the default typeface.
        if(ScreenUtils.isLargeScreen(context)) {
            memberView.visibility = View.GONE
            teamNameView.setTypeface(Typeface.DEFAULT);
        }
    }
}
