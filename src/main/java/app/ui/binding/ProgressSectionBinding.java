/*
 * Gives typed access to the assigned-by name and text inside a progress section, and to a nested
 * CourseProgressDetailsBinding for its started_progress_section child. bind requires
 * assignedBy_name, assignedBy_text, divider_2 and started_progress_section, in that order, and
 * throws naming the first one absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * Binds the view that FragmentCourseDetailBinding finds under progress_section. It has no inflate
 * and only works on a view that already exists.
 */
public final class ProgressSectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView assignedByName;

  @NonNull
  public final TextView assignedByText;

  /**
   * Holds the CourseProgressDetailsBinding built from the started_progress_section view. It does
   * not hold the ConstraintLayout constructor parameter of the same name, which is only the root
   * cast.
   */
  @NonNull
  public final CourseProgressDetailsBinding startedProgressSection;

  public ProgressSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assignedByName, @NonNull TextView assignedByText, @NonNull View divider2,
      @NonNull ConstraintLayout startedProgressSection,
      @NonNull CourseProgressDetailsBinding startedProgress) {
    this.rootView = rootView;
    this.assignedByName = assignedByName;
    this.assignedByText = assignedByText;
    this.startedProgressSection = startedProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressSectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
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

      id = R.id.divider_2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      // Here the root is reused as the startedProgressSection argument. The child with id
      // started_progress_section is looked up next and becomes the nested binding, so the two must
      // not be confused when editing the constructor call.
      ConstraintLayout startedProgressSection = (ConstraintLayout) rootView;

      id = R.id.started_progress_section;
      View startedProgress = rootView.findViewById(id);
      if (startedProgress == null) {
        break missingId;
      }
      // The wrapping happens only after divider_2 and the root cast have passed, and it is the
      // last step before construction.
      CourseProgressDetailsBinding binding_startedProgress = CourseProgressDetailsBinding.bind(startedProgress);

      return new ProgressSectionBinding((ConstraintLayout) rootView, assignedByName, assignedByText,
          divider2, startedProgressSection, binding_startedProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
