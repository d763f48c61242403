/*
 * Declares the data-binding contract for a bar of three image buttons, with the left and centre
 * buttons each paired with an icon image. Subclasses implement the two setters that take the
 * nullable courseState and learnerProfile variables. The views are fixed at construction, while
 * those two variables are public mutable fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.content.download.FilterOptions;
import app.login.TouchStateListener;

public abstract class NavigationBarBinding extends ViewDataBinding {
  public TouchStateListener learnerProfile;

  public FilterOptions courseState;

  @NonNull
  public final ImageButton leftButton;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageButton centerButton;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final ImageButton rightButton;

  public NavigationBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton leftButton, ImageView leftIcon, ImageButton centerButton, ImageView centerIcon,
      ImageButton rightButton) {
    // The binding component, the root and the local field count go straight to ViewDataBinding;
    // the view fields are assigned only after that constructor returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftButton = leftButton;
    this.leftIcon = leftIcon;
    this.centerButton = centerButton;
    this.centerIcon = centerIcon;
    this.rightButton = rightButton;
  }

  public abstract void setCourseState(@Nullable FilterOptions courseState);

  public abstract void setLearnerProfile(@Nullable TouchStateListener learnerProfile);
}
