/*
 * Binds the course detail screen, whose root is a CoordinatorLayout. inflate creates the
 * fragment_course_detail tree. bind then checks the required ids one at a time and wraps four
 * sections in their own bindings: completed_progress_section, display_initials, progress_section
 * and title_section. Only the sign-off placeholder button may be absent. Callers get typed access
 * to the app bar, the sign-off button, the step labels, the progress bar, the recycler and the
 * nested section bindings through public final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.dalnotix.android.R;

public final class FragmentCourseDetailBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Nested binding over completed_progress_section; its child views are reached through this
   * binding, not through fields of the outer class.
   */
  @NonNull
  public final AssignmentDetailsBinding completedProgressSection;

  @NonNull
  public final MaterialButton courseSignOffButton;

  @NonNull
  public final TextView courseStepsNumbers;

  @NonNull
  public final TextView courseStepsTitle;

  @NonNull
  public final ProgressBar detailsFullProgress;

  /**
   * Holds a TrainerDetailsBinding built from the view with id display_initials.
   */
  @NonNull
  public final TrainerDetailsBinding displayInitials;

  @NonNull
  public final NestedScrollView nestedContainer;

  /**
   * Holds the binding for progress_section, which in turn carries a CourseProgressDetailsBinding
   * for its started_progress_section child.
   */
  @NonNull
  public final ProgressSectionBinding progressSection;

  @NonNull
  public final RecyclerView stepsRecyclerview;

  /**
   * Built by LessonInfoBinding.bind from title_section, which casts that view to ConstraintLayout.
   */
  @NonNull
  public final LessonInfoBinding titleSection;

  public FragmentCourseDetailBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull AssignmentDetailsBinding completedProgressSection,
      @NonNull ConstraintLayout constraint, @NonNull ConstraintLayout constraintLayout,
      @NonNull MaterialButton courseSignOffButton, Button courseSignOffButtonPlaceholder,
      @NonNull TextView courseStepsNumbers, @NonNull TextView courseStepsTitle,
      @NonNull CoordinatorLayout root, @NonNull ProgressBar detailsFullProgress,
      @NonNull TrainerDetailsBinding displayInitials, @NonNull View divider1,
      @NonNull NestedScrollView nestedContainer, @NonNull ProgressSectionBinding progressSection,
      @NonNull RecyclerView stepsRecyclerview, @NonNull LessonInfoBinding titleSection) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.collapsingToolbar = collapsingToolbar;
    this.completedProgressSection = completedProgressSection;
    this.courseSignOffButton = courseSignOffButton;
    this.courseStepsNumbers = courseStepsNumbers;
    this.courseStepsTitle = courseStepsTitle;
    this.detailsFullProgress = detailsFullProgress;
    this.displayInitials = displayInitials;
    this.nestedContainer = nestedContainer;
    this.progressSection = progressSection;
    this.stepsRecyclerview = stepsRecyclerview;
    this.titleSection = titleSection;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so the parent, if any, only supplies layout params.
    // When attachToParent is true the root is added by hand, and bind still gets the
    // CoordinatorLayout rather than the parent.
    View root = inflater.inflate(R.layout.fragment_course_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCourseDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in the order below, and the first missing id ends the block. For example, a
    // layout that has appbar and collapsing_toolbar but lacks completed_progress_section throws
    // naming completed_progress_section, and no later ids are examined.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.completed_progress_section;
      View completedProgressSection = rootView.findViewById(id);
      if (completedProgressSection == null) {
        break missingId;
      }
      AssignmentDetailsBinding binding_completedProgressSection = AssignmentDetailsBinding.bind(completedProgressSection);

      // constraint and constraint_layout must be present for bind to succeed, though only the
      // constructor receives them.
      id = R.id.constraint;
      ConstraintLayout constraint = rootView.findViewById(id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.course_signOff_button;
      MaterialButton courseSignOffButton = rootView.findViewById(id);
      if (courseSignOffButton == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants.
      Button courseSignOffButtonPlaceholder = rootView.findViewById(R.id.course_signOff_button_placeholder);

      // The placeholder lookup above leaves id untouched, and id is reassigned here before the
      // next check, so an error message never names the placeholder. The step numbers and title
      // are required.
      id = R.id.course_steps_numbers;
      TextView courseStepsNumbers = rootView.findViewById(id);
      if (courseStepsNumbers == null) {
        break missingId;
      }

      id = R.id.course_steps_title;
      TextView courseStepsTitle = rootView.findViewById(id);
      if (courseStepsTitle == null) {
        break missingId;
      }

      // The root serves as the root argument without a lookup. The cast throws ClassCastException
      // if the layout's root is not a CoordinatorLayout.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.details_full_progress;
      ProgressBar detailsFullProgress = rootView.findViewById(id);
      if (detailsFullProgress == null) {
        break missingId;
      }

      id = R.id.display_initials;
      View displayInitials = rootView.findViewById(id);
      if (displayInitials == null) {
        break missingId;
      }
      TrainerDetailsBinding binding_displayInitials = TrainerDetailsBinding.bind(displayInitials);

      id = R.id.divider_1;
      View divider1 = rootView.findViewById(id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.nested_container;
      NestedScrollView nestedContainer = rootView.findViewById(id);
      if (nestedContainer == null) {
        break missingId;
      }

      id = R.id.progress_section;
      View progressSection = rootView.findViewById(id);
      if (progressSection == null) {
        break missingId;
      }
      ProgressSectionBinding binding_progressSection = ProgressSectionBinding.bind(progressSection);

      id = R.id.steps_recyclerview;
      RecyclerView stepsRecyclerview = rootView.findViewById(id);
      if (stepsRecyclerview == null) {
        break missingId;
      }

      id = R.id.title_section;
      View titleSection = rootView.findViewById(id);
      if (titleSection == null) {
        break missingId;
      }
      LessonInfoBinding binding_titleSection = LessonInfoBinding.bind(titleSection);

      // rootView is cast again here and is also passed as root, so both arguments are the same
      // object. The placeholder is the only argument that may be null.
      return new FragmentCourseDetailBinding((CoordinatorLayout) rootView, appbar, collapsingToolbar,
          binding_completedProgressSection, constraint, constraintLayout, courseSignOffButton,
          courseSignOffButtonPlaceholder, courseStepsNumbers, courseStepsTitle, root,
          detailsFullProgress, binding_displayInitials, divider1, nestedContainer,
          binding_progressSection, stepsRecyclerview, binding_titleSection);
    }
    // This point is reached only through a break, so id is the last id assigned, the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
