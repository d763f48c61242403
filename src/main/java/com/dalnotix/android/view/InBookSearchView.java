/*
 * Runs an in-book search panel: a query field, a sort menu and one list whose adapter is swapped
 * between recent searches, live suggestions, results, a glossary index and a single glossary
 * entry. Queries go to a full-text index on disk through background tasks on the supplied
 * executor, or to the book's SearchIndex term search, depending on whether a search manifest
 * exists or the index download has finished. switchAdapter keeps one snapshot per adapter class in
 * static maps, so back navigation and a later instance for the same book can restore them.
 * initialize must run after inflation and before any search.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.BaseExhibitActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.PoptipHtmlEmitter;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import app.login.AppContainer;
import app.events.EventLogger;
import app.events.ReadingTracker;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.graph.GraphNode;
import app.graph.ParamBinder;
import app.library.util.BitmapUtils;
import app.library.util.DebugLog;
import app.library.util.IndexVersion;
import app.library.util.SearchStemmer;
import app.library.util.SearchIndexUtils;
import app.search.BookQueries;
import app.search.BookSearcher;
import app.search.ContentUnit;
import app.search.SearchPage;
import app.search.SuggestionFinder;
import common.Base64Codec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.apache.lucene.index.IndexFormatTooNewException;
import org.apache.lucene.index.IndexFormatTooOldException;

/**
 * Serves as the text watcher for the query field and the click listener for the list. Which
 * adapter the list holds is the panel's only mode flag, and most handlers branch by comparing it
 * with the five adapter fields.
 */
public class InBookSearchView extends RelativeLayout implements TextWatcher, AdapterView.OnItemClickListener {
    public static final String TAG = InBookSearchView.class.getSimpleName();

    /**
     * One preferences file holds both the per-book recent searches and a single sort key shared by
     * all books.
     */
    private static final String PREFERENCES_NAME = "InBookSearchPref";
    /**
     * The book's content id is appended to form the key. Each stored entry has the form
     * index:query so that order can be rebuilt from the unordered string set.
     */
    private static final String RECENT_SEARCH_KEY = "RecentSearchKey:";
    /**
     * The three sort values below are also what SearchTask receives as its sort key and saves back
     * here once a fetch finishes.
     */
    private static final String SEARCH_RESULT_SORT_KEY = "SearchResultSortKey";
    private static final String SORT_BY_RELEVANCE = "relevance";
    private static final String SORT_BY_CONTENT_ORDER = "contentOrder";
    private static final String SORT_BY_TYPE = "type";
    /**
     * Page size for each full-text fetch; runSearchQuery asks BookSearcher for this many documents
     * starting at the computed offset.
     */
    private static final int LIMIT_RESULTS_PER_FETCH = 10;
    /**
     * Only fills in the toast text when the term search throws TooManyTermsException; no count is
     * checked in this class.
     */
    private static final int LIMIT_TERMS_PER_QUERY = 14;

    /**
     * onResultSelected gets the book id, chapter id, object id, an optional highlight pattern and
     * a flag set only when the results adapter has no parsed pattern; onDismiss is called for back
     * presses and outside taps that leave nothing else to close.
     */
    public interface OnSearchNavigateListener {
        public void onResultSelected(String contentId, String chapterId, String bpId, String patternString, boolean whole);
        public void openExternalUrl(String url);
        public void onDismiss();
    }

    /**
     * Static so that it outlives the view; savedAccount holds the book's content id, and
     * savedAdapterKey holds the simple class name of the adapter that was showing.
     */
    public static class SavedSearchState {
        public String savedAccount;
        public String savedAdapterKey;
    }
    /**
     * Written by saveState and read by initialize, which discards it when it belongs to a
     * different book.
     */
    public static SavedSearchState savedSearchState;

    /**
     * Per-adapter snapshot taken by saveAdapterState: adapter data, field text, scroll position
     * and the search session values that switchAdapter puts back.
     */
    public static class ViewState {
        public Object[] adapterState;
        public String queryText;
        public int firstVisible;
        public String searchId;
        public String searchSourceValue;
        public int resultCountValue;
    }
    /**
     * Keyed by adapter class simple name, so there is at most one snapshot per adapter kind.
     * handleBack decides where to go by checking which keys are present.
     */
    public static Map<String, ViewState> savedStates = new HashMap<String, ViewState>();

    /**
     * Chapter id to its position in book order. buildSectionIndex fills it lazily, initialize
     * clears it for a different book, and ContentOrderComparator reads it.
     */
    public static Map<String, Integer> sectionIndexes = new HashMap<String, Integer>();
    /**
     * Exhibit type to rank, filled once by initExhibitTypeOrder; this class never clears it.
     */
    public static Map<String, Integer> exhibitTypeOrder = new HashMap<String, Integer>();
    /**
     * Glossary section headings loaded from resources by the first buildGlossaryList call and then
     * reused.
     */
    public static String digitTitle = null;
    public static String symbolTitle = null;

    /**
     * Registered for the current book in initialize, and removed either on detach or when a
     * download finishes.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadQueued(DownloadStatus2 status) {
            // Statuses whose type is 2 are ignored by every callback except onDownloadFinished,
            // which reacts to all of them.
            if (status.type != 2) {
                setSearchingState(true);
                updateDownloadStatus(status);
            }
        }

        @Override
        public void onDownloadProgress(DownloadStatus2 status) {
            if (status.type != 2) {
                setSearchingState(true);
                updateDownloadStatus(status);
            }
        }

        @Override
        public void onDownloadFinished(DownloadStatus2 status) {
            // Unregistering first stops later status events from this book's downloads from
            // reaching the view once full-text search is on.
            libraryManager.removeDownloadListener(this);

            // The index is ready, so switch to the full-text search
            indexUpdateNeeded = false;
            useFullSearch = true;
            clearRecentSearches();
            // Has to come after indexUpdateNeeded is reset, because setSearchingState keeps the
            // field hidden while that flag is true; recent searches were cleared just before, as
            // full-text search is now enabled.
            setSearchingState(false);
        }

        @Override
        public void onDownloadFailed(DownloadStatus2 status) {
            // A failure shows the search field again, yet useFullSearch keeps its earlier value;
            // the status text is still updated from the failure's state code.
            if (status.type != 2) {
                setSearchingState(false);
                updateDownloadStatus(status);
            }
        }

        @Override
        public void onDownloadCancelled(DownloadStatus2 status) {
            // A cancelled download shows the field again without changing the status text.
            if (status.type != 2) {
                setSearchingState(false);
            }
        }

        @Override
        public void onUpdateUnpacked(DownloadStatus2 status) {
        }
    };

    /**
     * All five adapters are created anew by each initialize call. Comparing them by identity with
     * listView.getAdapter() decides what every handler does.
     */
    public RecentSearchesAdapter recentSearchesAdapter;
    public SuggestionsAdapter suggestionsAdapter;
    public ResultsAdapter resultsAdapter;
    public GlossaryAdapter glossaryAdapter;
    public PoptipAdapter poptipAdapter;

    public LayoutInflater inflater;
    public LinearLayout downloadLayout;
    public TextView downloadText;

    /**
     * Taken from the app-wide container in onFinishInflate; searchIndex is set later in initialize
     * from the book bundle.
     */
    public LibraryManager libraryManager;
    public Library library;
    public SearchIndex searchIndex;

    public Locale locale;
    public ContentBundle bookContext;
    public String sourceId;
    /**
     * True when the book directory has a search manifest, or once the index download finishes. It
     * selects BookSearcher and SuggestionFinder over SearchIndex, and sorting by re-querying over
     * sorting in memory.
     */
    public boolean useFullSearch;
    /**
     * Set on a background search thread when the on-disk index format is too old or too new. While
     * it is true, setSearchingState keeps the field hidden and shows a toast on each call.
     */
    public boolean indexUpdateNeeded = false;
    /**
     * From SearchIndexUtils.isEnglishBook. When it is true, initialize shows the search field even
     * without a full-text index.
     */
    public boolean isPreviewOnly;

    public View searchPlate;
    public EditText searchEditText;
    public View clearButton;
    public View sortIcon;
    public View sortView;
    public View sortRelevanceButton;
    public RadioButton relevanceRadio;
    public View contentOrderButton;
    public RadioButton contentOrderRadio;
    public View typeButton;
    public RadioButton typeRadio;
    public ListView listView;
    public View listTopShadow;

    /** Executor for query/suggestions in the search view. */
    public ExecutorService luceneExecutor;
    /** Runnable to show the soft keyboard when requested. */
    public Runnable showKeyboardRunnable;

    /**
     * Optional; each call site checks it for null first.
     */
    public OnSearchNavigateListener navigateListener;

    /**
     * Looked up per book in initialize; every logged event takes its title reading session id from
     * it, so logging requires initialize to have run.
     */
    public ReadingTracker readingSession;
    public EventLogger eventLogger;
    /**
     * A new id for each performSearch call; it is logged with searches and selections and saved in
     * adapter snapshots.
     */
    public String searchSessionId;
    public String query;
    /**
     * Records which entry point started the search ("keyboard", "suggestion", "recent"); it is
     * logged and restored along with snapshots.
     */
    public String searchSource;
    /**
     * Set by updateResults to the number of loaded results, or 0 when there are none; logged with
     * searches and selections.
     */
    public int resultCount;

    /**
     * Used for XML inflation; child views are bound in onFinishInflate and the book arrives later
     * through initialize.
     */
    public InBookSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds child views and wires their listeners. The adapters do not exist until initialize, so
     * these listeners must not fire before then.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloadLayout = (LinearLayout) findViewById(R.id.index_download_layout);
        downloadText = (TextView) downloadLayout.findViewById(R.id.index_download_text_view);

        // The library manager, library and event logger come from the app-wide container and are
        // not passed in.
        AppContainer appContainer = AppContainer.getInstance();
        libraryManager = appContainer.getLibraryManager();
        library = appContainer.getLibrary();
        eventLogger = appContainer.getEventLogger();

        searchPlate = findViewById(R.id.search_edit_plate);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search; any other action returns false so the
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSource = "keyboard";

                    // Cancels an outstanding keyword suggest.
                    suggestionsAdapter.cancelSuggestions();

                    // Starts a new search.
                    performSearch(searchEditText.getText().toString(), false);

                    return true;
                }

                return false;
            }
        });

        // Shows the soft keyboard for the search field
        showKeyboardRunnable = new Runnable() {
            @Override
            public void run() {
                // The keyboard request is skipped if the input method service is unavailable.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEditText, 0);
                }
            }
        };

        // On gaining focus, the keyboard request is posted so it runs after the focus change
        // completes. On losing focus, hideKeyboard also removes any request still pending.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    post(showKeyboardRunnable);
                } else {
                    hideKeyboard();
                }
            }
        });
        // A tap on a field that is already focused fires no focus change, so the keyboard request
        // is posted here as well.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(showKeyboardRunnable);
            }
        });

        clearButton = findViewById(R.id.search_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();

                // Make sure the keyboard is shown afterwards
                post(showKeyboardRunnable);
            }
        });

        // The sort icon only opens the overlay; the overlay's touch listener closes it.
        sortIcon = findViewById(R.id.search_sort_icon);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortView.setVisibility(VISIBLE);
            }
        });
        sortView = findViewById(R.id.search_sort_view);
        // Any touch on the overlay hides it.
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sortView.setVisibility(GONE);
                float x = event.getRawX();
                float y = event.getRawY();
                int[] loc = new int[2];
                sortIcon.getLocationOnScreen(loc);
                // Consumes the touch only when its raw screen point lies inside the sort icon.
                // Example: icon at x 900 with width 60 gives true for x 930 and false for x 960,
                // since the right edge is exclusive.
                return !(x < loc[0] || x >= loc[0] + sortIcon.getWidth() ||
                        y < loc[1] || y >= loc[1] + sortIcon.getHeight());
            }
        });
        // Each sort button either re-queries the full-text index with the new order or sorts the
        // loaded results in memory. On the full-text path the radio and the saved key change only
        // when the SearchTask finishes.
        sortRelevanceButton = findViewById(R.id.search_sort_by_relevance_button);
        sortRelevanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useFullSearch) {
                    // Let the full-text search engine sort the results
                    resultsAdapter.runSearch(SORT_BY_RELEVANCE, false);
                } else {
                    // Sort the current results locally
                    applySortKey(SORT_BY_RELEVANCE);
                }
                sortView.setVisibility(GONE);
            }
        });
        relevanceRadio = (RadioButton) findViewById(R.id.search_sort_by_relevance_radio);
        contentOrderButton = findViewById(R.id.search_sort_by_content_order_button);
        contentOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useFullSearch) {
                    // Have the full-text search engine sort the results
                    resultsAdapter.runSearch(SORT_BY_CONTENT_ORDER, false);
                } else {
                    // Sort the current results locally
                    applySortKey(SORT_BY_CONTENT_ORDER);
                }
                sortView.setVisibility(GONE);
            }
        });
        contentOrderRadio = (RadioButton) findViewById(R.id.search_sort_by_content_order_radio);
        typeButton = findViewById(R.id.search_sort_by_type_button);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useFullSearch) {
                    // Have the full-text search engine sort the results
                    resultsAdapter.runSearch(SORT_BY_TYPE, false);
                } else {
                    // Sort the current results locally
                    applySortKey(SORT_BY_TYPE);
                }
                sortView.setVisibility(GONE);
            }
        });
        typeRadio = (RadioButton) findViewById(R.id.search_sort_by_type_radio);
        // Defaults to relevance; updateSortRadio checks the type radio for any value other than
        // relevance or content order.
        String sortKey = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(SEARCH_RESULT_SORT_KEY, SORT_BY_RELEVANCE);
        updateSortRadio(sortKey);

        listView = (ListView) findViewById(R.id.search_list_view);
        listTopShadow = findViewById(R.id.search_list_top_shadow);
        // The list has no dividers; rows and headings supply their own spacing.
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The top shadow appears once the list has scrolled: either the first visible row
                // is past index 0, or the top row has moved more than 10 pixels above the list's
                // top edge. A top at -12 shows it; a top at -8 does not.
                boolean haveTopShadow = (firstVisibleItem > 0);
                if (!haveTopShadow) {
                    View topItem = view.getChildAt(0);
                    int topItemY = (topItem == null) ? 0 : topItem.getTop();
                    haveTopShadow = (topItemY < -10);
                }

                // Visibility is only changed when it differs, so scroll events that change nothing
                // cause no relayout.
                if (haveTopShadow) {
                    if (listTopShadow.getVisibility() == GONE) {
                        listTopShadow.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (listTopShadow.getVisibility() == VISIBLE) {
                        listTopShadow.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Undoes the two global registrations made in initialize.
     */
    @Override
    public void onDetachedFromWindow() {
        // Clears the version that initialize set from the content id.
        IndexVersion.setCurrentVersion(null);
        // libraryManager is null if onFinishInflate never ran.
        if (libraryManager != null) {
            libraryManager.removeDownloadListener(downloadListener);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Back is acted on at key up, and only when this view tracked the matching key down. A press
     * that began elsewhere, a repeated down or a cancelled press falls through to the default
     * dispatch.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state == null) {
                return super.dispatchKeyEvent(event);
            }

            // A first back down starts tracking and is consumed, so the matching up can be
            // recognised.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (state != null) {
                    state.startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // handleBack steps back one screen; when it has nowhere to go, the listener is
                // asked to dismiss the panel.
                if (state != null && state.isTracking(event) && !event.isCanceled()) {
                    if (!handleBack()) {
                        dismissNavigation();
                    }
                    return true;
                }
            }

            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when something closed or the adapter changed; it returns false on the
     * recent-searches screen, which lets the caller dismiss. The sort overlay closes first.
     * Passing false to switchAdapter drops the outgoing adapter's snapshot so it is not restored
     * later.
     */
    public boolean handleBack() {
        if (sortView.getVisibility() == VISIBLE) {
            sortView.setVisibility(GONE);
            return true;
        }

        // From results, the target is chosen by which snapshots remain: suggestions, then poptip,
        // then glossary, and otherwise recent searches.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == resultsAdapter) {
            if (savedStates.containsKey(SuggestionsAdapter.class.getSimpleName())) {
                switchAdapter(suggestionsAdapter, false);
            } else if (savedStates.containsKey(PoptipAdapter.class.getSimpleName())) {
                switchAdapter(poptipAdapter, false);
            } else if (savedStates.containsKey(GlossaryAdapter.class.getSimpleName())) {
                switchAdapter(glossaryAdapter, false);
            } else {
                switchAdapter(recentSearchesAdapter, false);
            }

            return true;
        } else if (adapter == poptipAdapter) {
            // A poptip goes back to results if a results snapshot exists (it was opened from a
            // results row); otherwise it goes back to the glossary list.
            if (savedStates.containsKey(ResultsAdapter.class.getSimpleName())) {
                switchAdapter(resultsAdapter, false);
            } else {
                switchAdapter(glossaryAdapter, false);
            }

            return true;
        } else if (adapter == suggestionsAdapter) {
            switchAdapter(recentSearchesAdapter, false);

            return true;
        } else if (adapter == glossaryAdapter) {
            switchAdapter(recentSearchesAdapter, false);

            return true;
        }

        return false;
    }

    /**
     * Focus requests on the panel are passed to the query field so that its keyboard behaviour
     * applies.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return searchEditText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Binds the view to one book and can be called again for another. It builds fresh adapters and
     * picks the first screen from any saved state. Example: saved state for book A with key
     * ResultsAdapter reopens results for A; initializing book B instead clears all snapshots and
     * section indexes and shows recent searches.
     */
    public void initialize(ContentBundle context, String surfaceId) {
        bookContext = context;
        // The version is cleared again in onDetachedFromWindow.
        IndexVersion.setCurrentVersion(context.getContentId());
        sourceId = surfaceId;
        isPreviewOnly = SearchIndexUtils.isEnglishBook(bookContext);
        readingSession = AppContainer.getInstance().getBundleHistory(bookContext.getContentId());

        // Check which kind of search the book supports
        useFullSearch = SearchIndexUtils.hasManifest(bookContext.getContentDirectory());
        locale = SearchIndexUtils.getBookLocale(bookContext);
        // searchIndex must be set before the recent-searches adapter loads, because building its
        // rows asks searchIndex whether a glossary exists.
        searchIndex = context.getSearchIndex();

        // Build a list entries for recent searches
        recentSearchesAdapter = new RecentSearchesAdapter();
        // getStringSet returns null when nothing is stored for this book, and loadRecentSearches
        // treats null as an empty list.
        Set<String> recentSearches = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet(RECENT_SEARCH_KEY + context.getContentId(), null);
        recentSearchesAdapter.loadRecentSearches(recentSearches);

        // Initialize other adapters
        suggestionsAdapter = new SuggestionsAdapter();
        resultsAdapter = new ResultsAdapter();
        glossaryAdapter = new GlossaryAdapter();
        poptipAdapter = new PoptipAdapter();

        // Retrieve saved state (if it belongs to the same book)
        sortView.setVisibility(GONE);
        // Stays null when the saved key names no known adapter; then the panel falls back to
        // recent searches and keeps the other snapshots.
        BaseSearchAdapter preferredAdapter = null;
        SavedSearchState state = savedSearchState;
        // savedAccount is compared with the content id; state saved for any other book leads to
        // the else branch.
        if (state != null && state.savedAccount.equals(bookContext.getContentId())) {
            if (savedSearchState.savedAdapterKey.equals(RecentSearchesAdapter.class.getSimpleName())) {
                preferredAdapter = recentSearchesAdapter;
            } else if (savedSearchState.savedAdapterKey.equals(SuggestionsAdapter.class.getSimpleName())) {
                preferredAdapter = suggestionsAdapter;
            } else if (savedSearchState.savedAdapterKey.equals(ResultsAdapter.class.getSimpleName())) {
                preferredAdapter = resultsAdapter;
            } else if (savedSearchState.savedAdapterKey.equals(GlossaryAdapter.class.getSimpleName())) {
                preferredAdapter = glossaryAdapter;
            } else if (savedSearchState.savedAdapterKey.equals(PoptipAdapter.class.getSimpleName())) {
                preferredAdapter = poptipAdapter;
            }
        } else {
            // A different book, or no saved state, drops every static snapshot and chapter
            // position, so results of another book are not restored or sorted by its chapter
            // order.
            savedSearchState = null;
            savedStates.clear();
            sectionIndexes.clear();
        }

        // Set views into the saved state
        if (preferredAdapter != null) {
            // The outgoing adapter, if the list already has one, is snapshotted; the preferred
            // adapter then picks up its own snapshot.
            switchAdapter(preferredAdapter, true);
        } else {
            switchAdapter(recentSearchesAdapter, false);
        }

        // Check for index availability. If the index is not available, clear recent searches
        // and wait for confirmation that its download has finished
        if (!useFullSearch && !isPreviewOnly) {
            // Without a full-text index, and unless the book is preview-only, search stays off:
            // recent searches and the query are cleared and the field is replaced by the download
            // status until onDownloadFinished.
            clearRecentSearches();
            clearSearch();
            setSearchingState(true);
        } else {
            // The index is available, so show the search field
            setSearchingState(false);
        }

        // Register for index download completion, to signal that search is fully enabled
        libraryManager.addBundleTypeDownloadListener(bookContext.getContentId(), downloadListener);
    }

    public void setOnSearchNavigateListener(OnSearchNavigateListener listener) {
        navigateListener = listener;
    }

    public void setLuceneExecutor(ExecutorService e) {
        luceneExecutor = e;
    }

    /**
     * Records the book and the showing adapter's class, then snapshots that adapter. It requires
     * initialize to have run so the list has an adapter and bookContext is set.
     */
    public void saveState() {
        savedSearchState = new SavedSearchState();
        savedSearchState.savedAccount = bookContext.getContentId();
        savedSearchState.savedAdapterKey = listView.getAdapter().getClass().getSimpleName();

        saveAdapterState();
    }

    /**
     * Setting the text fires the text watcher first, which can switch from recent searches to
     * suggestions before performSearch moves on to results; searchSource keeps its previous value.
     */
    public void setQueryAndSearch(String newText) {
        searchEditText.setText(newText);
        performSearch(newText, false);
    }

    /**
     * Does nothing for null or empty text. Each call starts a new session id, moves the query to
     * the top of the recent searches and saves them, then starts either a full-text search with
     * the saved sort key or a term search. With appending true, the next page is fetched.
     */
    public final void performSearch(String queryText, boolean appending) {
        if (queryText != null && queryText.length() != 0) {
            query = queryText;
            searchSessionId = Base64Codec.newId();

            // Remember the query among the recent searches
            Set<String> recentSearches = recentSearchesAdapter.addRecentSearch(query);
            SharedPreferences.Editor editor = getContext()
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            editor.putStringSet(RECENT_SEARCH_KEY + bookContext.getContentId(), recentSearches);
            editor.apply();

            if (useFullSearch) {
                resultsAdapter.runSearch(getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                        .getString(SEARCH_RESULT_SORT_KEY, SORT_BY_RELEVANCE), appending);
            } else {
                resultsAdapter.startSearch(query);
            }
            // Dropping the results snapshot first keeps switchAdapter from putting back old rows,
            // text and result count over the new search; the outgoing adapter is snapshotted so
            // back can return to it.
            savedStates.remove(ResultsAdapter.class.getSimpleName());
            switchAdapter(resultsAdapter, true);
            // The text is set again after the switch so that the field shows the query just
            // searched.
            searchEditText.setText(query);
            // With results showing, the setText just above causes no action in the text watcher,
            // since its text is not empty and suggestions are not showing.
            sortIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the change from empty to non-empty matters here: the clear button appears and, if
     * recent searches are showing, the list switches to suggestions after snapshotting them.
     * onTextChanged then fills suggestions for the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Show the clear button and the suggestions as soon as text is entered
        if (s.length() == 0 && after > 0) {
            clearButton.setVisibility(VISIBLE);
            if (listView.getAdapter() == recentSearchesAdapter) {
                switchAdapter(suggestionsAdapter, true);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // In glossary mode every change filters the glossary list again, so the field acts as the
        // glossary filter.
        if (listView.getAdapter() == glossaryAdapter) {
            glossaryAdapter.loadGlossary(s.toString());
        } else {
            if (s.length() > 0) {
                if (listView.getAdapter() == suggestionsAdapter) {
                    suggestionsAdapter.updateSuggestions(s.toString());
                }
            } else {
                // Emptying the field hides the clear button and, from suggestions, goes back to
                // recent searches, dropping the suggestions snapshot.
                clearButton.setVisibility(GONE);

                if (listView.getAdapter() == suggestionsAdapter) {
                    switchAdapter(recentSearchesAdapter, false);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * getItemAtPosition goes through BaseSearchAdapter.getItem, so string rows arrive already
     * mapped to action strings or null, while result, glossary and page objects arrive as they
     * are.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Map the item and treat based on the mapped type
        Object item = parent.getItemAtPosition(position);
        // Headings and padding rows map to null and are ignored.
        if (item == null) {
            return;
        } else if (item instanceof SearchResultItem) {
            // Pass result position and search info to the search callback
            SearchResultItem searchItem = (SearchResultItem) item;
            SearchIndex.SearchResult result = searchItem.searchResult;
            if (navigateListener != null) {
                // When the result has both include and exclude term lists, a highlight pattern is
                // passed along: the parsed query pattern if one exists, otherwise one the result
                // builds. The final flag is true only when no parsed pattern exists.
                if (result.includeTerms != null && result.excludeTerms != null) {
                    navigateListener.onResultSelected(bookContext.getContentId(), result.chapterId, result.bpId,
                            resultsAdapter.getPatternFor(result).pattern(), resultsAdapter.hasNoPattern());
                } else {
                    navigateListener.onResultSelected(bookContext.getContentId(), result.chapterId, result.bpId,
                            null, false);
                }
            }

            // Log the selected result
            SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The selection is logged with the result's position as numbered by updateResults, the
            // total count, the current sort key and whether the section has its own .s9ml file.
            String sortKey = prefs.getString(SEARCH_RESULT_SORT_KEY, SORT_BY_RELEVANCE);

            Event.Context context = new Event.Context();
            context.titleReadingSessionId = readingSession.getTitleReadingSessionId();

            String contentId = bookContext.getContentId();
            Title title = library.getTitleSummary(contentId);
            String commit = library.getCommit(contentId);
            EventInfo.ContentSearchSelected info = new EventInfo.ContentSearchSelected(query, searchSessionId,
                    "inbook", searchItem.resultIndex, resultCount, contentId, result.bpId,
                    hasSectionFile(result.chapterId, result.bpId), searchSource, sortKey,
                    title.latestRevision, title.shortName, title.trackName, commit);
            eventLogger.logEvent(info, context);
        } else if (item instanceof GlossaryItem) {
            // Opening a glossary entry snapshots the current list for back navigation; the field
            // then shows the term and is disabled by the switch to the poptip.
            GlossaryItem glossaryItem = (GlossaryItem) item;
            poptipAdapter.setGlossaryItem(glossaryItem);
            switchAdapter(poptipAdapter, true);

            searchEditText.setText(glossaryItem.getText());
            searchPlate.setBackgroundResource(R.drawable.search_box_removed);
        } else if (item instanceof SearchIndex.PageLocation) {
            // A page jump passes the raw query text as the pattern argument and no object
            // highlighting flag.
            if (navigateListener != null) {
                SearchIndex.PageLocation location = (SearchIndex.PageLocation) item;
                navigateListener.onResultSelected(bookContext.getContentId(), null, location.bpId, query, false);
            }
        } else {
            // Take different actions based on the heading
            String targetText = item.toString();
            // The substring offsets strip the prefixes: 7 for "search:", 14 for "keywordSearch:",
            // 13 for "recentSearch:" and 11 for "moreSearch:". A "searchFor:" row maps to
            // "search:" in BaseSearchAdapter.mapItem, so it is logged with the keyboard source.
            if (targetText.startsWith("search:")) {
                searchSource = "keyboard";
                performSearch(targetText.substring(7), false);
            } else if (targetText.startsWith("keywordSearch:")) {
                searchSource = "suggestion";
                performSearch(targetText.substring(14), false);
            } else if (targetText.startsWith("recentSearch:")) {
                searchSource = "recent";
                performSearch(targetText.substring(13), false);
            } else if (targetText.startsWith("viewGlossary:")) {
                // Opening the glossary cancels all result tasks and filters the glossary by
                // whatever is in the field.
                resultsAdapter.cancelTasks();

                String searchText = searchEditText.getText().toString();
                glossaryAdapter.loadGlossary(searchText);
                switchAdapter(glossaryAdapter, true);
            } else if (targetText.startsWith("doSearch:")) {
                // Stops any glossary load and returns to recent searches, keeping a glossary
                // snapshot.
                glossaryAdapter.cancelLoad();
                switchAdapter(recentSearchesAdapter, true);
            } else if (targetText.startsWith("moreSearch:")) {
                // This row maps to the results adapter's searchString; appending true fetches the
                // next page after the loaded results instead of replacing them.
                performSearch(targetText.substring(11), true);
            } else if (targetText.startsWith("google:")) {
                // The external rows map to a prefix plus the results adapter's searchString;
                // nothing opens when no listener is set.
                if (navigateListener != null) {
                    navigateListener.openExternalUrl("http://www.google.com/m/search?q=" + targetText.substring(7));
                }
            } else if (targetText.startsWith("wiki:")) {
                if (navigateListener != null) {
                    navigateListener.openExternalUrl("http://en.m.wikipedia.org/wiki?search=" + targetText.substring(5));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A down event in the left or right padding, above the top edge or in the bottom padding
        // dismisses the panel. Example: width 1000 and right padding 40 make x 970 dismiss and x
        // 950 pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                (x < getPaddingLeft() || x >= getWidth() - getPaddingRight() ||
                y < 0 || y >= getHeight() - getPaddingBottom())) {
            // Dismiss if the user tapped outside the view
            dismissNavigation();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Dismiss on a touch outside the window
            dismissNavigation();

            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Types the app cannot show are returned unchanged. Other names are mapped to a display string
     * when a resource exists, and otherwise returned as mapped.
     */
    public final String getExhibitTypeName(String name) {
        if (BaseExhibitActivity.isExhibitTypeUnsupported(name)) {
            return name;
        }

        // Supported names are first mapped to their S9ML exhibit type before the resource lookup.
        name = Outline.getS9mlExhibitType(name);
        Integer id = BaseExhibitActivity.getExhibitTypeNameResId(name);
        if (id != null) {
            name = getResources().getString(id);
        }
        return name;
    }

    /**
     * Resets the field, the sort icon and the session values, then acts on the list by adapter:
     * results and poptip go back to recent searches with every snapshot cleared, and the glossary
     * reloads unfiltered.
     */
    public final void clearSearch() {
        searchEditText.setText("");
        searchEditText.setEnabled(true);
        searchPlate.setBackgroundResource(R.drawable.search_box);
        sortIcon.setVisibility(View.GONE);

        searchSessionId = null;
        searchSource = null;

        // setText("") has already run the text watcher, so a suggestions list may have switched
        // back to recent searches before this check.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == suggestionsAdapter) {
            savedStates.clear();
        } else if (adapter == poptipAdapter) {
            savedStates.clear();
            switchAdapter(recentSearchesAdapter, false);
        } else if (adapter == resultsAdapter) {
            savedStates.clear();
            resultsAdapter.cancelTasks();
            switchAdapter(recentSearchesAdapter, false);
        } else if (adapter == glossaryAdapter) {
            glossaryAdapter.loadGlossary("");
            searchEditText.setHint(getResources().getString(R.string.search_glossary_hint));
        }
    }

    /**
     * Empties the in-memory list, rebuilding its rows, and stores null under the book's key, which
     * SharedPreferences treats as removing that key.
     */
    public final void clearRecentSearches() {
        recentSearchesAdapter.loadRecentSearches(null);
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putStringSet(RECENT_SEARCH_KEY + bookContext.getContentId(), null);
        editor.apply();
    }

    /**
     * Does nothing when no adapter is set.
     */
    public final void removeAdapterState() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        savedStates.remove(adapter.getClass().getSimpleName());
    }

    /**
     * The cast means only BaseSearchAdapter subclasses may be set on the list. A null adapter is
     * skipped, so the first switch after inflation saves nothing.
     */
    public final void saveAdapterState() {
        BaseSearchAdapter adapter = (BaseSearchAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }

        ViewState state = new ViewState();
        state.adapterState = adapter.getState();
        // The recent-searches snapshot stores an empty query, so restoring it clears the field.
        if (adapter != recentSearchesAdapter) {
            state.queryText = searchEditText.getText().toString();
        } else {
            state.queryText = "";
        }
        state.firstVisible = listView.getFirstVisiblePosition();
        state.searchId = searchSessionId;
        state.searchSourceValue = searchSource;
        state.resultCountValue = resultCount;
        savedStates.put(adapter.getClass().getSimpleName(), state);
    }

    /**
     * The flag only decides the outgoing adapter's snapshot: true saves it, false removes it. The
     * incoming adapter's snapshot, if any, is restored in both cases.
     */
    public final void switchAdapter(BaseSearchAdapter adapter, boolean restoreState) {
        // Save or drop the state of the current adapter
        if (restoreState) {
            saveAdapterState();
        } else {
            removeAdapterState();
        }

        // Unlink the current adapter from the list view
        listView.setAdapter(null);

        // The sort icon is hidden for every adapter except results, which shows it again below.
        sortIcon.setVisibility(View.GONE);

        // Update any view state that correlates to the adapter state
        if (adapter == recentSearchesAdapter) {
            // Recent searches use the normal hint and take focus; if focus moves to the field, its
            // focus listener posts the keyboard request.
            searchPlate.setBackgroundResource(R.drawable.search_box);
            searchEditText.setHint(getResources().getString(R.string.search_hint));
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
        } else if (adapter == suggestionsAdapter) {
            searchPlate.setBackgroundResource(R.drawable.search_box);
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
        } else if (adapter == resultsAdapter) {
            sortIcon.setVisibility(View.VISIBLE);
            searchPlate.setBackgroundResource(R.drawable.search_box);
            searchEditText.setEnabled(true);

            // Results hide the keyboard so the list has the full height.
            hideKeyboard();
        } else if (adapter == glossaryAdapter) {
            searchPlate.setBackgroundResource(R.drawable.search_box);
            searchEditText.setHint(getResources().getString(R.string.search_glossary_hint));
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
        } else if (adapter == poptipAdapter) {
            // The poptip locks the field: it shows the glossary term and cannot be edited or
            // focused.
            searchPlate.setBackgroundResource(R.drawable.search_box_removed);
            searchEditText.setEnabled(false);
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);
        }

        // Restore any saved adapter state
        ViewState state = savedStates.get(adapter.getClass().getSimpleName());
        // The restore runs while no adapter is bound, so the setText below only makes the text
        // watcher toggle the clear button and switches no adapter.
        if (state != null) {
            adapter.restoreState(state.adapterState);
            // query follows the restored text, and the cursor is placed at its end.
            searchEditText.setText(state.queryText);
            query = state.queryText;
            searchEditText.setSelection(query.length());
            searchSessionId = state.searchId;
            searchSource = state.searchSourceValue;
            resultCount = state.resultCountValue;
        }

        // Set the adapter on the list view
        listView.setAdapter(adapter);
        if (state != null) {
            // Scroll position is restored after the adapter is set, once the list has rows to
            // select.
            listView.setSelection(state.firstVisible);
        }
    }

    /**
     * Passing -1 as the start gives no match span, so the whole text gets the normal style from
     * the trailing span.
     */
    public final void setTextWithStyle(TextView textView, String text, int resid) {
        highlightWithStyles(textView, text, resid, -1, 0, 0);
    }

    public final void highlightKeyword(
            TextView textView, String text, int normalResid, String keyword, int searchResid) {
        // Case-insensitive first occurrence; a missing keyword gives -1 and the whole text stays
        // in the normal style.
        int startIndex = text.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
        highlightWithStyles(textView, text, normalResid, startIndex, keyword.length(), searchResid);
    }

    /**
     * Sets up to three spans: normal before the match, match style over it, and normal after it.
     * Example: "Search for cells" with start 11 and length 5 gets normal on 0-11 and match on
     * 11-16, with no trailing span since 16 is the full length.
     */
    public final void highlightWithStyles(
            TextView textView, String text, int normalResid, int startIndex, int length, int searchResid) {
        SpannableString string = new SpannableString(text);
        int endIndex = 0;
        // A match at index 0 has no leading part, so no leading span is set.
        if (startIndex > 0) {
            string.setSpan(new TextAppearanceSpan(getContext(), normalResid),
                    0, startIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (startIndex >= 0 && length > 0) {
            endIndex = startIndex + length;
            string.setSpan(new TextAppearanceSpan(getContext(), searchResid),
                    startIndex, endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // endIndex stays 0 when there is no match, so this span then covers the whole text.
        if (endIndex < string.length()) {
            string.setSpan(new TextAppearanceSpan(getContext(), normalResid),
                    endIndex, string.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        textView.setText(string);
    }

    public final void hideKeyboard() {
        // Pending show requests are removed first so that a posted request cannot reopen the
        // keyboard after it has been hidden.
        removeCallbacks(showKeyboardRunnable);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public final void dismissNavigation() {
        if (navigateListener != null) {
            navigateListener.onDismiss();
        }
    }

    /**
     * Maps a result's exhibit type to its list icon. imagefigure shares the layered figure icon
     * and multifigure uses the model figure icon.
     */
    public static int getExhibitTypeIcon(String bpType) {
        if (bpType.equals("html")) {
            return R.drawable.html;
        } else if (bpType.equals("imagefigure")) {
            return R.drawable.layeredfigure;
        } else if (bpType.equals("multifigure")) {
            return R.drawable.modelfigure;
        } else if (bpType.equals("videofigure")) {
            return R.drawable.videofigure;
        } else if (bpType.equals("assessment")) {
            return R.drawable.assessment;
        } else if (bpType.equals("audiofigure")) {
            return R.drawable.audiofigure;
        } else if (bpType.equals("guidedtour")) {
            return R.drawable.guidedtour;
        } else if (bpType.equals("layeredfigure")) {
            return R.drawable.layeredfigure;
        } else if (bpType.equals("molecule")) {
            return R.drawable.molecule;
        } else if (bpType.equals("sliderfigure")) {
            return R.drawable.sliderfigure;
        } else {
            // Unknown types are logged and shown with the html icon.
            DebugLog.logVerbose(TAG, "Unexpected exhibit type in results");
            return R.drawable.html;
        }
    }

    /**
     * Called from background tasks; it reads bookContext, which initialize sets.
     */
    private String getIndexDir() {
        return SearchIndexUtils.getLuceneDir(bookContext.getContentDirectory()).toString();
    }

    /**
     * Only the state codes listed below change the text; any other state leaves the previous text
     * in place.
     */
    public final void updateDownloadStatus(DownloadStatus2 status) {
        Context context = getContext();
        if (downloadText != null) {
            switch (status.getState()) {
                case -1:
                case 0: {
                    downloadText.setText(context.getString(R.string.download_status_waiting));
                    break;
                }
                // The count is the difference between max progress and progress, truncated to int
                // and divided by 1000. Example: max 12000 and progress 6500 show 5.
                case 1100: {
                    downloadText.setText(context.getString(
                            R.string.content_download_notification_pending_retry_sub_text,
                            (int)(status.getMaxProgress() - status.getProgress()) / 1000));
                    break;
                }
                case 400: {
                    downloadText.setText(context.getString(R.string.preparing_search));
                    break;
                }
                case 500: {
                    downloadText.setText(context.getString(R.string.preparing_search));
                    break;
                }
                case 800: {
                    downloadText.setText(context.getString(R.string.preparing_search));
                    break;
                }
            }
        }
    }

    /**
     * True, or a pending index update, hides the search plate and shows the download layout,
     * making the field unfocusable so it takes no input. False shows the plate again only if it
     * was hidden.
     */
    public final void setSearchingState(boolean updatingIndex) {
        if (updatingIndex || indexUpdateNeeded) {
            if (downloadLayout != null && downloadLayout.getVisibility() != View.VISIBLE) {
                downloadLayout.setVisibility(View.VISIBLE);
            }
            // Also runs when the plate is already hidden but the field is still focusable, so both
            // get reset.
            if (searchPlate != null &&
                    (searchPlate.getVisibility() == View.VISIBLE || searchEditText.isFocusableInTouchMode())) {
                searchEditText.setFocusable(false);
                searchEditText.setFocusableInTouchMode(false);
                searchPlate.setVisibility(View.GONE);
            }

            // While an index update is pending, every call on this path shows the toast again.
            if (indexUpdateNeeded) {
                Toast.makeText(getContext(), R.string.update_index_message, Toast.LENGTH_LONG).show();
            }
        } else {
            if (downloadLayout != null && downloadLayout.getVisibility() == View.VISIBLE) {
                downloadLayout.setVisibility(View.GONE);
            }
            if (searchPlate != null && searchPlate.getVisibility() != View.VISIBLE) {
                searchPlate.setVisibility(View.VISIBLE);
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * In-memory sort used when there is no full-text index: checks the radio, rebuilds the rows
     * and saves the key for later searches.
     */
    public final void applySortKey(String sortKey) {
        updateSortRadio(sortKey);
        // preSorted true makes updateResults sort the loaded results with the comparator for this
        // key; hasMore false ends the list with the additional resource rows.
        resultsAdapter.updateResults(sortKey, true, true, false);

        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SEARCH_RESULT_SORT_KEY, sortKey);
        editor.apply();
    }

    public final void updateSortRadio(String sortKey) {
        relevanceRadio.setChecked(false);
        contentOrderRadio.setChecked(false);
        typeRadio.setChecked(false);
        if (SORT_BY_RELEVANCE.equals(sortKey)) {
            relevanceRadio.setChecked(true);
        } else if (SORT_BY_CONTENT_ORDER.equals(sortKey)) {
            contentOrderRadio.setChecked(true);
        } else {
            // Any key other than relevance or content order checks the type radio.
            typeRadio.setChecked(true);
        }
    }

    public final boolean hasSectionFile(String bxId, String bpId) {
        File xbookDir = bookContext.getContentFile(bxId);
        File bpDir = new File(xbookDir, bpId);
        // Checks <chapter content dir>/<bpId>/<bpId>.s9ml; for chapter "c1" and object "b7", that
        // is b7/b7.s9ml inside c1's content file.
        File s9mlFile = new File(bpDir, bpDir.getName() + ".s9ml");
        return s9mlFile.exists();
    }

    /**
     * Its rows are tagged strings: "viewGlossary:", a "recentSearches:" heading, one
     * "recentSearch:<text>" row per query, and a trailing "bottomPadding:<px>".
     */
    public class RecentSearchesAdapter extends BaseSearchAdapter {
        /**
         * Null until the first updateViews asks searchIndex; after that the answer is kept for
         * this adapter's lifetime.
         */
        public Boolean hasGlossary = null;
        /**
         * Newest query first; it has no upper size limit.
         */
        public List<String> recentSearches = new ArrayList<>();

        /**
         * Only the glossary row and recent-search rows can be clicked; the heading and padding
         * cannot.
         */
        @Override
        public boolean isEnabled(int position) {
            String item = items.get(position).toString();
            return item.startsWith("viewGlossary:") || item.startsWith("recentSearch:");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String heading = items.get(position).toString();
            View itemView = convertView;
            if (heading.startsWith("viewGlossary:")) {
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                }

                ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                icon.setImageResource(R.drawable.glossary);

                TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                String text = getResources().getString(R.string.search_view_glossary);
                setTextWithStyle(textView, text, R.style.InBookSearchText);
            } else if (heading.startsWith("recentSearches:")) {
                // A recycled heading view is reused as it is, with its clear listener already set;
                // only a new inflation wires the listener.
                if (convertView == null) {
                    itemView = inflater.inflate(R.layout.search_list_recent_search_title, parent, false);
                    itemView.findViewById(R.id.search_recent_search_clear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearRecentSearches();
                        }
                    });
                }
            } else if (heading.startsWith("recentSearch:")) {
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                }

                ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                icon.setImageResource(R.drawable.search);

                TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                // Drops the 13-character "recentSearch:" prefix.
                String text = heading.substring(13);
                setTextWithStyle(textView, text, R.style.InBookSearchText);
            } else {
                itemView = bindRow(heading, convertView, parent);
            }

            return itemView;
        }

        /**
         * Type 0 is padding, type 1 is the glossary and recent-search rows that share the list
         * item layout, and type 2 is the heading.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            String heading = items.get(position).toString();
            if (heading.startsWith("viewGlossary:")) {
                return 1;
            } else if (heading.startsWith("recentSearches:")) {
                return 2;
            }

            if (heading.startsWith("recentSearch:")) {
                return 1;
            }

            return 0;
        }

        /**
         * Clickable rows map to the action strings that onItemClick handles; everything else maps
         * to null and is ignored.
         */
        @Override
        public Object mapItem(String item) {
            if (item.startsWith("viewGlossary:")) {
                return "viewGlossary:";
            } else if (item.startsWith("recentSearch:")) {
                return "recentSearch:" + item.substring(13);
            } else {
                return null;
            }
        }

        /**
         * The stored set is unordered, so the list is pre-filled with blanks and each text is put
         * back at its saved index. Only the first colon splits, so queries containing colons
         * survive. Example: {"1:cell", "0:atp: energy"} gives ["atp: energy", "cell"].
         */
        public void loadRecentSearches(Set<String> searches) {
            if (searches != null) {
                recentSearches = new ArrayList<>(searches.size());

                // Pre-fill the list so that each entry can be placed at its saved index
                for (int i = 0; i < searches.size(); ++i) {
                    recentSearches.add("");
                }
                for (String search : searches) {
                    int firstColon = search.indexOf(':');
                    String indexStr = search.substring(0, firstColon);
                    int index = Integer.parseInt(indexStr);
                    recentSearches.set(index, search.substring(firstColon + 1));
                }
            } else {
                recentSearches = new ArrayList<>();
            }
            updateViews();
        }

        /**
         * Removing before inserting at index 0 moves a repeated query to the front and keeps the
         * list free of duplicates.
         */
        public Set<String> addRecentSearch(String searchString) {
            recentSearches.remove(searchString);
            recentSearches.add(0, searchString);

            updateViews();

            // Returns the entire list in stored form; the caller saves it.
            return saveRecentSearches();
        }

        /**
         * The glossary check runs once per adapter, and the rows are rebuilt in both branches.
         */
        public final void updateViews() {
            if (hasGlossary == null) {
                hasGlossary = searchIndex.hasGlossary();
                rebuildList();
            } else {
                rebuildList();
            }
        }

        /**
         * Order is the glossary row if the book has a glossary, then the heading and entries only
         * when there are any, then padding. hasGlossary is unboxed here, so updateViews must run
         * first.
         */
        public final void rebuildList() {
            items.clear();
            if (hasGlossary) {
                items.add("viewGlossary:");
            }
            if (recentSearches.size() > 0) {
                items.add("recentSearches:");
                for (String alias : recentSearches) {
                    items.add("recentSearch:" + alias);
                }
            }
            // The pixel size goes into the tag string, and bindRow parses it back into a minimum
            // height.
            items.add("bottomPadding:" + getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding));
            notifyDataSetChanged();
        }

        /**
         * Prefixes each entry with its position, which loadRecentSearches uses to rebuild the
         * order.
         */
        private Set<String> saveRecentSearches() {
            Set<String> searches = new HashSet<>();
            for (int i = 0; i < recentSearches.size(); ++i) {
                searches.add(i + ":" + recentSearches.get(i));
            }
            return searches;
        }
    }

    /**
     * Its rows are an optional page jump object followed by tagged strings: "searchFor:<query>", a
     * "title:" heading, "keyword:<text>" rows and bottom padding.
     */
    public class SuggestionsAdapter extends BaseSearchAdapter {
        /**
         * Fetches suggestions from the full-text index off the main thread. A task cancelled with
         * cancel(false) keeps running until its next isCancelled check, and AsyncTask skips
         * onPostExecute for a cancelled task.
         */
        public class SuggestionTask extends AsyncTask<String, Void, List<String>> {
            public String suggestQuery;

            @Override
            public void onPostExecute(List<String> keywords) {
                showSuggestions(suggestQuery, keywords);
            }

            @Override
            public List<String> doInBackground(String... params) {
                List<String> keywords = new ArrayList<>();

                // Saved so that onPostExecute shows the query that produced these keywords, not
                // the field's current text.
                suggestQuery = params[0];

                // Check for cancellation.
                if (isCancelled()) {
                    return null;
                }

                try {
                    // Asks for up to 10 suggestions from the Lucene directory of the current book.
                    keywords = SuggestionFinder.suggest(locale, getIndexDir(), 10,
                            params[0], true);
                    if (isCancelled()) {
                        return null;
                    }

                    // Switch the highlight tags to bold
                    for (int i = 0; i < keywords.size(); ++i) {
                        // Check for cancellation.
                        if (isCancelled()) {
                            return null;
                        }

                        // Highlight tags are switched to strong so Html.fromHtml renders matches
                        // in bold in getView.
                        keywords.set(i, keywords.get(i)
                                .replaceAll("<em>", "<strong>")
                                .replaceAll("</em>", "</strong>"));
                    }
                } catch (IOException e) {
                    // On an IO failure the empty list from above is returned, so only the
                    // search-for row and padding are shown.
                    Log.w(TAG, null, e);
                }
                return keywords;
            }
        }

        /**
         * Last query shown; its length sets the highlight span for term-search keywords, and it is
         * the state saved in snapshots.
         */
        public String query = "";
        public SuggestionTask suggestionTask;

        public SearchIndex.PageLocation suggestionResult;

        /**
         * Restoring runs the saved query again, which can start a new background task.
         */
        @Override
        public void restoreState(Object[] state) {
            if (state != null && state.length > 0) {
                updateSuggestions(state[0].toString());
            }
        }

        @Override
        public Object[] getState() {
            return new Object[] { query };
        }

        public void cancelSuggestions() {
            if (suggestionTask != null) {
                // cancel(false) does not interrupt a running task; it only makes its next
                // isCancelled check return true.
                suggestionTask.cancel(false);
            }
        }

        /**
         * Blank text empties the list. Without a full-text index, suggestions are computed
         * synchronously from SearchIndex; otherwise any earlier task is cancelled and a new one
         * runs on luceneExecutor, which must have been set.
         */
        public void updateSuggestions(String queryString) {
            if (BookQueries.isBlank(queryString)) {
                items.clear();
                suggestionResult = null;
                query = "";

                notifyDataSetChanged();
            } else if (!useFullSearch) {
                showSuggestions(queryString, searchIndex.suggestPhrases(queryString));
            } else {
                cancelSuggestions();

                suggestionTask = new SuggestionTask();
                suggestionTask.executeOnExecutor(luceneExecutor, queryString);
            }
        }

        public void showSuggestions(String queryString, List<String> keywords) {
            items.clear();
            suggestionResult = null;

            query = queryString;
            // A query that parses as a whole integer also gets a page lookup. Example: "42" may
            // add a jump-to-page-42 row first, while "cell" throws NumberFormatException, which is
            // ignored.
            try {
                suggestionResult = searchIndex.findPage(Integer.parseInt(query));
            } catch (NumberFormatException e) {
            }

            if (suggestionResult != null) {
                items.add(suggestionResult);
            }

            items.add("searchFor:" + query);
            // The suggestions heading appears only when there are keywords; the search-for row is
            // always added.
            if (!keywords.isEmpty()) {
                items.add("title:" + getResources().getString(R.string.search_suggestions));
                for (String keyword : keywords) {
                    items.add("keyword:" + keyword);
                }
            }

            items.add("bottomPadding:" + getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding_thin));

            notifyDataSetChanged();
        }

        /**
         * The page jump object is always enabled; string rows are enabled only for search-for and
         * keyword.
         */
        @Override
        public boolean isEnabled(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String keywordSearch = (String) item;
                if (!keywordSearch.startsWith("searchFor:") && !keywordSearch.startsWith("keyword:")) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Type 0 is padding, type 1 is search-for and the page jump (both use the list item
         * layout), type 2 is keywords and type 3 is headings.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String keywordSearch = (String) item;
                if (keywordSearch.startsWith("searchFor:")) {
                    return 1;
                } else if (keywordSearch.startsWith("keyword:")) {
                    return 2;
                } else if (keywordSearch.startsWith("title:")) {
                    return 3;
                }
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            View itemView = convertView;
            if (item instanceof String) {
                String heading = (String) item;
                if (heading.startsWith("keyword:")) {
                    itemView = convertView;
                    if (itemView == null) {
                        itemView = inflater.inflate(R.layout.search_list_keyword_item, parent, false);
                    }

                    TextView textView = (TextView) itemView.findViewById(R.id.search_keyword_text);
                    String text = heading.substring(8);
                    // Term-search keywords are plain text and styled as if the query were their
                    // prefix: for query "mit", "mitochondria" shows "mit" in the match style.
                    // Full-text keywords are HTML with strong tags.
                    if (!useFullSearch) {
                        highlightWithStyles(textView, text, R.style.InBookSearchText_Completion,
                                0, query.length(), R.style.InBookSearchText_Match);
                    } else {
                        textView.setText(Html.fromHtml(text));
                    }
                } else {
                    itemView = bindRow(heading, convertView, parent);
                }
            } else if (item instanceof SearchIndex.PageLocation) {
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                }

                ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                icon.setImageResource(R.drawable.page);

                String text1 = getResources().getString(R.string.search_jump_to);
                // The second part is the page label plus the query, so it is the part highlighted
                // as the match.
                String text2 = getResources().getString(R.string.search_page) + query;

                TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                highlightWithStyles(textView, text1 + text2, R.style.InBookSearchText_Action,
                        text1.length(), text2.length(), R.style.InBookSearchText_Match);
            }

            return itemView;
        }

        @Override
        public Object mapItem(String item) {
            if (item.startsWith("keyword:")) {
                // The whole row is parsed as HTML first, which strips tags and decodes entities,
                // and then the 8-character prefix is removed. Example:
                // "keyword:<strong>mit</strong>osis" maps to "keywordSearch:mitosis".
                return "keywordSearch:" + Html.fromHtml(item).toString().substring(8);
            } else {
                return super.mapItem(item);
            }
        }
    }

    /**
     * Two search paths fill it. startSearch runs the term search on the default AsyncTask
     * executor. runSearch runs a full-text SearchTask on luceneExecutor, and when it finishes a
     * second relevance fetch of the same page replaces it.
     */
    public class ResultsAdapter extends BaseSearchAdapter {
        /**
         * Glossary entry matching the whole query; when present it heads the list.
         */
        public GlossaryItem glossaryEntry = null;
        /**
         * Text used by the more, web search and wiki rows; set by parseQuery and by each full-text
         * fetch.
         */
        public String searchString = null;
        public List<String> searchTerms;
        /**
         * Set only by parseQuery and by restoreState; the full-text path does not call parseQuery.
         */
        public Pattern searchPattern;
        public List<SearchResultItem> results = new ArrayList<>();

        public SuggestionLoadTask relevanceTask;
        public SearchTask searchTask;
        /**
         * Holds the follow-up relevance fetch that a finished first SearchTask starts.
         */
        public SearchTask suggestionTask;

        /**
         * Positions must match getState's order. The snapshot holds the same list objects getState
         * put in, not copies.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void restoreState(Object[] state) {
            if (state != null && state.length > 0) {
                glossaryEntry = (GlossaryItem) state[0];
                searchString = (String) state[1];
                searchTerms = (List<String>) state[2];
                searchPattern = (Pattern) state[3];
                results = (List<SearchResultItem>) state[4];
                items = (List<Object>) state[5];
                notifyDataSetChanged();
            }
        }

        @Override
        public Object[] getState() {
            return new Object[] { glossaryEntry, searchString, searchTerms, searchPattern, results, items };
        }

        /**
         * The more, web search and wiki rows, the glossary row and the results can be clicked;
         * headings and padding cannot.
         */
        @Override
        public boolean isEnabled(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String wikiGoogle = (String) item;
                if (wikiGoogle.startsWith("wiki:")) {
                    return true;
                } else if (wikiGoogle.startsWith("google:")) {
                    return true;
                } else if (wikiGoogle.startsWith("moreSearch:")) {
                    return true;
                }

                return false;
            } else if (item instanceof GlossaryItem) {
                return true;
            } else if (item instanceof SearchResultItem) {
                return true;
            }

            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Type 0 is padding, type 1 is the single-line rows (more, web search, wiki, glossary),
         * type 2 is results and type 3 is headings.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String heading = (String) item;
                if (heading.startsWith("wiki:")) {
                    return 1;
                } else if (heading.startsWith("google:")) {
                    return 1;
                } else if (heading.startsWith("moreSearch:")) {
                    return 1;
                } else if (heading.startsWith("title:")) {
                    return 3;
                }
                return 0;
            } else if (item instanceof GlossaryItem) {
                return 1;
            } else if (item instanceof SearchResultItem) {
                return 2;
            }

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            View itemView = convertView;
            if (item instanceof String) {
                int res = -1;
                String heading = (String) item;
                if (heading.startsWith("wiki:")) {
                    res = R.string.search_wikipedia;
                } else if (heading.startsWith("google:")) {
                    res = R.string.search_google;
                } else if (heading.startsWith("moreSearch:")) {
                    res = R.string.search_more_results;
                }
                // Android resource ids are positive, so res stays -1 only for headings and
                // padding, which go to bindRow.
                if (res > 0) {
                    itemView = convertView;
                    if (itemView == null) {
                        itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                    }

                    ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                    icon.setImageResource(R.drawable.search);

                    TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                    setTextWithStyle(textView, getResources().getString(res), R.style.InBookSearchText);
                } else {
                    itemView = bindRow(heading, convertView, parent);
                }
            } else if (item instanceof GlossaryItem) {
                GlossaryItem glossaryItem = (GlossaryItem) item;
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                }

                ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                icon.setImageResource(R.drawable.glossary);

                String text1 = getResources().getString(R.string.search_define);
                String text2 = glossaryItem.glossaryEntry.term;

                TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                highlightWithStyles(textView, text1 + text2, R.style.InBookSearchText_Action,
                        text1.length(), text2.length(), R.style.InBookSearchText_Match);
            } else if (item instanceof SearchResultItem) {
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_result_item, parent, false);
                }

                SearchResultItem result = (SearchResultItem) item;
                TextView textView = (TextView) itemView.findViewById(R.id.search_result_chapter_title);
                // Chapter and title text are HTML, so they are parsed before display.
                textView.setText(Html.fromHtml(result.getChapterTitle()));

                textView = (TextView) itemView.findViewById(R.id.search_result_title);
                textView.setText(Html.fromHtml(result.getTitleText(getResources())));
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        getExhibitTypeIcon(result.searchResult.bpType),
                        0,
                        0,
                        0);

                textView = (TextView) itemView.findViewById(R.id.search_result_text);
                // Each item builds its snippet once and caches it.
                textView.setText(result.getSnippet(
                        getContext(),
                        searchIndex,
                        searchPattern,
                        R.style.InBookSearchText_Result_Text,
                        R.style.InBookSearchText_Result_Match));

                ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.search_result_thumbnail);
                // The thumbnail is decoded from disk on the main thread at its first bind and
                // cached in the item; if it is missing, the image view is hidden.
                Bitmap thumbnail = result.getThumbnail(bookContext);
                if (thumbnail != null) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(thumbnail);
                } else {
                    thumbnailView.setVisibility(View.GONE);
                }
            }

            return itemView;
        }

        /**
         * Action rows map to their prefix plus the current searchString, which onItemClick turns
         * into a URL or a next-page search.
         */
        @Override
        public Object mapItem(String item) {
            if (item.startsWith("wiki:")) {
                return "wiki:" + searchString;
            } else if (item.startsWith("google:")) {
                return "google:" + searchString;
            } else if (item.startsWith("moreSearch:")) {
                return "moreSearch:" + searchString;
            } else {
                return null;
            }
        }

        /**
         * Stops the term task and both full-text tasks; cancel(false) lets running work reach its
         * next cancellation check, and onPostExecute is skipped.
         */
        public void cancelTasks() {
            // Cancel unfinished tasks.
            if (relevanceTask != null && !relevanceTask.isCancelled()) {
                relevanceTask.cancel(false);
            }

            if (searchTask != null && !searchTask.isCancelled()) {
                searchTask.cancel(false);
            }

            if (suggestionTask != null && !suggestionTask.isCancelled()) {
                suggestionTask.cancel(false);
            }
        }

        /**
         * Ends a finished list with a heading, the wiki and web search rows and padding.
         */
        public void addAdditionalResources() {
            items.add("title:" + getResources().getString(R.string.search_additional_resources));
            items.add("wiki:");
            items.add("google:");

            items.add("bottomPadding:" + getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding));
        }

        /**
         * sortKey also selects a mode. "appending" replaces the last row, the more-results row,
         * with a fetching heading and returns; null with nothing to list shows a searching
         * heading; any other key with no results shows no-results. preSorted true sorts in memory,
         * false keeps the arrival order.
         */
        public void updateResults(String sortKey, boolean notifyChanged, boolean preSorted, boolean hasMore) {
            Resources resources = getResources();
            if ("appending".equals(sortKey)) {
                // Example: rows [title, r1..r10, moreSearch:] have their last row, index 11,
                // replaced, so the current results stay visible while the next page loads.
                int lastIndex = items.size() - 1;
                items.set(lastIndex, "title:" + resources.getString(R.string.search_fetching_more_results));
                notifyDataSetChanged();

                return;
            }

            items.clear();

            // The glossary entry comes first in every mode, including the searching placeholder.
            if (glossaryEntry != null) {
                items.add(glossaryEntry);
            }

            // notifyChanged false skips the results even if some are loaded; the tasks'
            // onPreExecute uses this to show a placeholder.
            if (notifyChanged && results.size() > 0) {
                if (SORT_BY_RELEVANCE.equals(sortKey)) {
                    items.add("title:" + getResources().getString(R.string.search_results));

                    // Sort by relevance
                    if (preSorted) {
                        // Descending score; ties keep their order because Collections.sort is
                        // stable.
                        Collections.sort(results, new RelevanceComparator());
                    }

                    items.addAll(results);
                } else if (SORT_BY_CONTENT_ORDER.equals(sortKey)) {
                    // Make sure the indexes exist
                    buildSectionIndex(bookContext);

                    // The section index is built before sorting so chapters can be ranked; if
                    // building fails, every chapter ties and relevance decides.
                    if (preSorted) {
                        Collections.sort(results, new ContentOrderComparator());
                    }

                    // A heading is added each time the chapter differs from the previous row's
                    // chapter, so unsorted results from alternating chapters get repeated
                    // headings. The text is "unit - chapter" or either part alone, for example
                    // "Unit 2 - Cells" or "Cells".
                    String currentChapterId = null;
                    for (SearchResultItem fullResult : results) {
                        if (currentChapterId == null || !fullResult.searchResult.chapterId.equals(currentChapterId)) {
                            SearchIndex.SearchResult result = fullResult.searchResult;
                            currentChapterId = result.chapterId;

                            String chapterSummary = "";
                            if (result.unit.length() > 0) {
                                chapterSummary = fullResult.searchResult.unit;
                            }

                            if (fullResult.searchResult.chapter.length() > 0) {
                                if (chapterSummary.length() > 0) {
                                    chapterSummary += " - ";
                                }
                                chapterSummary += fullResult.searchResult.chapter;
                            }

                            items.add("title:" + chapterSummary);
                        }

                        items.add(fullResult);
                    }
                } else {
                    // Build up an exhibit type-to-order map if needed
                    initExhibitTypeOrder();

                    // Types are ranked by initExhibitTypeOrder; unknown types go last, and ties
                    // fall back to score.
                    if (preSorted) {
                        Collections.sort(results, new TypeOrderComparator());
                    }

                    String currentExhibitType = null;
                    for (SearchResultItem fullResult : results) {
                        if (currentExhibitType == null ||
                                !fullResult.searchResult.bpType.equals(currentExhibitType)) {
                            currentExhibitType = fullResult.searchResult.bpType;
                            items.add("title:" + getExhibitTypeName(currentExhibitType));
                        }

                        items.add(fullResult);
                    }
                }

                // When more pages exist, the list ends with the more-results row and no padding,
                // which the appending mode later replaces.
                if (hasMore) {
                    items.add("moreSearch:");
                } else {
                    addAdditionalResources();
                }

                // Positions are renumbered after sorting so a selection logs where the item
                // appears.
                for (int i = 0; i < results.size(); ++i) {
                    results.get(i).resultIndex = i;
                }
                resultCount = results.size();

                // Logged on every rebuild that has results, including in-memory re-sorts and the
                // follow-up relevance fetch.
                logSearch(sortKey);
            } else if (sortKey != null) {
                // Add the no-results message
                items.add("title:" + getResources().getString(R.string.search_no_results));
                // No-results still offers the external search rows.
                addAdditionalResources();

                resultCount = 0;

                logSearch(sortKey);
            } else {
                // Add the searching message
                items.add("title:" + getResources().getString(R.string.search_searching));
            }

            notifyDataSetChanged();
        }

        /**
         * Splits the query with a word BreakIterator, merging "$" with following digits and
         * joining internal hyphens. Each non-whitespace token is kept, stemmed if it starts with a
         * letter, and added as a quoted alternative to a case-insensitive pattern. Example:
         * "cell-cycle $5" yields the stem of "cell-cycle" and "$5".
         */
        public final void parseQuery(String queryString) {
            searchString = queryString;
            searchTerms = new ArrayList<>();

            // Split the query into words with a word iterator
            BreakIterator wordChars = BreakIterator.getWordInstance(Locale.US);
            // Boundary positions reach the string length, so both first and last characters fall
            // back to 0 there.
            int limit = queryString.length();
            wordChars.setText(queryString);

            int start = wordChars.first();
            char first;
            if (start < limit) {
                first = queryString.charAt(start);
            } else {
                first = (char) 0;
            }

            // Collect the words and build a pattern that matches any of them
            int end = wordChars.next();
            // Alternatives are joined with "|", and each one is quoted so that characters such as
            // "$" or "." match literally.
            String patternString = "";
            for (; end != BreakIterator.DONE; end = wordChars.next()) {
                char last;
                if (end < limit) {
                    last = queryString.charAt(end);
                } else {
                    last = (char) 0;
                }

                // continue skips the start and first updates at the end of the loop, so the next
                // boundary extends the same token; "$" plus "5" becomes "$5".
                if (first == '$') {
                    if (Character.isDigit(last)) {
                        // Keep a dollar sign together with the following digits
                        continue;
                    }
                } else if (last == '-' && Character.isLetterOrDigit(first)) {
                    // Only a hyphen between letters or digits joins: the extra next() moves past
                    // the boundary after the hyphen, and the loop update then reaches the end of
                    // the next word, so "a-b" becomes one token.
                    if (end + 1 < limit && Character.isLetterOrDigit(queryString.charAt(end + 1))) {
                        // Keep internal hyphens inside the word
                        wordChars.next();
                        continue;
                    }
                }

                // Whitespace tokens are skipped; punctuation tokens are kept without stemming.
                if (!Character.isWhitespace(first)) {
                    String word = queryString.substring(start, end);
                    if (Character.isLetter(first)) {
                        word = SearchStemmer.stem(word);
                    }

                    // A token that stems to nothing is left out of both the terms and the pattern.
                    if (!word.isEmpty()) {
                        searchTerms.add(word);

                        if (patternString.length() > 0) {
                            patternString += "|";
                        }
                        patternString += Pattern.quote(word);
                    }
                }

                start = end;
                first = last;
            }

            searchPattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        }

        public Pattern getPattern() {
            return searchPattern;
        }

        public boolean hasNoPattern() {
            return searchPattern == null;
        }

        /**
         * Returns the parsed pattern when it exists, otherwise one built from the result itself.
         */
        public Pattern getPatternFor(SearchIndex.SearchResult result) {
            return searchPattern == null ? result.buildPattern() : getPattern();
        }

        /**
         * Any key other than content order or type, including an unknown one, sorts by score.
         */
        public final BookSearcher.SortOrder getSortModeFor(String sortKey) {
            if (sortKey.equals(SORT_BY_CONTENT_ORDER)) {
                return BookSearcher.SortOrder.SORT_BY_DOC;
            } else if (sortKey.equals(SORT_BY_TYPE)) {
                return BookSearcher.SortOrder.SORT_BY_EXHIBIT_TYPE;
            } else {
                return BookSearcher.SortOrder.SORT_BY_SCORE;
            }
        }

        /**
         * Requires initialize, since it reads readingSession, library and bookContext.
         */
        public void logSearch(String sortKey) {
            Event.Context context = new Event.Context();
            context.titleReadingSessionId = readingSession.getTitleReadingSessionId();

            String contentId = bookContext.getContentId();
            Title title = library.getTitleSummary(contentId);
            String commit = library.getCommit(contentId);
            EventInfo.ContentSearch info = new EventInfo.ContentSearch(query, searchSessionId, "inbook", resultCount,
                    contentId, sourceId, searchSource, sortKey, title.latestRevision, title.shortName, title.trackName,
                    commit);
            eventLogger.logEvent(info, context);
        }

        /**
         * Term search path: parses the query, looks up a glossary entry, cancels only the previous
         * term task and starts a new one on the default executor with the parsed terms.
         */
        public void startSearch(String queryString) {
            parseQuery(queryString);
            glossaryEntry = findGlossaryEntry(queryString);

            // Cancel unfinished tasks.
            if (relevanceTask != null && !relevanceTask.isCancelled()) {
                relevanceTask.cancel(false);
            }

            // Clear results.
            results.clear();

            // execute runs onPreExecute at once on this thread, so the searching placeholder
            // appears before this method returns.
            relevanceTask = new SuggestionLoadTask();
            relevanceTask.execute(searchTerms);
        }

        /**
         * A non-appending run looks the glossary entry up again; an appending run keeps the
         * current one. Both full-text tasks are cancelled first, so a stale page from an earlier
         * query is not added.
         */
        public final void runSearch(String sortKey, boolean appending) {
            if (!appending) {
                glossaryEntry = findGlossaryEntry(query);
            }

            if (searchTask != null && !searchTask.isCancelled()) {
                searchTask.cancel(false);
            }
            if (suggestionTask != null && !suggestionTask.isCancelled()) {
                suggestionTask.cancel(false);
            }

            // The first argument is the sort key; SearchTask stores it as searchQuery and uses it
            // for ordering and for the final updateResults.
            searchTask = new SearchTask(sortKey, appending, false, 0);
            searchTask.executeOnExecutor(luceneExecutor, query);
        }

        public GlossaryItem findGlossaryEntry(String query) {
            SearchIndex.GlossaryEntry entry = searchIndex.findGlossaryEntry(query);
            return entry != null ? new GlossaryItem(entry) : null;
        }

        /**
         * Runs the SearchIndex term search for the parsed terms and filters out types the app
         * cannot open.
         */
        public class SuggestionLoadTask extends AsyncTask<List<String>, Void, List<SearchIndex.SearchResult>> {
            @Override
            public void onPreExecute() {
                updateResults(null, false, false, false);
            }

            @Override
            public void onPostExecute(List<SearchIndex.SearchResult> results) {
                // Null signals too many terms; a toast at the top explains it and the search goes
                // on with no results.
                if (results == null) {
                    Toast toast = Toast.makeText(getContext(), getResources()
                        .getString(R.string.toast_search_too_many_terms, LIMIT_TERMS_PER_QUERY),  Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();

                    results = new ArrayList<>();
                }

                addResults(results, false);

                SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                String sortKey = prefs.getString(SEARCH_RESULT_SORT_KEY, SORT_BY_RELEVANCE);
                // The saved sort key is applied with in-memory sorting, as this path has no engine
                // ordering.
                updateResults(sortKey, true, true, false);
            }

            @Override
            public List<SearchIndex.SearchResult> doInBackground(List<String>... searchTerms) {
                try {
                    List<SearchIndex.SearchResult> results = searchIndex.searchTerms(searchTerms[0]);
                    Iterator<SearchIndex.SearchResult> iterator = results.iterator();
                    while (iterator.hasNext()) {
                        // Results of a type that the app cannot open are removed here.
                        if (BaseExhibitActivity.isExhibitTypeUnsupported(iterator.next().bpType)) {
                            // Iterator.remove drops the current result without disturbing the
                            // iteration.
                            iterator.remove();
                        }
                    }
                    return results;
                } catch (SearchIndex.TooManyTermsException e) {
                    Log.w(TAG, e);
                }

                return null;
            }
        }

        /**
         * A first fetch loads one page in engine order and then starts a relevance fetch with
         * isRelevanceFetch true and previousCount set to that page's size. The second fetch
         * replaces the page it covers.
         */
        public class SearchTask extends AsyncTask<String, Void, List<SearchIndex.SearchResult>> {
            /**
             * Resolved in doInBackground, on the background thread.
             */
            public String indexDirPath;

            public boolean appending;
            public String searchQuery;
            public Exception exception;
            public boolean hasMore;
            public boolean isRelevanceFetch;
            /**
             * Size of the page that a relevance fetch replaces; it is 0 for a first fetch.
             */
            public int previousCount;

            public SearchTask(String query, boolean appending, boolean isRelevanceFetch, int previousCount) {
                this.appending = appending;
                searchQuery = query;
                this.isRelevanceFetch = isRelevanceFetch;
                this.previousCount = previousCount;
            }

            @Override
            public void onPreExecute() {
                // Shows the fetching row when appending, or the searching placeholder otherwise;
                // the relevance fetch shows it again before it replaces the page.
                if (!isCancelled()) {
                    updateResults(appending ? "appending" : null, false, false, appending);
                }
            }

            @Override
            public void onPostExecute(List<SearchIndex.SearchResult> newResults) {
                // exception is set only for index format errors: search is disabled, recent
                // searches are cleared and the panel waits for an updated index.
                if (exception != null) {
                    Toast.makeText(getContext(), R.string.update_index_message, Toast.LENGTH_LONG).show();

                    clearRecentSearches();
                    clearSearch();
                    setSearchingState(true);
                } else {
                    // A null from a failed or empty query counts as no results.
                    if (newResults == null) {
                        newResults = new ArrayList<>();
                    }

                    if (isRelevanceFetch) {
                        // Example: 10 results are loaded and a 10-result page is appended, giving
                        // 20; the relevance fetch for it removes the last 10 and appends its own
                        // 10. A non-appending relevance fetch removes nothing, because addResults
                        // replaces the list.
                        int removeCount = (results != null && appending) ? previousCount : 0;
                        int currentCount = results.size();
                        for (int i = 0; i < removeCount; ++i) {
                            results.remove(currentCount - 1 - i);
                        }
                    }

                    // updateResults keeps the engine's order (preSorted false) and adds the
                    // more-results row when hasMore is set.
                    addResults(newResults, appending);
                    updateResults(searchQuery, true, false, hasMore);

                    // Only the first fetch chains; the relevance fetch starts no further task.
                    if (!isRelevanceFetch) {
                        suggestionTask = new SearchTask(searchQuery, appending, true, newResults.size());
                        suggestionTask.executeOnExecutor(luceneExecutor, query);
                    }
                }

                // Runs after success and after failure: the sort key used by this fetch becomes
                // the saved key and the checked radio.
                updateSortRadio(searchQuery);
                SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(SEARCH_RESULT_SORT_KEY, searchQuery);
                editor.apply();
            }

            @Override
            public List<SearchIndex.SearchResult> doInBackground(String... queryStrings) {
                // Check for cancellation.
                if (isCancelled()) {
                    return null;
                }

                // The first parameter is the query text passed to executeOnExecutor.
                String queryString = queryStrings[0];
                try {
                    indexDirPath = getIndexDir();
                    return runSearchQuery(queryString);
                } catch (IndexFormatTooOldException | IndexFormatTooNewException e) {
                    Log.w(TAG, null, e);
                    indexUpdateNeeded = true;
                    exception = e;
                    return null;
                } catch (IOException | AssertionError e) {
                    DebugLog.logVerboseError(TAG, null, e);
                    return null;
                }
            }

            /**
             * Returns null for empty text. The result offset is 0, or, when appending, the loaded
             * count minus the page being replaced. Example: 20 loaded with previousCount 10 gives
             * 10, and a first appending fetch with 10 loaded also starts at 10.
             */
            public final List<SearchIndex.SearchResult> runSearchQuery(String queryString) throws IOException {
                // The sort order comes from the sort key stored in searchQuery, not from the query
                // text.
                BookSearcher.SortOrder sortOrder = getSortModeFor(searchQuery);
                if (queryString == null || queryString.length() == 0) {
                    return null;
                }

                searchString = queryString;

                // Calculate the offset, which depends on whether this is a continuation
                int startAt = 0;
                if (appending) {
                    startAt = results.size() - previousCount;
                }

                SearchPage page = BookSearcher.search(
                        locale, indexDirPath, searchString, sortOrder, startAt,
                        LIMIT_RESULTS_PER_FETCH, isRelevanceFetch, 100, "<strong>", "</strong>");
                // Kept for onPostExecute, which decides between the more-results row and the
                // closing rows.
                hasMore = page.hasMore();

                return searchIndexes(page, isRelevanceFetch);
            }
        }

        public List<SearchIndex.SearchResult> searchIndexes(SearchPage page, boolean isRelevanceFetch) {
            // page.remaining only sets the starting capacity; the list grows as needed.
            List<SearchIndex.SearchResult> results = new ArrayList<>(page.remaining);
            for (ContentUnit doc : page.documents) {
                // Only keep results that the app can open
                if (!BaseExhibitActivity.isExhibitTypeUnsupported(doc.exhibitType)) {
                    // Each document becomes a SearchResult built by searchIndex with the same
                    // relevance flag.
                    results.add(searchIndex.buildResult(doc, isRelevanceFetch));
                }
            }

            return results;
        }

        /**
         * Replaces the results unless appending. Each item records useFullSearch at this moment,
         * which later decides where its snippet comes from.
         */
        public void addResults(List<SearchIndex.SearchResult> newResults, boolean appending) {
            libraryManager.getLibrary();

            // Convert each result to an item object.
            if (results == null || !appending) {
                results = new ArrayList<>(newResults.size());
            }
            Map<String, Bitmap> thumbnailMap = new HashMap<>();
            for (SearchIndex.SearchResult result : newResults) {
                results.add(new SearchResultItem(result, useFullSearch));
            }
        }
    }

    public static class SearchResultItem {
        public SearchIndex.SearchResult searchResult;
        /**
         * Position in the current sorted list, set by updateResults and used when logging a
         * selection.
         */
        public int resultIndex;
        /**
         * Lazy caches filled on first use and kept for the item's lifetime.
         */
        public String titleCache;
        public CharSequence snippetCache;
        public Bitmap thumbnailCache;
        public boolean isNonExhibitResult;

        /**
         * Static strings loaded from resources once for every item, on the first title built.
         */
        public static String titleDelimiter;
        public static String titleSpace;

        public SearchResultItem(SearchIndex.SearchResult result, boolean nonExhibitResult) {
            searchResult = result;
            titleCache = null;
            snippetCache = null;
            thumbnailCache = null;
            isNonExhibitResult = nonExhibitResult;
        }

        public String getChapterTitle() {
            return searchResult.chapter;
        }

        /**
         * Joins designation and enumeration with titleSpace, then adds the title after
         * titleDelimiter, skipping empty parts. Example: "Figure", "3.2" and "Cell wall" give
         * Figure, space, 3.2, delimiter, Cell wall.
         */
        public String getTitleText(Resources resources) {
            if (titleCache == null) {
                // Load the title delimiter if necessary
                if (titleDelimiter == null) {
                    titleDelimiter = resources.getString(R.string.search_title_delimiter);
                    titleSpace = resources.getString(R.string.search_title_space);
                }

                titleCache = "";
                if (searchResult.bpDesignation.length() > 0) {
                    titleCache = searchResult.bpDesignation;
                }

                if (searchResult.bpEnumeration.length() > 0) {
                    if (titleCache.length() > 0) {
                        titleCache += titleSpace;
                    }
                    titleCache += searchResult.bpEnumeration;
                }

                if (searchResult.bpTitle.length() > 0) {
                    if (titleCache.length() > 0) {
                        titleCache += titleDelimiter;
                    }
                    titleCache += searchResult.bpTitle;
                }
            }

            return titleCache;
        }

        /**
         * Returns the cached snippet if there is one. Full-text items render the result's HTML
         * match text; term-search items build a highlighted excerpt from the object's text.
         */
        public CharSequence getSnippet(Context context, SearchIndex index, Pattern pattern,
                int resid1, int resid2) {
            if (snippetCache != null) {
                return snippetCache;
            }

            // If the match text is null, the cache stays null and the check repeats at the next
            // bind.
            if (isNonExhibitResult) {
                if (searchResult != null && searchResult.matchText != null) {
                    snippetCache = Html.fromHtml(searchResult.matchText);
                }
            } else {
                String bpText = index.getObjectContent(searchResult.bpId);
                snippetCache =  buildSnippet(context, bpText, pattern, resid1, resid2);
            }

            return snippetCache;
        }

        /**
         * Tokenizes each sentence as parseQuery does and compares each stemmed word with the whole
         * pattern. The first match fixes where the snippet starts. Each later match appends text
         * up to and including it with match styling, and after the first match, once a word ends
         * more than 300 characters past the start, normal text is appended up to it and the loop
         * stops.
         */
        public final SpannableStringBuilder buildSnippet(Context context,
                String bpText, Pattern pattern,
                int resid1, int resid2) {
            // Get the sentence-based iterator
            BreakIterator sentences = BreakIterator.getSentenceInstance(Locale.US);
            // A separate word iterator is reset for each sentence, so word offsets are relative to
            // that sentence.
            BreakIterator wordChars = BreakIterator.getWordInstance(Locale.US);
            sentences.setText(bpText);

            // Build a snippet starting near the first match, up to about 300 characters
            SpannableStringBuilder builder = new SpannableStringBuilder();

            // The first match may come in a later sentence; copyStart carries over between
            // sentences, so text between matches in different sentences is appended in one piece.
            int sentenceStart = sentences.first();
            int sentenceEnd = sentences.next();
            int globalStart = -1;
            int copyStart = -1;
            boolean ready = false;
            while (!ready && sentenceEnd != BreakIterator.DONE) {
                // Parse the sentence into words
                String sentence = bpText.substring(sentenceStart, sentenceEnd);
                int sentenceLength = sentenceEnd - sentenceStart;

                wordChars.setText(sentence);
                int wordStart = wordChars.first();
                char first = '\0';
                if (wordStart < sentenceLength) {
                    first = sentence.charAt(wordStart);
                }

                for (int wordEnd = wordChars.next(); wordEnd != BreakIterator.DONE; wordEnd = wordChars.next()) {
                    char last = '\0';
                    if (wordEnd < sentenceLength) {
                        last = sentence.charAt(wordEnd);
                    }

                    // The same "$" and hyphen merging as in parseQuery, so words here split like
                    // the terms of the pattern.
                    if (first == '$') {
                        if (Character.isDigit(last)) {
                            // Keep a dollar sign together with the following digits
                            continue;
                        }
                    } else if (last == '-' && Character.isLetterOrDigit(first)) {
                        if (wordEnd + 1 < sentenceLength && Character.isLetterOrDigit(sentence.charAt(wordEnd + 1))) {
                            // Keep internal hyphens inside the word
                            wordChars.next();
                            continue;
                        }
                    }

                    if (!Character.isWhitespace(first)) {
                        // Test the word relative to the search pattern
                        String word = sentence.substring(wordStart, wordEnd);
                        if (Character.isLetter(first)) {
                            word = SearchStemmer.stem(word);
                        }

                        // matches() requires the whole stemmed word to equal one alternative; a
                        // word that only contains a term does not count.
                        if (pattern.matcher(word).matches()) {
                            if (globalStart < 0) {
                                // A match more than 175 characters into its sentence starts the
                                // snippet at a word that begins with a letter or digit at least 50
                                // characters before the match, not at the sentence start.
                                if (wordStart > 175) {
                                    // The match is far into the sentence, so start a few words before it
                                    int previous;
                                    for (previous = wordChars.previous(); previous != BreakIterator.DONE
                                            && (!Character.isLetterOrDigit(sentence.charAt(previous))
                                            || wordStart - previous < 50); previous = wordChars.previous()) {
                                    }

                                    if (previous == BreakIterator.DONE) {
                                        previous = 0;
                                    }
                                    copyStart = previous + sentenceStart;
                                    // previous() moved the iterator backward; following(wordEnd -
                                    // 1) returns it to the boundary at wordEnd, so the loop goes
                                    // on after the matched word.
                                    wordChars.following(wordEnd - 1);
                                } else {
                                    copyStart = sentenceStart;
                                }
                                globalStart = copyStart;
                            }

                            // Append the text up to and including the match
                            int basePosition = builder.length();
                            // The match's offset inside the text about to be appended. Example:
                            // copyStart 100, match at 130-135 and an empty builder give matchStart
                            // 30; the 35 appended characters get normal style on 0-30 and match
                            // style on 30-35.
                            int matchStart = basePosition + sentenceStart + wordStart - copyStart;
                            int matchEnd = sentenceStart + wordEnd;
                            builder.append(bpText.substring(copyStart, matchEnd));
                            if (matchStart > basePosition) {
                                builder.setSpan(new TextAppearanceSpan(context, resid1),
                                        basePosition,
                                        matchStart,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            builder.setSpan(new TextAppearanceSpan(context, resid2),
                                    matchStart,
                                    builder.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            // The next append starts right after this match.
                            copyStart = matchEnd;
                        } else if (globalStart >= 0) {
                            // Check for the maximum snippet size
                            int position = sentenceStart + wordEnd;
                            // Measured in book text characters from the snippet's start, so the
                            // snippet is about 300 characters plus the text up to the word that
                            // crosses the limit.
                            if (position - globalStart > 300) {
                                int basePosition = builder.length();
                                builder.append(bpText.substring(copyStart, position));

                                builder.setSpan(new TextAppearanceSpan(context, resid1),
                                        basePosition,
                                        builder.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                ready = true;
                                break;
                            }
                        }
                    }

                    // Start another track
                    first = last;
                    wordStart = wordEnd;
                }

                // Get the next sentence
                sentenceStart = sentenceEnd;
                sentenceEnd = sentences.next();
            }

            // With no match, the snippet is the first 300 characters of the object's text, in the
            // normal style.
            if (builder.length() == 0) {
                // Fall back to the start of the text
                builder.append(bpText.substring(0, Math.min(300, bpText.length())));
                builder.setSpan(new TextAppearanceSpan(context, resid1),
                        0,
                        builder.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }

        public Bitmap getThumbnail(ContentBundle bundle) {
            // Only results that name a thumbnail try to load one, and a failure is retried at each
            // bind because the cache stays null.
            if (searchResult.thumbnail.length() > 0 && thumbnailCache == null) {
                File imageFile = bundle.getSearchImageFile(searchResult.thumbnail);
                try (FileInputStream fis = new FileInputStream(imageFile);
                        InputStream is = new BufferedInputStream(fis)) {
                    // The file's length is passed as the decode limit.
                    thumbnailCache = BitmapUtils.decodeStreamWithLimit(is, (int) imageFile.length());
                } catch (Exception e) {
                    // A missing or unreadable thumbnail is simply not shown
                }
            }
            return thumbnailCache;
        }
    }

    /**
     * Sorted and compared by the plain-text term without regard to case, so "Acid" and "acid"
     * count as equal.
     */
    public static class GlossaryItem implements Comparable<GlossaryItem> {
        public SearchIndex.GlossaryEntry glossaryEntry;
        public String text;

        public GlossaryItem(SearchIndex.GlossaryEntry entry) {
            this.glossaryEntry = entry;
            text = null;
        }

        @Override
        public int compareTo(GlossaryItem another) {
            // Any item sorts after null.
            return another == null ? 1 : getText().compareToIgnoreCase(another.getText());
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof GlossaryItem) &&
                    getText().equalsIgnoreCase(((GlossaryItem)other).getText());
        }

        /**
         * The term is parsed from HTML once and cached; a missing entry or term gives "".
         */
        public String getText() {
            if (text == null) {
                if (glossaryEntry != null) {
                    String term = glossaryEntry.term;
                    if (term != null) {
                        text = Html.fromHtml(term).toString();
                    } else {
                        text = "";
                    }
                } else {
                    text = "";
                }
            }

            return text;
        }
    }

    /**
     * Shows one glossary entry rendered as HTML in a web view, followed by a search-for-term row
     * and padding.
     */
    public class PoptipAdapter extends BaseSearchAdapter {
        public GlossaryItem glossaryItem;
        public View glossaryView;

        /**
         * Type 0 is padding, type 1 is the search-for row and type 2 is the entry view.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public void restoreState(Object[] state) {
            if (state != null && state.length > 0) {
                setGlossaryItem((GlossaryItem) state[0]);
            }
        }

        @Override
        public Object[] getState() {
            return new Object[] { glossaryItem };
        }

        /**
         * Only the search-for row can be clicked; the entry view cannot.
         */
        @Override
        public boolean isEnabled(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String searchFor = (String) item;
                if (searchFor.startsWith("searchFor:")) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            View itemView = convertView;
            if (item instanceof String) {
                String heading = (String) item;
                itemView = bindRow(heading, convertView, parent);
            } else if (item instanceof GlossaryItem) {
                GlossaryItem mappedItem = (GlossaryItem) item;
                // The web view is built once per glossary item and reused whatever convertView
                // holds, so its HTML is not loaded again at every bind.
                if (glossaryView == null) {
                    glossaryView = inflater.inflate(R.layout.search_list_glossary_item, parent, false);

                    ReaderWebView wvGlossary = (ReaderWebView) glossaryView.findViewById(R.id.search_glossary_web_view);

                    // Render the glossary entry in the poptip style
                    String contentString = PoptipHtmlEmitter.convertPartialPoptipToHtml(
                            mappedItem.glossaryEntry.toHtml());

                    try {
                        // A failure to load the stylesheet is logged, and the view is still shown.
                        wvGlossary.loadHtml(contentString, "poptip.css", bookContext.getGlossaryDirectory());
                    } catch (IOException e) {
                        DebugLog.logErrorWithException(TAG, "Error loading poptip.css", e);
                    }
                }
                itemView = glossaryView;
            }

            return itemView;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String searchFor = (String) item;
                if (searchFor.startsWith("searchFor:")) {
                    return 1;
                }
                return 0;
            } else {
                return 2;
            }
        }

        /**
         * Loads the definition on demand; if loading fails, the definition is set to "" so the
         * next call does not try again.
         */
        public void setGlossaryItem(GlossaryItem item) {
            items.clear();

            glossaryItem = item;
            if (item.glossaryEntry.definition == null &&
                    !searchIndex.loadGlossaryEntry(glossaryItem.glossaryEntry)) {
                glossaryItem.glossaryEntry.definition = "";
            }
            // Dropping the cached view makes the next getView render the new entry.
            glossaryView = null;

            items.add(item);
            items.add("searchFor:" + glossaryItem.getText());

            items.add("bottomPadding:" + getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding));
            notifyDataSetChanged();
        }
    }

    /**
     * Loads every glossary entry once in the background, sorted, and shows it with letter
     * headings. Later queries are filtered through the Filter on a worker thread.
     */
    public class GlossaryAdapter extends BaseSearchAdapter implements Filterable {
        public class GlossaryFilter extends Filter {
            @Override
            @SuppressWarnings("unchecked")
            public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the main thread with the filtered items; passing filtered=true keeps
                // buildGlossaryList from filtering them again.
                filteredItems = (ArrayList<GlossaryItem>)results.values;
                buildGlossaryList(filteredItems, constraint.toString(), true, false);
            }

            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match on the plain-text term, lowercased with the US
                // locale.
                String filterString = constraint.toString().toLowerCase(Locale.US);
                FilterResults results = new FilterResults();

                // Filtering is only reached through loadGlossary once allItems is set.
                List<GlossaryItem> list = allItems;
                int count = list.size();
                final ArrayList<GlossaryItem> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    GlossaryItem item = list.get(i);
                    if (item.getText().toLowerCase(Locale.US).contains(filterString)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();

                return results;
            }
        }

        /**
         * Loads every entry when none are cached. setQuery lets typing during the load change the
         * query the finished list is shown with.
         */
        public class GlossaryLoadTask extends AsyncTask<Void, Void, List<GlossaryItem>> {
            public String queryText;

            public GlossaryLoadTask(String query) {
                super();
                queryText = query;
            }

            @Override
            public List<GlossaryItem> doInBackground(Void... params) {
                if (allItems == null) {
                    List<GlossaryItem> glossaryItems = new ArrayList<>();
                    for (SearchIndex.GlossaryEntry entry : searchIndex.listGlossaryEntries()) {
                        glossaryItems.add(new GlossaryItem(entry));
                    }
                    Collections.sort(glossaryItems);

                    return glossaryItems;
                }

                return null;
            }

            /**
             * A list loaded by a cancelled task is still kept, so the next loadGlossary can filter
             * it without loading again.
             */
            @Override
            public void onCancelled(List<GlossaryItem> result) {
                if (result != null) {
                    allItems = result;
                }
            }

            @Override
            public void onPostExecute(List<GlossaryItem> result) {
                // filtered=false makes buildGlossaryList apply the latest query while it builds.
                if (result != null) {
                    allItems = result;
                    buildGlossaryList(allItems, queryText, false, false);
                }
            }

            public void setQuery(String query) {
                queryText = query;
            }
        }

        /**
         * Lowercased query as last shown; highlighting uses it and snapshots save it.
         */
        public String query = "";
        public GlossaryLoadTask loadTask;
        public List<GlossaryItem> allItems = null;
        public List<GlossaryItem> filteredItems = null;
        public GlossaryFilter filter = new GlossaryFilter();

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Type 0 is padding, type 1 is the do-search and search-for rows, type 2 is entries and
         * type 3 is headings.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String heading = (String) item;
                if (heading.startsWith("doSearch:")) {
                    return 1;
                } else if (heading.startsWith("searchFor:")) {
                    return 1;
                } else if (heading.startsWith("title:")) {
                    return 3;
                }
                return 0;
            } else {
                return 2;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            View itemView = convertView;
            if (item instanceof String) {
                String heading = (String) item;
                if (heading.startsWith("doSearch:")) {
                    itemView = convertView;
                    if (itemView == null) {
                        itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                    }

                    ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                    icon.setImageResource(R.drawable.search);

                    TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                    String text = getResources().getString(R.string.search_do_search);
                    setTextWithStyle(textView, text, R.style.InBookSearchText);
                } else {
                    itemView = bindRow(heading, convertView, parent);
                }
            } else if (item instanceof GlossaryItem) {
                GlossaryItem mappedItem = (GlossaryItem) item;
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_keyword_item, parent, false);
                }

                TextView textView = (TextView) itemView.findViewById(R.id.search_keyword_text);
                String text = mappedItem.getText();
                // Highlights the first case-insensitive occurrence of the query in the term.
                highlightKeyword(textView, text,
                        R.style.InBookSearchText_Completion,
                        query,
                        R.style.InBookSearchText_Match);
            }

            return itemView;
        }

        /**
         * Entries and the do-search and search-for rows can be clicked; headings and padding
         * cannot.
         */
        @Override
        public boolean isEnabled(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                String heading = (String) item;
                if (!heading.startsWith("doSearch:") && !heading.startsWith("searchFor:")) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public Object mapItem(String item) {
            if (item.startsWith("doSearch:")) {
                return "doSearch:";
            } else {
                return super.mapItem(item);
            }
        }

        /**
         * Restoring runs the load or filter again for the saved query.
         */
        @Override
        public void restoreState(Object[] state) {
            if (state != null && state.length > 0 && state[0] != null) {
                loadGlossary(state[0].toString());
            }
        }

        @Override
        public Object[] getState() {
            return new Object[] { query };
        }

        /**
         * With nothing loaded and no load running, it shows a fetching placeholder and starts the
         * load. During a load it only updates the query. Once loaded, it filters in the
         * background.
         */
        public void loadGlossary(String queryString) {
            if (allItems == null) {
                if (loadTask == null) {
                    // Update the view immediately
                    buildGlossaryList(new ArrayList<GlossaryItem>(0), queryString, false, true);

                    loadTask = new GlossaryLoadTask(queryString);
                    loadTask.execute();
                } else {
                    loadTask.setQuery(queryString);
                }
            } else {
                glossaryAdapter.getFilter().filter(queryString);
            }
        }

        public void cancelLoad() {
            if (loadTask != null) {
                // Unlike the result tasks, this cancel may interrupt the loading thread.
                loadTask.cancel(true);
                loadTask = null;
            }
        }

        /**
         * Builds the rows: a do-search row for an empty query or a search-for row, an optional
         * fetching heading, then entries with a heading before each new group. Groups are letters,
         * one group for digits and one for symbols.
         */
        public void buildGlossaryList(List<GlossaryItem> allItems, String queryString, boolean filtered, boolean checking) {
            Resources resources = getResources();
            // Load the digit and symbol titles if necessary
            if (digitTitle == null) {
                digitTitle = resources.getString(R.string.search_glossary_digit_title);
                symbolTitle = resources.getString(R.string.search_glossary_symbol_title);
            }

            // Null counts as an empty query; the search-for row shows the lowercased query.
            if (queryString == null) {
                query = "";
            } else {
                query = queryString.toLowerCase(Locale.US);
            }

            items.clear();
            if (query.length() == 0) {
                items.add("doSearch:");
            } else {
                items.add("searchFor:" + query);
            }
            if (checking) {
                items.add("title:" + resources.getString(R.string.search_glossary_fetching));
            }

            // Filters inline only when there is a query and the items were not filtered already.
            boolean filter = query.length() > 0 && !filtered;
            char nextFirst = 0;
            for (GlossaryItem item : allItems) {
                String text = item.getText();
                // Entries with empty text get no row and no heading.
                if (text.length() == 0) {
                    // Skip empty items
                    continue;
                }

                // Filter if needed
                if (filter && !text.toLowerCase(Locale.US).contains(query)) {
                    continue;
                }

                char first = Character.toUpperCase(text.charAt(0));

                // Handle the first item differently
                String title = null;
                // The first shown entry always gets a heading.
                if (nextFirst == 0) {
                    if (Character.isLetter(first)) {
                        title = "" + first;
                    } else if (Character.isDigit(first)) {
                        title = digitTitle;
                    } else {
                        title = symbolTitle;
                    }
                } else {
                    // nextFirst holds the first character of the entry that started the current
                    // heading. A letter gets a new heading whenever it differs; a digit only when
                    // the last heading was not for a digit; a symbol only when the last heading
                    // was for a letter or digit. Example: "3D", "Acid", "acid rain" give the digit
                    // heading, then "A" once.
                    if (Character.isLetter(first)) {
                        if (first != nextFirst) {
                            title = "" + first;
                        }
                    } else if (Character.isDigit(first)) {
                        if (Character.isDigit(nextFirst)) {
                        } else {
                            title = digitTitle;
                        }
                    } else {
                        if (Character.isLetterOrDigit(nextFirst)) {
                            title = symbolTitle;
                        }
                    }
                }

                if (title != null) {
                    items.add("title:" + title);
                    nextFirst = first;
                }

                items.add(item);
            }

            items.add("bottomPadding:" + resources.getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding_thin));
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    /**
     * Orders by score from high to low; equal scores return 0.
     */
    public static class RelevanceComparator implements Comparator<SearchResultItem> {
        @Override
        public int compare(SearchResultItem entry1, SearchResultItem entry2) {
            double score1 = entry1.searchResult.score;
            double score2 = entry2.searchResult.score;
            if (score1 < score2) {
                return 1;
            } else if (score1 > score2) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Rows are a mix of tagged strings and objects. getItem maps strings to action strings through
     * mapItem, which subclasses extend, and areAllItemsEnabled false makes the list ask isEnabled
     * for each row.
     */
    public abstract class BaseSearchAdapter extends BaseAdapter {
        public List<Object> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            Object item = items.get(position);
            return item instanceof String ? mapItem((String)item) : item;
        }

        /**
         * The shared mapping turns "searchFor:" into "search:" with the same text; other tags map
         * to null.
         */
        public Object mapItem(String item) {
            if (item.startsWith("searchFor:")) {
                 return "search:" + item.substring(10);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * By default an adapter has no state; saveAdapterState then stores null, and this no-op
         * ignores it on restore.
         */
        public void restoreState(Object[] state) {
        }

        public Object[] getState() {
            return null;
        }

        /**
         * Binds the shared rows: padding as a bare View, search-for with the query highlighted,
         * and HTML headings. Any other heading returns convertView as given.
         */
        public View bindRow(String heading, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (heading.startsWith("bottomPadding:")) {
                itemView = convertView;
                if (itemView == null) {
                    itemView = new View(getContext());
                }

                // The number after the 14-character prefix is a pixel height; "bottomPadding:48"
                // gives a 48-pixel minimum height.
                itemView.setMinimumHeight(Integer.parseInt(heading.substring(14)));
            } else if (heading.startsWith("searchFor:")) {
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_item, parent, false);
                }

                ImageView icon = (ImageView) itemView.findViewById(R.id.search_list_icon);
                icon.setImageResource(R.drawable.search);

                // The label comes from resources and the query is appended, so the query is the
                // part highlighted as the match.
                String text1 = getResources().getString(R.string.search_for);
                String text2 = heading.substring(10);

                TextView textView = (TextView) itemView.findViewById(R.id.search_list_text);
                highlightWithStyles(textView, text1 + text2, R.style.InBookSearchText_Action,
                        text1.length(), text2.length(), R.style.InBookSearchText_Match);
            } else if (heading.startsWith("title:")) {
                // Check to see if the view can be recycled
                itemView = convertView;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.search_list_title, parent, false);
                }

                TextView textView = (TextView) itemView.findViewById(R.id.search_title_text);
                textView.setText(Html.fromHtml(heading.substring(6)));
            }

            return itemView;
        }
    }

    /**
     * Ranks by each chapter's position in sectionIndexes; chapters not in the map get
     * Integer.MAX_VALUE and sort last. Ties, including two unknown chapters, fall back to
     * relevance.
     */
    public static class ContentOrderComparator extends RelevanceComparator {
        @Override
        public int compare(SearchResultItem lhs, SearchResultItem rhs) {
            int lhsIndex = Integer.MAX_VALUE;
            if (sectionIndexes.containsKey(lhs.searchResult.chapterId)) {
                lhsIndex = sectionIndexes.get(lhs.searchResult.chapterId);
            }

            int rhsIndex = Integer.MAX_VALUE;
            if (sectionIndexes.containsKey(rhs.searchResult.chapterId)) {
                rhsIndex = sectionIndexes.get(rhs.searchResult.chapterId);
            }

            if (lhsIndex < rhsIndex) {
                return -1;
            } else if (lhsIndex > rhsIndex) {
                return 1;
            }

            return super.compare(lhs, rhs);
        }
    }

    /**
     * Ranks by exhibitTypeOrder in the same way: unlisted types go last and ties fall back to
     * relevance.
     */
    public static class TypeOrderComparator extends RelevanceComparator {
        @Override
        public int compare(SearchResultItem lhs, SearchResultItem rhs) {
            int lhsOrder = Integer.MAX_VALUE;
            if (exhibitTypeOrder.containsKey(lhs.searchResult.bpType)) {
                lhsOrder = exhibitTypeOrder.get(lhs.searchResult.bpType);
            }

            int rhsOrder = Integer.MAX_VALUE;
            if (exhibitTypeOrder.containsKey(rhs.searchResult.bpType)) {
                rhsOrder = exhibitTypeOrder.get(rhs.searchResult.bpType);
            }

            if (lhsOrder < rhsOrder) {
                return -1;
            } else if (lhsOrder > rhsOrder) {
                return 1;
            }

            return super.compare(lhs, rhs);
        }
    }

    /**
     * Builds the map only while it is empty. It numbers chapters consecutively across units, so
     * unit 1 with three chapters gives 0 to 2 and unit 2 starts at 3.
     */
    public static void buildSectionIndex(ContentBundle bookContext) {
        if (sectionIndexes.isEmpty()) {
            // Build a map of chapter indexes in the book contents.
            BookNavigator navigator = bookContext.getContentAccessor();
            ParamBinder unitParams = null;
            try {
                // On failure it logs, reports to Crashlytics and returns with the map empty, so
                // the next call tries again and chapters tie in the meantime.
                unitParams = navigator.getUnits();
            } catch (ContentException e) {
                Log.w(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            int sectionIndex = 0;
            // The binder's getIndex is used as the count of unit entries; null entries are
            // skipped.
            for (int unitIndex = 0; unitIndex < unitParams.getIndex(); ++unitIndex) {
                GraphNode unitNode = unitParams.getValueAs(unitIndex, GraphNode.class);
                if (unitNode == null) {
                    continue;
                }

                BookNavigator.Unit unit = navigator.new Unit(unitNode);
                ParamBinder chapterParams = unit.getChapters();
                if (chapterParams != null) {
                    int chapterCount = chapterParams.getIndex();
                    for (int chapterIndex = 0; chapterIndex < chapterCount; ++chapterIndex) {
                        GraphNode chapterNode = chapterParams.getValueAs(chapterIndex, GraphNode.class);
                        if (chapterNode == null) {
                            continue;
                        }

                        BookNavigator.ContentNode chapter = navigator.new Chapter(chapterNode, unit.unitId);

                        // Positions are only consumed by chapters that exist, so skipped null
                        // entries leave no gaps.
                        sectionIndexes.put(chapter.id, sectionIndex++);
                    }
                } else {
                    // A unit with no chapter list is reported, and its chapters get no position.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Unit with no chapters: " +
                            "unit id=" + unit.unitId + ", title=" + unit.title + " -> Content issue?"));
                }
            }
        }
    }

    /**
     * Fills the map once, ranking each type by its position in the array: videofigure 0, html 5,
     * webfigure 11.
     */
    public static void initExhibitTypeOrder() {
        if (exhibitTypeOrder.isEmpty()) {
            String[] types = {
                    "videofigure",
                    "imagefigure",
                    "multifigure",
                    "layeredfigure",
                    "audiofigure",
                    "html",
                    "assessment",
                    "guidedtour",
                    "molecule",
                    "modelfigure",
                    "sliderfigure",
                    "webfigure",
            };

            for (int i = 0; i < types.length; ++ i) {
                String type = types[i];
                exhibitTypeOrder.put(type, i);
            }
        }
    }
}
