/*
 * A button whose enabled state and background tint change together: enableButton picks the normal
 * or the disabled blue from resources and sets isEnabled to match. Callers should go through it
 * rather than set isEnabled alone, or the colour falls out of step.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.R

class OpaqueDisableableButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : AppCompatButton(context, attributeSet, defStyleAttrs) {

    fun enableButton(isButtonEnabled: Boolean) {
        if (isButtonEnabled) {
            // The tint becomes a single-colour list, so it no longer varies with pressed or
            // disabled state.
            backgroundTintList =
                ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.assign_course_continue_button_blue_tablet,
                        null
                    )
                )
            isEnabled = true
        } else if (!isButtonEnabled) {
            backgroundTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    R.color.assign_course_continue_button_blue_tablet_disabled,
                    null
                )
            )
            isEnabled = false
        }
    }
}
