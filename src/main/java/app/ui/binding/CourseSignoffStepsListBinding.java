/*
 * Gives a course sign-off step row typed access to its check mark, step initial, step name and
 * trainer image, rooted at a ConstraintLayout. inflate creates the row and delegates to bind,
 * which looks up the four children by ID and throws naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class CourseSignoffStepsListBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout rootView;

  public final ImageView checkMark;

  public final TextView stepInitial;

  public final TextView stepName;

  public final ImageView trainerInitialImage;

  public CourseSignoffStepsListBinding(ConstraintLayout rootView,
      ImageView checkMark, TextView stepInitial, TextView stepName,
      ImageView trainerInitialImage) {
    this.rootView = rootView;
    this.checkMark = checkMark;
    this.stepInitial = stepInitial;
    this.stepName = stepName;
    this.trainerInitialImage = trainerInitialImage;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CourseSignoffStepsListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the row layout params from the parent while
    // returning the row itself; addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.course_signoff_steps_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CourseSignoffStepsListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.check_mark;
      ImageView checkMark = (ImageView) rootView.findViewById(id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.step_initial;
      TextView stepInitial = (TextView) rootView.findViewById(id);
      if (stepInitial == null) {
        break missingId;
      }

      id = R.id.step_name;
      TextView stepName = (TextView) rootView.findViewById(id);
      if (stepName == null) {
        break missingId;
      }

      // The resource ID is trainer_Initial_image with a capital I, and the lookup must match the
      // layout's ID exactly.
      id = R.id.trainer_Initial_image;
      ImageView trainerInitialImage = (ImageView) rootView.findViewById(id);
      if (trainerInitialImage == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed, so rootView must be a
      // ConstraintLayout or this line throws ClassCastException.
      return new CourseSignoffStepsListBinding((ConstraintLayout) rootView, checkMark, stepInitial,
          stepName, trainerInitialImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
