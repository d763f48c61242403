/*
 * Binds a FilterOptions view state and a ResultActionListener to three image buttons. Each change
 * is recorded as a bit in dirtyFlags, and executeBindings later applies only the view updates
 * those bits select. Setters and observed property changes only set bits and request a rebind.
 * executeBindings takes a snapshot of the bits, clears them, reads the view state, and then
 * updates button visibility, the first button's icon and, on the first pass, the click listeners.
 * Clicks come back through onPositionClick, which reads the click handler at click time, so
 * swapping the handler needs no rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.login.ResultActionListener;
import listeners.ClickAdapter;
import app.content.download.FilterOptions;
import app.library.util.ViewBindings;

public class ActionButtonsBindingImpl extends ActionButtonsBinding implements ClickAdapter.ClickListener {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = null;
  }

  public final ConstraintLayout rootLayout;

  // listeners
  public final View.OnClickListener thirdButtonListener;

  public final View.OnClickListener firstButtonListener;

  public final View.OnClickListener secondButtonListener;

  // 0x1: view state, 0x2: click handler, 0x4/0x8: view state properties, 0x10: listeners not yet bound
  public long dirtyFlags = -1L;

  /**
   * Maps the layout into four view slots and hands the array to the three-argument constructor.
   */
  public ActionButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes,
        sViewsWithIds));
  }

  public ActionButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observable slot is reserved, local field 0, for the view state. Mapped slots 1, 3 and 2
    // become the first, third and second buttons, in that order.
    super(bindingComponent, root, 1
    , (ImageButton) bindings[1]
    , (ImageButton) bindings[3]
    , (ImageButton) bindings[2]
    );
    this.firstButton.setTag(null);
    this.thirdButton.setTag(null);
    this.secondButton.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    thirdButtonListener = new ClickAdapter(this, 3);
    firstButtonListener = new ClickAdapter(this, 1);
    secondButtonListener = new ClickAdapter(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // The flags are assigned, not OR-ed, so pending bits are dropped. The 0x10 bit alone still
      // falls inside every mask in executeBindings, so the first pass calls setVisible and
      // setViewModeIcon with false even before a view state is set.
      dirtyFlags = 0x10L;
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
        return onViewStateChanged((FilterOptions) object, fieldId);
      default:
        return false;
    }
  }

  @Override
  public void setViewState(FilterOptions ViewState) {
      // Moves the slot-0 observer from the previous view state to the new one, so property changes
      // on the old object stop marking this binding dirty.
      updateRegistration(0, ViewState);
      mViewState = ViewState;
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(17);
    super.requestRebind();
  }

  @Override
  public void setClickHandler(ResultActionListener ClickHandler) {
    // No observer is registered for the handler, and no mask in executeBindings includes 0x2. The
    // new handler takes effect at the next click, because onPositionClick reads the field then.
    mClickHandler = ClickHandler;
    synchronized(this) {
    dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  // Field id 0 means every property of the view state changed
  public final boolean onViewStateChanged(FilterOptions ViewState, int fieldId) {
    if (fieldId == 0) {
            synchronized(this) {
            dirtyFlags |= 0x1L;
            }
        return true;
    }
    else if (fieldId == 28) {
            synchronized(this) {
            dirtyFlags |= 0x4L;
            }
        return true;
    }
    else if (fieldId == 25) {
            synchronized(this) {
            dirtyFlags |= 0x8L;
            }
        return true;
    }
    return false;
  }

  @Override
  public final void onPositionClick(int _internalCallbackPosition, View callbackArg_0) {
    // The handler is read into a local once per click. With no handler set the click does nothing,
    // and any unknown position is ignored.
    switch (_internalCallbackPosition) {
      case 1: {
        ResultActionListener clickHandler = mClickHandler;
        if (clickHandler != null) {
            clickHandler.onPrimaryClick(callbackArg_0);
        }
        break;
      }
      case 2: {
        ResultActionListener clickHandler = mClickHandler;
        if (clickHandler != null) {
            clickHandler.onSecondaryClick(callbackArg_0);
        }
        break;
      }
      case 3: {
        ResultActionListener clickHandler = mClickHandler;
        if (clickHandler != null) {
            clickHandler.onTertiaryClick(callbackArg_0);
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags under the lock, so a setter that runs during this pass sets new
    // bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    FilterOptions viewState = mViewState;
    boolean viewStateDownloadedOnly = false;
    boolean viewStateShowFilterOption;
    // Mask 0x1d covers the whole-object bit, both property bits and the listener bit. For example,
    // if only property 25 fired, the flags are 0x8: mask 0x19 matches, so isShowAll is read, but
    // 0x15 does not, so isDownloadedOnly is skipped. A null view state leaves both values false.
    if ((dirtyFlags & 0x1dL) != 0) {
        viewStateShowFilterOption = (dirtyFlags & 0x19L) != 0 && viewState != null
            ? viewState.isShowAll() : false;
        if ((dirtyFlags & 0x15L) != 0 && viewState != null) {
            viewStateDownloadedOnly = viewState.isDownloadedOnly();
        }
    } else {
        viewStateShowFilterOption = false;
    }
    // The first and second buttons share the downloaded-only visibility. The third button gets
    // only its click listener here.
    if ((dirtyFlags & 0x15L) != 0) {
        ViewBindings.setVisible(this.firstButton, viewStateDownloadedOnly);
        ViewBindings.setVisible(this.secondButton, viewStateDownloadedOnly);
    }
    if ((dirtyFlags & 0x19L) != 0) {
        ViewBindings.setViewModeIcon(this.firstButton, viewStateShowFilterOption);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        this.firstButton.setOnClickListener(this.firstButtonListener);
        this.thirdButton.setOnClickListener(this.thirdButtonListener);
        this.secondButton.setOnClickListener(this.secondButtonListener);
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes a variable id to its typed setter and returns false, with no side effect, for any
        // other id. An object of the wrong type fails its cast.
        if (BR.viewState == variableId) {
            setViewState((FilterOptions) variable);
        } else if (BR.clickHandler == variableId) {
            setClickHandler((ResultActionListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
