/*
 * Binds the library settings header layout to three variables (a FilterOptions view state, a
 * settings listener and a click handler) and to the included action-buttons layout. Each setter or
 * observed change sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits and updates only the views whose inputs changed. The view state is observed as
 * local field 0, so its property changes arrive through onFieldChange and onChangeLibrary as
 * separate bits. The included binding is given the view state and click handler, then executed at
 * the end of each pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dalnotix.android.R;
import com.dalnotix.android.view.LibrarySwitch;

import app.login.ResultActionListener;
import app.login.ViewToggleListener;
import app.content.download.FilterOptions;
import app.library.util.ViewBindings;

public class LibrarySettingsBindingImpl extends LibrarySettingsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // mapBindings fills an array of seven slots: index 0 is the root, 4 is the included
        // library_configuration_options layout, and 5 and 6 are the two barriers found by id. The
        // constructor casts the slots in that same order.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"library_configuration_options"},
            new int[] {4},
            new int[] {R.layout.library_configuration_options});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.barrier, 5);
        sViewsWithIds.put(R.id.barrier2, 6);
    }
    /**
     * The bits are: 0x1 view state replaced or changed as a whole, 0x2 included layout, 0x4
     * settings, 0x8 click handler, 0x10 to 0x80 single view-state properties, and 0x100
     * everything. Starting at -1 keeps every bit set until the constructor's invalidateAll narrows
     * it to 0x100.
     */
    public long mDirtyFlags = -1L;

    public LibrarySettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public LibrarySettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (Barrier) bindings[5]
            , (Barrier) bindings[6]
            , (LibrarySwitch) bindings[3]
            , (TextView) bindings[1]
            , (ActionButtonsBinding) bindings[4]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.librarySwitch.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // Schedules the first pass. It binds every view because 0x100 is part of every mask in
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        // The include is invalidated as well, so it rebinds in the same pass through
        // executeBindingsOn.
        actionButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here, because this binding executes it.
        if (actionButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setSettings(@Nullable ViewToggleListener Settings) {
        this.settingsViewModel = Settings;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setViewState(@Nullable FilterOptions ViewState) {
        // Registers the object as local field 0, so its later property changes reach onFieldChange
        // with that id.
        updateRegistration(0, ViewState);
        this.viewState = ViewState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setClickHandler(@Nullable ResultActionListener ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids other than 0 and 1 report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLibrary((FilterOptions) object, fieldId);
            case 1 :
                return onChangeOptions((ActionButtonsBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeOptions(ActionButtonsBinding Options, int fieldId) {
            if (fieldId == 0) {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        return false;
    }
    public final boolean onChangeLibrary(FilterOptions Library, int fieldId) {
            // Field id 0 marks 0x1, which every view-state mask includes. Of the other ids, 28
            // marks 0x10 (downloaded-only padding), 10 marks 0x20 (count texts), 21 marks 0x40
            // (title visibility) and 4 marks 0x80 (footer visibility), so only the views for that
            // property rebind. Unknown ids return false.
            if (fieldId == 0) {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            else if (fieldId == 28) {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            else if (fieldId == 10) {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            else if (fieldId == 21) {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            else if (fieldId == 4) {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock. A change that arrives while views are being
        // updated therefore sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float textViewAndroidDimenLibrarySettingsHeaderMarginEndAndroidDimenLibraryTabletSettingsHeaderMargin = 0f;
        // localize variables for thread safety
        FilterOptions viewState = this.viewState;
        ViewToggleListener settings = this.settingsViewModel;
        ResultActionListener clickHandler = this.clickHandler;
        // s(R.string.owned_books_with_count, library.count)
        String sROwned_books_with_countLibraryCount = null;
        // s(R.string.inkdoc_label_with_count, library.count)
        String sRInkdoc_label_with_countLibraryCount = null;
        // library != null ? library.hasLanguages : false
        boolean libraryJavaLangObjectNull_1LibraryHasLanguages = false;
        // library != null ? library.enabled : false
        boolean libraryJavaLangObjectNull_1LibraryEnabled = false;

        // 0x1f1 is the union of the four view-state masks below. When only settings or the click
        // handler is dirty, no view-state property is read.
        if ((dirtyFlags & 0x1f1L) != 0) {

            // Example: a count change sets 0x20, so only this block and the two setText calls run.
            // A null view state formats both strings with a count of 0.
            if ((dirtyFlags & 0x121L) != 0) {
                // library != null ? library.count : 0
                int libraryJavaLangObjectNull_1LibraryCount = 0;
                if (viewState != null) {
                        // read library.count
                        libraryJavaLangObjectNull_1LibraryCount = viewState.getCount();
                }
                sROwned_books_with_countLibraryCount = footerText.getResources().getString(R.string.owned_books_with_count, libraryJavaLangObjectNull_1LibraryCount);
                sRInkdoc_label_with_countLibraryCount = titleText.getResources().getString(R.string.inkdoc_label_with_count, libraryJavaLangObjectNull_1LibraryCount);
            }
            // Downloaded-only picks the tablet header margin dimension, otherwise the header
            // margin end. The pixel value becomes the root's end padding.
            if ((dirtyFlags & 0x111L) != 0) {
                // library != null ? library.downloadedOnly : false
                boolean libraryDownloadedOnly = false;
                if (viewState != null) {
                        // read library.downloadedOnly
                        libraryDownloadedOnly = viewState.isDownloadedOnly();
                }
                if ((dirtyFlags & 0x111L) != 0) {
                    if (libraryDownloadedOnly) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
                }
                // library.downloadedOnly ? R.dimen.library_tablet_settings_header_margin : R.dimen.library_settings_header_margin_end
                int libraryDownloadedOnlyAndroidRDimenLibraryTabletSettingsHeaderMarginRDimenLibrarySettingsHeaderMarginEnd = libraryDownloadedOnly ? R.dimen.library_tablet_settings_header_margin : R.dimen.library_settings_header_margin_end;
                textViewAndroidDimenLibrarySettingsHeaderMarginEndAndroidDimenLibraryTabletSettingsHeaderMargin = rootLayout.getResources().getDimension(libraryDownloadedOnlyAndroidRDimenLibraryTabletSettingsHeaderMarginRDimenLibrarySettingsHeaderMarginEnd);
            }
            // With a null view state, hasLanguages and enabled stay false, so the title and the
            // footer are both passed false for visibility.
            if ((dirtyFlags & 0x141L) != 0) {
                if (viewState != null) {
                        // read library.hasLanguages
                        libraryJavaLangObjectNull_1LibraryHasLanguages = viewState.hasLanguages();
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                if (viewState != null) {
                        // read library.enabled
                        libraryJavaLangObjectNull_1LibraryEnabled = viewState.isEnabled();
                }
            }
        }
        // The switch and the include receive the view state object on a full change or an
        // invalidate, not on single-property changes.
        if ((dirtyFlags & 0x101L) != 0) {
            LibrarySwitch.setFilterOptions(this.librarySwitch, viewState);
            this.actionButtons.setViewState(viewState);
        }
        if ((dirtyFlags & 0x104L) != 0) {
            LibrarySwitch.setSettings(this.librarySwitch, settings);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, sRInkdoc_label_with_countLibraryCount);
            TextViewBindingAdapter.setText(this.footerText, sROwned_books_with_countLibraryCount);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            ViewBindings.setVisible(this.titleText, libraryJavaLangObjectNull_1LibraryHasLanguages);
        }
        if ((dirtyFlags & 0x108L) != 0) {
            this.actionButtons.setClickHandler(clickHandler);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            ViewBindingAdapter.setPaddingEnd(this.rootLayout, textViewAndroidDimenLibrarySettingsHeaderMarginEndAndroidDimenLibraryTabletSettingsHeaderMargin);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            ViewBindings.setVisible(this.footerText, libraryJavaLangObjectNull_1LibraryEnabled);
        }
        // Runs last so that the include binds with the view state and click handler it was just
        // given.
        executeBindingsOn(actionButtons);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.settings == variableId) {
            setSettings((ViewToggleListener) variable);
        } else if (BR.viewState == variableId) {
            setViewState((FilterOptions) variable);
        } else if (BR.clickHandler == variableId) {
            setClickHandler((ResultActionListener) variable);
        } else {
            // Returning false for an unknown id tells the caller this binding has no such
            // variable.
            return false;
        }
        return true;
    }
}
