package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import app.library.util.ScreenUtils
import com.dalnotix.android.R

@SuppressLint("CustomViewStyleable")
class TeamMemberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The team member name value for this view.
     */
    lateinit var teamMemberName: CharSequence

    /**
     * The user name value for this view.
     */
    lateinit var userName: CharSequence

    /**
     * Holds the UI text view for team member name.
     */
    private val teamMemberNameView: TextView

    /**
     * Holds the UI text view for user name.
     */
    private val userNameView: TextView

    /**
     * Holds the divider between cells.
     */
    private val divider: View

    /**
     * Sets the background.
     *
     * @param color The new background.
     */
    fun backgroundColor(@ColorInt color: Int) {
        setBackgroundColor(color)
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
     * show dividers on large screen
     */
    fun showDividers(isShow : Boolean) {
        // Passing false, or running on a small screen, hides the divider, so a recycled row that
        // showed it does not keep it.
        if (isShow && ScreenUtils.isLargeScreen(context)) {
            divider.setVisibility(View.VISIBLE)
        } else {
            divider.setVisibility(View.GONE)
        }
    }

    /**
     * Configures view with the currents properties.
     */
    fun useProps() {
        // Both lateinit properties must be assigned first, or access throws
        // UninitializedPropertyAccessException.
        teamMemberNameView.text = teamMemberName
        userNameView.text = userName
    }

    /**
     * The divider starts with whatever visibility team_member_item gives it.
     */
    init {
        inflate(context, R.layout.team_member_item, this)
        teamMemberNameView = findViewById(R.id.team_member_name)
        userNameView = findViewById(R.id.team_member_username)
        divider = findViewById(R.id.divider_line)
    }
}
