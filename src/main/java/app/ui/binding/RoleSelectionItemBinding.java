/*
 * Binds one row of a role selection list, with a title, a selection checkbox and a bottom divider.
 * The root is exposed twice, as root and as roleItemLayout. inflate creates role_selection_item,
 * and bind checks the three children by id, throwing for the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * View binding for the role_selection_item layout.
 */
public final class RoleSelectionItemBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView roleTitle;

  @NonNull
  public final CheckBox selectedItem;

  @NonNull
  public final ConstraintLayout roleItemLayout;

  /**
   * dividerBottom is accepted but not kept, so the divider cannot be reached through this binding.
   */
  public RoleSelectionItemBinding(@NonNull ConstraintLayout root, @NonNull View dividerBottom,
      @NonNull AppCompatTextView roleTitle, @NonNull CheckBox selectedItem,
      @NonNull ConstraintLayout roleItemLayout) {
    this.root = root;
    this.roleTitle = roleTitle;
    this.selectedItem = selectedItem;
    this.roleItemLayout = roleItemLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates unattached so the parent only supplies layout parameters, then adds the row itself
   * when attachToParent is true.
   */
  @NonNull
  public static RoleSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.role_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoleSelectionItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      View dividerBottom = rootView.findViewById(R.id.divider_bottom);
      if (dividerBottom == null) {
        id = R.id.divider_bottom;
        break missingId;
      }
      AppCompatTextView roleTitle = rootView.findViewById(R.id.role_title);
      if (roleTitle == null) {
        id = R.id.role_title;
        break missingId;
      }
      CheckBox selectedItem = rootView.findViewById(R.id.selected_item);
      if (selectedItem == null) {
        id = R.id.selected_item;
        break missingId;
      }

      // The cast comes after all three lookups, so a missing child is reported before a wrong root
      // type.
      ConstraintLayout roleItemLayout = (ConstraintLayout) rootView;

      return new RoleSelectionItemBinding((ConstraintLayout) rootView, dividerBottom, roleTitle,
          selectedItem, roleItemLayout);
    }
    // The message carries the id as package:type/entry, for example ending in id/role_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
