/*
 * Binds the title part of a step: a description view and a duration view, a step count and a task
 * icon under a ConstraintLayout root. bind requires all four children to be present. Enclosing
 * bindings such as InkdocStepBinding call it on the included view. The duration view is published
 * under two field names.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.StepDescriptionTextView;
import com.dalnotix.android.axis.learning.ui.TimeDurationTextView;

/**
 * View binding for the step title part.
 */
public final class StepTitlePartBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final StepDescriptionTextView description;

  @NonNull
  public final TimeDurationTextView duration;

  // The same view under the name the URL step screen uses.

  public final TimeDurationTextView durationView;

  @NonNull
  public final TextView stepsCount;

  /**
   * pathSearchInner and taskIcon are required by bind but not stored. duration and durationView
   * end up referring to the same object.
   */
  public StepTitlePartBinding(@NonNull ConstraintLayout root,
      @NonNull StepDescriptionTextView description, @NonNull TimeDurationTextView duration,
      @NonNull ConstraintLayout pathSearchInner, @NonNull TextView stepsCount,
      @NonNull ImageView taskIcon) {
    this.root = root;
    this.description = description;
    this.duration = duration;
    this.durationView = duration;
    this.stepsCount = stepsCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static StepTitlePartBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      StepDescriptionTextView description = rootView.findViewById(R.id.description);
      if (description == null) {
        id = R.id.description;
        break missingId;
      }
      TimeDurationTextView duration = rootView.findViewById(R.id.duration);
      if (duration == null) {
        id = R.id.duration;
        break missingId;
      }

      // The root serves as pathSearchInner, so this step cannot report a missing id. A root that
      // is not a ConstraintLayout throws ClassCastException before stepsCount is checked.
      ConstraintLayout pathSearchInner = (ConstraintLayout) rootView;

      TextView stepsCount = rootView.findViewById(R.id.stepsCount);
      if (stepsCount == null) {
        id = R.id.stepsCount;
        break missingId;
      }
      ImageView taskIcon = rootView.findViewById(R.id.task_icon);
      if (taskIcon == null) {
        id = R.id.task_icon;
        break missingId;
      }

      return new StepTitlePartBinding((ConstraintLayout) rootView, description, duration,
          pathSearchInner, stepsCount, taskIcon);
    }
    // The numeric id becomes package:type/entry text, for example ending in id/task_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
