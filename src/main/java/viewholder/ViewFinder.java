package viewholder;

import android.view.View;

import i.c0.d.p;
import i.h0.l_2;

public final class ViewFinder<V extends View> implements p<BaseViewHolder, l_2<?>, V> {

    public final int viewId;

    public ViewFinder(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public final V invoke(BaseViewHolder holder, l_2<?> prop) {
        View foundView = holder.view.findViewById(viewId);
        if (foundView == null) {
            throw new IllegalStateException("View ID " + viewId + " for '" + prop.getName() + "' not found.");
        }
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the caller
        // uses it, not here.
        return (V) foundView;
    }
}
