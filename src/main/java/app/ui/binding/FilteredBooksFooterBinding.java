/*
 * Abstract data-binding class for the filtered_books_footer layout. It holds the four views and
 * the two bound variables, mExpanded and mItem, while a generated subclass implements the setters
 * that record changes and request a rebind. inflate goes through ViewDataBinding.inflateInternal,
 * which returns the binding registered for that layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.download.FilterMessageViewModel;

import com.dalnotix.android.R;

public abstract class FilteredBooksFooterBinding extends ViewDataBinding {
  /**
   * Last value passed to setExpanded; executeBindings reads it when rebuilding the message.
   */
  public boolean mExpanded;

  /**
   * Last item passed to setItem; null is allowed and leaves the state and message null during
   * binding.
   */
  public FilterMessageViewModel mItem;

  public final LinearLayout footerContainer;

  public final ImageView icon;

  public final TextView message;

  public final TextView status;

  public FilteredBooksFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout footerContainer, ImageView icon, TextView message, TextView status) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footerContainer = footerContainer;
    this.icon = icon;
    this.message = message;
    this.status = status;
  }

  public abstract void setExpanded(boolean expanded);

  public abstract void setItem(FilterMessageViewModel item);

  public static FilteredBooksFooterBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FilteredBooksFooterBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The component argument is handed to inflateInternal unchanged along with the layout id.
    return ViewDataBinding.inflateInternal(inflater, R.layout.filtered_books_footer, root, attachToRoot, component);
  }
}
