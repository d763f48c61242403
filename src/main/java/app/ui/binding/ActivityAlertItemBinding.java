/*
 * Binds one alert row in an activity list: six setters store a variable, set its dirty bit and
 * request a rebind, and executeBindings later pushes derived text and visibility into the row's
 * views. Each setter changes dirtyFlags under the object's lock. executeBindings takes and clears
 * the whole mask in one locked step, then recomputes only the values whose mask bits are set.
 * invalidateAll, run from the constructor, sets bit 0x40 so the first pass fills every view. The
 * container's click callback is a ClickAdapter built with this binding as its listener, and
 * onPositionClick forwards the current update and notificationType to the stored listener.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NotificationType;
import com.dalnotix.android.axis.alerts.Update;
import com.dalnotix.android.axis.alerts.ui.ActivityClickListener;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel;

import listeners.ClickAdapter;

public class ActivityAlertItemBinding extends ActivityListItemBinding implements ClickAdapter.ClickListener {

    /**
     * No included layouts are bound here, so mapBindings receives null for them.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views without a binding tag are found by resource id: the section divider goes into slot 6
     * of the mapped array, which the second constructor passes to the superclass first.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.activity_list_item_section_divider, 6);
    }
    // views
    public final ConstraintLayout container;
    // listeners
    public final View.OnClickListener clickCallback;

    // dirty flags
    public long dirtyFlags = -1;

    public ActivityAlertItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ActivityAlertItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the superclass parameters, and the TextView casts throw at
        // construction if a slot holds a view of another type.
        super(bindingComponent, root, 0
            , (View) bindings[6]
            , (View) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (View) bindings[4]
            );
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.timestampView.setTag(null);
        this.descriptionView.setTag(null);
        this.indicatorView.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // listeners
        this.clickCallback = new ClickAdapter(this, 1);
        // Sets bit 0x40 so the first binding pass fills every view even though no setter has run.
        invalidateAll();
    }

    /**
     * No observable fields are tracked, so a field change never causes a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Bit 0x8 is in none of the masks tested in executeBindings, so a new listener changes no
     * view; the field is read only when the container is clicked.
     */
    @Override
    public void setClickListener(ActivityClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Bit 0x1 falls in masks 0x41 and 0x43, so a new showIcon redraws both the subtitle visibility
     * and the header text.
     */
    @Override
    public void setShowIcon(Boolean ShowIcon) {
        this.showIcon = ShowIcon;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    /**
     * Bit 0x4 falls only in mask 0x44, which drives titleView's visibility.
     */
    @Override
    public void setShowDetails(Boolean ShowDetails) {
        this.showDetails = ShowDetails;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    /**
     * Bit 0x10 falls only in mask 0x72, so a new type rebuilds only the description message.
     */
    @Override
    public void setNotificationType(com.dalnotix.android.axis.alerts.NotificationType NotificationType) {
        this.notificationType = NotificationType;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    /**
     * Bit 0x2 falls in masks 0x42, 0x43 and 0x72, so a new update refreshes the timestamp, read
     * indicator, header and message.
     */
    @Override
    public void setUpdate(com.dalnotix.android.axis.alerts.Update Update) {
        this.update = Update;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    /**
     * Bit 0x20, like 0x10, reaches only the message, through mask 0x72.
     */
    @Override
    public void setViewModel(AlertsViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    /**
     * Reads the listener, update and type when the click happens, so values set after the last
     * binding pass still apply. With no listener the click does nothing, and sourceId and the view
     * are ignored.
     */
    @Override
    public final void onPositionClick(int sourceId , View callbackArg_0) {
        // clickListener
        ActivityClickListener clickListener = this.clickListener;
        // update
        Update update = this.update;
        // notificationType
        NotificationType notificationType = this.notificationType;

        boolean clickListenerJavaLangObjectNull = false;

        clickListenerJavaLangObjectNull = (clickListener) != (null);
        if (clickListenerJavaLangObjectNull) {
            clickListener.onClick(update, notificationType);
        }
    }

    /**
     * Mask bits: 0x1 showIcon, 0x2 update, 0x4 showDetails, 0x8 clickListener, 0x10
     * notificationType, 0x20 viewModel, 0x40 invalidateAll.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is read and cleared under the lock, so a setter that runs during this pass
        // marks its bit for the next pass and the change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // showIcon
        Boolean showIcon = this.showIcon;
        // update
        Update update = this.update;
        // showDetails
        Boolean showDetails = this.showDetails;
        // notificationType
        NotificationType notificationType = this.notificationType;
        // viewModel
        AlertsViewModel viewViewModel = this.viewModel;
        int showDetailsVisibility = 0;
        boolean showIconJavaLangObjectNull;
        int subtitleVisibility;

        if ((dirtyFlags & 0x43L) != 0) {
            // read showIcon
            showIconJavaLangObjectNull = ViewDataBinding.safeUnbox(showIcon);
            if((dirtyFlags & 0x41L) != 0) {
                if(showIconJavaLangObjectNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // read showIcon ? View.VISIBLE : View.GONE
            subtitleVisibility = (dirtyFlags & 0x41L) != 0 && !showIconJavaLangObjectNull ? View.GONE : View.VISIBLE;
        } else {
            showIconJavaLangObjectNull = false;
            subtitleVisibility = 0;
        }
        Resources androidContentResContext;
        String updateGetHeader;
        int updateViewModelReadStateVisibility;
        String updateViewModelTimestamp;
        if ((dirtyFlags & 0x73L) != 0) {
            // Resources are fetched whenever the header, timestamp or message may change. Because
            // 0x72 lies inside 0x73, the getMessage call below always receives non-null resources.
            androidContentResContext = getRoot().getContext().getResources();
            if ((dirtyFlags & 0x42L) != 0 && update != null) {
                // read update.readStateVisibility()
                updateViewModelReadStateVisibility = update.readStateVisibility();
                // read update.getRelativeTime()
                updateViewModelTimestamp = update.getRelativeTime();
            } else {
                updateViewModelReadStateVisibility = 0;
                updateViewModelTimestamp = null;
            }
            if ((dirtyFlags & 0x43L) != 0 && update != null) {
                // read update.getHeader(showIcon, context.getResources())
                updateGetHeader = update.getHeader(showIconJavaLangObjectNull, androidContentResContext);
            } else {
                updateGetHeader = null;
            }
        } else {
            updateViewModelReadStateVisibility = 0;
            updateGetHeader = null;
            androidContentResContext = null;
            updateViewModelTimestamp = null;
        }
        long showDetailsFlags = dirtyFlags & 0x44L;
        if (showDetailsFlags != 0) {
            // read showDetails
            boolean showDetailsJavaLangObjectNull = ViewDataBinding.safeUnbox(showDetails);
            if (showDetailsFlags != 0) {
                if(showDetailsJavaLangObjectNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            // read showDetails ? View.VISIBLE : View.GONE
            if (!showDetailsJavaLangObjectNull) {
                showDetailsVisibility = View.GONE;
            }
        }
        long messageFlags = dirtyFlags & 0x72L;
        // read update.getMessage(notificationType, viewModel, context.getResources())
        String updateGetMessage = messageFlags != 0 && update != null ? update.getMessage(notificationType, viewViewModel, androidContentResContext) : null;
        // batch finished
        if ((dirtyFlags & 0x44L) != 0) {
            this.titleView.setVisibility(showDetailsVisibility);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            this.subtitleView.setText(updateGetHeader);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            this.subtitleView.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            this.timestampView.setText(updateViewModelTimestamp);
            this.indicatorView.setVisibility(updateViewModelReadStateVisibility);
        }
        if (messageFlags != 0) {
            this.descriptionView.setText(updateGetMessage);
        }
        // The click callback is attached only on a full invalidation, never from a setter alone.
        if ((dirtyFlags & 0x40L) != 0) {
            this.container.setOnClickListener(this.clickCallback);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including one set by a setter that has not been bound
        // yet.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x40 forces every binding to be applied on the next pass
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * Sends a variable to the typed setter that matches its BR id. An unknown id returns false,
     * and a value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.clickListener == variableId) {
            setClickListener((ActivityClickListener) variable);
        } else if (BR.showIcon == variableId) {
            setShowIcon((Boolean) variable);
        } else if (BR.showDetails == variableId) {
            setShowDetails((Boolean) variable);
        } else if (BR.notificationType == variableId) {
            setNotificationType((com.dalnotix.android.axis.alerts.NotificationType) variable);
        } else if (BR.update == variableId) {
            setUpdate((com.dalnotix.android.axis.alerts.Update) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((AlertsViewModel) variable);
        } else {
            return false;
        }
        return true;
    }
}
