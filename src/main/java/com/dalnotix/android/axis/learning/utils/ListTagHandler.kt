package com.dalnotix.android.axis.learning.utils

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Renders the list tags that [FormatHtmlString] renames: <unordered> and <ordered> lists whose
 * <listItem>s start on their own line with a bullet or their number, indented by nesting depth.
 */
class ListTagHandler : Html.TagHandler {

    /** Item counters of the open lists, innermost last; null for an unordered list. */
    private val lists = ArrayList<IntArray?>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag.lowercase()) {
            "unordered" -> if (opening) lists.add(null) else closeList(output)
            "ordered" -> if (opening) lists.add(intArrayOf(0)) else closeList(output)
            "listitem" -> if (opening) {
                startLine(output)
                val counter = lists.lastOrNull()
                val marker = if (counter == null) "\u2022 " else "${++counter[0]}. "
                output.append("  ".repeat(maxOf(lists.size - 1, 0))).append(marker)
            } else {
                startLine(output)
            }
        }
    }

    private fun closeList(output: Editable) {
        if (lists.isNotEmpty()) lists.removeAt(lists.size - 1)
        startLine(output)
    }

    private fun startLine(output: Editable) {
        if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
    }
}
