/*
 * Gives a course details step row typed access to its views, rooted at a ConstraintLayout. inflate
 * builds the row from its layout and hands it to bind. bind finds each required child by ID in
 * order, wraps the two included sub-layouts in their own bindings, and throws with the resource
 * name of the first view it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class CourseDetailsStepsListBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Refers to the same ConstraintLayout as rootView; bind passes the root in both places.
   */
  public final ConstraintLayout courseDetailsStepsItem;

  /**
   * A nested binding over the header sub-layout, built by HeaderDividerBinding.bind from the view
   * with ID header_layout.
   */
  public final HeaderDividerBinding headerLayout;

  public final ImageView imageView;

  public final StepTimeBinding notCompletedLayout;

  public final ConstraintLayout step;

  public final TextView stepDescription;

  public final TextView stepDescriptionShowMore;

  public final TextView stepInitial;

  public final TextView stepTitle;

  /**
   * The divider argument is checked for by bind but not stored, so the binding exposes no field
   * for it.
   */
  public CourseDetailsStepsListBinding(ConstraintLayout rootView,
      ConstraintLayout stepsRoot, View divider,
      HeaderDividerBinding headerLayout, ImageView stepImage,
      StepTimeBinding notCompletedLayout, ConstraintLayout stepLayout,
      TextView stepDescription, TextView stepDescriptionShowMore,
      TextView stepInitial, TextView stepTitle) {
    this.rootView = rootView;
    this.courseDetailsStepsItem = stepsRoot;
    this.headerLayout = headerLayout;
    this.imageView = stepImage;
    this.notCompletedLayout = notCompletedLayout;
    this.step = stepLayout;
    this.stepDescription = stepDescription;
    this.stepDescriptionShowMore = stepDescriptionShowMore;
    this.stepInitial = stepInitial;
    this.stepTitle = stepTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CourseDetailsStepsListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params, and it returns
    // the row itself rather than the parent; attaching is then done by hand with addView. A null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.course_details_steps_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CourseDetailsStepsListBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails here
      // with ClassCastException rather than with the missing-view message.
      ConstraintLayout stepsRoot = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header_layout;
      View headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }
      // Hands the included layout's own children to HeaderDividerBinding.bind, which runs before
      // the remaining lookups in this method.
      HeaderDividerBinding binding_headerLayout = HeaderDividerBinding.bind(headerLayout);

      id = R.id.image_view;
      ImageView stepImage = (ImageView) rootView.findViewById(id);
      if (stepImage == null) {
        break missingId;
      }

      id = R.id.not_completed_layout;
      View notCompletedLayout = rootView.findViewById(id);
      if (notCompletedLayout == null) {
        break missingId;
      }
      StepTimeBinding binding_notCompletedLayout = StepTimeBinding.bind(notCompletedLayout);

      id = R.id.step;
      ConstraintLayout stepLayout = (ConstraintLayout) rootView.findViewById(id);
      if (stepLayout == null) {
        break missingId;
      }

      id = R.id.step_description;
      TextView stepDescription = (TextView) rootView.findViewById(id);
      if (stepDescription == null) {
        break missingId;
      }

      id = R.id.step_description_showMore;
      TextView stepDescriptionShowMore = (TextView) rootView.findViewById(id);
      if (stepDescriptionShowMore == null) {
        break missingId;
      }

      id = R.id.step_initial;
      TextView stepInitial = (TextView) rootView.findViewById(id);
      if (stepInitial == null) {
        break missingId;
      }

      id = R.id.step_title;
      TextView stepTitle = (TextView) rootView.findViewById(id);
      if (stepTitle == null) {
        break missingId;
      }

      return new CourseDetailsStepsListBinding((ConstraintLayout) rootView, stepsRoot, divider,
          binding_headerLayout, stepImage, binding_notCompletedLayout, stepLayout, stepDescription,
          stepDescriptionShowMore, stepInitial, stepTitle);
    }
    // id still holds the last ID tried, so the message names the first required view found
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
