/*
 * Concrete data binding for new_library_settings. It maps the inflated views and records changed
 * inputs as bits in mDirtyFlags. On executeBindings it writes count-based text and visibility into
 * two labels and passes state and model to the included navigation binding. Setters and observed
 * field changes only set bits and request a rebind. executeBindings then takes and clears the bits
 * under the lock and updates only the views whose mask overlaps them. Bit 0x40 appears in every
 * view mask, so after invalidateAll every view is rewritten once.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dalnotix.android.R;

import app.login.TouchStateListener;
import app.content.download.FilterOptions;
import app.library.util.ViewBindings;

public class NewLibrarySettingsBindingImpl extends NewLibrarySettingsBinding  {

  public static final ViewDataBinding.IncludedLayouts sIncludes;
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    // The root at index 0 includes new_library_configuration_options, whose binding goes into slot
    // 3 of the four-entry array that the constructor reads.
    sIncludes.setIncludes(
        0, new String[] {"new_library_configuration_options"}, new int[] {3}, new int[] {R.layout.new_library_configuration_options});
    sViewsWithIds = null;
  }

  public NewLibrarySettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public NewLibrarySettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 2 covers the observed slots, 0 for viewState and 1 for configOptions,
    // which onFieldChange dispatches on.
    super(bindingComponent, root, 2
        , (android.widget.TextView) bindings[2]
        , (app.ui.binding.NavigationBarBinding) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[1]
        );
    // The view tags are reset once the views have been mapped from them.
    this.inkdocLabel.setTag(null);
    this.container.setTag(null);
    this.ownedBooksLabel.setTag(null);
    setRootTag(root);
    // Starts fully dirty, so the first executeBindings fills every view.
    invalidateAll();
  }
  public long mDirtyFlags = -1L;
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x40L;
    }
    // The included binding is invalidated as well, so it refreshes too.
    configOptions.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
      // Work is still pending when the included binding has work, even if this binding's own flags
      // are zero.
      if (configOptions.hasPendingBindings()) {
            return true;
        }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewState((FilterOptions) object, fieldId);
      case 1 :
        return onChangeConfigOptions((NavigationBarBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeViewState(FilterOptions ViewState, int fieldId) {
    // Each recognised field id sets its own bit: 0 sets 0x1, 10 sets 0x8, 4 sets 0x10 and 21 sets
    // 0x20; any other id is ignored and returns false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 10) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 4) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 21) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeConfigOptions(NavigationBarBinding ConfigOptions, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewState(FilterOptions ViewState) {
    // Registering in slot 0 replaces observation of the previous state object, so field changes on
    // the new one reach onChangeViewState.
    updateRegistration(0, ViewState);
    this.mViewState = ViewState;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }
  @Override
  public void setModel(TouchStateListener Model) {
    // The model is not registered for observation; only replacing it sets 0x4 and triggers a
    // rebind.
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so changes arriving during the rest of
      // this pass set new bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    FilterOptions viewState = mViewState;
    java.lang.String ownedBooksText = null;
    TouchStateListener model = mModel;
    java.lang.String inkdocText = null;
    boolean inkdocVisible = false;
    boolean ownedBooksVisible = false;

    if ((dirtyFlags & 0x79L) != 0) {

      // Example: a change to field 10 sets 0x8, and 0x8 & 0x49 is nonzero, so both texts are
      // recomputed; 0x8 & 0x61 and 0x8 & 0x51 are zero, so neither visibility is touched.
      if ((dirtyFlags & 0x49L) != 0) {

        // With a null viewState the count stays 0 and both visibility values stay false, and these
        // defaults are what get written.
        int count = 0;
        if (viewState != null) {
          count = viewState.getCount();
        }

        // Both labels format the same count into their own string resource.
        ownedBooksText = ownedBooksLabel.getResources().getString(R.string.owned_books_with_count, count);
        inkdocText = inkdocLabel.getResources().getString(R.string.inkdoc_label_with_count, count);
      }
      if (((dirtyFlags & 0x61L) != 0) && (viewState != null)) {
        inkdocVisible = viewState.isLanguageFilter();
      }
      if (((dirtyFlags & 0x51L) != 0) && (viewState != null)) {
        ownedBooksVisible = viewState.hasContent();
      }
    }
    if ((dirtyFlags & 0x49L) != 0) {
      TextViewBindingAdapter.setText(this.inkdocLabel, inkdocText);
      TextViewBindingAdapter.setText(this.ownedBooksLabel, ownedBooksText);
    }
    if ((dirtyFlags & 0x61L) != 0) {
      ViewBindings.setVisible(this.inkdocLabel, inkdocVisible);
    }
    // Only setViewState (0x1) or a full refresh (0x40) pushes the state into the included binding;
    // field-level changes do not.
    if ((dirtyFlags & 0x41L) != 0) {
      this.configOptions.setCourseState(viewState);
    }
    if ((dirtyFlags & 0x44L) != 0) {
      this.configOptions.setLearnerProfile(model);
    }
    if ((dirtyFlags & 0x51L) != 0) {
      ViewBindings.setVisible(this.ownedBooksLabel, ownedBooksVisible);
    }
    // Runs the included binding's bindings on every pass, after it has received its new inputs.
    ViewDataBinding.executeBindingsOn(configOptions);
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewState == variableId) {
            setViewState((FilterOptions) variable);
        } else if (BR.model == variableId) {
            setModel((TouchStateListener) variable);
        } else {
            // Unknown variable ids return false and leave the state unchanged.
            return false;
        }
        return true;
    }
}
