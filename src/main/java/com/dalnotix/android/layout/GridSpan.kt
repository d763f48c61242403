package com.dalnotix.android.layout

import android.content.Context
import app.library.util.ScreenUtils
import viewholder.SpanSizeLookup

/**
 * Column count of a course grid on the current screen. It agrees with the span sizes that
 * SpanSizeLookup gives the grid's items for the same shelf count, on phones and large screens.
 */
class GridSpan private constructor(val spanCount: Int) {

    companion object {
        @JvmStatic
        fun forContext(context: Context?, shelfSpansCount: Int): GridSpan =
            if (context != null && ScreenUtils.isLargeScreen(context)) {
                GridSpan(SpanSizeLookup.factory.create(context, shelfSpansCount).spanCount)
            } else {
                GridSpan(shelfSpansCount)
            }
    }
}
