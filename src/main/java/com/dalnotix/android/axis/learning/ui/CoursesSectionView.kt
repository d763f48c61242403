/*
 * An Epoxy-generated model binds a section header view. The view inflates its layout once and then
 * applies each @ModelProp setter to the title text or to the frame around it.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.dalnotix.android.R

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class CoursesSectionView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  private val titleView: AppCompatTextView

  init {
    // The layout must be inflated before findViewById, or titleView would be null.
    inflate(context, R.layout.active_course_section, this)
    titleView = findViewById(R.id.section_text)
  }

  @ModelProp
  fun title(title: CharSequence) {
    titleView.text = title
  }

  @ModelProp fun backgroundColor(color: Int) {
    setBackgroundColor(color)
  }

  /**
   * Pads the left, right and bottom sides only, so 16 gives (16, 0, 16, 16).
   */
  @ModelProp
  fun padding(padding: Int) = setPadding(padding, 0, padding, padding)

  /**
   * GONE removes the title from the layout entirely, so the section shrinks to its padding.
   */
  @JvmOverloads
  @ModelProp
  fun hideText(hide: Boolean = false) {
    if (hide) {
      titleView.visibility = View.GONE
    } else {
      titleView.visibility = View.VISIBLE
    }
  }

}
