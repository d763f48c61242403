package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.library.util.ScreenUtils
import com.dalnotix.android.R

/*
* Builds an item in the team list
* */
class SwitchTeamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val currentTeamTitle: TextView
    private val currentTeamMemberCount: TextView
    private val listItemView: ConstraintLayout
    private val selectedView: ImageView
    private val dividerBottom: View

    //get the variables from our custom properties
    lateinit var teamCount: CharSequence
    /**
     * teamTitle and teamCount must both be set before useProps, or reading them throws.
     */
    lateinit var teamTitle: CharSequence
    var listener: OnClickListener? = null
    private var teamIsSelected: Boolean = false


    init {
        inflate(context, R.layout.team_selection_item, this)
        currentTeamTitle = findViewById(R.id.team_title)
        currentTeamMemberCount = findViewById(R.id.team_member_count)
        listItemView = findViewById(R.id.team_list_item)
        selectedView = findViewById(R.id.selected_item)
        dividerBottom = findViewById(R.id.divider_bottom)
    }

    //gets the padding value and pads each item with it on the left, right and bottom
    fun padding(padding: Int) {
        this.setPadding(padding, 0, padding, padding)
    }

    //binds the current props to the views
    fun useProps() {
        this.currentTeamTitle.text = this.teamTitle
        this.currentTeamMemberCount.text = this.teamCount
        // A null listener leaves the row without a click action.
        listItemView.setOnClickListener(this.listener)

        // INVISIBLE keeps the check mark's space, so rows line up whether or not they are
        // selected.
        selectedView.visibility = if (this.teamIsSelected) View.VISIBLE else View.INVISIBLE

        //only large screens show the bottom divider
        val isTablet = ScreenUtils.isLargeScreen(context)
        if(isTablet == false) {
            // Only ever hidden; a large screen leaves the divider as the layout set it.
            dividerBottom.visibility = View.GONE
        }
    }

    //dynamically change the background colour of the background layout
    fun backgroundColor(color: Int) {
        this.setBackgroundColor(color)
    }

    @JvmOverloads
    fun isSelected(selectionState: Boolean = BooleanDefault) {
        this.teamIsSelected = selectionState
        if (selectionState) {
            listItemView.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.baby_blue, null))
        } else {
            listItemView.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
        }
    }

    //back to the default selection state
    fun resetSelection() = isSelected()

    companion object {
        //default selection state for isSelected
        private const val BooleanDefault = false
    }
}
