/*
 * Concrete binding for the filtered footer. Setters record which inputs changed as bits in
 * mDirtyFlags and request a rebind; executeBindings later copies and clears those bits under the
 * object lock and updates only the views that depend on the changed inputs. The item is registered
 * as an observable at local field 0, so its property changes arrive through onFieldChange and set
 * bits the same way. Bit 0x1 marks the item, 0x2 expanded, 0x4 an item property with field id 27,
 * and 0x8 a full invalidation.
 */
package app.ui.binding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.content.download.FilterMessageViewModel;
import app.content.download.FilterState;
import app.library.util.ViewBindings;

public class FilteredBooksFooterBindingImpl extends FilteredBooksFooterBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = null;

  // value field
  public long mDirtyFlags = -1L;

  public FilteredBooksFooterBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings collects four views into an array in the order the next constructor casts them:
    // container at 0, icon at 1, status at 2, message at 3.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public FilteredBooksFooterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 1 reserves slot 0 for the observed item registered in setItem.
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.footerContainer.setTag(null);
    this.icon.setTag(null);
    this.message.setTag(null);
    this.status.setTag(null);
    setRootTag(root);
    // Replaces the initial -1 flag value with the full-invalidation bit, so the first
    // executeBindings fills every view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is a bit no setter uses, and both masks in executeBindings include it, so a full
        // invalidation refreshes the state-driven views and the message.
        mDirtyFlags = 0x8L;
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
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItem((FilterMessageViewModel) object, fieldId);
    }
    return false;
  }

  public final boolean onChangeItem(FilterMessageViewModel Item, int fieldId) {
    // Field id 0 is treated like a new item and sets 0x1, which both masks cover.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 27) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setExpanded(boolean Expanded) {
    this.mExpanded = Expanded;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(20);
    super.requestRebind();
  }

  @Override
  public void setItem(FilterMessageViewModel Item) {
    // Registers the new item at local field 0, so its later change notifications reach
    // onFieldChange under that id.
    updateRegistration(0, Item);
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are copied and cleared under the lock, so a setter that runs during the rest of this
      // method sets fresh bits for a later rebind.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    FilterMessageViewModel item = mItem;
    boolean expanded = mExpanded;
    SpannableStringBuilder msgItemBuildMessageExpanded = null;
    FilterState itemState = null;

    // Worked example: after setExpanded alone the flags are 0x2; 0x2 & 0xd is 0, so the state and
    // visibility steps are skipped, while 0x2 & 0xb is 0x2, so only the message is rebuilt.
    if ((dirtyFlags & 0xfL) != 0) {
      if ((dirtyFlags & 0xdL) != 0) {
        // With a null item the state stays null and is still passed to the three ViewBindings
        // calls below.
        if (item != null) {
          // read item.state
          itemState = item.getState();
        }
      }
    }
    // The message depends on both the item and expanded, so mask 0xb covers the item, expanded and
    // full-invalidation bits.
    if ((dirtyFlags & 0xbL) != 0) {
      if (item != null) {
        // read item.buildMessage(getRoot().getContext(), expanded)
        msgItemBuildMessageExpanded = item.buildMessage(getRoot().getContext(), expanded);
      }
    }
    if ((dirtyFlags & 0xdL) != 0) {
      ViewBindings.setGoneVisibility(this.footerContainer, itemState);
      ViewBindings.setFilterIcon(this.icon, itemState);
      ViewBindings.setFavoriteVisibility(this.status, itemState);
    }
    if ((dirtyFlags & 0xbL) != 0) {
      // Sets a null text when there is no item.
      TextViewBindingAdapter.setText(this.message, msgItemBuildMessageExpanded);
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Values are cast to the expected type, so a wrong type throws ClassCastException, a null
        // Boolean for expanded fails when unboxed, and an unknown id returns false.
        if (BR.expanded == variableId) {
            setExpanded((Boolean) variable);
        } else if (BR.item == variableId) {
            setItem((FilterMessageViewModel) variable);
        } else {
            return false;
        }
        return true;
    }
}
