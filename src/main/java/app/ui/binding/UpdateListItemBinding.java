/*
 * Declares the data binding contract for an update list row: four bindable variables, three
 * exposed views, and abstract setters that an implementation overrides to record changes and
 * schedule a rebind. inflate resolves the update_list_item layout through
 * ViewDataBinding.inflateInternal, which returns the binding instance created for that layout.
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
import com.dalnotix.android.axis.alerts.NotificationType;
import com.dalnotix.android.axis.alerts.Update;
import com.dalnotix.android.axis.alerts.ui.ActivityClickListener;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel;

@SuppressWarnings("unchecked")
public abstract class UpdateListItemBinding extends ViewDataBinding {
  /**
   * The bindable variables are read by the implementation's executeBindings and click handler and
   * are written through the setters so that each change sets a dirty flag.
   */
  @Bindable
  public NotificationType mNotificationType;

  @Bindable
  public AlertsViewModel mViewModel;

  @Bindable
  public Update mUpdate;

  @Bindable
  public ActivityClickListener mListener;

  @NonNull
  public final TextView activityTime;

  @NonNull
  public final TextView highlightText;

  @NonNull
  public final View stateIndicator;

  /**
   * _localFieldCount is the number of observable fields the implementation tracks; it is passed
   * straight to ViewDataBinding.
   */
  public UpdateListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull View activitySectionDivider, @NonNull TextView activityTime,
      @NonNull TextView highlightText, @NonNull View stateIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityTime = activityTime;
    this.highlightText = highlightText;
    this.stateIndicator = stateIndicator;
  }

  @NonNull
  public static UpdateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated entry point. It delegates to the overload below with the component from
    // androidx.databinding.DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal producing the binding class generated for this layout.
    return (UpdateListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.update_list_item, root, attachToRoot, component);
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind, as
   * UpdateListItemBindingImpl does.
   */
  public abstract void setListener(@Nullable ActivityClickListener listener);

  public abstract void setNotificationType(@Nullable NotificationType notificationType);

  public abstract void setUpdate(@Nullable Update update);

  public abstract void setViewModel(@Nullable AlertsViewModel viewModel);
}
