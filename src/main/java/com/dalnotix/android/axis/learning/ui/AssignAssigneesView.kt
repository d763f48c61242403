/*
 * Shows one assignee as a checkable row for course assignment and owns the role strings that both
 * assignee rows compare against. The constructor inflates the layout and caches its child views,
 * including the checkbox. Callers assign the lateinit properties and then call useProps. The
 * checked state and its listener are handled apart from the row data through setCheckedState and
 * setOnChangeListener. Unlike the edit row, useProps never changes the email's visibility.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.R
import kotlin.math.absoluteValue

/**
 * Custom view for assignees to assign a course, with a checkbox;
 * also supports roles
 */
class AssignAssigneesView @JvmOverloads constructor(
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
   * useProps reads all five properties, so each must be set before it runs; reading an unassigned
   * lateinit property throws.
   */
  lateinit var initials: CharSequence
  lateinit var avatarColor: CharSequence
  lateinit var role: CharSequence
  lateinit var email: CharSequence
  lateinit var name: CharSequence

  private val addAssignee: CheckBox

  /**
   * True paints the row baby blue and false paints it white; this does not touch the checkbox.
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

  /**
   * CompoundButton calls its listener whenever the checked state changes, so a listener registered
   * beforehand also fires for this programmatic change.
   */
  fun setCheckedState(isChecked: Boolean) {
    addAssignee.isChecked = isChecked
  }

  /**
   * A null listener removes any listener registered earlier.
   */
  fun setOnChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
    addAssignee.setOnCheckedChangeListener(listener)
  }

  init {

    // The inflated layout becomes this FrameLayout's child, so it must be inflated before the
    // findViewById calls below.
    inflate(context, R.layout.assign_assignee_item_list, this)


    viewContent = this.findViewById(R.id.assignee_item_list)
    circleColor = this.findViewById(R.id.assignee_color_circle)
    userName = this.findViewById(R.id.assignee_name_item_title)
    userEmail = this.findViewById(R.id.assignee_mail_item)
    userRole = this.findViewById(R.id.assignee_role_item)
    userInitials = this.findViewById(R.id.assignee_initials_name)

    addAssignee = this.findViewById(R.id.assignee_item_checkbox)
  }


  fun useProps() {

    userName.text = name
    userEmail.text = email

    // Resetting to visible first lets a view reused after an unknown role show its role line
    // again.
    userRole.visibility = View.VISIBLE
    // Matching is exact against the constants below; any other role hides the line.
    if (role == MEMBER_ROLE) {
      val roleLocalized = context.getText(R.string.assign_assignees_member_role)
      userRole.text = roleLocalized
    } else if (role == MANAGER_ROLE) {
      val roleLocalized = context.getText(R.string.assign_assignees_manager_role)
      userRole.text = roleLocalized
    } else if (role == SUPERVISOR_ROLE) {
      val roleLocalized = context.getText(R.string.assign_assignees_supervisor_role)
      userRole.text = roleLocalized
    } else {
      userRole.visibility= View.GONE
    }

    userInitials.text = initials

    // Yields 0 to 3 for every hash, since Int.MIN_VALUE stays negative under absoluteValue but is
    // divisible by 4; for example, a hash of 10 gives 10 % 4 = 2, cool green.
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

  companion object {
    /**
     * AssignAssigneesEditView compares against these same values, so changing one changes how both
     * rows label roles.
     */
    const val MANAGER_ROLE: String = "manager"
    const val MEMBER_ROLE: String = "member"
    const val SUPERVISOR_ROLE: String = "supervisor"
  }
}
