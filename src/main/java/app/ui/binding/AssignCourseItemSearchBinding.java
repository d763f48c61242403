/*
 * Holds typed references to the views of one course search list row: a color square, a checkbox, a
 * title and a version label. inflate builds the row from its layout and passes the root to bind.
 * bind finds each child by id and throws if one is absent. The root view itself is exposed twice,
 * as root and as courseItemLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * View binding for the assign_course_item_search_list layout.
 */
public final class AssignCourseItemSearchBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final View courseColorSquare;

  @NonNull
  public final CheckBox courseItemCheckbox;

  @NonNull
  public final ConstraintLayout courseItemLayout;

  @NonNull
  public final TextView courseItemTitle;

  @NonNull
  public final TextView courseItemVersion;

  public AssignCourseItemSearchBinding(@NonNull ConstraintLayout root, @NonNull View
      courseColorSquare, @NonNull CheckBox courseItemCheckbox,
      @NonNull ConstraintLayout courseItemLayout,
      @NonNull TextView courseItemTitle, @NonNull TextView courseItemVersion) {
    this.root = root;
    this.courseColorSquare = courseColorSquare;
    this.courseItemCheckbox = courseItemCheckbox;
    this.courseItemLayout = courseItemLayout;
    this.courseItemTitle = courseItemTitle;
    this.courseItemVersion = courseItemVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with attachToParent false, so the parent only supplies layout parameters, then adds
   * the root itself when asked. Either way the returned binding wraps the new row root, not the
   * parent.
   */
  @NonNull
  public static AssignCourseItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assign_course_item_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are looked up in a fixed order: course_color_square, course_item_checkbox,
   * course_item_title, course_item_version. When several are missing, the error names the first of
   * these. The root must be a ConstraintLayout, or a cast fails with ClassCastException.
   */
  @NonNull
  public static AssignCourseItemSearchBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      View courseColorSquare = rootView.findViewById(R.id.course_color_square);
      if (courseColorSquare == null) {
        id = R.id.course_color_square;
        break missingId;
      }
      CheckBox courseItemCheckbox = rootView.findViewById(R.id.course_item_checkbox);
      if (courseItemCheckbox == null) {
        id = R.id.course_item_checkbox;
        break missingId;
      }

      // No lookup happens here because the root itself fills this field, so it can never be the
      // reported missing id.
      ConstraintLayout courseItemLayout = (ConstraintLayout) rootView;

      TextView courseItemTitle = rootView.findViewById(R.id.course_item_title);
      if (courseItemTitle == null) {
        id = R.id.course_item_title;
        break missingId;
      }

      TextView courseItemVersion = rootView.findViewById(R.id.course_item_version);
      if (courseItemVersion == null) {
        id = R.id.course_item_version;
        break missingId;
      }

      return new AssignCourseItemSearchBinding((ConstraintLayout) rootView, courseColorSquare,
          courseItemCheckbox, courseItemLayout, courseItemTitle, courseItemVersion);
    }
    // getResourceName turns the numeric id into package:type/entry text, so a missing title gives
    // a message ending in id/course_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
