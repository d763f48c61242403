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

/**
 * Data-binding base for update_notice_list_item. A concrete subclass implements the setters for
 * the notice item and its click listener.
 */
@SuppressWarnings("unchecked")
public abstract class UpdateNoticeListItemBinding extends ViewDataBinding {
  @Bindable
  public NoticeUpdateItem mNoticeUpdateItem;

  @Bindable
  public NoticeClickListener mListener;

  @NonNull
  public final TextView noticeItemDetail;

  @NonNull
  public final TextView noticeItemTitle;

  @NonNull
  public final View noticeIcon;

  public UpdateNoticeListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, @NonNull View noticeDivider, @NonNull TextView noticeItemDetail,
      @NonNull TextView noticeItemTitle, @NonNull View noticeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noticeItemDetail = noticeItemDetail;
    this.noticeItemTitle = noticeItemTitle;
    this.noticeIcon = noticeIcon;
  }

  @NonNull
  public static UpdateNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated entry point. It delegates to the overload below with the component from
    // d.l.g_2.e().
    return inflate(inflater, root, attachToRoot, d.l.g_2.e());
  }

  @NonNull
  @Deprecated
  public static UpdateNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (UpdateNoticeListItemBinding)ViewDataBinding.y(inflater, R.layout.update_notice_list_item, root, attachToRoot, component);
  }

  public abstract void setListener(@Nullable NoticeClickListener listener);

  public abstract void setNoticeUpdateItem(@Nullable NoticeUpdateItem noticeUpdateItem);
}
