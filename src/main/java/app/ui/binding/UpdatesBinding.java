/*
 * View binding for the fragment_updates layout, whose root is a NestedScrollView. inflate builds
 * the tree detached, adds it to the parent when asked, and calls bind. bind looks up six required
 * children by id in a fixed order and returns a binding holding them, or throws a
 * NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.ui.UpdateSummaryView;

public final class UpdatesBinding implements androidx.viewbinding.ViewBinding {
    public final NestedScrollView rootView;
    public final ProgressBar alertsProgress;
    public final UpdateSummaryView noticeUpdates;
    public final Group noticesGroup;
    public final UpdateSummaryView selfUpdates;
    public final UpdateSummaryView teamUpdates;
    public final RecyclerView urgentList;

    public UpdatesBinding(NestedScrollView rootView, ProgressBar alertsProgress, UpdateSummaryView noticeUpdates, Group noticesGroup, UpdateSummaryView selfUpdates, UpdateSummaryView teamUpdates, RecyclerView urgentList) {
        this.rootView = rootView;
        this.alertsProgress = alertsProgress;
        this.noticeUpdates = noticeUpdates;
        this.noticesGroup = noticesGroup;
        this.selfUpdates = selfUpdates;
        this.teamUpdates = teamUpdates;
        this.urgentList = urgentList;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    public static UpdatesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the layout root; a null
        // parent combined with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.fragment_updates, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UpdatesBinding bind(View rootView) {
        // id always holds the lookup currently being checked, so leaving the labelled block early
        // reports that exact view.
        int id;
        missingId: {
            id = R.id.alerts_list_progress;
            ProgressBar alertsProgress = rootView.findViewById(id);
            if (alertsProgress != null) {
                id = R.id.notice_updates;
                UpdateSummaryView noticeUpdates = rootView.findViewById(id);
                if (noticeUpdates != null) {
                    id = R.id.notices_group;
                    // A ConstraintLayout Group is a helper that applies visibility to the views it
                    // references rather than a container holding them.
                    Group noticesGroup = rootView.findViewById(id);
                    if (noticesGroup != null) {
                        id = R.id.self_updates;
                        UpdateSummaryView selfUpdates = rootView.findViewById(id);
                        if (selfUpdates != null) {
                            id = R.id.team_updates;
                            UpdateSummaryView teamUpdates = rootView.findViewById(id);
                            if (teamUpdates != null) {
                                id = R.id.urgent_list_recycler;
                                RecyclerView urgentList = rootView.findViewById(id);
                                if (urgentList != null) {
                                    // The root cast assumes a NestedScrollView; another root type
                                    // throws ClassCastException even when every child was found.
                                    return new UpdatesBinding((NestedScrollView) rootView, alertsProgress, noticeUpdates, noticesGroup, selfUpdates, teamUpdates, urgentList);
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if self_updates is absent, the message ends in id/self_updates, and the
        // views already found are discarded.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
