/*
 * Draws one team course card as an Epoxy model view. The constructor inflates the card layout and
 * caches its child views. Props set the title, member count, completion count, cover colour and
 * click listener, and useProps applies the text and listener once all props are bound. The
 * completion line is built from a styled string resource whose "style" annotations mark the part
 * to bold and, when anything is completed, to colour.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.R

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class ActiveTeamCourseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val titleView: TextView
    val itemView: CardView
    val memberView: TextView
    /**
     * Reference the completion amount child view later in order to set its text.
     */
    val completionCountView: TextView

    val colorIcon: ImageView

    @set:TextProp
    lateinit var title: CharSequence

    @set:TextProp
    lateinit var memberCount : CharSequence

    @set:CallbackProp
    var listener: OnClickListener? = null

    init {
        inflate(context, R.layout.active_team_courses_card, this)
        titleView = findViewById(R.id.active_team_course_title)
        memberView = findViewById(R.id.member_text)
        completionCountView = findViewById(R.id.completion_text)
        itemView =  findViewById(R.id.active_team_card)
        colorIcon = findViewById(R.id.course_color)
    }

    /**
     * Requires the resource to carry annotation markup, because getText is cast to SpannedString.
     * Each "style" annotation range is bolded, and also coloured viridian when completedCount is
     * above zero. The literal "%s" is then replaced by the count while keeping the spans, so 0
     * gives a bold uncoloured "0" and 3 gives a bold coloured "3".
     */
    @ModelProp
    fun completionText(completedCount: Int) {
        // Start with the string pattern, including annotations.
        val pattern = completionCountView.context.getText(
            R.string.team_course_completion_count
        ) as SpannedString

        // Accommodate spans
        val source = SpannableString(pattern)

        // Look for the 'style' annotations in the pattern string and add appropriate styling.
        pattern.getSpans(0, pattern.length, Annotation::class.java)
            .filter { it.key == "style" }
            .forEach {
                if (completedCount > 0) {
                    source.setSpan(
                        ForegroundColorSpan(completionCountView.resources.getColor(R.color.dalnotix_4_viridian, null)),
                        pattern.getSpanStart(it),
                        pattern.getSpanEnd(it),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                source.setSpan(
                    StyleSpan(Typeface.BOLD),
                    pattern.getSpanStart(it),
                    pattern.getSpanEnd(it),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        // Insert the completed count into the pattern with the annotated string's source,
        // which incorporates the styles.
        val withCount = TextUtils.replace(
            source, arrayOf("%s"),
            arrayOf(completedCount.toString())
        )

        // Set that as the TextView's text!
        completionCountView.text = withCount
    }

    @ModelProp
    fun coverColor(color: Int) {
        // Tints the colour icon with the given colour rather than replacing its drawable.
        colorIcon.setColorFilter(color)
    }

    /**
     * Runs after Epoxy has set every prop for a bind, so title and memberCount, being lateinit,
     * are already assigned here; the typeface is loaded from assets on every bind.
     */
    @AfterPropsSet
    fun useProps() {
        titleView.typeface = Typeface.createFromAsset(context.assets, "fonts/Source Sans Pro Semibold.ttf")
        titleView.text = title
        // A null listener clears any click handler left over from an earlier bind of a recycled
        // view.
        itemView.setOnClickListener(listener)
        memberView.text = memberCount
    }

    companion object {
        const val TAG = "ActiveTeamCourseView"
    }

}
