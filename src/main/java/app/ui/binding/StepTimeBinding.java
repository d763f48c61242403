package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.DurationOrTextView;

/**
 * Binding for a layout with two DurationOrTextView children under a ConstraintLayout root. It has
 * no inflate method, so callers bind an existing view.
 */
public final class StepTimeBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#step_time
     */
    public final DurationOrTextView stepTime;

    /**
     * @see R.id#time_or_not_completed
     */
    public final DurationOrTextView timeOrNotCompleted;

    public StepTimeBinding(
        ConstraintLayout root,
        ConstraintLayout nameTitle, /*unused*/
        DurationOrTextView stepTime,
        DurationOrTextView timeOrNotCompleted) {

        this.root = root;
        this.stepTime = stepTime;
        this.timeOrNotCompleted = timeOrNotCompleted;
    }

    /**
     * Returns the bound root view.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Binds each view in the layout to its respective object in the given view.
     *
     * @param view The view to bind to
     * @return The new {@link StepTimeBinding} object.
     * @throws NullPointerException if one of the views in the layout was un-bindable.
     */
    public static StepTimeBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException.
        ConstraintLayout root = (ConstraintLayout)view;

        id = R.id.step_time;
        DurationOrTextView stepTime = view.findViewById(R.id.step_time);
        if (stepTime != null) {
            id = R.id.time_or_not_completed;
            DurationOrTextView timeOrNotCompleted = view.findViewById(R.id.time_or_not_completed);
            if (timeOrNotCompleted != null) {
                // The root view also fills the unused nameTitle slot.
                return new StepTimeBinding(root, root, stepTime, timeOrNotCompleted);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
