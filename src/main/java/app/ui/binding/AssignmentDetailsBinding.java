/*
 * Wraps the assignment details block. bind finds each required child of a ConstraintLayout root in
 * a fixed order and throws with the resource name of the first missing id; otherwise it builds the
 * binding, including a nested binding for the completed-step badge.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class AssignmentDetailsBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout rootView;

  public final TextView assignedByName;

  public final TextView endDate;

  public final TextView startedDate;

  public final StepCompletedBadgeBinding stepCompletedBadge;

  /**
   * Keeps only four views plus the nested badge binding. The label texts, the divider and the
   * container are accepted but not stored.
   */
  public AssignmentDetailsBinding(ConstraintLayout rootView, TextView assignedByName,
      TextView assignedByText, ConstraintLayout container, View divider, TextView endDate,
      TextView endDetails, TextView startDetails, TextView startedDate,
      StepCompletedBadgeBinding stepCompletedBadge) {
    this.rootView = rootView;
    this.assignedByName = assignedByName;
    this.endDate = endDate;
    this.startedDate = startedDate;
    this.stepCompletedBadge = stepCompletedBadge;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AssignmentDetailsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.assignedBy_name;
      TextView assignedByName = rootView.findViewById(id);
      if (assignedByName == null) {
        break missingId;
      }

      id = R.id.assignedBy_text;
      TextView assignedByText = rootView.findViewById(id);
      if (assignedByText == null) {
        break missingId;
      }

      // The root fills the container argument and is also passed as rootView. The layout's root
      // must therefore be a ConstraintLayout, or this cast throws.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.divider_2;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.end_date;
      TextView endDate = rootView.findViewById(id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.end_details;
      TextView endDetails = rootView.findViewById(id);
      if (endDetails == null) {
        break missingId;
      }

      id = R.id.start_details;
      TextView startDetails = rootView.findViewById(id);
      if (startDetails == null) {
        break missingId;
      }

      id = R.id.started_date;
      TextView startedDate = rootView.findViewById(id);
      if (startedDate == null) {
        break missingId;
      }

      id = R.id.stepCompletedBadge;
      View stepCompletedBadge = rootView.findViewById(id);
      if (stepCompletedBadge == null) {
        break missingId;
      }
      // The badge's view is located here and its own binding is built from it, so the badge's
      // inner views are resolved by StepCompletedBadgeBinding.bind.
      StepCompletedBadgeBinding binding_stepCompletedBadge = StepCompletedBadgeBinding.bind(stepCompletedBadge);

      return new AssignmentDetailsBinding(container, assignedByName,
          assignedByText, container, divider, endDate, endDetails, startDetails, startedDate,
          binding_stepCompletedBadge);
    }
    // Only the first id not found is reported, by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
