package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.library.util.ScreenUtils
import com.dalnotix.android.R

// Header view shown above the team list
class SwitchTeamHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val dividerTop: View

    init {
        // Inflates the header layout directly into this FrameLayout.
        inflate(context, R.layout.switch_team_header, this)
        dividerTop = findViewById(R.id.divider_top)
    }

    fun useProps() {
        //use the divider if the tablet is being used(Large Screen)
        val isTablet = ScreenUtils.isLargeScreen(context)
        //if it isn't being used, just remove it.
        if (isTablet == false) {
            // Only ever hidden here; nothing in this view makes the divider visible again.
            dividerTop.visibility = View.GONE
        }
    }
}
