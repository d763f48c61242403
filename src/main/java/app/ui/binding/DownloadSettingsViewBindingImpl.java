/*
 * Binds LibraryOptions and a ContentListener to a pair of checkable yes/no options and a header.
 * Setters and observed option changes mark bits in dirtyFlags and request a rebind.
 * executeBindings then checks exactly one option according to isShowDownloaded and hides the
 * header when downloads are not shown. Clicking either option calls the current ContentListener's
 * onEnabledChanged with true for yes and false for no.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import listeners.ClickAdapter;
import app.content.download.ContentListener;
import com.dalnotix.android.R;
import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.view.HighlightedCheckedTextView;

public class DownloadSettingsViewBindingImpl extends DownloadSettingsViewBinding implements ClickAdapter.ClickListener {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The menu header has no binding tag, so it is located by id and placed in slot 4 of the
    // mapped views.
    sViewsWithIds.put(R.id.download_menu_header, 4);
  }

  // listeners
  public final View.OnClickListener yesListener;

  public final View.OnClickListener noListener;

  // 0x1: options, 0x2: view state, 0x4: options property, 0x8: listeners not yet bound
  public long dirtyFlags = -1L;

  public DownloadSettingsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes,
        sViewsWithIds));
  }

  public DownloadSettingsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 4 is the menu header, slot 0 the root, slot 2 the "no" option, slot 1 the "yes" option
    // and slot 3 the header text. One observable slot is reserved for the options.
    super(bindingComponent, root, 1
    , (TextView) bindings[4]
    , (ConstraintLayout) bindings[0]
    , (HighlightedCheckedTextView) bindings[2]
    , (HighlightedCheckedTextView) bindings[1]
    , (TextView) bindings[3]
    );
    this.rootLayout.setTag(null);
    this.noOption.setTag(null);
    this.yesOption.setTag(null);
    this.headerText.setTag(null);
    setRootTag(root);
    // listeners
    yesListener = new ClickAdapter(this, 1);
    noListener = new ClickAdapter(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
    // The 0x8 bit lies inside mask 0xd, so the first pass both attaches listeners and sets the
    // checked state from the options, which may still be null.
    dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onOptionsChanged((LibraryOptions) object, fieldId);
      default:
        return false;
    }
  }

  @Override
  public void setOptions(LibraryOptions Options) {
      updateRegistration(0, Options);
      mOptions = Options;
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  public void setViewState(ContentListener ViewState) {
    // The view state is not observed, and no mask reads 0x2. The listener is looked up at click
    // time in onPositionClick.
    mViewState = ViewState;
    synchronized(this) {
    dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }

  // Field id 0 means every property of the options changed
  public final boolean onOptionsChanged(LibraryOptions Options, int fieldId) {
    if (fieldId == 0) {
            synchronized(this) {
            dirtyFlags |= 0x1L;
            }
        return true;
    }
    else if (fieldId == 22) {
            // Bit 0x4 lies inside mask 0xd, so a change to this property recomputes both checked
            // states and the header visibility.
            synchronized(this) {
            dirtyFlags |= 0x4L;
            }
        return true;
    }
    return false;
  }

  @Override
  public final void onPositionClick(int _internalCallbackPosition, View callbackArg_0) {
    switch(_internalCallbackPosition) {
      case 1: {
        ContentListener viewState = mViewState;
        if (viewState != null) {
            // A click with no view state set is ignored.
            viewState.onEnabledChanged(true);
        }
        break;
      }
      case 2: {
        ContentListener viewState1 = mViewState;
        if (viewState1 != null) {
            viewState1.onEnabledChanged(false);
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    LibraryOptions options = mOptions;
    // 0xd combines the options bit, the property bit and the listener bit. Whenever it is zero,
    // the view-update block below is skipped too, so the else-branch defaults are never applied.
    long optionsDirtyFlags = dirtyFlags & 0xdL;
    int showDownloaded;
    int notShowDownloaded = 0;
    int headerVisibility;
    if (optionsDirtyFlags != 0) {
        if (options != null) {
            showDownloaded = options.isShowDownloaded() ? 1 : 0;
        } else {
            showDownloaded = 0;
        }
        if (optionsDirtyFlags != 0) {
            dirtyFlags |= showDownloaded != 0 ? 0x20L : 0x10L;
        }
        // 8 is View.GONE and 0 is View.VISIBLE. For example, with null options, showDownloaded is
        // 0 and the header is gone.
        headerVisibility = showDownloaded == 0 ? 8 : 0;
        // XOR with 1 flips 0 and 1. For example, showDownloaded 1 gives notShowDownloaded 0, so
        // only "yes" ends up checked.
        notShowDownloaded = showDownloaded ^ 1;
    } else {
        showDownloaded = 0;
        headerVisibility = 0;
    }
    if ((dirtyFlags & 0xdL) != 0) {
        this.noOption.setChecked(notShowDownloaded != 0);
        this.yesOption.setChecked(showDownloaded != 0);
        this.headerText.setVisibility(headerVisibility);
    }
    // Listeners attach only on a pass that carries the bit set by invalidateAll.
    if ((dirtyFlags & 0x8L) != 0) {
        this.noOption.setOnClickListener(this.noListener);
        this.yesOption.setOnClickListener(this.yesListener);
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.options == variableId) {
            setOptions((LibraryOptions) variable);
        } else if (BR.viewState == variableId) {
            setViewState((ContentListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
