/*
 * Declares the data binding contract for a notice update row: two bindable variables, the item and
 * its click listener, three exposed views, and abstract setters for an implementation to fill in.
 * inflate resolves update_notice_list_item through ViewDataBinding.inflateInternal, using
 * DataBindingUtil's default component in the three-argument form.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;

@SuppressWarnings("unchecked")
public abstract class UpdateNoticeListItemBinding extends ViewDataBinding {
  @Bindable
  public NoticeUpdateItem noticeUpdateItem;

  @Bindable
  public NoticeClickListener listener;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final View iconView;

  /**
   * Each field is assigned from the constructor argument at its position, so callers must pass
   * views in exactly this order.
   */
  public UpdateNoticeListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, @NonNull View noticeDivider, @NonNull TextView noticeItemDetail,
      @NonNull TextView noticeItemTitle, @NonNull View noticeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = noticeItemDetail;
    this.detailText = noticeItemTitle;
    this.iconView = noticeIcon;
  }

  @NonNull
  public static UpdateNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated entry point. It delegates to the overload below with the component from
    // androidx.databinding.DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdateNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal producing the binding class for this layout; the
    // component may be null.
    return (UpdateNoticeListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.update_notice_list_item, root, attachToRoot, component);
  }

  public abstract void setListener(@Nullable NoticeClickListener listener);

  public abstract void setNoticeUpdateItem(@Nullable NoticeUpdateItem noticeUpdateItem);
}
