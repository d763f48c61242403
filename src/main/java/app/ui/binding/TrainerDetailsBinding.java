package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * Binding for the trainer details layout. Only the name and email text views are kept; the other
 * looked-up views are checked or passed through but not stored.
 */
public final class TrainerDetailsBinding implements ViewBinding {

    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#trainer_email
     */
    public final TextView trainerEmail;

    /**
     * @see R.id#trainer_name
     */
    public final TextView trainerName;

    public TrainerDetailsBinding(ConstraintLayout root,
          ConstraintLayout rootLayout, /*unused*/
          TextView nameTitleView, /*unused*/
          TextView timeTitleView, /*unused*/
          TextView trainerEmail,
          TextView trainerInitials, /*unused*/
          TextView trainerName) {

        this.root = root;
        this.trainerEmail = trainerEmail;
        this.trainerName = trainerName;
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
     * @return The new {@link TrainerDetailsBinding} object.
     * @throws NullPointerException if one of the required views in the layout was un-bindable.
     */
    public static TrainerDetailsBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        // The cast happens before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException instead of the missing-view exception.
        ConstraintLayout root = (ConstraintLayout)view;

        // name_title and time_title are optional and may be null
        TextView nameTitleView = view.findViewById(R.id.name_title);
        TextView timeTitleView = view.findViewById(R.id.time_title);
        id = R.id.trainer_email;
        TextView trainerEmail = view.findViewById(R.id.trainer_email);
        if (trainerEmail != null) {
            // trainer_initials is required even though this binding does not keep it.
            id = R.id.trainer_initials;
            TextView trainerInitials = view.findViewById(R.id.trainer_initials);
            if (trainerInitials != null) {
                id = R.id.trainer_name;
                TextView trainerName = view.findViewById(R.id.trainer_name);
                if (trainerName != null) {
                    // The root is passed twice, once as root and once for the unused rootLayout
                    // slot.
                    return new TrainerDetailsBinding(root, root, nameTitleView, timeTitleView, trainerEmail, trainerInitials, trainerName);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
