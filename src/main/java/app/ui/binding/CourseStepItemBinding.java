/*
 * Wraps the assignee_detail_course_step_item layout, whose root is a ConstraintLayout, exposing
 * the check icon, status, divider, warning text, completion date and title of one course step.
 * bind requires five children in order and throws naming the first missing one. The divider is
 * looked up but not checked, so dividerItem may be null. inflate builds the layout and then hands
 * it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class CourseStepItemBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ImageView completedCheckIcon;

    public final TextView completionStatus;

    public final View dividerItem;

    public final TextView missingTrainingInitialsWarningText;

    public final TextView stepCompletionDate;

    public final TextView stepTitle;

    /**
     * Receives the root twice and keeps the first copy. The same instance is passed in both
     * positions.
     */
    public CourseStepItemBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, TextView textView, View view, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = constraintLayout;
        this.completedCheckIcon = imageView;
        this.completionStatus = textView;
        this.dividerItem = view;
        this.missingTrainingInitialsWarningText = textView2;
        this.stepCompletionDate = textView3;
        this.stepTitle = textView4;
    }

    public static CourseStepItemBinding bind(View view) {
        // The root is cast before any lookup, so a root of another type fails with
        // ClassCastException before any id is checked.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int id = R.id.completed_check_icon;
        ImageView imageView = (ImageView) view.findViewById(R.id.completed_check_icon);
        if (imageView != null) {
            id = R.id.completion_status;
            TextView textView = (TextView) view.findViewById(R.id.completion_status);
            if (textView != null) {
                // This lookup is optional and does not update id, so a later missing view is still
                // reported under its own id.
                View findViewById = view.findViewById(R.id.divider_item);
                id = R.id.missing_training_initials_warning_text;
                TextView textView2 = (TextView) view.findViewById(R.id.missing_training_initials_warning_text);
                if (textView2 != null) {
                    id = R.id.step_completion_date;
                    TextView textView3 = (TextView) view.findViewById(R.id.step_completion_date);
                    if (textView3 != null) {
                        id = R.id.step_title;
                        TextView textView4 = (TextView) view.findViewById(R.id.step_title);
                        if (textView4 != null) {
                            // Reached only once all five required views are non-null.
                            return new CourseStepItemBinding(constraintLayout, constraintLayout, imageView, textView, findViewById, textView2, textView3, textView4);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CourseStepItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The same attach rule applies: a non-null viewGroup is required only when attachToParent
        // is true.
        View inflate = layoutInflater.inflate(R.layout.assignee_detail_course_step_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
