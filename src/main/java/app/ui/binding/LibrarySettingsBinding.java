/*
 * Declares the abstract data-binding holder for the library settings screen. It exposes a switch,
 * title and footer text, the root layout, and a nested action buttons binding, plus three
 * variables that subclasses set through abstract setters. Static inflate methods build the binding
 * from its layout resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.login.ResultActionListener;
import app.login.ViewToggleListener;
import app.content.download.FilterOptions;
import com.dalnotix.android.R;
import com.dalnotix.android.view.LibrarySwitch;

/**
 * Data-binding holder for library_settings. The nested ActionButtonsBinding takes the same
 * FilterOptions and ResultActionListener types as this binding's viewState and clickHandler.
 */
public abstract class LibrarySettingsBinding extends ViewDataBinding {
  public final LibrarySwitch librarySwitch;

  public final TextView titleText;

  public final ActionButtonsBinding actionButtons;

  public final ConstraintLayout rootLayout;

  public final TextView footerText;

  /**
   * Set through setSettings. The subclass stores the value here.
   */
  public ViewToggleListener settingsViewModel;

  public FilterOptions viewState;

  public ResultActionListener clickHandler;

  public LibrarySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, Barrier midBarrier, LibrarySwitch librarySwitch, TextView titleText,
      ActionButtonsBinding actionButtons, ConstraintLayout rootLayout, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.librarySwitch = librarySwitch;
    this.titleText = titleText;
    this.actionButtons = actionButtons;
    // Registers the nested binding as contained, so its pending bindings run when this binding
    // executes its own.
    setContainedBinding(this.actionButtons);
    this.rootLayout = rootLayout;
    this.footerText = footerText;
  }

  public static LibrarySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Passes the default component from androidx.databinding.DataBindingUtil.getDefaultComponent()
    // to the four-argument overload.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LibrarySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates library_settings with the given component and casts the result to this binding
    // type.
    return (LibrarySettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.library_settings, root, attachToRoot,
        component);
  }

  public abstract void setSettings(ViewToggleListener settings);

  public abstract void setViewState(FilterOptions viewState);

  public abstract void setClickHandler(ResultActionListener clickHandler);
}
