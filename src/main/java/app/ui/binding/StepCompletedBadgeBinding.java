/*
 * Binds the completed-step badge. It checks that the background, badge image and text views exist
 * but keeps only the root and the text view. There is only bind and no inflate; InkdocStepBinding
 * calls it on a view found inside its own layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * View binding for the completed-step badge.
 */
public final class StepCompletedBadgeBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView completedText;

  public StepCompletedBadgeBinding(@NonNull ConstraintLayout root, @NonNull View background,
      @NonNull ImageView completedBadge, @NonNull TextView completedText,
      @NonNull ConstraintLayout stepCompletedBadge) {
    this.root = root;
    this.completedText = completedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * The lookup order is background, completed_badge, completedText, and it decides which id the
   * error names. A throw here also aborts any enclosing bind that called this one.
   */
  @NonNull
  public static StepCompletedBadgeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      View background = rootView.findViewById(R.id.background);
      if (background == null) {
        id = R.id.background;
        break missingId;
      }
      ImageView completedBadge = rootView.findViewById(R.id.completed_badge);
      if (completedBadge == null) {
        id = R.id.completed_badge;
        break missingId;
      }
      TextView completedText = rootView.findViewById(R.id.completedText);
      if (completedText == null) {
        id = R.id.completedText;
        break missingId;
      }
      ConstraintLayout stepCompletedBadge = (ConstraintLayout) rootView;

      return new StepCompletedBadgeBinding((ConstraintLayout) rootView, background, completedBadge,
          completedText, stepCompletedBadge);
    }
    // The numeric id becomes package:type/entry text, for example ending in id/completedText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
