/*
 * Picks a grid span count by screen size, using tabletSpansCount on large screens and
 * shelfSpansCount otherwise.
 */
package viewholder;

import android.content.Context;

import com.airbnb.epoxy.EpoxyModel;

import app.library.util.ScreenUtils;

public final class SpanSizeLookup implements EpoxyModel.SpanSizeOverrideCallback {

    public static final class Factory {
        public final SpanSizeLookup create(Context context, int shelfSpansCount) {
            // Rounds shelfSpansCount * 1.0, so both counts are equal; 4 gives 4.
            return new SpanSizeLookup(context, shelfSpansCount, kotlin.math.MathKt.roundToInt(shelfSpansCount * 1.0F));
        }
    }

    public static final Factory factory = new Factory();
    public final int spanCount;

    public SpanSizeLookup(Context context, int shelfSpansCount, int tabletSpansCount) {
        this.spanCount = ScreenUtils.isLargeScreen(context) ? tabletSpansCount : shelfSpansCount;
    }

    public final int getSpanCount() {
        return spanCount;
    }

    @Override
    public int getSpanSize(int numberColumn, int position, int adapterSize) {
        // With fewer than 3 items each item spans the full row; otherwise each takes one span.
        return adapterSize < 3 ? spanCount : 1;
    }
}
