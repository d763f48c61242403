/*
 * Declares the abstract data-binding holder for one urgent notice row. It keeps the time text view
 * as a field, along with the notice item and click listener that subclasses store through the
 * abstract setters.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;

/**
 * Data-binding holder for urgent_notice_list_item. The abstract setters feed item and listener,
 * and the three-argument inflate passes the component from androidx.databinding.DataBindingUtil.getDefaultComponent().
 */
public abstract class UrgentNoticeListItemBinding extends ViewDataBinding {
  public final TextView timeText;

  public NoticeUpdateItem item;

  public NoticeClickListener listener;

  /**
   * The divider view is accepted but not kept. Only the time text is stored.
   */
  public UrgentNoticeListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.timeText = timeText;
  }

  public static UrgentNoticeListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UrgentNoticeListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates the urgent notice row layout through the binding framework and casts the result to
    // this type.
    return (UrgentNoticeListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.urgent_notice_list_item, root,
        attachToRoot, component);
  }

  public abstract void setItem(NoticeUpdateItem item);

  public abstract void setListener(NoticeClickListener listener);
}
