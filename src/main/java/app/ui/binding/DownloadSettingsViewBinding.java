/*
 * Declares the abstract data-binding holder for a yes/no download setting with a header. It
 * exposes the option views and header text as fields, plus LibraryOptions and ContentListener
 * variables that subclasses set through the abstract setters. Static inflate methods build the
 * binding from its layout resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.content.download.ContentListener;
import com.dalnotix.android.R;
import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.view.HighlightedCheckedTextView;

public abstract class DownloadSettingsViewBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final HighlightedCheckedTextView noOption;

  public final HighlightedCheckedTextView yesOption;

  public final TextView headerText;

  public LibraryOptions mOptions;

  public ContentListener mViewState;

  /**
   * The views come already resolved from the inflated layout. The root layout, both checked
   * options and the header text are stored after the base class records the component, root and
   * slot count.
   */
  public DownloadSettingsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView menuHeader, ConstraintLayout rootLayout, HighlightedCheckedTextView noOption,
      HighlightedCheckedTextView yesOption, TextView headerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.noOption = noOption;
    this.yesOption = yesOption;
    this.headerText = headerText;
  }

  public static DownloadSettingsViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates to the overload with the component from androidx.databinding.DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the download settings layout through the binding framework with the given component,
   * then casts the result to this type. attachToRoot is passed through unchanged.
   */
  @Deprecated
  public static DownloadSettingsViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (DownloadSettingsViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.download_settings_view, root,
        attachToRoot, component);
  }

  public abstract void setOptions(LibraryOptions options);

  public abstract void setViewState(ContentListener viewState);
}
