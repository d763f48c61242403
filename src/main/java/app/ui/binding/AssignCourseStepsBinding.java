/*
 * Binds the steps banner used by the course assignment screens. bind checks that eight child views
 * exist and builds the binding from them. The hint text and step_one must be present, although the
 * binding keeps no field for them. The search banner is stored once and then exposed under four
 * more names, so all five of those fields point at the same LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * View binding for the course assignment steps banner.
 */
public final class AssignCourseStepsBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout contentSteps;

  @NonNull
  public final TextView progressStepNumber;

  @NonNull
  public final LinearLayout searchBanner;

  // The search banner under the names the assign-course screens use.

  public final LinearLayout addAssigneesButton;

  public final LinearLayout searchBar;

  public final LinearLayout searchButton;

  public final LinearLayout addSupervisor;

  @NonNull
  public final View stepFour;

  @NonNull
  public final View stepThree;

  @NonNull
  public final View stepTwo;

  /**
   * The parameter order differs from the field order, so callers must follow this signature. Only
   * root, contentSteps, progressStepNumber, searchBanner and three of the step views end up in
   * fields.
   */
  public AssignCourseStepsBinding(@NonNull ConstraintLayout root,
      @NonNull TextView assignHintSearch, @NonNull ConstraintLayout contentSteps,
      @NonNull TextView progressStepNumber, @NonNull LinearLayout searchBanner,
      @NonNull View stepFour, @NonNull View stepOne, @NonNull View stepThree,
      @NonNull View stepTwo) {
    this.root = root;
    this.contentSteps = contentSteps;
    this.progressStepNumber = progressStepNumber;
    this.searchBanner = searchBanner;
    // These four assignments alias one object. Hiding addSupervisor, for example, also hides what
    // searchBar, searchButton and addAssigneesButton refer to.
    this.addAssigneesButton = searchBanner;
    this.searchBar = searchBanner;
    this.searchButton = searchBanner;
    this.addSupervisor = searchBanner;
    this.stepFour = stepFour;
    this.stepThree = stepThree;
    this.stepTwo = stepTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * The class offers only bind, so the root view must already exist. Lookups run in alphabetical
   * order of id, from assign_hint_search to step_two, and the first missing one in that order is
   * reported. The root is cast to ConstraintLayout only after every lookup succeeds.
   */
  @NonNull
  public static AssignCourseStepsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      TextView assignHintSearch = rootView.findViewById(R.id.assign_hint_search);
      if (assignHintSearch == null) {
        id = R.id.assign_hint_search;
        break missingId;
      }
      ConstraintLayout contentSteps = rootView.findViewById(R.id.content_steps);
      if (contentSteps == null) {
        id = R.id.content_steps;
        break missingId;
      }
      TextView progressStepNumber = rootView.findViewById(R.id.progress_step_number);
      if (progressStepNumber == null) {
        id = R.id.progress_step_number;
        break missingId;
      }
      LinearLayout searchBanner = rootView.findViewById(R.id.search_banner);
      if (searchBanner == null) {
        id = R.id.search_banner;
        break missingId;
      }
      View stepFour = rootView.findViewById(R.id.step_four);
      if (stepFour == null) {
        id = R.id.step_four;
        break missingId;
      }
      View stepOne = rootView.findViewById(R.id.step_one);
      if (stepOne == null) {
        id = R.id.step_one;
        break missingId;
      }
      View stepThree = rootView.findViewById(R.id.step_three);
      if (stepThree == null) {
        id = R.id.step_three;
        break missingId;
      }
      View stepTwo = rootView.findViewById(R.id.step_two);
      if (stepTwo == null) {
        id = R.id.step_two;
        break missingId;
      }

      return new AssignCourseStepsBinding((ConstraintLayout) rootView, assignHintSearch,
          contentSteps, progressStepNumber, searchBanner, stepFour, stepOne, stepThree, stepTwo);
    }
    // The numeric id becomes package:type/entry text for the message. For example, a missing
    // banner yields a message ending in id/search_banner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
