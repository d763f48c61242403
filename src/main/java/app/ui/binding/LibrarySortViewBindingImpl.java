/*
 * Concrete binding for the library sort menu. Each of the three option views gets a ClickAdapter
 * with a source id (1 title, 2 date added, 3 last opened), and clicks come back to
 * onPositionClick, which maps that id to a sort order for the current listener. setSort and
 * setListener store values and set dirty bits; executeBindings attaches the click handlers only on
 * a full invalidation and updates every option's checked state from the sort key. Nothing is
 * observed, so onFieldChange returns false for every input.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import listeners.ClickAdapter;
import app.content.download.LibrarySelectionListener;
import app.library.util.ViewBindings;

import com.dalnotix.android.R;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibrarySort;

public class LibrarySortViewBindingImpl extends LibrarySortViewBinding implements ClickAdapter.ClickListener {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Only the header has an entry, at index 4, so mapBindings places it in that slot.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
      sViewsWithIds.put(R.id.sort_menu_header, 4);
  }

  // value field
  public long mDirtyFlags = -1L;

  public LibrarySortViewBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Five slots: the root, the three options and the header.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public LibrarySortViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 0: no observable variables are registered.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.dalnotix.android.view.HighlightedCheckedTextView) bindings[1]
        , (com.dalnotix.android.view.HighlightedCheckedTextView) bindings[2]
        , (com.dalnotix.android.view.HighlightedCheckedTextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        );
    this.root.setTag(null);
    this.titleOption.setTag(null);
    this.dateAddedOption.setTag(null);
    this.lastOpenedOption.setTag(null);
    setRootTag(root);
    // The listener fields are final and so must be assigned here, before invalidateAll, so the
    // first executeBindings has them to attach; the numbers are the source ids onPositionClick
    // switches on.
    lastOpenedListener = new ClickAdapter(this, 3);
    titleListener = new ClickAdapter(this, 1);
    dateAddedListener = new ClickAdapter(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the full-invalidation bit and the only flag that causes the click handlers to be
        // attached.
        mDirtyFlags = 0x4L;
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
    return false;
  }

  @Override
  public void setListener(LibrarySelectionListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      // Bit 0x1 affects no view in executeBindings, since the handlers read mListener at click
      // time, so a new listener takes effect without touching the options.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  @Override
  public void setSort(LibrarySort Sort) {
    this.mSort = Sort;
    synchronized(this) {
      // Bit 0x2 falls inside mask 0x6, so a new sort re-reads the key and updates the checked
      // states.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(19);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.dalnotix.android.library.Library.SortOrder sortSortKey = null;
    com.dalnotix.android.library.LibrarySort sort = mSort;
    // Worked example: after setSort alone the flags are 0x2; 0x2 & 0x6 is nonzero, so the checked
    // states refresh, while 0x2 & 0x4 is 0, so the click handlers are left as they are.
    if ((dirtyFlags & 0x6L) != 0) {
      if (sort != null) {
        // read sort.sortKey
        sortSortKey = sort.getSortKey();
      }
    }
    if ((dirtyFlags & 0x4L) != 0) {
      this.titleOption.setOnClickListener(titleListener);
      this.dateAddedOption.setOnClickListener(dateAddedListener);
      this.lastOpenedOption.setOnClickListener(lastOpenedListener);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      // All three options receive the same key, null when no sort is set.
      ViewBindings.setSortChecked(this.titleOption, sortSortKey);
      ViewBindings.setSortChecked(this.dateAddedOption, sortSortKey);
      ViewBindings.setSortChecked(this.lastOpenedOption, sortSortKey);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void onPositionClick(int sourceId, View callbackArg_0) {
    // sourceId is the number each ClickAdapter was created with in the constructor; any other
    // value falls through and does nothing.
    switch (sourceId) {
      case 1: {
        // The listener is read into a local and null-checked, so a click before setListener, or
        // after it was set to null, is ignored.
        LibrarySelectionListener listener = mListener;
        boolean listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.onLibrarySelected(Library.SortOrder.TITLE);
        }
        break;
      }
      case 2: {
        LibrarySelectionListener listener = mListener;
        boolean listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.onLibrarySelected(Library.SortOrder.DATE_ADDED);
        }
        break;
      }
      case 3: {
        LibrarySelectionListener listener = mListener;
        boolean listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.onLibrarySelected(Library.SortOrder.LAST_OPENED);
        }
        break;
      }
    }
  }
  // Listeners
  public final View.OnClickListener lastOpenedListener;
  public final View.OnClickListener titleListener;
  public final View.OnClickListener dateAddedListener;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.listener == variableId) {
            setListener((LibrarySelectionListener) variable);
        } else if (BR.sort == variableId) {
            setSort((LibrarySort) variable);
        } else {
            return false;
        }
        return true;
    }
}
