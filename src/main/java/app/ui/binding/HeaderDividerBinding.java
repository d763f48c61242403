/*
 * Binds an existing header-with-divider view: bind requires views with ids divider and header
 * under a ConstraintLayout root, and keeps the header text view and the root. There is no inflate,
 * so the caller must supply a view that is already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class HeaderDividerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView header;

  public HeaderDividerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider1,
      @NonNull TextView header, @NonNull ConstraintLayout headerDividerLayout) {
    this.rootView = rootView;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderDividerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The divider is looked up under R.id.divider, although the local variable is named
      // divider1. A missing divider stops bind before header is checked.
      id = R.id.divider;
      View divider1 = rootView.findViewById(id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      ConstraintLayout headerDividerLayout = (ConstraintLayout) rootView;

      return new HeaderDividerBinding((ConstraintLayout) rootView, divider1, header,
          headerDividerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
