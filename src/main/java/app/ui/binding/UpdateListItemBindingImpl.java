/*
 * Implements the update row binding with a bit set of dirty flags: each setter stores its value,
 * sets one flag, notifies property observers and requests a rebind, and executeBindings later
 * reads and clears the flags and refreshes only the views that depend on what changed. The root's
 * click listener is a ClickAdapter built with this binding; onPositionClick, its callback,
 * forwards to the current listener with the current update and notification type. The constructor
 * calls invalidateAll, so the first pass fills every view and installs that listener.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NotificationType;
import com.dalnotix.android.axis.alerts.Update;
import com.dalnotix.android.axis.alerts.ui.ActivityClickListener;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel;
import listeners.ClickAdapter;

public class UpdateListItemBindingImpl extends UpdateListItemBinding implements ClickAdapter.ClickListener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Puts the divider, which has no binding expression, into slot 4 of the array mapBindings
    // fills; the constructor reads it from there.
    sViewsWithIds.put(R.id.activity_list_item_section_divider, 4);
  }

  // views
  @NonNull
  public final ConstraintLayout mboundView0;

  @Nullable
  public final View.OnClickListener mCallback3;

  /**
   * Flags: 0x1 update, 0x2 listener, 0x4 notification type, 0x8 view model, 0x10 full
   * invalidation.
   */
  public long mDirtyFlags = -1L;

  public UpdateListItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: 0 root, 1 highlight text, 2 activity time, 3 state indicator, 4 divider,
    // matching the casts in the next constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  public UpdateListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (View) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        , (View) bindings[3]
        );
    this.activityTime.setTag(null);
    this.highlightText.setTag(null);
    this.stateIndicator.setTag(null);
    this.mboundView0 = ((ConstraintLayout) bindings[0]);
    this.mboundView0.setTag(null);
    setRootTag(root);
    // listeners
    mCallback3 = new ClickAdapter(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only the full-invalidation bit, which every mask in executeBindings includes and
        // which alone reinstalls the click listener.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    return false;
  }

  @Override
  public void setListener(@Nullable ActivityClickListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  public void setNotificationType(@Nullable NotificationType NotificationType) {
    this.mNotificationType = NotificationType;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(29);
    super.requestRebind();
  }
  @Override
  public void setUpdate(@Nullable Update Update) {
    this.mUpdate = Update;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(30);
    super.requestRebind();
  }
  @Override
  public void setViewModel(@Nullable AlertsViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(31);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and clearing under the lock means a setter running concurrently either lands in
      // this pass or leaves its bit for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Update update = mUpdate;
    NotificationType notificationType = mNotificationType;
    AlertsViewModel viewModel = mViewModel;

    java.lang.String activityTimeGetString = null;
    int updateStateIndicator = 0;
    java.lang.CharSequence updateHighlight = null;

    // 0x1d covers update, notification type, view model and full invalidation, since the highlight
    // depends on all three values. Example: setViewModel alone gives 0x8, which passes this mask
    // but not 0x11, so only the highlight is recomputed.
    if ((dirtyFlags & 0x1dL) != 0) {
        Resources resources = getRoot().getContext().getResources();
        if ((dirtyFlags & 0x11L) != 0) {
            if (update != null) {
                activityTimeGetString = update.getRelativeTime();
                // The returned int is applied directly as the indicator's visibility below.
                updateStateIndicator = update.readStateVisibility();
            }
        }
        if (update != null) {
            updateHighlight = update.getHighlight(notificationType, viewModel, resources);
        }
    }
    // When update is null, the time text is cleared and visibility falls back to 0, which is
    // View.VISIBLE.
    if ((dirtyFlags & 0x11L) != 0) {
        this.activityTime.setText(activityTimeGetString);
        this.stateIndicator.setVisibility(updateStateIndicator);
    }
    if ((dirtyFlags & 0x1dL) != 0) {
        this.highlightText.setText(updateHighlight);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        this.mboundView0.setOnClickListener(mCallback3);
    }
  }

  @Override
  public final void onPositionClick(int index, View view0) {
    // Values are read at click time, so a listener change (bit 0x2) needs no rebind and appears in
    // no mask.
    ActivityClickListener listener = mListener;
    Update update = mUpdate;
    NotificationType notificationType = mNotificationType;
    boolean listenerJavaLangObjectNull = false;

    listenerJavaLangObjectNull = (listener) != (null);
    if (listenerJavaLangObjectNull) {
      listener.onClick(update, notificationType);
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.listener == variableId) {
            setListener((ActivityClickListener) variable);
        } else if (BR.notificationType == variableId) {
            setNotificationType((NotificationType) variable);
        } else if (BR.update == variableId) {
            setUpdate((Update) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((AlertsViewModel) variable);
        } else {
            return false;
        }
        return true;
    }
}
