/*
 * Holds the views of the SCORM step screen, resolved once from an inflated layout. inflate always
 * inflates without attaching, adds the view to the parent itself if asked, and then calls bind.
 * bind looks up each required id in a fixed order, wraps the included layouts in their own binding
 * types, and returns the holder. If any lookup fails, it throws instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class FragmentScormStepBinding implements androidx.viewbinding.ViewBinding {
    public final LinkItemBinding linkLayout;

    public final MarkCompleteButtonBinding markCompleteButtonLayout;

    public final ConstraintLayout rootView;

    public final ProgressBar progressBar;

    public final StepCompletedBadgeBinding stepCompletedBadge;

    public final StepTitlePartBinding stepTitlePart;

    /**
     * The parent container is passed in, but only the fields assigned below are kept.
     */
    public FragmentScormStepBinding(ConstraintLayout rootView, LinkItemBinding linkLayout,
            MarkCompleteButtonBinding markCompleteButtonLayout, ConstraintLayout parentContainer,
            ProgressBar progressBar, StepCompletedBadgeBinding stepCompletedBadge,
            StepTitlePartBinding stepTitlePart) {
        this.rootView = rootView;
        this.linkLayout = linkLayout;
        this.markCompleteButtonLayout = markCompleteButtonLayout;
        this.progressBar = progressBar;
        this.stepCompletedBadge = stepCompletedBadge;
        this.stepTitlePart = stepTitlePart;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The parent must be non-null when attachToParent is true, because addView is called on it.
     * The returned binding wraps the inflated root, not the parent.
     */
    public static FragmentScormStepBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_scormstep, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentScormStepBinding bind(View rootView) {
        // id always holds the last id looked up. Breaking out of the labelled block at the first
        // null therefore leaves the id of that missing view for the error message.
        int id;
        missingId:
        {
            id = R.id.link_layout;
            View linkLayout = rootView.findViewById(id);
            if (linkLayout == null) {
                break missingId;
            }
            // The included layout's root is handed to its own binding's bind, which resolves the
            // views inside it.
            LinkItemBinding binding_linkLayout = LinkItemBinding.bind(linkLayout);

            id = R.id.mark_complete_button_layout;
            View markCompleteButtonLayout = rootView.findViewById(id);
            if (markCompleteButtonLayout == null) {
                break missingId;
            }
            MarkCompleteButtonBinding binding_markCompleteButtonLayout = MarkCompleteButtonBinding.bind(markCompleteButtonLayout);

            id = R.id.parent_container;
            ConstraintLayout parentContainer = (ConstraintLayout) rootView.findViewById(id);
            if (parentContainer == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.stepCompletedBadge;
            View stepCompletedBadge = rootView.findViewById(id);
            if (stepCompletedBadge == null) {
                break missingId;
            }
            StepCompletedBadgeBinding binding_stepCompletedBadge = StepCompletedBadgeBinding.bind(stepCompletedBadge);

            id = R.id.step_title_part;
            View stepTitlePart = rootView.findViewById(id);
            if (stepTitlePart == null) {
                break missingId;
            }
            StepTitlePartBinding binding_stepTitlePart = StepTitlePartBinding.bind(stepTitlePart);

            // rootView is cast to ConstraintLayout, so the layout's root must be one.
            return new FragmentScormStepBinding((ConstraintLayout) rootView, binding_linkLayout,
                    binding_markCompleteButtonLayout, parentContainer, progressBar, binding_stepCompletedBadge,
                    binding_stepTitlePart);
        }
        // Turns the failing id into its resource name, so the exception names the exact view that
        // is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
