/*
 * Wraps a single view that is itself the whole layout, with no children to look up.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class RootViewBinding implements ViewBinding {
    public final View rootView;

    /**
     * The second argument is ignored; bind passes the same view in both positions.
     */
    public RootViewBinding(View view, View view2) {
        this.rootView = view;
    }

    public static RootViewBinding bind(View view) {
        // A null view throws NullPointerException with the message "rootView" instead of producing
        // a binding.
        if (view != null) {
            return new RootViewBinding(view, view);
        }
        throw new NullPointerException("rootView");
    }

    @Override // androidx.viewbinding.ViewBinding
    public View getRoot() {
        return this.rootView;
    }
}
