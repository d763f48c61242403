/*
 * Wraps an inflated toggle layout whose ConstraintLayout root holds two text views, and exposes
 * the root and both views as final fields that bind fills after checking each lookup.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class ActiveCompletedBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView active;
    @NonNull
    public final ConstraintLayout activeCompletedToggle;
    @NonNull
    public final TextView completed;

    public ActiveCompletedBinding(@NonNull ConstraintLayout rootView, @NonNull TextView active,
                                  @NonNull ConstraintLayout completedLayout, @NonNull TextView completed) {
        this.rootView = rootView;
        this.active = active;
        // When built by bind, this field and rootView refer to the same object, because the root
        // itself is passed for both.
        this.activeCompletedToggle = completedLayout;
        this.completed = completed;
    }

    @NonNull
    public static ActiveCompletedBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        // id is reassigned before each lookup, so after a break it holds the id of the first view
        // that was not found.
        missingId: {
            id = R.id.active;
            TextView active = (TextView) rootView.findViewById(id);
            if (active == null) {
                break missingId;
            }

            // The toggle is the root itself rather than a child looked up by id; a root of another
            // type fails here with ClassCastException.
            ConstraintLayout completedLayout = (ConstraintLayout) rootView;

            id = R.id.completed;
            TextView completed = (TextView) rootView.findViewById(id);
            if (completed == null) {
                break missingId;
            }

            return new ActiveCompletedBinding(completedLayout, active, completedLayout,
                    completed);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
