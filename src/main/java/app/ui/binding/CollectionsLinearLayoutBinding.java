/*
 * Declares the data-binding base for the collections_linear_layout layout. It holds the title,
 * list and suggestion views together with the DownloadStatus currently bound to them. The subclass
 * implements setViewModel and the binding cycle. The static inflate methods create the layout
 * through ViewDataBinding.inflateInternal, which returns an instance of the binding class for that
 * layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.content.download.DownloadStatus;

import com.dalnotix.android.R;

public abstract class CollectionsLinearLayoutBinding extends ViewDataBinding {
    public final TextView collectionTitle;

    public final RecyclerView collectionsRecyclerView;

    public final TextView collectionsSuggestionText;

    public final TextView allCollectionsButton;

    /**
     * Holds the last value given to setViewModel. The subclass reads it when it rebinds, and it
     * may be null.
     */
    public DownloadStatus mViewModel;

    public CollectionsLinearLayoutBinding(Object obj, View view, int localFieldCount, TextView textView, RecyclerView recyclerView, TextView textView2) {
        super(obj, view, localFieldCount);
        this.collectionTitle = textView;
        this.collectionsRecyclerView = recyclerView;
        this.collectionsSuggestionText = textView2;
        // This view is found by id from the root instead of being passed in, so it is null if the
        // layout has no all_collections_button.
        this.allCollectionsButton = view.findViewById(R.id.all_collections_button);
    }

    public abstract void setViewModel(DownloadStatus downloadStatus);

    public static CollectionsLinearLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Falls back to the process-wide default DataBindingComponent that DataBindingUtil holds.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CollectionsLinearLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object obj) {
        // The cast succeeds only if the binding class registered for this layout is this type or
        // one of its subclasses.
        return (CollectionsLinearLayoutBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.collections_linear_layout, viewGroup, attachToParent, obj);
    }
}
