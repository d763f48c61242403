package com.dalnotix.android.axis.learning.utils

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned

object FormatHtmlString {

    /**
     * Converts an HTML string into a [Spanned].
     *
     * @param html: the string with the HTML content.
     *
     * If there's no string received, returns an empty string, otherwise first it replaces the
     * HTML tag <ul> with <unordered> so that [ListTagHandler] handles it.
     * Same with <ol> with <ordered> and <li> with <listItem>.
     *
     * If the SDK version is 24 (N) or higher then uses Html.fromHtml[1] with the "FROM_HTML_MODE_COMPACT" flag.
     * Below 24 (N) uses Html.fromHtml[2] without mode parameter.
     *
     *
     * [1] https://developer.android.com/reference/android/text/Html#fromHtml(java.lang.String,%20int,%20android.text.Html.ImageGetter,%20android.text.Html.TagHandler)
     * [2] https://developer.android.com/reference/android/text/Html#fromHtml(java.lang.String,%20java.lang.Html.ImageGetter,%20java.lang.Html.TagHandler)
     */
    fun fromHtml(html: String?): Spanned {
        // A null input yields an empty SpannableString, so callers never receive null.
        return html?.let{
            // Html hands only tags it does not know to the TagHandler, so list tags get private
            // names. Attributes are dropped and the match ignores case.
            val formattedHtml = html
                .replace(Regex("(?i)<ul[^>]*>"), "<unordered>")
                .replace(Regex("(?i)</ul>"), "</unordered>")
                .replace(Regex("(?i)<ol[^>]*>"), "<ordered>")
                .replace(Regex("(?i)</ol>"), "</ordered>")
                .replace(Regex("(?i)<li[^>]*>"), "<listItem>")
                .replace(Regex("(?i)</li>"), "</listItem>")

            // COMPACT mode separates block elements with single line breaks instead of blank
            // lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Html.fromHtml(
                    formattedHtml,
                    Html.FROM_HTML_MODE_COMPACT,
                    null,
                    ListTagHandler()
                )
            } else {
                // Before N this overload takes no mode flags, so spacing can differ from the N+
                // output.
                Html.fromHtml(formattedHtml, null, ListTagHandler())
            }
        } ?: SpannableString("")
    }

}
