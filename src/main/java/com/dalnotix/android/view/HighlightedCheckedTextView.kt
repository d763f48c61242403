/*
 * Subclasses AppCompatCheckedTextView and overrides setChecked so the text style follows the check
 * state, calling the base method first so the usual checking behaviour runs before the typeface
 * changes.
 */
package com.dalnotix.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckedTextView

/**
 * Toggles bold font when checked / unchecked
 */
class HighlightedCheckedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckedTextView(context, attrs, defStyleAttr) {

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        setTypeface(null, if (checked) Typeface.BOLD else Typeface.NORMAL)
    }

}
