package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;

import app.login.TouchStateListener;
import app.content.download.FilterOptions;

/**
 * Data binding base for new_library_settings. It holds the two variables mViewState and mModel,
 * and the concrete subclass implements their setters.
 */
public abstract class NewLibrarySettingsBinding extends ViewDataBinding {
  public FilterOptions mViewState;

  public TouchStateListener mModel;

  public final TextView inkdocLabel;

  public final NavigationBarBinding configOptions;

  public final ConstraintLayout container;

  public final TextView ownedBooksLabel;

  public NewLibrarySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView inkdocLabel, NavigationBarBinding configOptions, ConstraintLayout container,
      TextView ownedBooksLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inkdocLabel = inkdocLabel;
    this.configOptions = configOptions;
    // Registers the included navigation bar binding as contained in this one, so it is rebound
    // along with this binding.
    setContainedBinding(this.configOptions);
    this.container = container;
    this.ownedBooksLabel = ownedBooksLabel;
  }

  public abstract void setViewState(FilterOptions viewState);

  public abstract void setModel(TouchStateListener model);

  /**
   * Uses the process-wide default component and otherwise behaves like the four-argument overload.
   */
  public static NewLibrarySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * it behaves like {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
   * Used internally and not recommended to call from your code.
   * @param inflater The LayoutInflater used to inflate the view.
   * @param root This is the parent view which the inflated view will be attached to,
   *             but not within this method. Useful for generating the correct LayoutParams.
   * @param attachToRoot true if the inflated view should be attached to the root,
   *                     and false if only the LayoutParams from the root should be applied.
   * @param component The DataBindingComponent to use, or null.
   * @return The ViewDataBinding corresponding to the inflated layout.
   */
  @Deprecated
  public static NewLibrarySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot,
      Object component) {
    // The cast assumes the layout's registered binding class extends this type. If it does not,
    // this throws ClassCastException.
    return (NewLibrarySettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.new_library_settings, root, attachToRoot, component);
  }
}
