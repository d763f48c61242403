/*
 * Holds the views of the edit-assignees screen: inflate creates the fragment_edit_assignees tree,
 * and bind resolves each required child by id, in a fixed order, before it builds the object. The
 * search banner area is wrapped in a nested AssignCourseStepsBinding. Five fields besides the root
 * are kept; the other views are only checked for presence and passed to the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

public final class EditAssigneesBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView assigneesSelected;

  @NonNull
  public final AssignCourseStepsBinding contentBannerSearch;

  @NonNull
  public final ConstraintLayout contentNoSelected;

  @NonNull
  public final EpoxyRecyclerView recyclerViewAddAssignees;

  @NonNull
  public final OpaqueDisableableButton saveEditAssignees;

  public EditAssigneesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assigneesSelected, @NonNull AssignCourseStepsBinding contentBannerSearch,
      @NonNull ConstraintLayout contentNoSelected, @NonNull ConstraintLayout editAssigneesLayout,
      @NonNull ImageView editCoursesIcNoItems, @NonNull TextView labelAddAssignees,
      @NonNull TextView noAssigneesSelected, @NonNull EpoxyRecyclerView recyclerViewAddAssignees,
      @NonNull OpaqueDisableableButton saveEditAssignees) {
    this.rootView = rootView;
    this.assigneesSelected = assigneesSelected;
    this.contentBannerSearch = contentBannerSearch;
    this.contentNoSelected = contentNoSelected;
    this.recyclerViewAddAssignees = recyclerViewAddAssignees;
    this.saveEditAssignees = saveEditAssignees;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditAssigneesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_assignees, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditAssigneesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The id variable is updated before each lookup. When a lookup returns null and the break
    // leaves the block, id names exactly the missing view, and the code after the block turns it
    // into a resource name for the exception message. For example, a layout without
    // save_edit_assignees passes every earlier check and then throws with a message ending in
    // id/save_edit_assignees.
    missingId: {
      id = R.id.assignees_selected;
      TextView assigneesSelected = rootView.findViewById(id);
      if (assigneesSelected == null) {
        break missingId;
      }

      id = R.id.content_banner_search;
      View contentBannerSearch = rootView.findViewById(id);
      if (contentBannerSearch == null) {
        break missingId;
      }
      AssignCourseStepsBinding binding_contentBannerSearch = AssignCourseStepsBinding.bind(contentBannerSearch);

      id = R.id.content_no_selected;
      ConstraintLayout contentNoSelected = rootView.findViewById(id);
      if (contentNoSelected == null) {
        break missingId;
      }

      // The root itself is used as the edit-assignees layout argument, so no lookup is needed for
      // it. The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      ConstraintLayout editAssigneesLayout = (ConstraintLayout) rootView;

      // The empty-state icon, the label and the no-assignees text below must exist for bind to
      // succeed, although only the constructor receives them.
      id = R.id.edit_courses_ic_no_items;
      ImageView editCoursesIcNoItems = rootView.findViewById(id);
      if (editCoursesIcNoItems == null) {
        break missingId;
      }

      id = R.id.label_add_assignees;
      TextView labelAddAssignees = rootView.findViewById(id);
      if (labelAddAssignees == null) {
        break missingId;
      }

      id = R.id.no_assignees_selected;
      TextView noAssigneesSelected = rootView.findViewById(id);
      if (noAssigneesSelected == null) {
        break missingId;
      }

      id = R.id.recycler_view_add_assignees;
      EpoxyRecyclerView recyclerViewAddAssignees = rootView.findViewById(id);
      if (recyclerViewAddAssignees == null) {
        break missingId;
      }

      id = R.id.save_edit_assignees;
      OpaqueDisableableButton saveEditAssignees = rootView.findViewById(id);
      if (saveEditAssignees == null) {
        break missingId;
      }

      return new EditAssigneesBinding((ConstraintLayout) rootView, assigneesSelected,
          binding_contentBannerSearch, contentNoSelected, editAssigneesLayout,
          editCoursesIcNoItems, labelAddAssignees, noAssigneesSelected, recyclerViewAddAssignees,
          saveEditAssignees);
    }
    // getResourceName returns the package-qualified name in package:type/entry form, so the
    // message points at the layout id rather than at a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
