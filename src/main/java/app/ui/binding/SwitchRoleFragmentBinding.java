/*
 * View binding for the role-switching fragment layout. inflate creates the layout and bind looks
 * up each required child by id, producing a binding that exposes the member name, save button and
 * role list. The divider must be present but is not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * The binding class for the switch role fragment.
 */
public final class SwitchRoleFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView memberName;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final RecyclerView switchRoleList;

  public SwitchRoleFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerTop, @NonNull TextView memberName, @NonNull Button saveButton,
      @NonNull RecyclerView switchRoleList) {
    this.rootView = rootView;
    this.memberName = memberName;
    this.saveButton = saveButton;
    this.switchRoleList = switchRoleList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchRoleFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when a view is missing the labeled block exits with id
    // holding that view's id, and the exception names it. Views are checked in order, so only the
    // first missing one is reported.
    missingId: {
      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(R.id.divider_top);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.member_name;
      TextView memberName = (TextView) rootView.findViewById(R.id.member_name);
      if (memberName == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = (Button) rootView.findViewById(R.id.save_button);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.switch_role_list;
      RecyclerView switchRoleList = (RecyclerView) rootView.findViewById(R.id.switch_role_list);
      if (switchRoleList == null) {
        break missingId;
      }

      // If the layout root is not a ConstraintLayout, this cast throws ClassCastException.
      return new SwitchRoleFragmentBinding((ConstraintLayout) rootView, dividerTop, memberName,
          saveButton, switchRoleList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SwitchRoleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets inflation use its layout parameters while attachment is left to the next
    // step. When attachToParent is true, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_switch_role, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

}
