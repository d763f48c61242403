/*
 * Binds library search suggestions to four row kinds, chosen by each result's type string:
 * matching titles with thumbnails, word suggestions, a show-more button and an inkdoc card. Shared
 * services such as the event logger, library, download manager and API client come from the
 * AppContainer singleton in the constructor. Clicking a word suggestion submits it as a new query
 * through the activity's search view. Clicking a title opens the book screen and logs analytics
 * and a search-selected event. The show-more row removes an entry at a fixed position and asks the
 * activity for the pending suggestions.
 */
package app.login;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.BookHomeActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MyLibrarySearchResultActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.Title;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.api.v1.ApiClient;
import app.ui.binding.InkdocSuggestionBinding;
import app.events.EventLogger;
import app.events.SearchQuery;
import app.userdata.UserProfile;
import app.library.util.DebugLog;
import app.library.util.ImageLoader;
import app.library.util.ScreenUtils;

import java.util.List;

/**
 * Adapter class for showing search suggestion results in {@link MyLibrarySearchResultActivity}.
 */
public class LibrarySearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag used when an offline thumbnail fails to load.
     */
    public static final String TAG = "a1";
    
    /** suggestion results */
    public List<LibrarySuggestionResult> suggestions;
    
    /** visual state of suggestion cards */
    public boolean compact;
    
    /** request to load the images **/
    public Picasso picasso;
    
    /** provides the HTTP client and the thumbnail addresses **/
    public ApiClient apiClient;
    
    /** parent activity for search results */
    public MyLibrarySearchResultActivity activity;
    
    /** for logging search events */
    public EventLogger eventLogger;
    
    /** app-wide session providing shared components */
    public AppContainer appSession;
    
    /** for checking on download state */
    public LibraryManager libraryManager;
    
    /** for getting book information */
    public Library library;
    
    /**default image thumbnail for loading */
    public Drawable placeholder;
    
    /** thumbnail parameters */
    public ViewGroup.LayoutParams thumbnailParams;
    
    /** the current search query */
    public SearchQuery searchListener;
    
    /** whether the current screen is large */
    public boolean isTablet;
    /**
     * Resolved once in the constructor and handed to the tag handler that parses title HTML.
     */
    public final int pinkBackground;
    
    /**
     * Supplies the site id put on search events.
     */
    public UserProfile userProfile;
    
    /** image loader shared by all adapters, so its threads and cache are created once */
    private static Picasso sharedPicasso;
    
    public LibrarySearchAdapter(MyLibrarySearchResultActivity activity,
                                List<LibrarySuggestionResult> suggestions,
                                boolean compact, SearchQuery searchListener) {
        this.suggestions = suggestions;
        this.compact = compact;
        // All services come from one AppContainer instance, so every adapter logs and queries
        // through the same objects.
        this.appSession = AppContainer.getInstance();
        this.eventLogger = appSession.getEventLogger();
        this.libraryManager = appSession.getLibraryManager();
        this.library = appSession.getLibrary();
        this.userProfile = appSession.getUserProfile();
        this.activity = activity;
        this.searchListener = searchListener;
        // A color resource drawn as the placeholder while online thumbnails download.
        this.placeholder = activity.getResources().getDrawable(R.color.thumbnail_placeholder);
        this.apiClient = appSession.getApiClient();
        
        // The first adapter builds the Picasso instance on the API client's OkHttp client, so
        // thumbnail downloads use that client. Later adapters reuse it instead of building new
        // ones.
        if (sharedPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(this.activity);
            builder.downloader(new OkHttp3Downloader(apiClient.getApiHttpClient()));
            sharedPicasso = builder.build();
        }
        picasso = sharedPicasso;
        // Decides which position the show-more click removes.
        isTablet = ScreenUtils.isLargeScreen(this.activity);

        Resources resources = this.activity.getResources();
        pinkBackground = resources.getColor(R.color.pink_background);
    }
    
    @Override public int getItemCount() {
        return suggestions.size();
    }
    
    /**
     * Maps a result's type string to a view type, and unknown strings give -1; for example,
     * "show_more_title" gives 2.
     */
    @Override public int getItemViewType(int position) {
        String type = suggestions.get(position).type;
        switch (type) {
            case "title":
                return 0;
            case "suggestion":
                return 1;
            case "show_more_title":
                return 2;
            case "inkdoc_suggestion":
                return 3;
            default:
                return -1;
        }
    }
    
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Inkdoc rows are tested first by view type and bound from the adapter's compact flag
        // rather than from the item. Title and word holders share the SuggestionViewHolder branch.
        // The show-more label comes from the activity's pending count, not from the item.
        if (viewType == 3) {
            ((InkdocViewHolder) holder).bind(compact);
        } else if (holder instanceof SuggestionViewHolder) {
            ((SuggestionViewHolder) holder).bind(suggestions.get(position));
        } else if (holder instanceof ShowMoreViewHolder) {
            String showMore = activity.getResources().getString(R.string.show_more_titles,
                    activity.getPendingSuggestionCount());
            ((ShowMoreViewHolder) holder).showMoreLabel.setText(showMore);
        }
    }
    
    /**
     * The view type from getItemViewType picks the layout. Type 3 inflates through the generated
     * binding class so its holder can keep the binding.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        
        switch (viewType) {
            case 0:
                View titleResultView = inflater.inflate(R.layout.my_library_search_title_result,
                        parent, false);
                viewHolder = new TitleViewHolder(titleResultView);
                break;
            case 1:
                View wordResultView = inflater.inflate(R.layout.my_library_search_word_suggestion_result,
                        parent, false);
                viewHolder = new WordSuggestionViewHolder(wordResultView);
                break;
            case 2:
                View showMoreView = inflater.inflate(R.layout.show_more_suggestions_button,
                        parent, false);
                viewHolder = new ShowMoreViewHolder(showMoreView);
                break;
            case 3:
                InkdocSuggestionBinding binding = InkdocSuggestionBinding
                        .inflate(inflater, parent, false);
                viewHolder = new InkdocViewHolder(binding);
                break;
        }
        
        return viewHolder;
    }
    
    public abstract class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public SuggestionViewHolder(View view) {
            super(view);
        }

        /**
         * Each subclass renders one suggestion from its result object.
         */
        public abstract void bind(LibrarySuggestionResult data);
    }
    
    public class WordSuggestionViewHolder extends SuggestionViewHolder implements View.OnClickListener {
        public TextView wordText;
        
        public WordSuggestionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            wordText = (TextView) view.findViewById(R.id.word_suggestion);
        }
        
        @Override public void bind(LibrarySuggestionResult data) {
            // The text is parsed as HTML. A null result hides the view, and the next non-null bind
            // makes it visible again, which matters because rows are recycled.
            Spanned suggestion = formatSuggestion(data.suggestion);
            if (suggestion == null) {
                wordText.setVisibility(View.GONE);
            } else {
                wordText.setText(suggestion);
                wordText.setVisibility(View.VISIBLE);
            }
        }
        
        public final Spanned formatSuggestion(String suggestion) {
            return Html.fromHtml(suggestion);
        }
        
        @Override public void onClick(View v) {
            // NO_POSITION means the row was removed or the adapter is mid-update, so the click is
            // ignored instead of indexing the list.
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            LibrarySuggestionResult clickedItem = suggestions.get(index);
            String type = clickedItem.type;
            
            if ("suggestion".equals(type)) {
                // The raw suggestion, not the HTML display text, becomes the query.
                String query = clickedItem.rawSuggestion;
                
                // The source and saved query are recorded before the query is set, because setting
                // it with true submits the search.
                activity.setSearchSource("suggestion");
                activity.saveSuggestionQuery();
                // Posting defers the query change until the click handling has returned.
                v.post(() -> activity.getSearchView().setQuery(query, true));
            }
        }
    }
    
    public class TitleViewHolder extends SuggestionViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView titleText;
        
        public TitleViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            thumbnail = (ImageView) view.findViewById(R.id.title_thumbnail_result);
            titleText = (TextView) view.findViewById(R.id.title_result);
        }
        
        @Override public void bind(LibrarySuggestionResult data) {
            // Unlike word rows, a null parse leaves an empty title instead of hiding the view.
            Spanned suggestion = formatSuggestion(data.suggestion);
            if (suggestion == null) {
                titleText.setText("");
            } else {
                titleText.setText(suggestion);
            }
            
            // When no bundle is found for the history id, no thumbnail load starts and the view
            // keeps whatever image it had.
            Bundle bundle = appSession.getLibrary().getCurrentBundleSynced(data.bundleHistoryId);
            // The layout params are read from the first bound thumbnail and cached on the adapter,
            // so every title row is sized from that first view.
            if (thumbnailParams == null) {
                thumbnailParams = thumbnail.getLayoutParams();
            }
            // A new token on each bind marks which bind owns the view. The offline callback
            // compares against it, so a recycled view never receives a bitmap requested for an
            // earlier item.
            final Object bindToken = new Object();
            thumbnail.setTag(bindToken);
            
            if (bundle != null && thumbnailParams != null && placeholder != null) {
                // Online, Picasso loads the URL, resizes it to the thumbnail and center-crops it.
                // Offline, a rounded bitmap comes from the image loader.
                if (activity.isOnline()) {
                    // The API client builds the file URL from the bundle's thumbnail id. Picasso's
                    // into() also replaces any earlier request pending on this view.
                    RequestCreator requestCreator = picasso.load(apiClient.getFileUrl(bundle.thumbnailId));
                    requestCreator.placeholder(placeholder);
                    requestCreator.resize(thumbnailParams.width, thumbnailParams.height);
                    requestCreator.centerCrop();
                    requestCreator.into(thumbnail);
                } else {
                    ImageView thumbnailView = thumbnail;
                    appSession.getImageLoader().loadRounded(bundle.thumbnailId,
                        thumbnailParams.width, thumbnailParams.height,
                        new ImageLoader.BitmapListener() {
                            @Override public void onBitmap(final Bitmap bitmap) {
                                // The bitmap is applied on the UI thread, and only if the view's
                                // tag still holds this bind's token.
                                activity.runOnUiThread(() -> {
                                    if (thumbnailView.getTag() == bindToken) {
                                        thumbnailView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                            
                            @Override public void onFailure() {
                                // Failures are only logged, and the thumbnail keeps what it showed
                                // before.
                                DebugLog.logError(TAG,
                                        "requested Bitmap: " + bundle.thumbnailId + " failed to load");
                            }
                        });
                }
            }
        }
        
        public Spanned formatSuggestion(String suggestion) {
            // Title HTML is parsed with a tag handler built from the pink color, so custom tags in
            // the suggestion are resolved there.
            BackgroundColorTagHandler tagHandler = new BackgroundColorTagHandler(pinkBackground);
            return Html.fromHtml(suggestion, null, tagHandler);
        }
        
        @SuppressWarnings("ConstantConditions") @Override public void onClick(final View v) {
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            LibrarySuggestionResult clickedItem = suggestions.get(index);
            String bundleHistoryId = clickedItem.bundleHistoryId;
            
            // Analytics receive the suggestion as plain text with HTML stripped, or an empty
            // string when it is null.
            DalnotixApplication.getInstance(v.getContext()).logFirebaseEventWithParams(
                AnalyticsDataSource.Companion
                    .getInstance(v.getContext().getAssets()).getFirebaseAnalyticsEventWithParams(
                        EventTypes.LIBRARY_EVENT,
                        LibraryEvents.SELECT_ITEM_FROM_SEARCH_RESULT_LIST.getLookupKey(),
                        new String[] {
                            clickedItem.suggestion != null ? Html.fromHtml(clickedItem.suggestion).toString() : ""
                        }));
            
            // The book screen receives the bundle history id as an intent extra.
            Intent intent = new Intent(activity, BookHomeActivity.class);
            intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
            activity.startActivity(intent);

            String siteId = userProfile.getApiContext().getSiteId();
            Event.Context context = new Event.Context();
            context.siteId = siteId;

            String searchId = searchListener.getSearchId();
            String matchTarget = "title";
            // The download state is read with a null second argument. Its state code is compared
            // with 1000 to fill the event's downloaded flag.
            boolean isDownloaded = libraryManager.getDownloadState(
                bundleHistoryId, null).getState() == 1000;
            
            // The source is set to jumpTo before the submit is logged, so that log carries it.
            activity.setSearchSource("jumpTo");
            activity.logSearchSubmitted(searchId, context);
            // Positions count from the end of the list. With 8 suggestions, a click at index 5
            // gives presentation 3; with 4 inkdoc suggestions, the logged position is 4 - 3 = 1.
            int inkdocSearchPresentation = suggestions.size() - index;
            int inkdocSearchPosition = activity.getInkdocSuggestionCount() - inkdocSearchPresentation;
            // The title summary and commit are looked up by the same history id. The summary's
            // revision and names fill the event.
            Title title = library.getTitleSummary(bundleHistoryId);
            String commitId = library.getCommit(bundleHistoryId);
            EventInfo.ContentSearchSelected event = new EventInfo.ContentSearchSelected(
                    searchListener.getCurrentTypingTerm(), searchId, "library",
                    inkdocSearchPosition, activity.getInkdocSuggestionCount(),
                    bundleHistoryId, null,
                    isDownloaded, matchTarget, searchListener.getMatchWholePhrase(),
                    title.latestRevision, title.shortName, title.trackName, commitId);
            eventLogger.logEvent(event, context);
        }
    }
    
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView showMoreLabel;
        
        public ShowMoreViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            showMoreLabel = (TextView) view.findViewById(R.id.show_more_title);
            // The separator between title and word results is shown whenever this row is created.
            view.findViewById(R.id.separator_of_title_and_word_result).setVisibility(View.VISIBLE);
        }
        
        @Override public void onClick(View v) {
            // Removes the entry at position 3 on large screens and 2 otherwise. The activity then
            // supplies the pending suggestions.
            int index = isTablet ? 3 : 2;
            suggestions.remove(index);
            activity.showPendingSuggestions();
        }
    }
    
    public class InkdocViewHolder extends RecyclerView.ViewHolder {
        public InkdocSuggestionBinding binding;
        
        public InkdocViewHolder(InkdocSuggestionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        
        public void bind(boolean compact) {
            // The compact flag sets the suggestion's visibility. executePendingBindings applies it
            // at once, so a recycled row does not show stale state for a frame.
            binding.setSuggestionVisible(compact);
            binding.executePendingBindings();
        }
    }
}
