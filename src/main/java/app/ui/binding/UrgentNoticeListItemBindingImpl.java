/*
 * Binds a notice item and a click listener to a list row. Setters mark bits in mDirtyFlags and
 * request a rebind. executeBindings then fills two text views from the item's relative time and
 * its notice's title, and sets an icon's visibility from the item's read state. Tapping the row
 * hands the current item to the listener. No observable is registered, so the row refreshes only
 * when a setter is called again.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import listeners.ClickAdapter;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;
import com.dalnotix.api.Notice;

public class UrgentNoticeListItemBindingImpl extends UpdateNoticeListItemBinding implements ClickAdapter.ClickListener {

    public static final ViewDataBinding.IncludedLayouts mIncludes = null;
    public static final SparseIntArray mViewsWithIds;
    static {
        mViewsWithIds = new SparseIntArray();
        // The section divider has no binding tag, so it is found by id and placed in slot 4.
        mViewsWithIds.put(R.id.activity_list_item_section_divider, 4);
    }
    // views
    public final ConstraintLayout mboundView0;
    // listeners
    public final View.OnClickListener mCallback1;
    // 0x1: item, 0x2: listener, 0x4: click listener not yet bound
    public long mDirtyFlags = -1;

    public UrgentNoticeListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, mIncludes, mViewsWithIds));
    }

    public UrgentNoticeListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable slots are reserved. Slots 4, 2, 1 and 3 are passed to the superclass in
        // that order, and slot 0 is the row's root layout.
        super(bindingComponent, root, 0
            , (View) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (View) bindings[3]
        );
        this.titleText.setTag(null);
        this.detailText.setTag(null);
        this.iconView.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The listener bit lies inside mask 0x5, so the first pass also writes the texts and
            // icon visibility, which come out null and 0 while no item is set.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables, every field change is reported as unhandled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void setNoticeUpdateItem(NoticeUpdateItem noticeUpdateItem) {
        this.noticeUpdateItem = noticeUpdateItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void setListener(NoticeClickListener Listener) {
        // No mask in executeBindings includes 0x2. The listener is read when the row is tapped.
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final void onPositionClick(int _internalCallbackPosition, View callbackArg_0) {
        // Both fields are read at tap time, so the listener may receive a null item if none has
        // been set. A tap with no listener does nothing.
        NoticeClickListener listener = this.listener;
        NoticeUpdateItem noticeUpdateItem = this.noticeUpdateItem;
        if (listener != null) {
            listener.onClick(noticeUpdateItem);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NoticeUpdateItem noticeUpdateItem = this.noticeUpdateItem;
        String noticeUpdateItemGetRelativeTime = null;
        String noticeUpdateItemGetNoticeTitle = null;
        Notice noticeUpdateItemGetNotice = null;
        int noticeUpdateItemReadStateVisibility = 0;
        // Mask 0x5 covers the item bit and the first-pass bit. A null item leaves both strings
        // null and the visibility 0, which is View.VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {
            if (noticeUpdateItem != null) {
                noticeUpdateItemGetRelativeTime = noticeUpdateItem.getRelativeTime();
                noticeUpdateItemReadStateVisibility = noticeUpdateItem.readStateVisibility();
                noticeUpdateItemGetNotice = noticeUpdateItem.getNotice();
            }
            // The title stays null when the item returns no notice.
            if (noticeUpdateItemGetNotice != null) {
                noticeUpdateItemGetNoticeTitle = noticeUpdateItemGetNotice.getTitle();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.titleText.setText(noticeUpdateItemGetRelativeTime);
            this.detailText.setText(noticeUpdateItemGetNoticeTitle);
            this.iconView.setVisibility(noticeUpdateItemReadStateVisibility);
        }
        // The click listener is attached to the root only on a pass that carries the invalidateAll
        // bit.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.noticeUpdateItem == variableId) {
            setNoticeUpdateItem((NoticeUpdateItem) variable);
        } else if (BR.listener == variableId) {
            setListener((NoticeClickListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
