/*
 * Shows one selected assignee as a row in an edit list. The constructor inflates the row layout
 * and caches its child views. Callers then assign the five lateinit properties and call useProps
 * to copy them into those views. useProps also maps the role to a localized label and tints the
 * initials circle from avatarColor. setHighlighted changes only the row background.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.library.util.ScreenUtils
import com.dalnotix.android.R
import kotlin.math.absoluteValue

/**
 * Custom view for assignees selected for a course
 */
class AssignAssigneesEditView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  private val viewContent: View
  private val circleColor: View
  private val userName: TextView
  private val userEmail: TextView
  private val userRole: TextView
  private val userInitials: TextView
  /**
   * useProps reads all five of these properties, so each must be assigned before it is called;
   * reading an unassigned lateinit property throws.
   */
  lateinit var initials: CharSequence
  lateinit var avatarColor: CharSequence
  lateinit var role: CharSequence
  lateinit var email: CharSequence
  lateinit var name: CharSequence

  /**
   * Uses baby blue when true and white when false, replacing the row background.
   */
  fun setHighlighted(isDoubleSelected: Boolean) {
    if (isDoubleSelected) {
      viewContent.setBackgroundColor(ResourcesCompat.getColor(resources,
        R.color.baby_blue,
        null))
    } else {
      viewContent.setBackgroundColor(ResourcesCompat.getColor(resources,
        R.color.white,
        null))
    }
  }

  init {

    // Attaches the inflated layout as this FrameLayout's child, so the lookups below can find its
    // views; each id must exist in that layout.
    inflate(context, R.layout.assign_assignee_item_edit_list, this)


    viewContent = this.findViewById(R.id.assignee_item_list)
    circleColor = this.findViewById(R.id.assignee_color_circle)
    userName = this.findViewById(R.id.assignee_name_item_title)
    userEmail = this.findViewById(R.id.assignee_mail_item)
    userRole = this.findViewById(R.id.assignee_role_item)
    userInitials = this.findViewById(R.id.assignee_initials_name)
  }


  fun useProps() {

    userName.text = name
    userEmail.text = email
    // Resetting to visible first means a reused view that earlier hid an unknown role shows the
    // line again for a known one.
    userRole.visibility = View.VISIBLE

    // Roles are matched exactly against the constants of AssignAssigneesView; any other value
    // hides the role line.
    if (role == AssignAssigneesView.MEMBER_ROLE) {
      val roleLocalized = context.getText(R.string.assign_assignees_member_role)
      userRole.text = roleLocalized
    } else if (role == AssignAssigneesView.MANAGER_ROLE) {
      val roleLocalized = context.getText(R.string.assign_assignees_manager_role)
      userRole.text = roleLocalized
    } else if (role == AssignAssigneesView.SUPERVISOR_ROLE) {
      val roleLocalized = context.getText(R.string.assign_assignees_supervisor_role)
      userRole.text = roleLocalized
    } else {
      userRole.visibility = View.GONE
    }

    // On large screens the email is hidden when a role is shown
    if (ScreenUtils.isLargeScreen(context) && userRole.visibility == View.VISIBLE) {
      // This reads the visibility set by the role block above, so the two blocks must keep their
      // order.
      userEmail.visibility = View.GONE
    } else {
      userEmail.visibility = View.VISIBLE
    }

    userInitials.text = initials

    // The remainder is always 0 to 3, because Int.MIN_VALUE, the only value absoluteValue leaves
    // negative, is divisible by 4; for example, a hash of -7 gives 7 % 4 = 3, yellow green.
    when (avatarColor.hashCode().absoluteValue % 4) {
      0 -> circleColor.backgroundTintList =
        ColorStateList.valueOf(ResourcesCompat.getColor(resources,
          R.color.dalnotix_1_warm_blue,
          null))
      1 -> circleColor.backgroundTintList =
        ColorStateList.valueOf(ResourcesCompat.getColor(resources,
          R.color.dalnotix_3_teal,
          null))
      2 -> circleColor.backgroundTintList =
        ColorStateList.valueOf(ResourcesCompat.getColor(resources,
          R.color.dalnotix_5_cool_green,
          null))
      3 -> circleColor.backgroundTintList =
        ColorStateList.valueOf(ResourcesCompat.getColor(resources,
          R.color.dalnotix_7_yellow_green,
          null))
    }
  }
}
