/*
 * Data binding for a notice list row. setItem and setListener store variables and set dirty bits,
 * and executeBindings later copies the notice title into timeText and attaches the row's click
 * listener. mDirtyFlags uses 0x1 for the listener, 0x2 for the item and 0x4 for a full rebind, and
 * it is read and cleared under the object's monitor. Clicks on the root go through a ClickAdapter
 * to onPositionClick, which forwards the current item to the listener.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;
import com.dalnotix.api.Notice;

import listeners.ClickAdapter;

public class NoticeItemBinding extends UrgentNoticeListItemBinding implements ClickAdapter.ClickListener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Marks a view that has an id but no bound expression; it is stored at index 2 of the
        // bindings array and passed to the superclass as the divider.
        sViewsWithIds.put(R.id.activity_list_item_section_divider, 2);
    }
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final ConstraintLayout mboundView0;
    // listeners
    @Nullable
    public final View.OnClickListener mCallback36;

    public NoticeItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects three views: index 0 is the root layout, 1 the text view and 2 the
        // divider.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public NoticeItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (TextView) bindings[1]
            );
        this.timeText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The adapter calls onPositionClick when the root is clicked.
        mCallback36 = new ClickAdapter(this, 1);
        // Sets the full-rebind bit, so the first executeBindings also attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the flags rather than adding a bit. 0x4 alone runs both
                // blocks in executeBindings, because the 0x6 mask includes 0x4.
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

    /**
     * Only bit 0x1 is set, and executeBindings has no block for it. A new listener takes effect at
     * click time through onPositionClick, not through a rebind.
     */
    @Override
    public void setListener(@Nullable NoticeClickListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable NoticeUpdateItem Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and reset together, so a setter called during binding schedules another
        // pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        NoticeUpdateItem item = this.item;
        // item.notice.title
        String itemNoticeTitle = null;
        // 0x6 combines the item bit 0x2 with the full-rebind bit 0x4. After setItem the flags are
        // 0x2, so the title is refreshed but the click listener is not reattached. A null item or
        // notice sets the text to null.
        if ((dirtyFlags & 0x6L) != 0) {
                // item != null ? item.notice : null
                Notice itemNotice = null;
                if (item != null) {
                    itemNotice = item.getNotice();
                }
                if (itemNotice != null) {
                    // read item.notice.title
                    itemNoticeTitle = itemNotice.getTitle();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.timeText.setText(itemNoticeTitle);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback36);
        }
    }

    /**
     * Reads the fields at click time. A null listener makes the click a no-op, while a null item
     * is passed through.
     */
    @Override
    public final void onPositionClick(int workerFromInternal, View viewFromInternal) {
        // localize variables for thread safety
        NoticeClickListener listener = this.listener;
        NoticeUpdateItem item = this.item;
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onClick(item);
        }
    }

    /**
     * Returns false for variable ids this layout does not declare, so the caller can tell the
     * variable was not taken.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.listener == variableId) {
            setListener((NoticeClickListener) variable);
        } else if (BR.item == variableId) {
            setItem((NoticeUpdateItem) variable);
        } else {
            return false;
        }
        return true;
    }
}
