/*
 * Binds the fragment_trainer_sign_off layout: inflate creates the views and bind finds the
 * course_sign_off view, wrapped in StepsBinding, and the progress bar. Either one missing makes
 * bind throw with the id's resource name, and the root must be a ConstraintLayout because bind
 * casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class TrainerSignOffBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Wrapped binding for the view found under course_sign_off.
   */
  public final StepsBinding courseSignOff;

  /**
   * Found under the progressBar id, the same id name ActivityStepBinding looks up in its own
   * layout.
   */
  public final ProgressBar progressBar;

  public TrainerSignOffBinding(ConstraintLayout rootView, StepsBinding courseSignOff,
      ProgressBar progressBar) {
    this.rootView = rootView;
    this.courseSignOff = courseSignOff;
    this.progressBar = progressBar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TrainerSignOffBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached so bind gets the layout's own root rather than the parent; the manual
    // addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_trainer_sign_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TrainerSignOffBinding bind(View rootView) {
    // The id of the view being looked up is kept for the error message.
    int id;
    // id is set before each lookup, so a break names the first missing view: course_sign_off is
    // checked before progressBar.
    missingId: {
      id = R.id.course_sign_off;
      View courseSignOff = rootView.findViewById(id);
      if (courseSignOff == null) {
        break missingId;
      }
      StepsBinding bindingCourseSignOff = StepsBinding.bind(courseSignOff);

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new TrainerSignOffBinding((ConstraintLayout) rootView, bindingCourseSignOff,
          progressBar);
    }
    // Reached only through a break; the failed id's resource name is added to the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
