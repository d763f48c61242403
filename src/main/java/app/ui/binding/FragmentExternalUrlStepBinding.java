package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * Binding for fragment_external_urlstep.xml.
 */
public final class FragmentExternalUrlStepBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#link_layout
     */
    public final LinkItemBinding linkLayout;

    /**
     * @see R.id#mark_complete_button_layout
     */
    public final MarkCompleteButtonBinding markCompleteButtonLayout;

    /**
     * @see R.id#progressBar
     */
    public final ProgressBar progressBar;

    /**
     * @see R.id#stepCompletedBadge
     */
    public final StepCompletedBadgeBinding stepCompletedBadge;

    /**
     * @see R.id#step_title_part
     */
    public final StepTitlePartBinding stepTitlePart;

    /**
     * parentContainer is required by bind but is not stored. The other five arguments become the
     * public fields.
     */
    public FragmentExternalUrlStepBinding(
            ConstraintLayout root,
            LinkItemBinding linkLayout,
            MarkCompleteButtonBinding markCompleteButtonLayout,
            ConstraintLayout parentContainer, /*unused*/
            ProgressBar progressBar,
            StepCompletedBadgeBinding stepCompletedBadge,
            StepTitlePartBinding stepTitlePart) {

        this.root = root;
        this.linkLayout = linkLayout;
        this.markCompleteButtonLayout = markCompleteButtonLayout;
        this.progressBar = progressBar;
        this.stepCompletedBadge = stepCompletedBadge;
        this.stepTitlePart = stepTitlePart;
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
     * @return The new {@link FragmentExternalUrlStepBinding} object.
     * @throws NullPointerException if one of the views in the layout was un-bindable.
     */
    public static FragmentExternalUrlStepBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        id = R.id.link_layout;
        View linkLayoutView = view.findViewById(R.id.link_layout);
        if (linkLayoutView != null) {
            // Only the include's root view is checked here. Its children are resolved by the
            // nested binding's own bind.
            LinkItemBinding linkLayout = LinkItemBinding.bind(linkLayoutView);
            id = R.id.mark_complete_button_layout;
            View markCompleteButtonLayoutView = view.findViewById(R.id.mark_complete_button_layout);
            if (markCompleteButtonLayoutView != null) {
                MarkCompleteButtonBinding markCompleteButtonLayout = MarkCompleteButtonBinding.bind(markCompleteButtonLayoutView);
                // parent_container must exist even though no field keeps it. Without it, bind
                // throws.
                id = R.id.parent_container;
                ConstraintLayout parentContainer = view.findViewById(R.id.parent_container);
                if (parentContainer != null) {
                    id = R.id.progressBar;
                    ProgressBar progressBar = view.findViewById(R.id.progressBar);
                    if (progressBar != null) {
                        id = R.id.stepCompletedBadge;
                        View stepCompletedBadgeView = view.findViewById(R.id.stepCompletedBadge);
                        if (stepCompletedBadgeView != null) {
                            StepCompletedBadgeBinding stepCompletedBadge = StepCompletedBadgeBinding.bind(stepCompletedBadgeView);
                            id = R.id.step_title_part;
                            View stepTitlePartView = view.findViewById(R.id.step_title_part);
                            if (stepTitlePartView != null) {
                                StepTitlePartBinding stepTitlePart = StepTitlePartBinding.bind(stepTitlePartView);
                                // The root is cast here, after every lookup succeeds. A root that
                                // is not a ConstraintLayout throws ClassCastException instead of
                                // the missing-view exception.
                                return new FragmentExternalUrlStepBinding((ConstraintLayout) view, linkLayout, markCompleteButtonLayout, parentContainer, progressBar, stepCompletedBadge, stepTitlePart);
                            }
                        }
                    }
                }
            }
        }
        // id names the first view in the order above that was not found, including the roots of
        // the included layouts.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Inflates a new view hierarchy from the given layout resource and binds
     * it, making optional the attachment to the root view.
     */
    public static FragmentExternalUrlStepBinding inflate(LayoutInflater inflater,
                                                         ViewGroup root,
                                                         boolean attachToRoot) {

        // Inflating with attachToRoot false makes inflate return the new view, which bind needs.
        // Attaching to root is done below.
        final View view = inflater.inflate(R.layout.fragment_external_urlstep, root, false);
        // root must be non-null when attachToRoot is true.
        if (attachToRoot)
            root.addView(view);

        return bind(view);
    }
}
