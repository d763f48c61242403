/*
 * Gives typed access to a lesson's description, show_fulltext text, duration, title and version
 * views inside one ConstraintLayout. bind checks the five ids in order and throws on the first one
 * missing, so a returned object has all six fields set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.TimeDurationTextView;

/**
 * Bound by FragmentCourseDetailBinding to the view under title_section. It has no inflate and needs
 * an existing view.
 */
public final class LessonInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView showFulltext;

  /**
   * Filled from the view with id time, not from an id named duration; the matching constructor
   * parameter is also called time.
   */
  @NonNull
  public final TimeDurationTextView duration;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView version;

  public LessonInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull TextView showFulltext, @NonNull TimeDurationTextView time, @NonNull TextView title,
      @NonNull ConstraintLayout titleSection, @NonNull TextView version) {
    this.rootView = rootView;
    this.description = description;
    this.showFulltext = showFulltext;
    this.duration = time;
    this.title = title;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LessonInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.show_fulltext;
      TextView showFulltext = rootView.findViewById(id);
      if (showFulltext == null) {
        break missingId;
      }

      // The view at this id must be a TimeDurationTextView. findViewById's generic result is
      // assigned without a check, so a plain TextView here would throw ClassCastException at this
      // line.
      id = R.id.time;
      TimeDurationTextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root doubles as the title section argument; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout titleSection = (ConstraintLayout) rootView;

      id = R.id.version;
      TextView version = rootView.findViewById(id);
      if (version == null) {
        break missingId;
      }

      return new LessonInfoBinding((ConstraintLayout) rootView, description, showFulltext, time,
          title, titleSection, version);
    }
    // id holds whichever of description, show_fulltext, time, title or version was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
