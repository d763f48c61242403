/*
 * Holds four step-number constants and a helper that turns an HTML string into a styled Spanned
 * for display.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

class AssignStepsUtils {

    companion object {

        const val STEP_ONE = 1

        const val STEP_TWO = 2

        const val STEP_THREE = 3

        const val STEP_FOUR = 4

        /**
         * On API 24 and up the legacy mode flag is passed explicitly; older releases only have the
         * deprecated one-argument fromHtml.
         */
        fun styleText(text: String): Spanned{
            val renderedText = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    // use this if we are on API24+
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                }
                else -> {
                    // use this otherwise.
                    @Suppress("DEPRECATION")
                    Html.fromHtml(text)
                }
            }
            return renderedText
        }
    }

}
