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
 * Base for the activity_list_item binding. The m* fields hold the layout variables, and a subclass
 * implements the abstract setters.
 */
public abstract class ActivityListItemBinding extends ViewDataBinding {
    public ActivityClickListener mClickListener;
    public AlertsViewModel mViewModel;
    public NotificationType mNotificationType;
    public Update mUpdate;
    /**
     * These are boxed Booleans, so null is a possible value, distinct from false.
     */
    public Boolean mShowDetails;
    public Boolean mShowIcon;
    public final View listContainer;
    public final TextView tvCourseName;
    public final TextView tvCourseNameContent;
    public final TextView tvDescription;
    public final View tvUnreadDot;
    public ActivityListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, View itemLayout, View listContainer, TextView tvCourseName, TextView tvCourseNameContent, TextView tvDescription, View tvUnreadDot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listContainer = listContainer;
        this.tvCourseName = tvCourseName;
        this.tvCourseNameContent = tvCourseNameContent;
        this.tvDescription = tvDescription;
        this.tvUnreadDot = tvUnreadDot;
    }
    public abstract void setClickListener(ActivityClickListener clickListener);
    public abstract void setViewModel(AlertsViewModel viewModel);
    public abstract void setNotificationType(NotificationType notificationType);
    public abstract void setUpdate(Update update);
    public abstract void setShowDetails(Boolean showDetails);
    public abstract void setShowIcon(Boolean showIcon);
    public static ActivityListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the component from d.l.g_2.e(). The overload below takes it explicitly.
        return inflate(inflater, root, attachToRoot, d.l.g_2.e());
    }
    @Deprecated
    public static ActivityListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Throws ClassCastException if the binding for the inflated layout is not an
        // ActivityListItemBinding.
        return (ActivityListItemBinding)ViewDataBinding.y(inflater, R.layout.activity_list_item, root, attachToRoot, component);
    }
}
