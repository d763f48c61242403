/*
 * Wraps a layout whose root view is itself the extended floating action button, so the same view
 * serves as both rootView and assignCourseFab.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FabBinding implements ViewBinding {
  @NonNull
  public final ExtendedFloatingActionButton rootView;

  @NonNull
  public final ExtendedFloatingActionButton assignCourseFab;

  public FabBinding(@NonNull ExtendedFloatingActionButton rootView,
      @NonNull ExtendedFloatingActionButton fab) {
    this.rootView = rootView;
    this.assignCourseFab = fab;
  }

  @Override
  @NonNull
  public ExtendedFloatingActionButton getRoot() {
    return rootView;
  }

  @NonNull
  public static FabBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with ClassCastException.
    ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) rootView;

    return new FabBinding(fab, fab);
  }

}
