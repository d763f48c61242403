/*
 * Provides a RecyclerView whose GridLayoutManager switches between a grid and a single-column
 * list, paired with an abstract adapter that puts one or two header rows before the data items and
 * one footer row after them. setGrid picks the mode and installs a span lookup that lets header
 * and footer rows fill a whole grid row. onMeasure widens the column count to what the measured
 * width fits. The view keeps its own reference to the HeaderFooterAdapter, so setAdapter must be
 * called before headers are added or the span lookup runs, while adapter subclasses supply the
 * data views and bind the fixed header when it attaches.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.R;

import app.login.AppContainer;
import app.login.ResultActionListener;
import app.login.TouchStateListener;
import app.login.ViewToggleListener;
import app.ui.binding.FilteredBooksFooterBinding;
import app.ui.binding.LibrarySettingsBinding;
import app.ui.binding.NewLibrarySettingsBinding;
import app.content.download.FilterMessageViewModel;
import app.content.download.FilterOptions;
import app.library.util.ViewType;

/**
 * Extends recycler view. This mimics the performance of a list view, but allows for easy
 * header view attachment and detachment. It also contains a "Grid" mode which allows for
 * users to see items in a grid view instead of the typical list view.
 */
public class RecyclerWithHeaderAndFooter extends RecyclerView {

    public Context context;
    public GridLayoutManager layoutManager;
    /**
     * Static, so every instance shares it, and each init overwrites it with the resource value.
     */
    public static int gridColumns;
    public int columnWidth;
    public int numColumns;
    public boolean gridMode;

    /**
     * Set by setAdapter(HeaderFooterAdapter); the header methods, the grid span lookup and the
     * column and row size getters read it without a null check.
     */
    public HeaderFooterAdapter adapter;

    public RecyclerWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void addHeaderView(View headerView) {
        HeaderFooterAdapter.attachHeader(adapter, headerView);
    }

    public final void init(Context context) {
        this.context = context;
        gridColumns = getResources().getInteger(R.integer.library_grid_columns);
        // Starts with the grid column count from resources; setGrid later resets the span count
        // for list or grid.
        layoutManager = new GridLayoutManager(this.context, getResources().getInteger(R.integer.library_grid_columns));
        setLayoutManager(layoutManager);

        setHasFixedSize(false);
    }

    public void removeHeaderView() {
        HeaderFooterAdapter.detachHeader(adapter);
    }

    public void useGridLayout() {
        numColumns = gridColumns;
        // Reads numColumns at lookup time, so a count widened by onMeasure is picked up. Example
        // with a header view, 5 data items and 3 columns: positions 0 and 1 (headers) and 7
        // (footer) span 3, while positions 2 to 6 span 1 each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < adapter.getHeaderCount()) {
                    return numColumns;
                } else if (position >= adapter.getItemCount() - adapter.getFooterCount()) {
                    // footers span a full row
                    return numColumns;
                } else {
                    return 1;
                }
            }
        });
        // A positive columnWidth turns on the width-based column widening in onMeasure.
        columnWidth = context.getResources().getDimensionPixelSize(R.dimen.library_gridview_column_width);
    }

    public void useListLayout() {
        numColumns = 1;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header and footer views are contained in their own view
                // in our library, so they have a span size of one
                return 1;
            }
        });
        // Before the first measure this is 0, which turns off the widening in onMeasure.
        columnWidth = getMeasuredWidth();
    }

    public int getColumnWidth() {
        // Returns the width of the first data item's view, or 0 when that position has no laid-out
        // view; it does not return the columnWidth field.
        View firstNonHeaderView = layoutManager.findViewByPosition(adapter.getHeaderCount());
        return (firstNonHeaderView == null) ? 0: firstNonHeaderView.getWidth();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getRowHeight() {
        View firstNonHeaderView = layoutManager.findViewByPosition(adapter.getHeaderCount());
        return (firstNonHeaderView == null) ? 0: firstNonHeaderView.getHeight();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Never lowers the count: with a measured width of 1080 and a columnWidth of 240, 1080 /
        // 240 = 4, so a count of 3 becomes 4. In list mode numColumns is still updated, but the
        // span count stays 1.
        if (columnWidth > 0) {
            // make sure to render on large/huge devices where dp's are larger
            numColumns = Math.max(numColumns, getMeasuredWidth() / columnWidth);
            if (gridMode) {
                layoutManager.setSpanCount(numColumns);
            }
        }
    }

    /**
     * Overloads rather than overrides RecyclerView.setAdapter, so the adapter is stored only when
     * passed with this static type; a call through the base type leaves the stored reference
     * unchanged.
     */
    public void setAdapter(HeaderFooterAdapter newAdapter) {
        this.adapter = newAdapter;
        super.setAdapter(newAdapter);
    }

    /**
     * gridMode is set first so that onMeasure applies the widened count only in grid mode; the
     * span count is reset to the resource value before the matching lookup and numColumns are
     * installed.
     */
    public void setGrid(boolean grid) {
        this.gridMode = grid;
        layoutManager.setSpanCount((grid) ? getResources().getInteger(R.integer
                .library_grid_columns) : 1);
        if (grid) {
            useGridLayout();
        } else {
            useListLayout();
        }
    }

    /**
     * Ignored in list mode, where the span count stays 1; onMeasure may later raise this count
     * again if the width fits more columns.
     */
    public void setNumberOfColumns(int numberOfColumns) {
        if (this.gridMode) {
            this.numColumns = numberOfColumns;
            this.layoutManager.setSpanCount(numberOfColumns);
        }
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        // Returns the GridLayoutManager under its LinearLayoutManager supertype, so callers need a
        // cast for grid-specific calls.
        return layoutManager;
    }

    /**
     * Adapter that places header rows before and a footer row after the data items.
     */
    public static abstract class HeaderFooterAdapter extends RecyclerView.Adapter<BindingViewHolder> {

        public Context context;
        public View headerView;

        public HeaderFooterAdapter(Context context) {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            notifyItemInserted(0);
            notifyDataSetChanged();
        }

        public static void attachHeader(HeaderFooterAdapter adapter, View headerView) {
            adapter.showHeader(headerView);
        }

        public static void detachHeader(HeaderFooterAdapter adapter) {
            adapter.hideHeader();
        }

        /**
         * While a header is shown, a later call is ignored rather than replacing it. The full
         * data-set change is used because every following position shifts by one.
         */
        public final void showHeader(View headerView) {
            if (this.headerView == null){
                headerView.setVisibility(VISIBLE);
                this.headerView = headerView;
                notifyDataSetChanged();
            }
        }

        /**
         * Does nothing when no header is shown; the removal is reported at position 0, where
         * getItemViewType places the dynamic header.
         */
        public final void hideHeader() {
            if (this.headerView != null) {
                headerView.setVisibility(GONE);
                notifyItemRemoved(0);
                this.headerView = null;
            }
        }

        // Inheriting classes implement
        public abstract int getDataCount();

        /**
         * Counts the fixed header, which is always present, plus the optional dynamic header: 1
         * without a header view and 2 with one.
         */
        public int getHeaderCount() {
            return (headerView != null) ? 2 : 1;
        }

        public int getFooterCount() {
            return 1;
        }

        @Override
        public int getItemCount() {
            // Example: 5 data items with a header view give 5 + 2 + 1 = 8 items, at positions 0 to
            // 7.
            return getDataCount() + getHeaderCount() + getFooterCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header view
            if (position == 0) {
                // The dynamic header, when present, takes position 0 and pushes the fixed header
                // to position 1.
                if (this.getHeaderCount() == 2) {
                    return ViewType.VIEW_TYPE_DYNAMIC_HEADER.ordinal();
                }

                // A feature flag, read on each call, chooses between the two fixed-header layouts,
                // so it decides which view type subclasses are asked to create.
                if (AppContainer.getInstance().getApiContext().isCollectionAndFilterImprovementsEnabled()) {
                    return ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal();
                }

                return ViewType.VIEW_TYPE_FIXED_HEADER.ordinal();
            } else if (position == 1 && getHeaderCount() == 2) {
                if (AppContainer.getInstance().getApiContext().isCollectionAndFilterImprovementsEnabled()) {
                    return ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal();
                }

                return ViewType.VIEW_TYPE_FIXED_HEADER.ordinal();

            } else if (position >= getDataCount() + getHeaderCount()) {
                // Footer view
                return ViewType.VIEW_TYPE_FOOTER.ordinal();
            }

            // Grid or List View
            return isGridMode() ? ViewType.VIEW_TYPE_GRID_ITEM.ordinal() : ViewType.VIEW_TYPE_LIST_ITEM.ordinal();
        }

        @Override
        public void onBindViewHolder(BindingViewHolder holder, int position) {
            if (getItemViewType(position) == ViewType.VIEW_TYPE_DYNAMIC_HEADER.ordinal()) {
                // dynamic header view needs no binding
                return;
            }

            // Subtracts all headers, so bindDataItem receives 0 for the first data item, -1 for
            // the fixed header and getDataCount() for the footer; with a header view and 5 items,
            // positions 1, 2 and 7 map to -1, 0 and 5. Implementations tell these apart by the
            // holder's view type.
            int adapterPosition = position - getHeaderCount();
            bindDataItem(holder, adapterPosition);
        }

        @Override
        public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The dynamic header holder wraps the attached header view itself, with no binding.
            if (viewType == ViewType.VIEW_TYPE_DYNAMIC_HEADER.ordinal()) {
                return new BindingViewHolder(headerView);
            }

            return createDataViewHolder(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(BindingViewHolder holder) {
            // Fixed headers of either type are handed to onFixedHeaderAttached each time they
            // attach to the window, not only when first bound.
            if (holder.getItemViewType() == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal() || holder.getItemViewType() == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal()) {
                onFixedHeaderAttached(holder);
            }
        }

        // Implementing bindings.
        public abstract void onFixedHeaderAttached(BindingViewHolder holder);
        public abstract BindingViewHolder createDataViewHolder(ViewGroup parent, int viewType);
        public abstract void bindDataItem(BindingViewHolder holder, int position);
        public abstract boolean isGridMode();

    }

    /**
     * Holds an optional data binding, which is null when the holder is built from a bare view.
     * Each bind method below casts it to one binding class, so it may only be called on a holder
     * built with that binding.
     */
    public static class BindingViewHolder extends RecyclerView.ViewHolder {

        // binding object
        public ViewDataBinding binding = null;

        public BindingViewHolder(View view) {
            super(view);
        }

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * executePendingBindings applies the new values at once instead of on the next frame, so
         * the row is up to date when RecyclerView lays it out.
         */
        public void bindFooter(FilterMessageViewModel viewModel, boolean expanded) {
            FilteredBooksFooterBinding headerViewBinding = (FilteredBooksFooterBinding)binding;
            headerViewBinding.setItem(viewModel);
            headerViewBinding.setExpanded(expanded);
            headerViewBinding.executePendingBindings();
        }

        public void bindHeader(FilterOptions filterOptions, final ResultActionListener resultActionListener, ViewToggleListener viewToggleListener) {
            LibrarySettingsBinding headerViewBinding = (LibrarySettingsBinding) binding;
            headerViewBinding.setViewState(filterOptions);
            headerViewBinding.setClickHandler(resultActionListener);
            headerViewBinding.setSettings(viewToggleListener);
            headerViewBinding.executePendingBindings();
        }

        public void bindNewHeader(FilterOptions filterOptions, TouchStateListener touchStateListener) {

            NewLibrarySettingsBinding headerViewBinding = (NewLibrarySettingsBinding) binding;
            headerViewBinding.setViewState(filterOptions);
            headerViewBinding.setModel(touchStateListener);
            headerViewBinding.executePendingBindings();

        }
    }
}
