/*
 * Finds a view by id in the holder's bound view for a lazy property, throwing
 * IllegalStateException that names the id and property when the view is absent.
 */
package viewholder;

import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public final class ViewFinder<V extends View> implements Function2<BaseViewHolder, KProperty<?>, V> {

    public final int viewId;

    public ViewFinder(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public final V invoke(BaseViewHolder holder, KProperty<?> prop) {
        View foundView = holder.view.findViewById(viewId);
        if (foundView == null) {
            throw new IllegalStateException("View ID " + viewId + " for '" + prop.getName() + "' not found.");
        }
        return (V) foundView;
    }
}
