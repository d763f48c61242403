package viewholder;

import android.content.Context;

import e.a.a.s;

import app.library.util.ScreenUtils;

public final class SpanSizeLookup implements s.c_2 {

    public static final class Factory {
        public final SpanSizeLookup create(Context context, int shelfSpansCount) {
            return new SpanSizeLookup(context, shelfSpansCount, i.d0.b.b(shelfSpansCount * 1.0F));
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
    public int a(int position, int adapterSize, int numberColumn) {
        // With fewer than 3 items, e.g. 0 to 2, every item takes all spanCount spans; otherwise
        // each takes 1. Position and numberColumn are ignored.
        return adapterSize < 3 ? spanCount : 1;
    }
}
