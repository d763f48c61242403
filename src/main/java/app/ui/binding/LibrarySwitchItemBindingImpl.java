/*
 * Data-binding implementation for a library switch row with two variables. listener is a
 * FilterOptions observed as local field 0, and item is a ViewToggleListener that receives clicks.
 * Setters and change callbacks only set bits in dirtyFlags and request a rebind. executeBindings
 * then applies the label colours and the icon switch state from listener.isFavorites(). Label and
 * icon clicks reach onPositionClick through ClickAdapter ids 1 and 2.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.login.ViewToggleListener;
import app.content.download.FilterOptions;
import listeners.ClickAdapter;
import com.dalnotix.android.R;
import com.dalnotix.android.view.LibrarySwitch;

public class LibrarySwitchItemBindingImpl extends LibrarySwitchBinding implements ClickAdapter.ClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    // 0x1: listener object, 0x2: item, 0x4: language filter state, 0x8: full rebind
    public long dirtyFlags;
    public final View.OnClickListener switchClickListener;
    public final View.OnClickListener textClickListener;

    public LibrarySwitchItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the three views of the row, which the next constructor reads by
        // index: 0 is the root layout, 1 the label, 2 the icon.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public LibrarySwitchItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (TextView) bindings[1], (ImageView) bindings[2], (ConstraintLayout) bindings[0]);
        // Setting every bit is overridden by invalidateAll at the end of the constructor, which
        // leaves dirtyFlags at 0x8 for the first pass.
        dirtyFlags = -1L;
        label.setTag(null);
        icon.setTag(null);
        rootLayout.setTag(null);
        setRootTag(root);
        // The ids passed here are the cases onPositionClick switches on: 2 for the icon, 1 for the
        // label.
        switchClickListener = new ClickAdapter(this, 2);
        textClickListener = new ClickAdapter(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onItemChanged((FilterOptions) object, fieldId);
        }
        return false;
    }

    /**
     * Property id 0 is the data-binding id for a change of the whole object and marks 0x1; id 6
     * marks 0x4; any other property returns false and schedules nothing.
     */
    public final boolean onItemChanged(FilterOptions item, int propertyId) {
        switch (propertyId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 6:
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags in one locked step means a change that lands while views
        // are being updated sets fresh bits and gets its own pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        int labelAndroidColorTransparentLabelAndroidColorSoftBlack = 0;
        boolean itemIsLanguageFilter = false;
        int labelAndroidColorSoftBlackLabelAndroidColorWhite = 0;

        // read binding variable or data field
        FilterOptions item = this.listener;

        // 13 is 0x1 | 0x4 | 0x8, so a new listener, a favourites change or a full rebind
        // recolours the row.
        if ((dirtyFlags & 13L) != 0L) {
            // A null listener leaves the flag false, so the row shows the non-favourite colours
            // and switch state.
            if (item != null) {
                // read item.isFavorites (the favourites filter that this row switches)
                itemIsLanguageFilter = item.isFavorites();
            }

            if ((dirtyFlags & 13L) != 0L) {
                if (itemIsLanguageFilter) {
                    dirtyFlags |= 32L;
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 16L;
                    dirtyFlags |= 64L;
                }
            }

            // Worked case: isFavorites() true gives a transparent background with soft_black text;
            // false gives a soft_black background with white text.
            labelAndroidColorTransparentLabelAndroidColorSoftBlack = itemIsLanguageFilter ? ViewDataBinding.getColorFromResource(label, R.color.transparent) : ViewDataBinding.getColorFromResource(label, R.color.soft_black);
            labelAndroidColorSoftBlackLabelAndroidColorWhite = itemIsLanguageFilter ? ViewDataBinding.getColorFromResource(label, R.color.soft_black) : ViewDataBinding.getColorFromResource(label, R.color.white);
        }

        if ((dirtyFlags & 13L) != 0L) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.label, LibrarySwitch.colorToDrawable(labelAndroidColorTransparentLabelAndroidColorSoftBlack));
            this.label.setTextColor(labelAndroidColorSoftBlackLabelAndroidColorWhite);
            LibrarySwitch.setSwitchState(this.icon, itemIsLanguageFilter);
        }
        // The two click listeners never change, so they are set only on a full rebind (0x8), not
        // on every variable change.
        if ((dirtyFlags & 8L) != 0L) {
            this.label.setOnClickListener(textClickListener);
            this.icon.setOnClickListener(switchClickListener);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing is enough, because 0x8 falls inside mask 13 and so the
            // full pass also redoes the colours.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onPositionClick(int position, View v) {
        switch (position) {
            case 1: {
                // localize variables for thread safety
                // item
                ViewToggleListener item = this.item;
                // item != null
                boolean itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.onToggle(v, false);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // item
                ViewToggleListener item = this.item;
                // item != null
                boolean itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {
                    item.onToggle(v, true);
                }
                break;
            }
        }
    }

    @Override
    public void setItem(ViewToggleListener Item) {
        // The click handlers read this.item at click time, so a new item takes effect without any
        // view being updated.
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setListener(FilterOptions Listener) {
        // updateRegistration moves observation from the previous listener to this one, so its
        // property changes arrive through onFieldChange as local field 0.
        updateRegistration(0, Listener);
        this.listener = Listener;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((ViewToggleListener) variable);
        } else if (BR.listener == variableId) {
            setListener((FilterOptions) variable);
        } else {
            return false;
        }
        return true;
    }
}
