/*
 * Binds a DownloadStatus to the collections layout through the data-binding dirty-flag cycle.
 * setViewModel stores the value, sets dirty bit 1 and asks for a rebind. executeBindings later
 * takes and clears the flags under the lock, reads the bundle id, progress and state, and writes
 * them into the title text and the visibility of each view. A null view model still updates the
 * views, giving a null title and visibility 0.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.content.download.DownloadStatus;

public class CollectionsLinearLayoutBindingImpl extends CollectionsLinearLayoutBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Guarded by the instance lock. Bit 1 marks a view model change, bit 2 marks a full
     * invalidation, and any nonzero value means a rebind is pending.
     */
    public long mDirtyFlags;

    public final LinearLayout rootLayout;

    public CollectionsLinearLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a four-slot array: 0 is the root layout, 1 the title, 2 the list and 3
        // the suggestion text. The three-argument constructor relies on that order.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override // app.ui.binding.CollectionsLinearLayoutBinding
    public void setViewModel(DownloadStatus ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // The flag is set under the lock because executeBindings reads and clears it under the
            // same lock.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DownloadStatus viewModel = this.mViewModel;
        // These defaults apply when nothing relevant is dirty or the view model is null.
        String vmDownloadStatusBundleId = null;
        int vmDownloadStatusDataVisibility = 0;
        int vmDownloadStatusDataState;
        // Mask 3 covers both the view-model bit and the invalidate bit, so either kind of change
        // leads to a fresh read.
        if ((dirtyFlags & 3) != 0 && viewModel != null) {
            vmDownloadStatusDataVisibility = viewModel.getProgress();
            vmDownloadStatusBundleId = viewModel.getBundleId();
            vmDownloadStatusDataState = viewModel.getState();
        } else {
            vmDownloadStatusDataState = 0;
        }
        // For example, right after construction invalidateAll leaves the flags at 2, and 2 & 3 =
        // 2, so the views are written even though no view model has been set yet.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.collectionTitle, vmDownloadStatusBundleId);
            this.collectionTitle.setVisibility(vmDownloadStatusDataVisibility);
            this.collectionsRecyclerView.setVisibility(vmDownloadStatusDataVisibility);
            this.rootLayout.setVisibility(vmDownloadStatusDataVisibility);
            // Only the suggestion text takes its visibility from the state; the title, list and
            // root all take the progress value.
            this.collectionsSuggestionText.setVisibility(vmDownloadStatusDataState);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any bits already pending instead of OR-ing into them.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // No observable fields are registered, so no field change ever marks this binding dirty.
        return false;
    }

    public CollectionsLinearLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (RecyclerView) bindings[2], (TextView) bindings[3]);
        // Starts with every bit set, but invalidateAll below immediately overwrites the flags with
        // 2.
        this.mDirtyFlags = -1;
        // Clears the tags that mapBindings used to find these views in the layout.
        this.collectionTitle.setTag(null);
        this.collectionsRecyclerView.setTag(null);
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.rootLayout = linearLayout;
        linearLayout.setTag(null);
        this.collectionsSuggestionText.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for the viewModel variable id. Any other id returns false with nothing
        // changed; a non-DownloadStatus value throws ClassCastException, while null is accepted.
        if (BR.viewModel == variableId) {
            setViewModel((DownloadStatus) variable);
        } else {
            return false;
        }
        return true;
    }
}
