/*
 * Gives the update activity screen typed access to its progress bar, swipe-to-refresh container
 * and alerts list, rooted at a ConstraintLayout. inflate creates the layout and passes it to bind,
 * which looks up the three views by ID in order and throws with the resource name of the first
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnotix.android.R;

public final class UpdateActivityFragmentBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout rootView;

  public final ProgressBar activityListProgress;

  public final SwipeRefreshLayout activityRefresh;

  public final RecyclerView alertsListRecycler;

  public UpdateActivityFragmentBinding(ConstraintLayout rootView,
      ProgressBar activityListProgress, SwipeRefreshLayout activityRefresh,
      RecyclerView alertsListRecycler) {
    this.rootView = rootView;
    this.activityListProgress = activityListProgress;
    this.activityRefresh = activityRefresh;
    this.alertsListRecycler = alertsListRecycler;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static UpdateActivityFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout itself and still takes layout params
    // from parent; addView attaches it only when asked, and needs a non-null parent then.
    View root = inflater.inflate(R.layout.update_activity_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UpdateActivityFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.activity_list_progress;
      ProgressBar activityListProgress = (ProgressBar) rootView.findViewById(id);
      if (activityListProgress == null) {
        break missingId;
      }

      id = R.id.activity_refresh;
      SwipeRefreshLayout activityRefresh = (SwipeRefreshLayout) rootView.findViewById(id);
      if (activityRefresh == null) {
        break missingId;
      }

      id = R.id.alerts_list_recycler;
      RecyclerView alertsListRecycler = (RecyclerView) rootView.findViewById(id);
      if (alertsListRecycler == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so it must be a ConstraintLayout.
      return new UpdateActivityFragmentBinding((ConstraintLayout) rootView, activityListProgress,
          activityRefresh, alertsListRecycler);
    }
    // id holds the ID of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
