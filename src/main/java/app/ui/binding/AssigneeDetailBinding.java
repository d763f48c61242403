/*
 * Holds typed references to the views of the assignee detail screen and builds them from an
 * inflated hierarchy. inflate creates the fragment_assignee_detail layout and passes its root to
 * bind, which looks up each required id in a fixed order. bind stops at the first id that is
 * absent and throws with that id's resource name. When every lookup succeeds, bind passes all the
 * views it found to the constructor, which keeps only a subset as public fields; the rest are
 * checked for presence but not kept. The root view must itself be a CoordinatorLayout, because
 * bind casts it without a check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalnotix.android.R;

public final class AssigneeDetailBinding implements androidx.viewbinding.ViewBinding {
  /**
   * The inflated root, which bind requires to be a CoordinatorLayout; getRoot returns it.
   */
  public final CoordinatorLayout rootView;

  public final AppBarLayout assigneeDetailAppBar;

  public final CollapsingToolbarLayout assigneeDetailCollapsingToolbar;

  public final ContentLoadingProgressBar assigneeDetailCourseProgressBar;

  public final AppCompatTextView assigneeDetailCourseProgressText;

  public final TextView assigneeDetailCourseTitle;

  public final TextView assigneeDetailCourseVersion;

  public final TextView assignerFullName;

  public final TextView courseNotStartedWarning;

  public final ConstraintLayout courseStartDetailsSection;

  public final AppCompatTextView courseStepsCompletedFraction;

  public final RecyclerView courseStepsList;

  public final ConstraintLayout courseStepsSectionHeaderContainer;

  public final TextView courseStepsSectionTitle;

  public final TextView startDate;

  public final TextView traineeFullName;

  public final TextView traineeName;

  public final TextView traineeTime;

  public final TextView traineeUsername;

  public final TextView trainerName;

  public final ConstraintLayout trainerSignOffSection;

  public final TextView trainerTime;

  /**
   * Receives every view bind located, in bind's order, but keeps only 22 of its 45 arguments as
   * fields. The others, such as labels, section borders, the guideline and the scroll container,
   * are checked to be present and then dropped.
   */
  public AssigneeDetailBinding(CoordinatorLayout rootView, ConstraintLayout assignByDetailsSection,
      AppBarLayout assigneeDetailAppBar, CollapsingToolbarLayout assigneeDetailCollapsingToolbar,
      ContentLoadingProgressBar assigneeDetailCourseProgressBar,
      AppCompatTextView assigneeDetailCourseProgressText, TextView assigneeDetailCourseTitle,
      TextView assigneeDetailCourseVersion, ConstraintLayout assigneeDetailHeader,
      TextView assigneeDetailTitle, ConstraintLayout assigneeDetailTraineeCourseInfoContainer,
      CoordinatorLayout assigneeDetailScreen, TextView assignerFullName, TextView assignerLabel,
      TextView courseNotStartedWarning,
      View courseProgressSectionBorder, TextView courseProgressTitle, TextView courseStartDetailLabel,
      ConstraintLayout courseStartDetailsSection,
      AppCompatTextView courseStepsCompletedFraction, TextView courseStepsCompletedLabel,
      RecyclerView courseStepsList, View courseStepsSectionBorder,
      ConstraintLayout courseStepsSectionHeaderContainer, TextView courseStepsSectionTitle,
      Guideline guideline, NestedScrollView scrollContainer, View signOffSectionBorder,
      TextView startDate, ImageView startDetailIcon, View traineeDetailsSectionBorder,
      TextView traineeFullName, TextView traineeLabel, TextView traineeName, TextView traineeNameLabel,
      TextView traineeSignOffSectionTitle, TextView traineeTime, TextView traineeTimeLabel,
      TextView traineeUsername, TextView trainerName, TextView trainerNameLabel,
      ConstraintLayout trainerSignOffSection, TextView trainerSignOffSectionTitle,
      TextView trainerTime, TextView trainerTimeLabel) {
    // rootView and assigneeDetailScreen arrive as the same object, so storing the first is enough.
    this.rootView = rootView;
    this.assigneeDetailAppBar = assigneeDetailAppBar;
    this.assigneeDetailCollapsingToolbar = assigneeDetailCollapsingToolbar;
    this.assigneeDetailCourseProgressBar = assigneeDetailCourseProgressBar;
    this.assigneeDetailCourseProgressText = assigneeDetailCourseProgressText;
    this.assigneeDetailCourseTitle = assigneeDetailCourseTitle;
    this.assigneeDetailCourseVersion = assigneeDetailCourseVersion;
    this.assignerFullName = assignerFullName;
    this.courseNotStartedWarning = courseNotStartedWarning;
    this.courseStartDetailsSection = courseStartDetailsSection;
    this.courseStepsCompletedFraction = courseStepsCompletedFraction;
    this.courseStepsList = courseStepsList;
    this.courseStepsSectionHeaderContainer = courseStepsSectionHeaderContainer;
    this.courseStepsSectionTitle = courseStepsSectionTitle;
    this.startDate = startDate;
    this.traineeFullName = traineeFullName;
    this.traineeName = traineeName;
    this.traineeTime = traineeTime;
    this.traineeUsername = traineeUsername;
    this.trainerName = trainerName;
    this.trainerSignOffSection = trainerSignOffSection;
    this.trainerTime = trainerTime;
  }

  /**
   * The narrowed return type lets callers use the CoordinatorLayout without a cast.
   */
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Walks the required ids inside a labelled block. id always holds the id looked up most
   * recently, so a break leaves it naming the view that was not found.
   */
  public static AssigneeDetailBinding bind(View rootView) {
    // Declared outside the block so the error path after it can still read the failing id.
    int id;
    missingId: {
      // findViewById searches rootView and its descendants. The first missing view ends the walk,
      // so only one id is reported even if several views are absent.
      id = R.id.assign_by_details_section;
      // The typed local means a view found with a different class throws ClassCastException here
      // instead of taking the error path.
      ConstraintLayout assignByDetailsSection = rootView.findViewById(id);
      if (assignByDetailsSection == null) {
        break missingId;
      }

      id = R.id.assignee_detail_app_bar;
      AppBarLayout assigneeDetailAppBar = rootView.findViewById(id);
      if (assigneeDetailAppBar == null) {
        break missingId;
      }

      id = R.id.assignee_detail_collapsing_toolbar;
      CollapsingToolbarLayout assigneeDetailCollapsingToolbar = rootView.findViewById(id);
      if (assigneeDetailCollapsingToolbar == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_progress_bar;
      ContentLoadingProgressBar assigneeDetailCourseProgressBar = rootView.findViewById(id);
      if (assigneeDetailCourseProgressBar == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_progress_text;
      AppCompatTextView assigneeDetailCourseProgressText = rootView.findViewById(id);
      if (assigneeDetailCourseProgressText == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_title;
      TextView assigneeDetailCourseTitle = rootView.findViewById(id);
      if (assigneeDetailCourseTitle == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_version;
      TextView assigneeDetailCourseVersion = rootView.findViewById(id);
      if (assigneeDetailCourseVersion == null) {
        break missingId;
      }

      // The header and title must be present but are not exposed as fields; exposing one needs
      // both a field and an assignment in the constructor.
      id = R.id.assignee_detail_header;
      ConstraintLayout assigneeDetailHeader = rootView.findViewById(id);
      if (assigneeDetailHeader == null) {
        break missingId;
      }

      id = R.id.assignee_detail_title;
      TextView assigneeDetailTitle = rootView.findViewById(id);
      if (assigneeDetailTitle == null) {
        break missingId;
      }

      id = R.id.assignee_detail_trainee_course_info_container;
      ConstraintLayout assigneeDetailTraineeCourseInfoContainer = rootView.findViewById(id);
      if (assigneeDetailTraineeCourseInfoContainer == null) {
        break missingId;
      }

      // The root fills the assigneeDetailScreen argument without a lookup. This cast throws
      // ClassCastException if the layout's root is not a CoordinatorLayout, but only after every
      // earlier lookup has succeeded.
      CoordinatorLayout assigneeDetailScreen = (CoordinatorLayout) rootView;

      id = R.id.assigner_full_name;
      TextView assignerFullName = rootView.findViewById(id);
      if (assignerFullName == null) {
        break missingId;
      }

      id = R.id.assigner_label;
      TextView assignerLabel = rootView.findViewById(id);
      if (assignerLabel == null) {
        break missingId;
      }

      id = R.id.course_not_started_warning;
      TextView courseNotStartedWarning = rootView.findViewById(id);
      if (courseNotStartedWarning == null) {
        break missingId;
      }

      id = R.id.course_progress_section_border;
      View courseProgressSectionBorder = rootView.findViewById(id);
      if (courseProgressSectionBorder == null) {
        break missingId;
      }

      id = R.id.course_progress_title;
      TextView courseProgressTitle = rootView.findViewById(id);
      if (courseProgressTitle == null) {
        break missingId;
      }

      id = R.id.course_start_detail_label;
      TextView courseStartDetailLabel = rootView.findViewById(id);
      if (courseStartDetailLabel == null) {
        break missingId;
      }

      id = R.id.course_start_details_section;
      ConstraintLayout courseStartDetailsSection = rootView.findViewById(id);
      if (courseStartDetailsSection == null) {
        break missingId;
      }

      id = R.id.course_steps_completed_fraction;
      AppCompatTextView courseStepsCompletedFraction = rootView.findViewById(id);
      if (courseStepsCompletedFraction == null) {
        break missingId;
      }

      id = R.id.course_steps_completed_label;
      TextView courseStepsCompletedLabel = rootView.findViewById(id);
      if (courseStepsCompletedLabel == null) {
        break missingId;
      }

      id = R.id.course_steps_list;
      // Only the list's presence is checked; nothing here sets its adapter or layout manager.
      RecyclerView courseStepsList = rootView.findViewById(id);
      if (courseStepsList == null) {
        break missingId;
      }

      id = R.id.course_steps_section_border;
      View courseStepsSectionBorder = rootView.findViewById(id);
      if (courseStepsSectionBorder == null) {
        break missingId;
      }

      id = R.id.course_steps_section_header_container;
      ConstraintLayout courseStepsSectionHeaderContainer = rootView.findViewById(id);
      if (courseStepsSectionHeaderContainer == null) {
        break missingId;
      }

      id = R.id.course_steps_section_title;
      TextView courseStepsSectionTitle = rootView.findViewById(id);
      if (courseStepsSectionTitle == null) {
        break missingId;
      }

      // guideline is checked and passed on but is not kept as a field.
      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = rootView.findViewById(id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.sign_off_section_border;
      View signOffSectionBorder = rootView.findViewById(id);
      if (signOffSectionBorder == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextView startDate = rootView.findViewById(id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_detail_icon;
      ImageView startDetailIcon = rootView.findViewById(id);
      if (startDetailIcon == null) {
        break missingId;
      }

      id = R.id.trainee_details_section_border;
      View traineeDetailsSectionBorder = rootView.findViewById(id);
      if (traineeDetailsSectionBorder == null) {
        break missingId;
      }

      id = R.id.trainee_full_name;
      TextView traineeFullName = rootView.findViewById(id);
      if (traineeFullName == null) {
        break missingId;
      }

      id = R.id.trainee_label;
      TextView traineeLabel = rootView.findViewById(id);
      if (traineeLabel == null) {
        break missingId;
      }

      id = R.id.trainee_name;
      TextView traineeName = rootView.findViewById(id);
      if (traineeName == null) {
        break missingId;
      }

      id = R.id.trainee_name_label;
      TextView traineeNameLabel = rootView.findViewById(id);
      if (traineeNameLabel == null) {
        break missingId;
      }

      id = R.id.trainee_sign_off_section_title;
      TextView traineeSignOffSectionTitle = rootView.findViewById(id);
      if (traineeSignOffSectionTitle == null) {
        break missingId;
      }

      id = R.id.trainee_time;
      TextView traineeTime = rootView.findViewById(id);
      if (traineeTime == null) {
        break missingId;
      }

      id = R.id.trainee_time_label;
      TextView traineeTimeLabel = rootView.findViewById(id);
      if (traineeTimeLabel == null) {
        break missingId;
      }

      id = R.id.trainee_username;
      TextView traineeUsername = rootView.findViewById(id);
      if (traineeUsername == null) {
        break missingId;
      }

      id = R.id.trainer_name;
      TextView trainerName = rootView.findViewById(id);
      if (trainerName == null) {
        break missingId;
      }

      id = R.id.trainer_name_label;
      TextView trainerNameLabel = rootView.findViewById(id);
      if (trainerNameLabel == null) {
        break missingId;
      }

      // This id must match the layout exactly, including its mixed case, or bind fails at this
      // step.
      id = R.id.trainer_signOff_section;
      ConstraintLayout trainerSignOffSection = rootView.findViewById(id);
      if (trainerSignOffSection == null) {
        break missingId;
      }

      id = R.id.trainer_sign_off_section_title;
      TextView trainerSignOffSectionTitle = rootView.findViewById(id);
      if (trainerSignOffSectionTitle == null) {
        break missingId;
      }

      id = R.id.trainer_time;
      TextView trainerTime = rootView.findViewById(id);
      if (trainerTime == null) {
        break missingId;
      }

      id = R.id.trainer_time_label;
      TextView trainerTimeLabel = rootView.findViewById(id);
      if (trainerTimeLabel == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Many neighbours share the
      // TextView type, so a swap would compile and quietly bind the wrong view to a field.
      return new AssigneeDetailBinding((CoordinatorLayout) rootView, assignByDetailsSection,
          assigneeDetailAppBar, assigneeDetailCollapsingToolbar, assigneeDetailCourseProgressBar,
          assigneeDetailCourseProgressText, assigneeDetailCourseTitle, assigneeDetailCourseVersion,
          assigneeDetailHeader, assigneeDetailTitle, assigneeDetailTraineeCourseInfoContainer,
          assigneeDetailScreen, assignerFullName, assignerLabel,
          courseNotStartedWarning, courseProgressSectionBorder, courseProgressTitle,
          courseStartDetailLabel, courseStartDetailsSection, courseStepsCompletedFraction,
          courseStepsCompletedLabel, courseStepsList, courseStepsSectionBorder,
          courseStepsSectionHeaderContainer, courseStepsSectionTitle, guideline,
          scrollContainer, signOffSectionBorder, startDate, startDetailIcon,
          traineeDetailsSectionBorder, traineeFullName, traineeLabel, traineeName, traineeNameLabel,
          traineeSignOffSectionTitle, traineeTime, traineeTimeLabel, traineeUsername, trainerName,
          trainerNameLabel, trainerSignOffSection, trainerSignOffSectionTitle, trainerTime,
          trainerTimeLabel);
    }
    // Example: if trainer_time is missing, id still holds R.id.trainer_time, and the message ends
    // with that view's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never get a binding with some views
    // unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * When attachToParent is true, parent must be non-null because it receives addView. When it is
   * false, inflate uses parent only for the root's layout parameters.
   */
  public static AssigneeDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching and adding the view afterwards keeps root as the layout's own
    // root, so bind gets the CoordinatorLayout and not the parent.
    View root = inflater.inflate(R.layout.fragment_assignee_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout missing any required view fails here, possibly after the root has already been
    // added to parent.
    return bind(root);
  }
}
