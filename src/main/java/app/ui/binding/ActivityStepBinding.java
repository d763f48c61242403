/*
 * Binds the views of the fragment_activity_step layout to typed fields. inflate builds the view
 * tree, and bind finds each required child by id, wrapping four of them in their own binding
 * classes: the mark-complete button, the completed badge, the title part and the trainer sign-off
 * notice. A missing view makes bind throw, naming its id, so an instance exists only if every
 * lookup succeeded. getRoot returns the view that bind received, so the layout's root must be a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class ActivityStepBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout there, so a layout with another root type
   * fails with ClassCastException.
   */
  public final ConstraintLayout rootView;

  public final MarkCompleteButtonBinding markCompleteButtonLayout;

  public final ProgressBar progressBar;

  public final StepCompletedBadgeBinding stepCompletedBadge;

  public final StepTitlePartBinding stepTitlePart;

  public final TrainerSignOffRequiredBinding trainerSignOffRequired;

  public ActivityStepBinding(ConstraintLayout rootView,
      MarkCompleteButtonBinding markCompleteButton, ConstraintLayout parentContainer,
      ProgressBar progressBar, StepCompletedBadgeBinding stepCompletedBadge,
      StepTitlePartBinding stepTitlePart,
      TrainerSignOffRequiredBinding trainerSignOffRequired) {
    this.rootView = rootView;
    this.markCompleteButtonLayout = markCompleteButton;
    this.progressBar = progressBar;
    this.stepCompletedBadge = stepCompletedBadge;
    this.stepTitlePart = stepTitlePart;
    this.trainerSignOffRequired = trainerSignOffRequired;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityStepBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false even when attaching, because LayoutInflater returns the
    // parent rather than the new view when it attaches, and bind needs the layout's own root. The
    // view is added by hand afterwards, so with attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.fragment_activity_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityStepBinding bind(View rootView) {
    // The id of the view being looked up is kept for the error message.
    int id;
    // Each lookup sets id first and breaks out of this block on a null result, so the code after
    // the block reports the first view not found. The lookups run in this fixed order, so when two
    // views are missing only the earlier one is named.
    missingId: {
      id = R.id.mark_complete_button_layout;
      View markCompleteButton = rootView.findViewById(id);
      if (markCompleteButton == null) {
        break missingId;
      }
      // Found children that stand for nested layouts are wrapped in their own binding class before
      // the next lookup runs.
      MarkCompleteButtonBinding bindingMarkCompleteButton = MarkCompleteButtonBinding.bind(markCompleteButton);

      // parent_container must be present for bind to succeed, like every other id checked here.
      id = R.id.parent_container;
      ConstraintLayout parentContainer = rootView.findViewById(id);
      if (parentContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stepCompletedBadge;
      View stepCompletedBadge = rootView.findViewById(id);
      if (stepCompletedBadge == null) {
        break missingId;
      }
      StepCompletedBadgeBinding bindingStepCompletedBadge = StepCompletedBadgeBinding.bind(stepCompletedBadge);

      id = R.id.step_title_part;
      View stepTitlePart = rootView.findViewById(id);
      if (stepTitlePart == null) {
        break missingId;
      }
      StepTitlePartBinding bindingStepTitlePart = StepTitlePartBinding.bind(stepTitlePart);

      id = R.id.trainer_sign_off_required;
      View trainerSignOffRequired = rootView.findViewById(id);
      if (trainerSignOffRequired == null) {
        break missingId;
      }
      TrainerSignOffRequiredBinding bindingTrainerSignOffRequired = TrainerSignOffRequiredBinding.bind(trainerSignOffRequired);

      return new ActivityStepBinding((ConstraintLayout) rootView, bindingMarkCompleteButton,
          parentContainer, progressBar, bindingStepCompletedBadge, bindingStepTitlePart,
          bindingTrainerSignOffRequired);
    }
    // Reached only through a break. getResourceName turns the failed id into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
