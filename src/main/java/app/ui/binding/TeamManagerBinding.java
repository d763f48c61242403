/*
 * Binds the fragment_team_manager layout, which holds two course lists, active and completed, each
 * found alongside a SwipeRefreshLayout, plus a toggle, an offline banner, a no-teams layout and a
 * container for the lists. inflate creates the views and bind looks up all eight ids in a fixed
 * order, wrapping the toggle, banner and no-teams layout in their own binding classes. The first
 * missing id ends bind with an exception naming it, so every field is non-null on a returned
 * binding. The root must be a ConstraintLayout because bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;

public final class TeamManagerBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Binding for the view found under active_completed_toggle.
   */
  public final ActiveCompletedBinding activeCompletedToggle;

  /**
   * Found under active_team_courses_list; it and the completed list are separate views, each with
   * its own swipe-refresh layout field.
   */
  public final EpoxyRecyclerView activeTeamCoursesList;

  public final EpoxyRecyclerView completedTeamCoursesList;

  /**
   * Wrapped binding for the view found under device_offline_banner.
   */
  public final OfflineTextBinding deviceOfflineBanner;

  /**
   * Wrapped binding for the view found under no_teams_layout.
   */
  public final CreateTeamBinding noTeamsLayout;

  public final SwipeRefreshLayout swipeRefreshActive;

  public final SwipeRefreshLayout swipeRefreshCompleted;

  /**
   * ConstraintLayout found under team_courses_list_container.
   */
  public final ConstraintLayout teamCoursesListContainer;

  public TeamManagerBinding(ConstraintLayout rootView,
      ActiveCompletedBinding activeCompletedToggle,
      EpoxyRecyclerView activeTeamCoursesList, EpoxyRecyclerView completedTeamCoursesList,
      OfflineTextBinding deviceOfflineBanner, CreateTeamBinding noTeamsLayout,
      SwipeRefreshLayout swipeRefreshActive, SwipeRefreshLayout swipeRefreshCompleted,
      ConstraintLayout teamCoursesListContainer, ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.activeCompletedToggle = activeCompletedToggle;
    this.activeTeamCoursesList = activeTeamCoursesList;
    this.completedTeamCoursesList = completedTeamCoursesList;
    this.deviceOfflineBanner = deviceOfflineBanner;
    this.noTeamsLayout = noTeamsLayout;
    this.swipeRefreshActive = swipeRefreshActive;
    this.swipeRefreshCompleted = swipeRefreshCompleted;
    this.teamCoursesListContainer = teamCoursesListContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TeamManagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached makes the inflater return the layout root that bind casts; attaching
    // happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_team_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TeamManagerBinding bind(View rootView) {
    // The id of the view being looked up is kept for the error message.
    int id;
    // id is set before each of the eight lookups, so a break leaves the id of the first absent
    // view for the error message.
    missingId: {
      id = R.id.active_completed_toggle;
      View activeCompletedToggle = rootView.findViewById(id);
      if (activeCompletedToggle == null) {
        break missingId;
      }
      // Wrapping happens right after each successful lookup, so the wrapper's bind runs before
      // later ids are checked.
      ActiveCompletedBinding bindingActiveCompletedToggle = ActiveCompletedBinding.bind(activeCompletedToggle);

      id = R.id.active_team_courses_list;
      EpoxyRecyclerView activeTeamCoursesList = rootView.findViewById(id);
      if (activeTeamCoursesList == null) {
        break missingId;
      }

      id = R.id.completed_team_courses_list;
      EpoxyRecyclerView completedTeamCoursesList = rootView.findViewById(id);
      if (completedTeamCoursesList == null) {
        break missingId;
      }

      id = R.id.device_offline_banner;
      View deviceOfflineBanner = rootView.findViewById(id);
      if (deviceOfflineBanner == null) {
        break missingId;
      }
      OfflineTextBinding bindingDeviceOfflineBanner = OfflineTextBinding.bind(deviceOfflineBanner);

      id = R.id.no_teams_layout;
      View noTeamsLayout = rootView.findViewById(id);
      if (noTeamsLayout == null) {
        break missingId;
      }
      CreateTeamBinding bindingNoTeamsLayout = CreateTeamBinding.bind(noTeamsLayout);

      // The two SwipeRefreshLayouts are looked up separately; both must exist for bind to succeed.
      id = R.id.swipe_refresh_active;
      SwipeRefreshLayout swipeRefreshActive = rootView.findViewById(id);
      if (swipeRefreshActive == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_completed;
      SwipeRefreshLayout swipeRefreshCompleted = rootView.findViewById(id);
      if (swipeRefreshCompleted == null) {
        break missingId;
      }

      id = R.id.team_courses_list_container;
      ConstraintLayout teamCoursesListContainer = rootView.findViewById(id);
      if (teamCoursesListContainer == null) {
        break missingId;
      }

      // The same root view is passed for the first argument and again for the last parameter, both
      // cast to ConstraintLayout.
      return new TeamManagerBinding((ConstraintLayout) rootView, bindingActiveCompletedToggle,
          activeTeamCoursesList, completedTeamCoursesList, bindingDeviceOfflineBanner,
          bindingNoTeamsLayout, swipeRefreshActive, swipeRefreshCompleted,
          teamCoursesListContainer, (ConstraintLayout) rootView);
    }
    // Only a failed lookup gets here; getResourceName turns the stored id into readable text for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
