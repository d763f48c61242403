/*
 * Implements data binding for a library settings screen that shows two count labels and hosts an
 * included options layout. setViewState and setModel store their variables and mark dirty bits.
 * Change callbacks from the observed view state also mark bits, through onFieldChange.
 * executeBindings then reads and clears the bits and pushes only the affected values to the views
 * and to the included binding. dirtyFlags is the shared state: every writer ORs bits in under
 * synchronized(this), and executeBindings swaps it to zero in one locked step.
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

import app.content.download.FilterOptions;
import app.library.util.ViewBindings;
import app.login.TouchStateListener;

import com.dalnotix.android.R;

/**
 * Supplies the binding behaviour for the views and variables inherited from
 * NewLibrarySettingsBinding, such as inkdocLabel, ownedBooksLabel, container, configOptions,
 * mViewState and mModel.
 */
public class LibraryConfigurationBinding
    extends NewLibrarySettingsBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts INCLUDES;

  @Nullable
  public static final SparseIntArray VIEWS_WITH_IDS;

  static {
    // There are four binding slots. The include is attached under slot 0, the root, and its
    // binding lands in slot 3, which the constructor casts to NavigationBarBinding.
    INCLUDES = new ViewDataBinding.IncludedLayouts(4);
    INCLUDES.setIncludes(0, new String[] {
      "new_library_configuration_options"}, new int[] {3}, new int[] {
      R.layout.new_library_configuration_options});
    // A null value means no extra id-only views are collected into the bindings array.
    VIEWS_WITH_IDS = null;
  }

  public LibraryConfigurationBinding(@NonNull DataBindingComponent dataBindingComponent,
                                     @NonNull View root) {
    // mapBindings walks the root and fills an array of four objects, which the next constructor
    // unpacks by index.
    this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 4, INCLUDES,
      VIEWS_WITH_IDS));
  }

  public LibraryConfigurationBinding(DataBindingComponent dataBindingComponent, View root,
                                     Object[] bindings) {
    // The 2 is the number of local observable fields, matching local ids 0 and 1 handled in
    // onFieldChange.
    super(dataBindingComponent, root, 2, (TextView) bindings[2], (NavigationBarBinding) bindings[3], (ConstraintLayout) bindings[0], (TextView) bindings[1]);
    // Clears the tags that marked these views for mapBindings; setRootTag then attaches this
    // binding to the root view.
    this.inkdocLabel.setTag(null);
    this.container.setTag(null);
    this.ownedBooksLabel.setTag(null);
    setRootTag(root);
    // Forces the first executeBindings pass to push every value.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replacing the flags instead of OR-ing is enough, because 0x40 alone satisfies every mask
        // tested in executeBindings. The included binding is invalidated separately.
        dirtyFlags = 0x40L;
    }
    configOptions.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    // The included options layout is reported as well, so a pending change there counts even when
    // this binding's own flags are zero.
    if (configOptions.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local id 0 is the registered view state and 1 is the included layout. Any other id, or an
    // unhandled field id below, returns false, which means no rebind is needed.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((FilterOptions) object, fieldId);
      case 1 :
        return onChangeIncludedLayout((NavigationBarBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeViewModel(FilterOptions libraryFilterOptionsViewModel, int fieldId) {
    // Field id 0 means the whole object changed.
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 10) {
      synchronized(this) {
          dirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 4) {
      synchronized(this) {
          dirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 21) {
      synchronized(this) {
          dirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeIncludedLayout(NavigationBarBinding IncludedLayout, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewState(@Nullable FilterOptions ViewState) {
    // Registering under local id 0 makes later property changes of this object arrive at
    // onFieldChange. Passing null drops the previous registration.
    updateRegistration(0, ViewState);
    this.mViewState = ViewState;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }
  @Override
  public void setModel(@Nullable TouchStateListener Model) {
    // The model is not registered as observable, so only another setModel call marks bit 0x4.
    this.mModel = Model;
    synchronized(this) {
        dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Takes a snapshot and clears the flags under the lock, so bits set by a callback during
      // this pass remain for the next pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int viewStateCount = 0;
    FilterOptions viewState = this.mViewState;
    java.lang.String viewState_courseJavaLangStringLabel = null;
    java.lang.String viewState_licenseToDownloadJavaLangStringLabel = null;
    boolean viewStateHasLanguages = false;
    boolean viewStateIsEnabled = false;
    int androidStringLicenseToDownloadInkdoc2byViewState_getCount = 0;
    TouchStateListener localModel = this.mModel;

    // Worked case: after only field 21 changed, the flags are 0x20. 0x20 & 0x79 is non-zero, and
    // 0x20 & 0x61 is non-zero, so hasLanguages is read. The 0x49 and 0x51 tests give zero, so the
    // labels and the owned-books visibility keep their current values.
    if ((dirtyFlags & 0x79L) != 0) {
            if ((dirtyFlags & 0x49L) != 0) {
                if (viewState != null) {
                    // With a null view state, the count stays 0 and both labels are formatted with
                    // 0.
                    viewStateCount = viewState.getCount();
                }

                androidStringLicenseToDownloadInkdoc2byViewState_getCount = viewStateCount;
                viewState_licenseToDownloadJavaLangStringLabel = ownedBooksLabel.getResources().getString(R.string.owned_books_with_count, androidStringLicenseToDownloadInkdoc2byViewState_getCount);
                viewState_courseJavaLangStringLabel = this.inkdocLabel.getResources().getString(R.string.inkdoc_label_with_count, androidStringLicenseToDownloadInkdoc2byViewState_getCount);
            }
            if ((dirtyFlags & 0x61L) != 0) {
                if (viewState != null) {
                    viewStateHasLanguages = viewState.hasLanguages();
                }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                if (viewState != null) {
                    viewStateIsEnabled = viewState.isEnabled();
                }
            }
    }

    if ((dirtyFlags & 0x49L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inkdocLabel, viewState_courseJavaLangStringLabel);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ownedBooksLabel, viewState_licenseToDownloadJavaLangStringLabel);
    }
    if ((dirtyFlags & 0x61L) != 0) {
        // inkdocLabel visibility follows hasLanguages; with a null view state, false is passed.
        ViewBindings.setVisible(this.inkdocLabel, viewStateHasLanguages);
    }
    if ((dirtyFlags & 0x41L) != 0) {
        this.configOptions.setCourseState(viewState);
    }
    if ((dirtyFlags & 0x44L) != 0) {
        this.configOptions.setLearnerProfile(localModel);
    }
    if ((dirtyFlags & 0x51L) != 0) {
        ViewBindings.setVisible(this.ownedBooksLabel, viewStateIsEnabled);
    }
    // Runs the pending bindings of the included layout on every pass, whatever the flags were.
    ViewDataBinding.executeBindingsOn(this.configOptions);
  }
  // Bits: 0x1 view state, 0x2 config options, 0x4 model, 0x8 count,
  // 0x10 enabled, 0x20 languages, 0x40 everything.
  public long dirtyFlags = 0xffffffffffffffffL;

    /**
     * Routes a variable by its BR id to the typed setter. It returns false for ids this layout
     * does not declare, so the caller can tell the variable was not taken. A value of the wrong
     * type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewState == variableId) {
            setViewState((FilterOptions) variable);
        } else if (BR.model == variableId) {
            setModel((TouchStateListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
