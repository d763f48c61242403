/*
 * Wraps the course sign-off screen layout: inflate builds the tree from fragment_course_sign_off
 * and hands its root to bind, which looks up the required child views by id and stores them in
 * final fields. The nested steps view is wrapped in its own StepsBinding, so callers reach its
 * children through courseSignOff. When bind returns, each view it looked up was found; if one is
 * missing it throws instead of returning a partial object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class CourseSignOffBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final StepsBinding courseSignOff;

  @NonNull
  public final ProgressBar progressBar;

  public CourseSignOffBinding(@NonNull ConstraintLayout rootView,
      @NonNull StepsBinding courseSignOff, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.courseSignOff = courseSignOff;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseSignOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still build layout params
    // from it. Attaching, when asked, is done by hand afterwards, so bind gets the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_course_sign_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseSignOffBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.course_sign_off;
      View courseSignOff = rootView.findViewById(id);
      if (courseSignOff == null) {
        break missingId;
      }
      StepsBinding binding_courseSignOff = StepsBinding.bind(courseSignOff);

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new CourseSignOffBinding((ConstraintLayout) rootView, binding_courseSignOff,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
