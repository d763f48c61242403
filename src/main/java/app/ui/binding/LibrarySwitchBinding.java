/*
 * Abstract data-binding class for the library_switch layout, holding its label, icon and root
 * layout plus the two bound variables, whose setters a generated subclass implements. inflate goes
 * through ViewDataBinding.inflateInternal with the default binding component unless one is given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.download.FilterOptions;
import app.login.ViewToggleListener;

import com.dalnotix.android.R;

/**
 * Base binding for library_switch. listener (a FilterOptions) and item (a ViewToggleListener)
 * keep the last values passed to the setters.
 */
public abstract class LibrarySwitchBinding extends ViewDataBinding {
  public FilterOptions listener;

  public ViewToggleListener item;

  /**
   * Text view of the layout, assigned once in the constructor.
   */
  public final TextView label;

  public final ImageView icon;

  public final ConstraintLayout rootLayout;

  public LibrarySwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label, ImageView icon, ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
    this.icon = icon;
    // The root parameter is kept as rootLayout, separate from the view handed to the superclass as
    // _root.
    this.rootLayout = root;
  }

  public abstract void setListener(FilterOptions listener);

  public abstract void setItem(ViewToggleListener item);

  public static LibrarySwitchBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LibrarySwitchBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // Returns the binding that inflateInternal creates for R.layout.library_switch; the component
    // argument is passed through unchanged.
    return ViewDataBinding.inflateInternal(inflater, R.layout.library_switch, root, attachToRoot, component);
  }
}
