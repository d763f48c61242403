/*
 * View binding for the fragment_add_assignees layout, whose root is a ConstraintLayout. inflate
 * builds the view tree without attaching it, adds it to the parent if asked, and hands the root to
 * bind. bind looks up each required child by id in a fixed order and wraps the
 * content_banner_search child in an AssignCourseStepsBinding. It then either returns a binding
 * holding all of them or throws a NullPointerException naming the first id it could not find.
 * Several fields are second names for the same view object, so writing through either name reaches
 * one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

public final class AddAssigneesBinding implements androidx.viewbinding.ViewBinding {
    public final ConstraintLayout rootView;
    /**
     * Holds the root itself: bind passes the root, cast to ConstraintLayout, for both rootView and
     * container, so rootView, container and assignAssignees are one object.
     */
    public final ConstraintLayout container;
    // The root under the name the add-assignees screen uses.
    public final ConstraintLayout assignAssignees;
    public final AssignCourseStepsBinding bannerSearch;
    // contentBannerSearch, contentTeam, recyclerViewAddAssignees(Refresh): the same views under
    // their id-based names, which other callers use.
    public final AssignCourseStepsBinding contentBannerSearch;
    public final ConstraintLayout teamContent;
    public final ConstraintLayout contentTeam;
    public final OpaqueDisableableButton continueButton;
    public final TextView labelAddAssignees;
    public final EpoxyRecyclerView assigneesRecycler;
    public final EpoxyRecyclerView recyclerViewAddAssignees;
    public final SwipeRefreshLayout assigneesRefresh;
    public final SwipeRefreshLayout recyclerViewAddAssigneesRefresh;
    public final TextView selectAllMembers;
    public final TextView teamMembers;
    public final TextView teamName;

    public AddAssigneesBinding(ConstraintLayout rootView, ConstraintLayout container, AssignCourseStepsBinding bannerSearch, ConstraintLayout teamContent, OpaqueDisableableButton continueButton, TextView labelAddAssignees, EpoxyRecyclerView assigneesRecycler, SwipeRefreshLayout assigneesRefresh, TextView selectAllMembers, TextView teamMembers, TextView teamName) {
        this.rootView = rootView;
        this.container = container;
        this.assignAssignees = container;
        this.bannerSearch = bannerSearch;
        this.contentBannerSearch = bannerSearch;
        this.teamContent = teamContent;
        this.contentTeam = teamContent;
        this.continueButton = continueButton;
        this.labelAddAssignees = labelAddAssignees;
        this.assigneesRecycler = assigneesRecycler;
        this.recyclerViewAddAssignees = assigneesRecycler;
        this.assigneesRefresh = assigneesRefresh;
        this.recyclerViewAddAssigneesRefresh = assigneesRefresh;
        this.selectAllMembers = selectAllMembers;
        this.teamMembers = teamMembers;
        this.teamName = teamName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static AddAssigneesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the inflated layout's own root rather than the
        // parent, which is what bind needs; the view is added to the parent by hand afterwards. A
        // null parent with attachToParent true fails with NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_add_assignees, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AddAssigneesBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so that when a check fails the error can still
        // name the view that was missing.
        int id;
        // Every failed null check falls out of this labelled block to the throw below; only a run
        // in which all nine lookups succeed returns.
        missingId: {
            // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException rather than the missing-view error.
            ConstraintLayout container = (ConstraintLayout) rootView;
            id = R.id.content_banner_search;
            View contentBannerSearchView = rootView.findViewById(id);
            if (contentBannerSearchView != null) {
                AssignCourseStepsBinding bannerSearch = AssignCourseStepsBinding.bind(contentBannerSearchView);
                id = R.id.content_team;
                ConstraintLayout teamContent = rootView.findViewById(id);
                if (teamContent != null) {
                    // The continue button is looked up under the id
                    // continueToReviewOrAddSupervisor, which does not match the field name.
                    id = R.id.continueToReviewOrAddSupervisor;
                    OpaqueDisableableButton continueButton = rootView.findViewById(id);
                    if (continueButton != null) {
                        id = R.id.label_add_assignees;
                        TextView labelAddAssignees = rootView.findViewById(id);
                        if (labelAddAssignees != null) {
                            id = R.id.recycler_view_add_assignees;
                            EpoxyRecyclerView assigneesRecycler = rootView.findViewById(id);
                            if (assigneesRecycler != null) {
                                id = R.id.recycler_view_add_assignees_refresh;
                                SwipeRefreshLayout assigneesRefresh = rootView.findViewById(id);
                                if (assigneesRefresh != null) {
                                    id = R.id.select_all_members;
                                    TextView selectAllMembers = rootView.findViewById(id);
                                    if (selectAllMembers != null) {
                                        id = R.id.team_members;
                                        TextView teamMembers = rootView.findViewById(id);
                                        if (teamMembers != null) {
                                            id = R.id.team_name;
                                            TextView teamName = rootView.findViewById(id);
                                            if (teamName != null) {
                                                return new AddAssigneesBinding((ConstraintLayout) rootView, container, bannerSearch, teamContent, continueButton, labelAddAssignees, assigneesRecycler, assigneesRefresh, selectAllMembers, teamMembers, teamName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry form; for example, a
        // layout without label_add_assignees fails with a message ending in
        // id/label_add_assignees.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
