/*
 * Gives the my-courses screen typed access to its active and completed course lists, their two
 * swipe-to-refresh containers, an active/completed toggle and an offline banner, rooted at a
 * ConstraintLayout. inflate creates the layout and delegates to bind. bind finds each required
 * view by ID, wraps the toggle and banner sub-layouts in their own bindings, and throws naming the
 * first view it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;

public final class FragmentMyCoursesBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Nested binding built by ActiveCompletedBinding.bind over the view with ID
   * active_completed_toggle.
   */
  public final ActiveCompletedBinding activeCompletedToggle;

  public final EpoxyRecyclerView activeCoursesList;

  public final RecyclerView completedCoursesList;

  public final OfflineTextBinding deviceOfflineBanner;

  public final SwipeRefreshLayout swipeRefreshActive;

  public final SwipeRefreshLayout swipeRefreshCompleted;

  /**
   * The second root argument and myCoursesListContainer are not stored; bind only requires that
   * the container exists.
   */
  public FragmentMyCoursesBinding(ConstraintLayout rootView,
      ActiveCompletedBinding activeCompletedToggle,
      EpoxyRecyclerView activeCoursesList,
      RecyclerView completedCoursesList, OfflineTextBinding deviceOfflineBanner,
      ConstraintLayout root, ConstraintLayout myCoursesListContainer,
      SwipeRefreshLayout swipeRefreshActive,
      SwipeRefreshLayout swipeRefreshCompleted) {
    this.rootView = rootView;
    this.activeCompletedToggle = activeCompletedToggle;
    this.activeCoursesList = activeCoursesList;
    this.completedCoursesList = completedCoursesList;
    this.deviceOfflineBanner = deviceOfflineBanner;
    this.swipeRefreshActive = swipeRefreshActive;
    this.swipeRefreshCompleted = swipeRefreshCompleted;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentMyCoursesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the inflated layout itself; addView then attaches
    // it when requested, and a null parent in that case fails there.
    View root = inflater.inflate(R.layout.fragment_my_courses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMyCoursesBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.active_completed_toggle;
      View activeCompletedToggle = rootView.findViewById(id);
      if (activeCompletedToggle == null) {
        break missingId;
      }
      // The nested bind runs as soon as the toggle is found, before the lists are looked up.
      ActiveCompletedBinding binding_activeCompletedToggle = ActiveCompletedBinding.bind(activeCompletedToggle);

      id = R.id.active_courses_list;
      EpoxyRecyclerView activeCoursesList = (EpoxyRecyclerView) rootView.findViewById(id);
      if (activeCoursesList == null) {
        break missingId;
      }

      id = R.id.completed_courses_list;
      RecyclerView completedCoursesList = (RecyclerView) rootView.findViewById(id);
      if (completedCoursesList == null) {
        break missingId;
      }

      id = R.id.device_offline_banner;
      View deviceOfflineBanner = rootView.findViewById(id);
      if (deviceOfflineBanner == null) {
        break missingId;
      }
      OfflineTextBinding binding_deviceOfflineBanner = OfflineTextBinding.bind(deviceOfflineBanner);

      // The root is cast here, between lookups, so a root of the wrong type fails with
      // ClassCastException even when later views are missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.my_courses_list_container;
      ConstraintLayout myCoursesListContainer = (ConstraintLayout) rootView.findViewById(id);
      if (myCoursesListContainer == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_active;
      SwipeRefreshLayout swipeRefreshActive = (SwipeRefreshLayout) rootView.findViewById(id);
      if (swipeRefreshActive == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_completed;
      SwipeRefreshLayout swipeRefreshCompleted = (SwipeRefreshLayout) rootView.findViewById(id);
      if (swipeRefreshCompleted == null) {
        break missingId;
      }

      // root is passed for both the rootView and root parameters.
      return new FragmentMyCoursesBinding(root, binding_activeCompletedToggle,
          activeCoursesList, completedCoursesList, binding_deviceOfflineBanner, root,
          myCoursesListContainer, swipeRefreshActive, swipeRefreshCompleted);
    }
    // id names the first missing required view, which can also be the root of an included layout
    // such as device_offline_banner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
