/*
 * A button that shows its enabled state by its transparency, plus a blue background that differs
 * between large screens and others.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.dalnotix.android.R
import app.library.util.ScreenUtils

class DisableableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * A disabled button is drawn at half opacity and an enabled one at full, so the two states
     * look different.
     */
    fun enableButton(isButtonEnabled : Boolean){
        if(isButtonEnabled){
            alpha = 1.0f
            isEnabled = true

        }
        else if(!isButtonEnabled){
            alpha = 0.5f
            isEnabled = false
        }
    }

    /**
     * On a large screen the background is replaced by the rounded drawable. Otherwise it becomes a
     * flat blue color.
     */
    fun setBackgroundBlue(){
        if (ScreenUtils.isLargeScreen(context)){
                background = ContextCompat.getDrawable(context, R.drawable.round_submit_button)
        }

        else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.dalnotix_1_warm_blue))
        }
        
    }
}
