/*
 * Collapses long step descriptions to five lines with a clickable show-more link, and expands them
 * again with a show-less link. setCustomView parses the HTML and checks the laid-out line count
 * before the first draw. The two display methods rebuild the text and switch to each other through
 * MyClickable spans.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.utils.FormatHtmlString

class StepDescriptionTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        const val step_description_max_lines = 5
    }

    private fun displayShowLess(description: Spanned) {
        val showLess = resources.getString(R.string.show_less_text)
        // Removes the five-line limit so the full description and the link fit.
        this.maxLines = Int.MAX_VALUE
        val ss = SpannableString(description.toString() + showLess)
        val index = ss.toString().indexOf(showLess)
        ss.setSpan(
            ForegroundColorSpan(context.getColor(R.color.dalnotix_1_warm_blue)),
            index,
            index + showLess.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(MyClickable(false, description), index, index + showLess.length, 0)
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(ss)
    }

    internal fun displayShowMore(description: Spanned) {
        // Needs a measured layout, so it runs only after layout. getLineEnd gives the character
        // offset after the fifth line; with an offset of 200 and a 10-character link (space
        // included), 189 characters of description are kept, leaving room for the link.
        val maxCharacters = this.layout.getLineEnd(step_description_max_lines - 1)
        this.maxLines = step_description_max_lines
        val showMore = " " + resources.getString(R.string.show_more_text)
        // The kept part becomes a plain String, so spans from the parsed HTML are dropped in the
        // collapsed text.
        val text = description.subSequence(
            0,
            (maxCharacters - (showMore.length + 1)).coerceAtLeast(0)
        ).toString() + showMore
        val ss = SpannableString(text)
        val index = ss.toString().indexOf(showMore)
        ss.setSpan(
            ForegroundColorSpan(context.getColor(R.color.dalnotix_1_warm_blue)),
            index,
            index + showMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(MyClickable(true, description), index, index + showMore.length, 0)
        // LinkMovementMethod is what routes taps to the ClickableSpan.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(ss)
    }

    fun setCustomView(string: String?) {
        if (string.isNullOrEmpty()) {
            this.isVisible = false
        } else {
            this.isVisible = true

            val description = FormatHtmlString.fromHtml(string)
            this.doOnPreDraw {
                setText(description)
                val countLines = this.lineCount
                // Descriptions of five lines or fewer stay as set, with no link.
                if (countLines > step_description_max_lines) {
                    displayShowMore(description)
                }
            }
        }
    }

    //Click on show more show less
    inner class MyClickable(val show: Boolean = false, val description: Spanned) : ClickableSpan() {
        override fun onClick(view: View) {
            // show is true on the collapsed text's link, so a tap expands; otherwise a tap
            // collapses.
            if (show) {
                displayShowLess(description)
            } else {
                displayShowMore(description)
            }

        }
        override fun updateDrawState(ds: TextPaint) {
            // super is not called, so the default link color is skipped too; the
            // ForegroundColorSpan supplies the color.
            ds.isUnderlineText = false
        }
    }
}
