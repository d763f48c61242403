/*
 * Header that shows a localized role label and a member count as an Epoxy model view. roleText
 * maps the incoming role value to a string resource, and roleCount shows its text unchanged.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.Role

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class RoleHeaderWithCountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @TextProp
    fun roleText(roleTitle: CharSequence) {
        // Any value matching neither the manager nor the supervisor role, including an empty one,
        // shows the member label.
        roleView.text = when (roleTitle) {
            Role.MANAGER.role -> context.getText(R.string.manager_role)
            Role.SUPERVISOR.role -> context.getText(R.string.supervisor_role)
            else -> context.getText(R.string.member_role)
        }
    }

    @ModelProp
    fun roleCount(memberCount: CharSequence) {
        roleCountView.text = memberCount
    }

    init {
        inflate(context, R.layout.role_header, this)

    }

    /**
     * Declared after init so that these lookups run after the layout is inflated, since property
     * initializers and init blocks execute in source order.
     */
    private val roleView: TextView = findViewById(R.id.role_text)
    private val roleCountView: TextView = findViewById(R.id.role_count)
}
