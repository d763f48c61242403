package app.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.MyLibrarySearchResultActivity;
import com.dalnotix.android.R;

import java.util.ArrayList;
import java.util.List;

/** Adapter for the recent search suggestion list. */
public class SearchSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** List of items. */
    public ArrayList<RecentSearch> items;
    /** Activity which this adapter is part of. */
    public MyLibrarySearchResultActivity activity;

    // Constructor for the adapter.
    public SearchSuggestionAdapter(MyLibrarySearchResultActivity activity, ArrayList<RecentSearch> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an active query row and type 1 is the clear-history row. The create and bind
        // methods branch on the same isActive test.
        return items.get(position).isActive() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
        case 0:
            final View recentSearchItem = inflater.inflate(R.layout.recent_search_list_item, parent, false);
            viewHolder = new RecentSearchViewHolder(recentSearchItem);
            break;
        case 1:
            final View clearSearchItem = inflater.inflate(R.layout.clear_recent_search_list_item, parent, false);
            viewHolder = new ClearHistoryViewHolder(clearSearchItem);
            break;
        // getItemViewType only returns 0 or 1.
        default:
            break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The clear-history row has nothing to bind.
        if (items.get(position).isActive()) {
            // Only bind active views
            final RecentSearchViewHolder recentSearchViewHolder = (RecentSearchViewHolder)viewHolder;
            recentSearchViewHolder.textView.setText(items.get(position).getQuery());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** View holder for an entry in the recent search list. */
    public class RecentSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /** View for the holder. */
        public TextView textView;

        /**
         * Creates a new entry for the recent search list.
         * @param recentSearchItemView View of the recent search item.
         */
        public RecentSearchViewHolder(View recentSearchItemView) {
            super(recentSearchItemView);
            textView = (TextView) recentSearchItemView.findViewById(R.id.recent_search_text);
            recentSearchItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            final List<RecentSearch> items = SearchSuggestionAdapter.this.items;

            // The query is captured now, so the posted task uses it even if the list changes
            // before the task runs.
            final String query = items.get(adapterPosition).getQuery();
            activity.recordRecentSearch(query);
            activity.setSearchSource("recent");
            activity.generateSearchId();
            // setQuery with submit=true is deferred through view.post until after this click
            // handler returns.
            view.post(new Runnable() {
                @Override
                public void run() {
                    activity.recordRecentSearch(query);
                    activity.getSearchView().setQuery(query, true);
                }
            });
        }
    }

    /** View holder for the clear history button. */
    public class ClearHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Creates the clear button for the recent search list.
         * @param clearSearchItemView View of the clear button.
         */
        public ClearHistoryViewHolder(View clearSearchItemView) {
            super(clearSearchItemView);
            clearSearchItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The activity handles the clearing itself.
            activity.clearRecentSearches();
        }
    }
}
