/*
 * Abstract data-binding base for the activity_list_item row. A generated subclass passes in the
 * six row views, which the constructor keeps in final fields, and implements the setters for the
 * six layout variables. Both inflate methods end in ViewDataBinding.inflateInternal with
 * R.layout.activity_list_item; the shorter one only fills in the default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NotificationType;
import com.dalnotix.android.axis.alerts.Update;
import com.dalnotix.android.axis.alerts.ui.ActivityClickListener;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel;

/**
 * Base for the activity_list_item binding. The variable fields hold the layout variables, and a subclass
 * implements the abstract setters.
 */
public abstract class ActivityListItemBinding extends ViewDataBinding {
    public ActivityClickListener clickListener;
    public AlertsViewModel viewModel;
    public NotificationType notificationType;
    public Update update;
    public Boolean showDetails;
    public Boolean showIcon;
    public final View titleView;
    public final View listContainer;
    public final TextView subtitleView;
    public final TextView timestampView;
    public final TextView descriptionView;
    public final View indicatorView;
    /**
     * Views are stored by position, not by name: itemLayout becomes titleView, tvCourseName
     * becomes subtitleView, tvCourseNameContent becomes timestampView, tvDescription becomes
     * descriptionView and tvUnreadDot becomes indicatorView. A subclass must therefore pass them
     * in that order.
     */
    public ActivityListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, View itemLayout, View listContainer, TextView tvCourseName, TextView tvCourseNameContent, TextView tvDescription, View tvUnreadDot) {
        // The local field count tells the data-binding base how many observable objects this
        // binding can register for change callbacks.
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = itemLayout;
        this.listContainer = listContainer;
        this.subtitleView = tvCourseName;
        this.timestampView = tvCourseNameContent;
        this.descriptionView = tvDescription;
        this.indicatorView = tvUnreadDot;
    }
    public abstract void setClickListener(ActivityClickListener clickListener);
    public abstract void setViewModel(AlertsViewModel viewModel);
    public abstract void setNotificationType(NotificationType notificationType);
    public abstract void setUpdate(Update update);
    public abstract void setShowDetails(Boolean showDetails);
    public abstract void setShowIcon(Boolean showIcon);
    public static ActivityListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the component from androidx.databinding.DataBindingUtil.getDefaultComponent(). The overload below takes it explicitly.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast succeeds only if the binding that the data-binding mapper builds for this
        // layout is a subclass of this type; otherwise it throws ClassCastException.
        return (ActivityListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_list_item, root, attachToRoot, component);
    }
}
