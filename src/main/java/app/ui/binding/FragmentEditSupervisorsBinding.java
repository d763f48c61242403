package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

/**
 * Binding for fragment_edit_supervisors.xml.
 */
public final class FragmentEditSupervisorsBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#content_banner_search
     */
    public final AssignCourseStepsBinding contentBannerSearch;

    /**
     * @see R.id#recycler_view_add_supervisor
     */
    public final EpoxyRecyclerView recyclerViewAddSupervisor;

    /**
     * @see R.id#save_edit_supervisor
     */
    public final OpaqueDisableableButton saveEditSupervisor;

    /**
     * @see R.id#supervisor_selected
     */
    public final TextView supervisorSelected;

    /**
     * Only five of the seven arguments are stored. findUserContainer and labelAddSupervisor are
     * accepted and dropped, so nothing reads them after construction.
     */
    public FragmentEditSupervisorsBinding(
            ConstraintLayout root,
            AssignCourseStepsBinding contentBannerSearch,
            ConstraintLayout findUserContainer, /*unused*/
            TextView labelAddSupervisor, /*unused*/
            EpoxyRecyclerView recyclerViewAddSupervisor,
            OpaqueDisableableButton saveEditSupervisor,
            TextView supervisorSelected) {
        this.root = root;
        this.contentBannerSearch = contentBannerSearch;
        this.recyclerViewAddSupervisor = recyclerViewAddSupervisor;
        this.saveEditSupervisor = saveEditSupervisor;
        this.supervisorSelected = supervisorSelected;
    }

    /**
     * Returns the bound root view.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Binds each view in the layout to its respective object
     * in the given view.
     *
     * @param view The view to bind to
     * @return The new {@link FragmentEditSupervisorsBinding} object.
     * @throws NullPointerException if one of the views in the layout was un-bindable.
     */
    public static FragmentEditSupervisorsBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        id = R.id.content_banner_search;
        View contentBannerSearchView = view.findViewById(R.id.content_banner_search);
        if (contentBannerSearchView != null) {
            AssignCourseStepsBinding contentBannerSearch = AssignCourseStepsBinding.bind(contentBannerSearchView);
            // The root is cast only after the banner is found. A root that is not a
            // ConstraintLayout fails with ClassCastException rather than the missing-view
            // exception below.
            ConstraintLayout root = (ConstraintLayout) view;
            // label_add_supervisor is required even though no field keeps it. A layout without it
            // makes bind throw.
            id = R.id.label_add_supervisor;
            TextView labelAddSupervisor = view.findViewById(R.id.label_add_supervisor);
            if (labelAddSupervisor != null) {
                id = R.id.recycler_view_add_supervisor;
                EpoxyRecyclerView recyclerViewAddSupervisor = view.findViewById(R.id.recycler_view_add_supervisor);
                if (recyclerViewAddSupervisor != null) {
                    id = R.id.save_edit_supervisor;
                    OpaqueDisableableButton saveEditSupervisor = view.findViewById(R.id.save_edit_supervisor);
                    if (saveEditSupervisor != null) {
                        id = R.id.supervisor_selected;
                        TextView supervisorSelected = view.findViewById(R.id.supervisor_selected);
                        if (supervisorSelected != null) {
                            // The root view itself fills the findUserContainer slot. No lookup is
                            // made for a separate container view.
                            return new FragmentEditSupervisorsBinding((ConstraintLayout) view, contentBannerSearch, root, labelAddSupervisor, recyclerViewAddSupervisor, saveEditSupervisor, supervisorSelected);
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. id still holds the last id tried, which is the
        // first missing view in the order above.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Inflates a new view hierarchy from the given layout resource and binds
     * it, making optional the attachment to the root view.
     */
    public static FragmentEditSupervisorsBinding inflate(LayoutInflater inflater,
                                                         ViewGroup root,
                                                         boolean attachToRoot) {

        // Inflating with attachToRoot false returns the new view rather than the parent, and that
        // view is what bind needs. root still supplies LayoutParams, and attaching is done by hand
        // below.
        final View view = inflater.inflate(R.layout.fragment_edit_supervisors, root, false);
        // With attachToRoot true, root must be non-null or addView throws.
        if (attachToRoot)
            root.addView(view);

        return bind(view);
    }
}
