/*
 * Shows one course as a checkable row for course assignment. The constructor inflates the layout
 * and caches the row, color square, text views and checkbox. Callers set title and version and
 * call useProps to fill the text. The square tint, the highlight and the checkbox are each driven
 * by separate calls, so their order relative to useProps does not matter.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.R

/**
 * Custom view for courses for course assignment
 */
class AssignCourseView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  private val viewContent: View
  private val squareColor: View
  private val courseTitle: TextView
  private val courseVersion: TextView
  lateinit var title: CharSequence
  lateinit var version: CharSequence

  private val addCourse: CheckBox

  /**
   * True gives a baby blue background and false gives white; the checkbox is unaffected.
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
   * Without an argument, including from Java through the generated overload, the square is tinted
   * red.
   */
  @JvmOverloads
  fun squareColor(color: Int = Color.RED) {
    squareColor.backgroundTintList =
      ColorStateList.valueOf(color)
  }

  /**
   * Any listener already registered through setOnChangeListener fires when this changes the state,
   * because CompoundButton reports every change of checked state.
   */
  fun setCheckedState(isChecked: Boolean) {
    addCourse.isChecked = isChecked
  }

  /**
   * A null listener removes any listener registered earlier.
   */
  fun setOnChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
    addCourse.setOnCheckedChangeListener(listener)
  }

  init {

    // The layout is attached as this view's child before the findViewById calls below look up its
    // ids.
    inflate(context, R.layout.assign_course_item_list, this)

    viewContent = this.findViewById(R.id.course_item_list)

    squareColor = this.findViewById(R.id.course_color_square)
    courseTitle = this.findViewById(R.id.course_item_title)
    courseVersion = this.findViewById(R.id.course_item_version)

    addCourse = this.findViewById(R.id.course_item_checkbox)
  }


  /**
   * Reads the lateinit title and version, so both must be assigned before this call.
   */
  fun useProps() {
    courseTitle.text = title
    courseVersion.text = version
  }
}
