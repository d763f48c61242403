/*
 * Abstract data-binding class for the library_sort_view layout: it holds the root and the three
 * sort option views, plus the listener and sort variables whose setters a generated subclass
 * implements. inflate creates the binding through ViewDataBinding.inflateInternal, defaulting the
 * component through DataBindingUtil.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.download.LibrarySelectionListener;

import com.dalnotix.android.R;
import com.dalnotix.android.library.LibrarySort;
import com.dalnotix.android.view.HighlightedCheckedTextView;

public abstract class LibrarySortViewBinding extends ViewDataBinding {
  /**
   * Listener last set; the generated subclass reads it only when an option is clicked, so it may
   * be null until set.
   */
  public LibrarySelectionListener mListener;

  /**
   * Current sort whose key executeBindings passes to every option to set its checked state.
   */
  public LibrarySort mSort;

  public final ConstraintLayout root;

  public final HighlightedCheckedTextView titleOption;

  public final HighlightedCheckedTextView dateAddedOption;

  public final HighlightedCheckedTextView lastOpenedOption;

  public LibrarySortViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, HighlightedCheckedTextView titleOption,
      HighlightedCheckedTextView dateAddedOption, HighlightedCheckedTextView lastOpenedOption,
      TextView sortMenuHeader) {
    // Only the root and the three options are kept in fields; the header view is passed in but not
    // stored here.
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.titleOption = titleOption;
    this.dateAddedOption = dateAddedOption;
    this.lastOpenedOption = lastOpenedOption;
  }

  public abstract void setListener(LibrarySelectionListener listener);

  public abstract void setSort(LibrarySort sort);

  public static LibrarySortViewBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Convenience form that supplies the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LibrarySortViewBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // Returns the binding that inflateInternal creates for R.layout.library_sort_view, honouring
    // attachToRoot.
    return ViewDataBinding.inflateInternal(inflater, R.layout.library_sort_view, root, attachToRoot, component);
  }
}
