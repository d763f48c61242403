/*
 * Binds a ConstraintLayout root whose only required child is the mark-complete DisableableButton,
 * and fails with the button id's resource name if that child is absent.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

public final class MarkCompleteButtonBinding implements androidx.viewbinding.ViewBinding {
  public final ConstraintLayout rootView;

  public final DisableableButton markCompleteButton;

  public MarkCompleteButtonBinding(ConstraintLayout rootView, DisableableButton markCompleteButton,
      ConstraintLayout view) {
    this.rootView = rootView;
    this.markCompleteButton = markCompleteButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MarkCompleteButtonBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.markCompleteButton;
      DisableableButton markCompleteButton = rootView.findViewById(id);
      if (markCompleteButton == null) {
        break missingId;
      }

      // The root is cast after the button lookup, so a missing button is reported before a wrong
      // root type. The same object is passed as both rootView and view, and only rootView is
      // stored.
      ConstraintLayout view = (ConstraintLayout) rootView;

      return new MarkCompleteButtonBinding(view, markCompleteButton, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
