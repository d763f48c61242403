/*
 * Holds the views of the team screen: an included offline-text layout, the team list and the
 * toolbar. inflate inflates without attaching, optionally adds the view to the parent, and calls
 * bind. bind resolves the three ids in order and throws NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;

public final class FragmentShowTeamBinding implements androidx.viewbinding.ViewBinding {
    public final ConstraintLayout rootView;

    public final OfflineTextBinding noInternetShowTeam;

    public final EpoxyRecyclerView teamRecycler;

    public final Toolbar toolbar;

    public FragmentShowTeamBinding(ConstraintLayout rootView, OfflineTextBinding noInternetView,
            EpoxyRecyclerView teamRecycler, Toolbar toolbar) {
        this.rootView = rootView;
        this.noInternetShowTeam = noInternetView;
        this.teamRecycler = teamRecycler;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The parent must be non-null when attachToParent is true, since addView is called on it
     * directly.
     */
    public static FragmentShowTeamBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_show_team, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentShowTeamBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.no_internet_show_team;
            View noInternetView = rootView.findViewById(id);
            if (noInternetView == null) {
                break missingId;
            }
            // The included offline layout gets its own binding built from the found view.
            OfflineTextBinding binding_noInternetView = OfflineTextBinding.bind(noInternetView);

            id = R.id.recycler_view_team;
            EpoxyRecyclerView teamRecycler = (EpoxyRecyclerView) rootView.findViewById(id);
            if (teamRecycler == null) {
                break missingId;
            }

            id = R.id.show_team_toolbar;
            Toolbar toolbar = (Toolbar) rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new FragmentShowTeamBinding((ConstraintLayout) rootView, binding_noInternetView, teamRecycler,
                    toolbar);
        }
        // id still holds the failing lookup, so the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
