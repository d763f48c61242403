/*
 * Binds activity_manager, which needs a toolbar and a team courses progress bar under a
 * ConstraintLayout root. The one-argument inflate creates the tree with no parent and without
 * attaching it. The three-argument form lets a caller attach the tree to a parent. Both forms end
 * in bind, which throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class ManagerActivityBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Toolbar managerToolbar;

  @NonNull
  public final ProgressBar teamCoursesProgressBar;

  public ManagerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar managerToolbar, @NonNull ProgressBar teamCoursesProgressBar) {
    this.rootView = rootView;
    this.managerToolbar = managerToolbar;
    this.teamCoursesProgressBar = teamCoursesProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes take effect only once the view is added somewhere. attachToParent is
    // false because there is nothing to add the view to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManagerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManagerActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // manager_toolbar is checked first, so a layout that lacks both views reports the toolbar.
      id = R.id.manager_toolbar;
      Toolbar managerToolbar = rootView.findViewById(id);
      if (managerToolbar == null) {
        break missingId;
      }

      id = R.id.teamCoursesProgressBar;
      ProgressBar teamCoursesProgressBar = rootView.findViewById(id);
      if (teamCoursesProgressBar == null) {
        break missingId;
      }

      return new ManagerActivityBinding((ConstraintLayout) rootView, managerToolbar,
          teamCoursesProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
