package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import app.library.util.ScreenUtils
import com.dalnotix.android.R

/**
 * The view is set up through its properties and setters, not through styled XML attributes.
 */
@SuppressLint("CustomViewStyleable")
class TeamMemberEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DrawableResDefault = R.drawable.icon_ellipses
    }

    /**
     * The team member name value for this view.
     */
    lateinit var teamMemberName: CharSequence

    /**
     * The user name value for this view.
     */
    lateinit var userName: CharSequence

    /**
     * listener for the click on option icon.
     */
    var listener: OnClickListener?=null

    /**
     * Holds the item view.
     */
    private val viewContent: View

    /**
     * Holds the UI text view for team member name.
     */
    private val teamMemberNameView: TextView

    /**
     * Holds the option icon view.
     */
    private val iconView: ImageView

    /**
     * Holds the UI text view for user name.
     */
    private val userNameView: TextView

    /**
     * Holds the divider for tablet view.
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
     * Sets the icon used for this view.
     *
     * @param teamMemberIcon The new icon.
     */
    @JvmOverloads
    fun icon(@DrawableRes teamMemberIcon: Int = DrawableResDefault) {
        iconView.setImageResource(teamMemberIcon)
    }

    /**
     * hide dividers on large screen
     */
    fun setHideDividerLine(isHide : Boolean) {
        // This has no effect on small screens, where useProps() keeps the divider hidden.
        if (ScreenUtils.isLargeScreen(context)) {
            if(isHide) divider.visibility = View.GONE else divider.visibility = View.VISIBLE
        }
    }

    /**
     * Highlights the item background when selected.
     */
    fun setHighlighted(isDoubleSelected : Boolean) {
        // Colors are resolved with no theme, so themed overrides of these color resources are not
        // applied.
        if(isDoubleSelected) viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.baby_blue, null))
        else viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }

    /**
     * Sets the tint color.
     *
     * @param color The new tint color.
     */
    fun tint(color: Int) {
        iconView.setColorFilter(color)
    }

    /**
     * Configures view with the current properties.
     */
    fun useProps() {
        // teamMemberName and userName are lateinit. Both must be assigned before this call, or it
        // throws UninitializedPropertyAccessException.
        teamMemberNameView.text = teamMemberName
        userNameView.text = userName
        // A null listener clears any click handler set on the icon earlier.
        iconView.setOnClickListener(listener)
        if (!ScreenUtils.isLargeScreen(context))
            // This line only ever hides the divider. On large screens its visibility comes from
            // the layout or from setHideDividerLine().
            divider.visibility = View.GONE;
    }

    /**
     * Every id looked up here must exist in team_member_edit_item, since each non-null val is
     * assigned only once.
     */
    init {
        inflate(context, R.layout.team_member_edit_item, this)
        viewContent = findViewById(R.id.team_member_item)
        teamMemberNameView = findViewById(R.id.team_member_name)
        iconView = findViewById(R.id.icon_view)
        userNameView = findViewById(R.id.team_member_username)
        divider = findViewById(R.id.divider_item_tablet)
    }
}
