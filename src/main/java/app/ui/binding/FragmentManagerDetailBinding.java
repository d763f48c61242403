/*
 * Binds the fragment_manager_detail layout: a ConstraintLayout root holding a swipe-to-refresh
 * container, a progress layout, an included offline-notice block and an Epoxy list of learners.
 * bind requires all four children and throws on the first missing id. The included block is handed
 * to OfflineTextBinding.bind, so it gets its own typed binding. inflate creates the layout and
 * then runs bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;

public final class FragmentManagerDetailBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    /**
     * A nested binding rooted at the no_internet_manager view. Its own views are reached through
     * this object instead of through fields here.
     */
    public final OfflineTextBinding noInternetManager;

    public final EpoxyRecyclerView recyclerViewLearnerList;

    public final LinearLayout managerDetailProgressBar;

    public final SwipeRefreshLayout assigneesRefresh;

    public FragmentManagerDetailBinding(ConstraintLayout constraintLayout, SwipeRefreshLayout swipeRefreshLayout, LinearLayout linearLayout, OfflineTextBinding offlineTextBinding, EpoxyRecyclerView epoxyRecyclerView) {
        this.rootView = constraintLayout;
        this.assigneesRefresh = swipeRefreshLayout;
        this.managerDetailProgressBar = linearLayout;
        this.noInternetManager = offlineTextBinding;
        this.recyclerViewLearnerList = epoxyRecyclerView;
    }

    public static FragmentManagerDetailBinding bind(View view) {
        int id = R.id.assignees_refresh;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.assignees_refresh);
        if (swipeRefreshLayout != null) {
            id = R.id.manager_detail_progress_bar;
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.manager_detail_progress_bar);
            if (linearLayout != null) {
                id = R.id.no_internet_manager;
                View findViewById = view.findViewById(R.id.no_internet_manager);
                if (findViewById != null) {
                    // Runs before the list lookup, so any exception thrown inside
                    // OfflineTextBinding.bind propagates from here before the list is checked.
                    OfflineTextBinding bind = OfflineTextBinding.bind(findViewById);
                    id = R.id.recycler_view_learner_list;
                    EpoxyRecyclerView epoxyRecyclerView = (EpoxyRecyclerView) view.findViewById(R.id.recycler_view_learner_list);
                    if (epoxyRecyclerView != null) {
                        // The root is cast only after all lookups succeed, so a
                        // non-ConstraintLayout root fails here with ClassCastException.
                        return new FragmentManagerDetailBinding((ConstraintLayout) view, swipeRefreshLayout, linearLayout, bind, epoxyRecyclerView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentManagerDetailBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached; attaching, if asked for, happens only through addView below.
        View inflate = layoutInflater.inflate(R.layout.fragment_manager_detail, viewGroup, false);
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
