package com.dalnotix.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.axis.learning.utils.FormatHtmlString;
import com.dalnotix.android.library.Library;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.Title;

import app.login.AlertDialogFragment;
import app.login.AppContainer;
import app.login.LibrarySearchAdapter;
import app.login.LibrarySearchResultAdapter;
import app.login.RecentSearch;
import app.login.SearchSuggestionAdapter;
import app.content.download.DownloadStatus2;
import app.events.EventLogger;
import app.events.SearchQuery;
import app.graph.CursorRow;
import app.graph.GraphNode;
import app.userdata.UserProfile;
import app.library.util.ColorUtils;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.Flavor;
import app.library.util.NetworkChecker;
import app.library.util.ScreenUtils;
import app.library.util.SearchIndexUtils;
import app.library.util.Visibility;
import app.api.v1.SearchApi;
import common.Base64Codec;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Search screen for the library. The results list swaps between three adapters: recent searches,
 * suggestions while typing, and search results with title and exhibit paging. A spoken query can
 * arrive through the intent, and spoken commands can then open a result or answer the download
 * prompt.
 */
public class MyLibrarySearchResultActivity extends LoggedInActivity
    implements SearchQuery {
  public static final String TAG = MyLibrarySearchResultActivity.class
    .getSimpleName();

  public LinearLayout offlineMessageView;
  public View emptyStateView;
  public ProgressBar loadingBar;

  public RecyclerView resultsView;
  public LibrarySearchAdapter suggestionAdapter;
  public List<LibrarySuggestionResult> suggestions;
  public List<LibrarySuggestionResult> pendingSuggestions;
  public LibrarySearchResultAdapter resultsAdapter;
  public SearchSuggestionAdapter recentSearchAdapter;
  public ArrayList<LibrarySearchResult> searchResults;
  public LinearLayoutManager layoutManager;

  public AppContainer appComponent;
  public DalnotixApplication app;
  public UserProfile user;
  public SearchApi searchApi;
  public Bundle savedState;
  public Toolbar toolbar;

  // boolean whether voice mode is on
  public boolean voiceMode = false;

  // boolean whether to handle voice query
  public Boolean shouldHandleVoiceQuery = Boolean.TRUE;

  // whether the list shows recent searches or results rather than suggestions
  public boolean voiceSearchActive;

  // whether the voice prompt may offer the results hint
  public boolean voiceHasResults = false;

  public LibrarySearchResult placeholderResult;
  public Brand brand;
  public int titleColor;

  public ObservableSearchView searchView;

  public Toast offlineToast;

  public String offlineSuggestionMessage;
  public String offlineLoadMoreMessage;

  // unique id per search term. When clicking suggestions or clicking on recent
  // search, the same id is logged
  public String searchId;

  // Pending requests for suggestions/search results, null when completed.
  public Call<Response<List<LibrarySuggestionResult>>> suggestionCall;
  public Call<Response<List<LibrarySearchResult>>> searchCall;

  // logs search analytics events
  public EventLogger analyticsListener;

  public String searchTerm;
  public String currentQuery;
  public String suggestionQuery;

  // boolean to check whether offline
  public boolean offline = false;

  public int maxWidth;
  public int horizontalPadding;

  // number exhibits and titles of results
  public Integer exhibitTotal = null;
  public Integer titleTotal = null;
  public Integer remainingTitles = null;
  public boolean hasMoreTitles = false;
  public boolean hasMoreExhibits = false;
  public String titlePageNext = null;

  // store exhibits pageNext info for infinite scroll
  public String exhibitPageNext = null;
  public int titleResultCount = 0;
  public int inkdocSuggestionCount = 0;
  // position where the next inline suggestion is inserted
  public int suggestionInsertPosition = 0;
  public String exhibitPageStart = null;
  public String exhibitPageCount = null;
  public String titlePageStart = null;
  public String titlePageCount = null;
  public int inlineSuggestionLimit;

  public int maxRecentSearches;
  public int titleInsertIndex;

  // type of the last search request (title or exhibit)
  public String requestType;
  public boolean needsReload;
  public ArrayList<RecentSearch> recentSearches;

  public ConnectivityReceiver connectivityReceiver;
  public SpeechRecognizer speechRecognizer;
  public Intent speechIntent;
  public ConstraintLayout voiceLayout;
  public TextView voiceHintView;
  public Runnable queryRunnable;
  // source from where the search has been done
  public String searchSource;
  public ViewGroup titleBar;
  public AlertDialogFragment downloadDialog;
  public PendingDownloadRequest pendingRequest;
  public RecyclerView.OnScrollListener scrollListener =
    new RecyclerView.OnScrollListener() {
      public int firstVisible;
      public int visibleCount;
      public int totalCount;

      @Override
      public void onScrollStateChanged(
        RecyclerView recyclerView,
        int newState
      ) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(
        RecyclerView recyclerView,
        int dx,
        int dy
      ) {
        super.onScrolled(recyclerView, dx, dy);
        // on scroll down
        if (dy > 0) {
          // Exhibits page only when scrolling down, no request is in flight, and the last exhibit
          // page reported more results. The null check on searchCall keeps one load-more from
          // stacking on another.
          visibleCount = layoutManager.getChildCount();
          totalCount = layoutManager.getItemCount();
          firstVisible = layoutManager.findFirstVisibleItemPosition();
          // load more once the last item is reached
          if ((firstVisible + visibleCount == totalCount)
            && (searchCall == null)
            && hasMoreExhibits) {
            loadSearchResults(false, "exhibit", exhibitPageNext);
          }
        }
      }
    };

  /**
   * Called at creation of activity and represents data required for activity.
   * Sets up Toolbar, toast and empty state. Further sets up suggestion
   * adapter, results adapter and set up results view.
   *
   * @param savedInstanceState
   *           Bundle containing stored data
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_library_search_result);
    appComponent = AppContainer.getInstance();
    app = DalnotixApplication.getInstance(this);
    user = appComponent.getUserProfile();
    analyticsListener = appComponent.getEventLogger();
    searchApi = appComponent.getApiClient().getSearchService();

    // Large screens show more inline suggestions, first titles and recent searches; phones are
    // held in portrait.
    if (ScreenUtils.isLargeScreen(getApplicationContext())) {
      inlineSuggestionLimit = 3;
      titleInsertIndex = 3;
      maxRecentSearches = 8;
    } else {
      // lock orientation to portrait
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      inlineSuggestionLimit = 2;
      titleInsertIndex = 2;
      maxRecentSearches = 5;
    }

    maxWidth = getResources().getDimensionPixelSize(R.dimen.view_maximum_width);
    brand = app.getAxisManager().getAxis().brand;
    // A brand title colour of 0 counts as unset and falls back to white.
    titleColor = (brand != null && brand.titleColorInt != 0)
      ? brand.titleColorInt
      : Color.WHITE;
    // Order matters: setupToolbar needs brand and titleColor, the toast needs maxWidth, and
    // setupResultsView switches to mode 0, which uses the empty state, offline view, progress bar
    // and recent search adapter set up before it.
    setupToolbar();
    loadingBar = (ProgressBar) findViewById(R.id.loading_results);
    setupOfflineToast();
    initSuggestionsAdapter();
    initResultsAdapter();
    initRecentSearches();
    setupEmptyState();
    refreshCollectionTitle();
    setupResultsView();
    searchId = Base64Codec.generateId();
    placeholderResult = new LibrarySearchResult();
    // Read later in onCreateOptionsMenu and handleVoiceQuery, after the menu and search view
    // exist.
    savedState = savedInstanceState;
    horizontalPadding = getResources()
      .getDimensionPixelSize(R.dimen.my_library_search_horizontal_padding);
  }

  @SuppressLint("ShowToast")
  public final void setupOfflineToast() {
    offlineSuggestionMessage = getResources()
      .getString(R.string.offline_message_on_suggestion);
    offlineLoadMoreMessage = getResources()
      .getString(R.string.offline_message_on_load_more_inkdocs);
    offlineToast = Toast.makeText(
      getApplicationContext(),
      offlineSuggestionMessage,
      Toast.LENGTH_SHORT
    );
    View toastView = offlineToast.getView();
    toastView.setBackgroundResource(R.color.black);
    // match the toast width to the maximum width of the search view
    toastView.setMinimumWidth(maxWidth);
    final TextView text = (TextView) toastView.findViewById(android.R.id.message);
    text.setTextColor(Color.WHITE);
    // set toast's vertical offset based on keyboard height
    final View content = findViewById(R.id.library_search_result_content);
    content
      .getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          int height = content.getHeight();
          // A gap of more than 100 px between the root view and the content is taken as the
          // keyboard. The toast is then placed at the content's bottom edge, measured from the
          // top.
          if (content.getRootView().getHeight() - height > 100) {
            // keyboard is shown; move toast up
            offlineToast.setGravity(Gravity.TOP, 0, height);
          } else {
            // keyboard is hidden; toast at the bottom
            offlineToast.setGravity(Gravity.BOTTOM, 0, 0);
          }
        }
      });
    connectivityReceiver = new ConnectivityReceiver();
    offlineMessageView = (LinearLayout) findViewById(R.id.offline_message_on_new_request);
    findViewById(R.id.try_again_on_new_request)
      .setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadSearchResults(
            true,
            "title", // manually set request type
            "0"
          );
        }
      });
  }

  /**
   * Called during activity creation.
   * Initializes the {@link ArrayList<RecentSearch>} with previous search
   * entries. Sets up the {@link SearchSuggestionAdapter} of recent searches.
   */
  public final void initRecentSearches() {
    recentSearches = loadRecentSearches();
    recentSearchAdapter = new SearchSuggestionAdapter(
      this,
      recentSearches
    );
    addClearRecentItem();
  }

  /**
   * Sets up empty state layout with search button for retry.
   */
  public final void setupEmptyState() {
    if (Flavor.isPublicFlavor()) {
      emptyStateView = findViewById(R.id.empty_library_search_result_on_axis);
      Button button = (Button) findViewById(R.id.new_search_button);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          searchTerm = null; // reset current query
          resetVoiceMode();
          searchView.setQuery(searchTerm, false);
          searchView.requestFocus();
          int id = getResources()
            .getIdentifier("android:id/search_src_text", null, null);
          View searchImage = searchView.findViewById(id);
          InputMethodManager imm = (InputMethodManager) getSystemService(
            INPUT_METHOD_SERVICE
          );
          imm.showSoftInput(searchImage, InputMethodManager.SHOW_IMPLICIT);
          emptyStateView.setVisibility(View.GONE);
          app
            .logFirebaseEventWithParams(
            AnalyticsDataSource
              .Companion.getInstance(getAssets())
              .getFirebaseAnalyticsEventWithParams(
                EventTypes.LIBRARY_EVENT,
                LibraryEvents.NEW_SEARCH_BUTTON.getLookupKey()
              )
          );
        }
      });
    } else {
      emptyStateView = findViewById(R.id.empty_library_search_result_on_consumer);
      Button storeButton = (Button) findViewById(R.id.web_store_search);
      storeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The store URL is formatted with the last submitted term.
          Uri storeUri = Uri.parse(
            MyLibrarySearchResultActivity.this.getString(
              R.string.web_store_search_url,
              Uri.encode(searchTerm)
            )
          );
          Intent intent = new Intent(Intent.ACTION_VIEW, storeUri);
          startActivity(intent);
        }
      });
    }
  }

  // return current collection from the intent extras or null if none
  public final String getCurrentCollection() {
    // Null when the activity was started without extras; an empty string is treated as no
    // collection by the title bar.
    if (getIntent().getExtras() == null) {
      return null;
    } else {
      return getIntent().getExtras().getString("currentCollection");
    }
  }

  /**
   * Configures the {@link RecyclerView} adapter into which search
   * results or suggestions will be updated. Shows the recent searches
   * at first.
   */
  public final void setupResultsView() {
    resultsView = (RecyclerView) findViewById(R.id.search_results);
    // child views are allowed to change size with the adapter
    // therefore setHasFixedSize(false)
    resultsView.setHasFixedSize(false);
    layoutManager = new LinearLayoutManager(this);
    resultsView.setLayoutManager(layoutManager);
    applyDisplayMode(0);
  }

  public final void setCollectionTitleVisible(Visibility visibility) {
    if (Flavor.isPublicFlavor()) {
      // Without a collection the title bar is never shown, and this is a no-op.
      if (!TextUtils.isEmpty(getCurrentCollection())) {
        if (visibility == Visibility.VISIBLE) {
          titleBar.setVisibility(View.VISIBLE);
        } else {
          titleBar.setVisibility(View.GONE);
        }
      }
    }
  }

  public final void refreshCollectionTitle() {
    if (Flavor.isPublicFlavor() && getCurrentCollection() != null) {
      titleBar = (ViewGroup) findViewById(R.id.collections_results_title_bar);
      CollectionResult collection = mLibrary
        .getCollection(getCurrentCollection());
      if (collection != null) {
        if (TextUtils.isEmpty(getCurrentCollection())) {
          titleBar.setVisibility(View.GONE);
        } else {
          titleBar.setVisibility(View.VISIBLE);
        }
        String language = Locale.getDefault().getLanguage();
        // A missing translation falls back to the English name.
        String collectionName = collection.localizedNames.get(language);
        collectionName = TextUtils.isEmpty(collectionName)
          ? (String) collection.localizedNames.get("en")
          : collectionName;
        String searchResultsTitle = getString(
          R.string.collection_search_results,
          collectionName.toUpperCase(Locale.getDefault())
        );
        Spanned titleSpanned = Html.fromHtml(searchResultsTitle);
        SpannableStringBuilder formattedTitle = new SpannableStringBuilder(
          titleSpanned
        );
        ((TextView) titleBar.findViewById(R.id.collections_results_title))
          .setText(formattedTitle);
        // collection.color must be a string Color.parseColor accepts, such as #RRGGBB, or it
        // throws.
        titleBar.setBackgroundColor(Color.parseColor(collection.color));
      }
    }
  }

  /**
   * Sets up {@link RecyclerView.Adapter} which defines the manner in which
   * suggestions are layed out in the list of suggestions.
   */
  public final void initSuggestionsAdapter() {
    suggestions = new ArrayList<>();
    pendingSuggestions = new ArrayList<>();
    suggestionAdapter = new LibrarySearchAdapter(
      this,
      suggestions,
      getCurrentCollection() != null,
      this
    );
  }

  /**
   * Sets up {@link RecyclerView.Adapter} which defines the manner in which
   * search results are laid out on the list of search results.
   */
  public final void initResultsAdapter() {
    searchResults = new ArrayList<>();
    resultsAdapter = new LibrarySearchResultAdapter(
      this,
      searchResults,
      analyticsListener,
      this
    );
  }

  /**
   * Sets up {@link Toolbar} for search view.
   */
  public final void setupToolbar() {
    toolbar = (Toolbar) findViewById(R.id.search_toolbar);
    setActionBar(toolbar);
    // setActionBar runs first; with no toolbar the branding steps are skipped.
    if (toolbar == null) {
      return;
    }

    View searchToolbar = toolbar.findViewById(R.id.search_toolbar);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    applyNavigationIconTint();

    if (brand != null) {
      searchToolbar.setBackgroundColor(brand.backgroundColorInt);
      toolbar.setBackgroundDrawable(new ColorDrawable(brand.backgroundColorInt));
    }
    // set to default gradient bg if brand is not available
    else {
      // noinspection deprecation
      toolbar.setBackgroundDrawable(
        getResources().getDrawable(R.drawable.ab_dalnotix_grad)
      );
    }
  }

  public final void applyNavigationIconTint() {
    // apply custom icon colour
    Drawable backButton = getResources()
      .getDrawable(R.drawable.ic_arrow_back_white);
    // MULTIPLY on the white arrow gives titleColor itself, since white times any colour is that
    // colour.
    backButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
    toolbar.setNavigationIcon(backButton);
  }

  // explains the audio permission before requesting it
  public final void showAudioPermissionRequest() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle(getResources().getString(R.string.audio_permission_request_title));
    builder.setMessage(getResources().getString(R.string.audio_permission_request_description));
    builder.setPositiveButton(
      android.R.string.yes,
      // request permissions
      (dialog, which) -> {
        requestAudioPermission();
      }
    );
    builder.create().show();
  }

  public final void requestAudioPermission() {
    // Request code 101 is matched in onRequestPermissionsResult.
    requestPermissions(
      new String[] { Manifest.permission.RECORD_AUDIO },
      101
    );
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.my_library_search_activity, menu);
    MenuItem searchItem = menu.findItem(R.id.my_library_search_bar);
    SearchManager searchManager = (SearchManager) getSystemService(
      Context.SEARCH_SERVICE
    );
    searchView = (ObservableSearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setSearchableInfo(
      searchManager.getSearchableInfo(getComponentName())
    );
    searchView.setIconifiedByDefault(false);
    searchView.setMaxWidth(maxWidth);
    searchView.setOfflineToast(offlineToast);
    if (getCurrentCollection() != null) {
      searchView.setQueryHint(
        getResources().getString(R.string.search_collection_hint)
      );
    }
    searchView.setOnQueryTextListener(
      new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
          cancelSuggestionCall();
          String query = s.trim();
          if (!TextUtils.isEmpty(query)) {
            // Trimming means added spaces do not refetch suggestions.
            if (!query.equals(currentQuery)) {
              currentQuery = query;
              // Switches the list from recent searches or results to suggestions only once per
              // typing session.
              if (voiceSearchActive) {
                applyDisplayMode(1);
              }
              // Connectivity is checked on every change, so suggestions come from the server or
              // from the local library.
              offline = !NetworkChecker.isNetworkAvailable(getApplicationContext());
              clearSuggestions();
              if (!offline) {
                fetchSuggestionsDelayed();
              } else {
                loadOfflineSuggestions();
              }
            }
          } else {
            applyDisplayMode(0);
            currentQuery = null;
            resultsView.setVisibility(View.VISIBLE);
          }
          // A non-null searchTerm means the previous query was submitted. Typing now starts a new
          // search with a new id.
          if (searchTerm != null) {
            searchId = Base64Codec.generateId();
            searchSource = "keyboard";
          }
          // Cleared so onQueryTextSubmit takes the query from currentQuery.
          searchTerm = null;
          return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
          cancelSuggestionCall();
          DialogUtils.hideKeyboard(MyLibrarySearchResultActivity.this, searchView);
          // Posted so focus is cleared after the SearchView has finished handling the submit.
          searchView.post(new Runnable() {
            @Override
            public void run() {
              searchView.clearFocus();
            }
          });
          searchTerm = currentQuery;
          if (
            searchSource == null
              || searchSource.equals("jumpTo")
          ) {
            searchSource = "keyboard";
          }
          logSearchSubmitted(searchId, null);
          loadSearchResults(true, "title", "0");
          recordRecentSearch(searchTerm);
          // Returning true tells the SearchView the query is handled, so it does not start its own
          // search intent.
          return true;
        }
      }
    );

    // make background of search view transparent
    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
    View plateAndSubmitAreaLayout = searchView
      .findViewById(R.id.search_plate);
    if (plateAndSubmitAreaLayout != null) {
      plateAndSubmitAreaLayout.setBackgroundDrawable(colorDrawable);
    }

    View submitArea = searchView
      .findViewById(R.id.submit_area);
    if (submitArea != null) {
      submitArea.setBackgroundDrawable(colorDrawable);
    }

    // color the input text field and hint
    View searchTextView = searchView.findViewById(R.id.search_src_text);
    if (searchTextView instanceof TextView) {
      TextView searchSrcTextView = ((TextView) searchTextView);
      searchSrcTextView.setTextColor(titleColor);
      searchSrcTextView.setHintTextColor(
        ColorUtils.withOpacityPercent(titleColor, 65)
      );
    }

    // color the search close icon
    View closeBtnView = searchView.findViewById(R.id.search_close_btn);
    if (closeBtnView instanceof ImageView) {
      closeBtnView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
      Drawable clearIcon = getResources()
        .getDrawable(R.drawable.ic_close_round_fill_gray);
      clearIcon.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
      ((ImageView) closeBtnView).setImageDrawable(clearIcon);
    }

    // Set padding and icon for voice button
    View voiceButton = searchView.findViewById(R.id.search_voice_btn);
    if (voiceButton instanceof ImageView) {
      voiceButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
      Drawable voiceDrawable = getResources()
        .getDrawable(R.drawable.ic_voice);
      voiceDrawable.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
      ((ImageView) voiceButton).setImageDrawable(voiceDrawable);
    }

    // Remove mag icon space to override dynamic padding setting on launch
    ImageView iconImage = (ImageView) searchView
      .findViewById(R.id.search_mag_icon);
    if (iconImage != null) {
      iconImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    searchView.requestFocus();
    // Submitting the saved keyword on recreation reloads its results through onQueryTextSubmit.
    if (savedState != null) {
      String search = savedState.getString("search_keyword");
      if (!TextUtils.isEmpty(search)) {
        searchTerm = search;
        resultsAdapter.setVoiceSearch(voiceMode);
        resetVoiceMode();
        searchView.setQuery(searchTerm, true);
      }
    }
    // Last, because it submits through the search view created above.
    handleVoiceQuery();
    return true;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    handleIntent(intent);
  }

  /**
   * Detects intents set by search view and updates search view with query
   * present in the intent.
   *
   * @param intent
   *           Intent specified by search view.
   */
  public final void handleIntent(Intent intent) {
    String query;
    String actionIntent = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(actionIntent)) {
      query = intent.getStringExtra("query");
      // A search intent only fills the box; the user still submits.
      searchView.setQuery(query, false);
    } else {
      handleVoiceQuery();
    }
  }

  public final void handleVoiceQuery() {
    // Runs once per activity, and never on a recreated one, so a spoken query in the intent is not
    // submitted again. The flag is reset even when nothing ran.
    if (
      Flavor.isPublicFlavor() && shouldHandleVoiceQuery && savedState == null
    ) {
      if (
        getIntent() != null && getIntent().hasExtra("search_query")) {
        // This case is for voice search that comes to start search
        voiceMode = true;
        resultsAdapter.setVoiceSearch(true);
        voiceLayout = (ConstraintLayout) findViewById(R.id.voiceUi);
        voiceHintView = (TextView) findViewById(R.id.error_hint);
        currentQuery = getIntent().getStringExtra("search_query");
        searchId = Base64Codec.generateId();
        searchView.setQuery(currentQuery, true);
      }
    }
    shouldHandleVoiceQuery = false;
  }

  /**
   * Requests a page of search results through {@link SearchApi} and inserts
   * them into the list of search results.
   *
   * @param needReload
   *           Boolean indicating whether results are getting replaced or
   *           loaded
   *           more
   * @param type
   *           Type of the requested results (title or exhibit)
   * @param pageNum
   *           String indicating the page number to be loaded
   */
  public void loadSearchResults(
    boolean needReload,
    String type,
    String pageNum
  ) {
    // Kept so ConnectivityReceiver can repeat the same kind of request once the network returns.
    needsReload = needReload;
    requestType = type;
    // Runs before the progress row is added, so an earlier offline row is removed first. Both rows
    // are the same placeholderResult object.
    showOfflineState(false, needReload, type);
    String queryLimit = "10";
    // Without reload, exhibits get a trailing progress row; titles instead replace the show-more
    // row when the response arrives.
    if (!needReload) {
      if (!type.equals("exhibit")) {
        // Loading more titles asks for every remaining title at once, so titles never need a
        // second load-more.
        queryLimit = String.valueOf(remainingTitles);
      } else {
        addPlaceholderResult("progress_bar_on_more_result_request");
      }
    } else {
      applyDisplayMode(2);
      showLoadingState();
      // Stops the scroll listener from paging exhibits until the new exhibit response sets this
      // again.
      hasMoreExhibits = false;
      if (type.equals("title")) {
        // A fresh title search asks only for the titles shown above the show-more row: 2 on
        // phones, 3 on large screens.
        queryLimit = String.valueOf(titleInsertIndex);
        titleResultCount = 0;
      }
    }

    // Voice mode overrides every limit above: 5 on phones and in landscape, 10 on a portrait large
    // screen.
    if (voiceMode) {
      if (
        !ScreenUtils.isLargeScreen(getApplicationContext()) ||
          getResources().getConfiguration().orientation !=
            Configuration.ORIENTATION_PORTRAIT
      ) {
        // smaller page on phones and in landscape
        queryLimit = "5";
      } else {
        // on portrait tablet
        queryLimit = "10";
      }
    }
    resultsAdapter.setVoiceSearch(voiceMode);
    addApiCall(
      searchCall = searchApi.searchLibrary(
        searchTerm,
        getCurrentCollection(),
        pageNum,
        type,
        queryLimit,
        "<b><span>",
        "</span></b>"
      )
    );
    searchCall.enqueue(
      new Callback<Response<List<LibrarySearchResult>>>() {
        @Override
        public void onResponse(
          Call<Response<List<LibrarySearchResult>>> call,
          retrofit2.Response<Response<List<LibrarySearchResult>>> response
        ) {
          Response<List<LibrarySearchResult>> result = response.body();
          loadingBar.setVisibility(View.GONE);
          if (type.equals("exhibit")) {
            // When the progress row is present it is the last row, so after removal its old
            // position equals the new list size.
            searchResults.remove(placeholderResult);
            resultsAdapter.notifyItemRemoved(searchResults.size());
          }
          if (needReload) {
            if (type.equals("title")) {
              // A title reload starts the list over. The exhibit reload that follows appends below
              // these titles instead of clearing them.
              searchResults.clear();
              addCountPlaceholder(
                "matching_inkdoc",
                result.result.size()
              );
              searchResults.addAll(result.result);
              updateTitlePaging(result);
              // Chains the exhibit request, so a new search always shows titles before exhibits.
              loadExhibitsAfterTitles();
            } else {
              addCountPlaceholder(
                "matching_inpage",
                result.result.size()
              );
              // insert only number of items allowed in
              // voice mode. Skip during load more
              if (
                voiceMode &&
                searchResults.size() <
                  MyLibrarySearchResultActivity.this.getResources()
                    .getInteger(R.integer.voice_total_results)
              ) {
                searchResults.addAll(result.result);
              } else if (!voiceMode) {
                // insert all exhibit search results
                // or according to query limit
                searchResults.addAll(result.result);
              }
              applyNewSearchResults(result);
            }
          } else if (!voiceMode) {
            appendSearchResults(result, type);
          }
          logContentSearch(type);
          removeApiCall(searchCall);
          searchCall = null;
        }

        @Override
        public void onFailure(
          Call<Response<List<LibrarySearchResult>>> call,
          Throwable t
        ) {
          DebugLog.logErrorWithException(
            TAG,
            "Error getting more search results",
            t
          );
          offline = true;
          loadingBar.setVisibility(View.GONE);
          if (searchResults.remove(placeholderResult)) {
            resultsAdapter.notifyItemRemoved(searchResults.size());
          }
          showOfflineState(true, needReload, type);
          removeApiCall(searchCall);
          searchCall = null;
        }
      }
    );
  }

  /**
   * Updates pageNext value for further loading of results and sets hasMore*
   * values when results are successful and updates
   * {@link RecyclerView.Adapter} for results in the list view.
   *
   * @param result
   *           Successful library search result.
   * @param requestType
   *           The requestType of the response (title or exhibit).
   */
  public final void appendSearchResults(
    Response<List<LibrarySearchResult>> result,
    String requestType
  ) {
    if (requestType.equals("title")) {
      // Result rows are a header, then titleInsertIndex title rows, then the show-more row at
      // titleInsertIndex + 1. For example, with titleInsertIndex 2 the header is at 0, titles at 1
      // and 2, and show-more at 3. That show-more row is replaced by the remaining titles, which
      // are inserted at the same index.
      int startIndex = titleInsertIndex + 1;
      // A show-more row exists only when more than one title remained (see insertShowMoreResult),
      // so with exactly one remaining title there is nothing to remove.
      if (remainingTitles != 1) {
        searchResults.remove(startIndex);
        resultsAdapter.notifyItemRemoved(startIndex);
      }
      searchResults.addAll(startIndex, result.result);
      resultsAdapter.notifyItemRangeInserted(startIndex, result.result.size());
      updateTitlePaging(result);
    } else {
      searchResults.addAll(result.result);
      resultsAdapter.notifyDataSetChanged();
      updateExhibitPaging(result);
    }
  }

  /**
   * Records the query as the most recent entry of the recent searches and
   * stores the recent searches in the preferences.
   *
   * @param q
   *           Search query to be recorded
   */
  public void recordRecentSearch(final String q) {
    int pos = -1;
    for (int i = 0; i < recentSearches.size(); i++) {
      // Only editable rows are matched, so a query equal to the clear row's label is not taken as
      // the clear row.
      if (recentSearches.get(i).getQuery().equals(q) && recentSearches.get(i).isActive()) {
        pos = i;
        break;
      }
    }
    // The list is newest first and ends with the non-editable clear row. When the list is full,
    // index size - 2 is the oldest query. For example, with a maximum of 5 the list holds 5
    // queries plus the clear row, so index 4 is dropped before the new query goes in at 0.
    if (pos == -1) {
      // item not found in previous recent searches
      if (recentSearches.size() > maxRecentSearches) {
        // drop the oldest entry before the clear item
        recentSearches.remove(recentSearches.size() - 2);
      }
    } else {
      // existing recent search item, remove from current position
      // and intentionally add as element 0
      recentSearches.remove(pos);
    }
    // add new entry in first place as it is most recent
    recentSearches
      .add(
        0,
        new RecentSearch(q, System.currentTimeMillis(), true)
      );
    // Adds the clear row only if the list has none yet, for example after the first search into an
    // empty list.
    addClearRecentItem();

    recentSearchAdapter.notifyDataSetChanged();

    // update SharedPreference
    Set<String> recentSearchSet = buildRecentSearchSet();
    // From here the name refers to the preferences file, not the recent search list field.
    SharedPreferences recentSearches = getSharedPreferences(
      "LibrarySearchPref",
      Context.MODE_PRIVATE
    );
    SharedPreferences.Editor editor = recentSearches.edit();
    editor.putStringSet("RecentSearchKey", recentSearchSet);
    // apply editor changes asynchronously
    editor.apply();
  }

  // Removes all recent searches from the list and the preferences
  public void clearRecentSearches() {
    recentSearches.clear();
    recentSearchAdapter.notifyDataSetChanged();
    HashSet<String> emptySet = new HashSet<>();
    SharedPreferences.Editor editor = getSharedPreferences("LibrarySearchPref", Context.MODE_PRIVATE).edit();
    editor.putStringSet("RecentSearchKey", emptySet);
    editor.apply();
    app
      .logFirebaseEventWithParams(
        AnalyticsDataSource
          .Companion.getInstance(getAssets())
          .getFirebaseAnalyticsEventWithParams(
            EventTypes.LIBRARY_EVENT,
            LibraryEvents.CLEAR_RECENT_SEARCHES.getLookupKey()
          )
      );
  }

  // Returns the Set containing SharedPreference values
  // to be saved to recent search preference
  public final Set<String> buildRecentSearchSet() {
    Set<String> recentSearchSet = new HashSet<>();
    // Stores at most maxRecentSearches entries and skips the clear row. A Set keeps no order and
    // merges equal strings, so the order is rebuilt from timestamps on load.
    int finalIndex = Math.min(recentSearches.size(), maxRecentSearches);
    for (int i = 0; i < finalIndex; i++) {
      // save all editable recent search items
      if (recentSearches.get(i).isActive()) {
        recentSearchSet.add(recentSearches.get(i).toString());
      }
    }
    return recentSearchSet;
  }

  // Adds Clear Recent search option at last index
  public void addClearRecentItem() {
    if (!recentSearches.isEmpty()) {
      String recentSearchLabel = getResources()
        .getString(R.string.clear_recent_search);
      final int clearIndex = recentSearches.size() - 1;
      // The clear row is the only non-editable entry, so an editable last row means no clear row
      // has been added yet.
      if (recentSearches.get(clearIndex).isActive()) {
        recentSearches
          .add(new RecentSearch(
            recentSearchLabel,
            Long.MAX_VALUE,
            false
          ));
      }
    }
  }

  // Returns ArrayList of saved Recent Searches list sorted
  // in decreasing order of TimeStamp value
  public final ArrayList<RecentSearch> loadRecentSearches() {
    final SharedPreferences recentSearches = getSharedPreferences(
      "LibrarySearchPref",
      Context.MODE_PRIVATE
    );
    Set<String> searchSetFromPref = recentSearches.getStringSet(
      "RecentSearchKey",
      null
    );
    ArrayList<RecentSearch> searchList = new ArrayList<>();
    // Null means nothing was ever stored. After clearRecentSearches an empty set is stored
    // instead, and both give an empty list.
    if (searchSetFromPref != null) {
      for (String s : searchSetFromPref) {
        RecentSearch item = new RecentSearch(s);
        searchList.add(item);
      }
      // Newest first. Comparing directly avoids casting a long timestamp difference to int, which
      // could overflow and flip the order.
      Collections.sort(
        searchList,
        new Comparator<RecentSearch>() {
          // compare in decreasing order of time stamps
          @Override
          public int compare(RecentSearch o1, RecentSearch o2) {
            if (o1.getTimestamp() < o2.getTimestamp()) {
              return 1;
            } else if (o1.getTimestamp() > o2.getTimestamp()) {
              return -1;
            } else {
              return 0;
            }
          }
        }
      );
    }
    return searchList;
  }

  /**
   * Requests the suggestions for the current query of the library search.
   */
  public final void fetchSuggestions() {
    addApiCall(
      suggestionCall = searchApi.getLibrarySuggestions(
        currentQuery,
        getCurrentCollection(),
        "<b><span>",
        "</span></b>"
      )
    );
    suggestionCall.enqueue(
      new Callback<Response<List<LibrarySuggestionResult>>>() {
        @Override
        public void onFailure(
          Call<Response<List<LibrarySuggestionResult>>> call,
          Throwable t
        ) {
          // A call cancelled by further typing is not a network failure, so no offline fallback is
          // shown.
          if (!call.isCanceled()) {
            loadOfflineSuggestions();
          }
          removeApiCall(suggestionCall);
          suggestionCall = null;
        }

        @Override
        public void onResponse(
          Call<Response<List<LibrarySuggestionResult>>> call,
          retrofit2.Response<Response<List<LibrarySuggestionResult>>> response
        ) {
          resultsView.setVisibility(View.VISIBLE);
          Response<List<LibrarySuggestionResult>> result = response.body();
          if (!result.result.isEmpty()) {
            applySuggestionResults(result.result);
          } else {
            // With no server suggestions, the position logged on submit is 1.
            suggestionInsertPosition = 1;
          }
          suggestionAdapter.notifyDataSetChanged();
          resultsView.scrollToPosition(0);
          removeApiCall(suggestionCall);
          suggestionCall = null;
        }
      }
    );
  }

  /**
   * Updates the number of pending suggestions and total count of suggestions,
   * along with the position of inkdoc suggestion.
   *
   * @param result
   *           Successful library suggestion result.
   * @see LibrarySuggestionResult
   */
  public final void applySuggestionResults(List<LibrarySuggestionResult> result) {
    // Counting starts after the query rows from buildSuggestionItems. For example, with limit 2
    // and one query row, the first non-title suggestion goes in at 1 and every later one becomes
    // pending.
    suggestionInsertPosition = suggestions.size();
    inkdocSuggestionCount = 0;
    for (LibrarySuggestionResult suggestion : result) {
      if (suggestion.type.equals("title")) {
        inkdocSuggestionCount++;
        // Title suggestions are counted even when the library lacks the asset, so the inkdoc
        // header can appear without title rows below it.
        if (mLibrary.hasGlobalAsset(suggestion.bundleHistoryId)) {
          suggestions.add(suggestion);
        }
      } else {
        // while below the inline limit, add the suggestion
        // directly to the list
        if (suggestionInsertPosition < inlineSuggestionLimit) {
          suggestions.add(suggestionInsertPosition, suggestion);
        } else {
          // keep the rest for the show more item
          pendingSuggestions.add(suggestion);
        }
        suggestionInsertPosition++;
      }
    }
    insertSuggestionSections();
  }

  /**
   * Inserts the show more item or the single pending suggestion and the
   * inkdoc section (if any) into the list view for suggestions.
   */
  public final void insertSuggestionSections() {
    int totalPendingItems = pendingSuggestions.size();
    // Several pending suggestions collapse into one show-more row. A single pending suggestion is
    // shown inline instead, since a show-more row for one item adds nothing.
    if (totalPendingItems > 1) {
      LibrarySuggestionResult showMoreSuggestion = new LibrarySuggestionResult(
        "show_more_title"
      );
      // this item is much further down as all the remaining
      // suggestions are added later
      suggestions.add(inlineSuggestionLimit, showMoreSuggestion);
    } else if (totalPendingItems == 1) {
      LibrarySuggestionResult pendingSuggestion = pendingSuggestions.get(0);
      suggestions.add(inlineSuggestionLimit, pendingSuggestion);
      pendingSuggestions.clear();
    }

    if (inkdocSuggestionCount > 0) {
      // insert the inkdoc suggestion to list of suggestions
      LibrarySuggestionResult inkdocSuggestion = new LibrarySuggestionResult(
        "inkdoc_suggestion"
      );
      // in case both inkdoc and show more inkdoc are inserted
      // inkdoc suggestion has to appear above the show more item
      int inkdocSuggInsertIndex = suggestionInsertPosition >
          inlineSuggestionLimit
        ? inlineSuggestionLimit + 1
        : suggestionInsertPosition;
      // For example, with limit 2 and an insert position of 4, the header goes to index 3, just
      // after the show-more or single pending row. Otherwise it sits right after the inline
      // suggestions.
      suggestions.add(inkdocSuggInsertIndex, inkdocSuggestion);
    }
  }

  // Inserts the pending suggestions behind the inline suggestions
  public void showPendingSuggestions() {
    // Inserts the pending suggestions where the show-more row was; the adapter removed that row
    // before calling here. The pending list is left as is.
    suggestions.addAll(inlineSuggestionLimit, pendingSuggestions);
    suggestionAdapter.notifyItemRemoved(inlineSuggestionLimit);
    suggestionAdapter.notifyItemRangeInserted(
      inlineSuggestionLimit,
      pendingSuggestions.size()
    );
  }

  /**
   * Shows the offline toast and inserts the matching titles of the local
   * library into the suggestion view. Called when suggestions can't be
   * requested.
   */
  public final void loadOfflineSuggestions() {
    // Skips the toast while one is showing, so each keystroke does not show it again.
    if (!offlineToast.getView().isShown()) {
      offlineToast.setText(offlineSuggestionMessage);
      offlineToast.show();
    }
    CursorRow titles = mLibrary
      .queryTitles(
        Library.SortOrder.DEFAULT_ORDER,
        currentQuery,
        null,
        null,
        null,
        false
      );
    int total = titles.getCount();
    // The inkdoc header comes first, and only when the local library has matching titles.
    if (total > 0) {
      LibrarySuggestionResult inkdocSuggestion = new LibrarySuggestionResult(
        "inkdoc_suggestion"
      );
      suggestions.add(inkdocSuggestion);
    }
    for (int i = 0; i < total; i++) {
      GraphNode title = titles.readValueAs(i, GraphNode.class);
      Title titleCast = title.toObject(Title.class);
      LibrarySuggestionResult result = new LibrarySuggestionResult(
        "title",
        titleCast.s9id,
        titleCast.title
      );
      suggestions.add(result);
    }
    resultsView.setVisibility(View.VISIBLE);
    suggestionAdapter.notifyDataSetChanged();
    resultsView.scrollToPosition(0);
  }

  // set up initial suggestions to show up just below search view
  public final void buildSuggestionItems() {
    if (!TextUtils.isEmpty(currentQuery)) {
      // A query of several words without quotes also gets an exact-phrase row. For example, red
      // blood cell gives a row that searches "red blood cell" with quotes. The shown text is
      // lowercased, while rawSuggestion keeps the typed case.
      if (currentQuery.split("\\s+").length > 1 && !currentQuery.contains("\"")) {
        LibrarySuggestionResult q = new LibrarySuggestionResult(
          "suggestion"
        );
        q.suggestion =
          "<b>\"" +
            currentQuery.toLowerCase(Locale.US) +
            "\"</b> <i>" +
            getString(R.string.exact_phrase_search).replace(" ", "&nbsp;") +
            "</i>";
        q.rawSuggestion = "\"" + currentQuery + "\"";
        suggestions.add(q);
      }
      LibrarySuggestionResult q = new LibrarySuggestionResult(
        "suggestion"
      );
      q.suggestion = "<b>" + currentQuery.toLowerCase(Locale.US) + "</b>";
      q.rawSuggestion = currentQuery;
      suggestions.add(q);
      suggestionAdapter.notifyDataSetChanged();
    }
  }

  // Loads the single remaining title if any and sends the
  // initial request for exhibits once the titles are known
  public final void loadExhibitsAfterTitles() {
    // A single remaining title is fetched straight away instead of being hidden behind a show-more
    // row. The exhibit reload is sent either way.
    if ((hasMoreTitles) && (remainingTitles == 1)) {
      loadSearchResults(false, "title", titlePageNext);
    }
    loadSearchResults(true, "exhibit", "0");
  }

  // This method adds a header item of the given type
  // when the search results contain items.
  public final void addCountPlaceholder(String type, int total) {
    // Headers are added only for non-empty pages, so an empty page leaves no header row.
    if (total > 0) {
      LibrarySearchResult result = new LibrarySearchResult();
      result.type = type;
      searchResults.add(result);
    }
  }

  // Stores the paging state of the title results
  public final void updateTitlePaging(Response<List<LibrarySearchResult>> result) {
    titleTotal = result.info.paging.totalCount;
    titleResultCount = result.result.size();
    hasMoreTitles = result.info.paging.moreResults;
    if (hasMoreTitles) {
      titlePageNext = result.info.paging.pageNext;
      // Titles still unfetched. For example, a total of 7 with 2 on the first page leaves 5, which
      // the next title request asks for in one page.
      remainingTitles = titleTotal - titleResultCount;
      // The show-more row is only worth a row when at least two titles remain, and voice mode
      // never shows it.
      if ((remainingTitles > 1) && (!voiceMode)) {
        insertShowMoreResult();
      }
    }
    titlePageStart = result.info.paging.pageStart;
    titlePageCount = String.valueOf(result.info.paging.count);
  }

  // This method adds the show more placeholder right after
  // the first title results
  public final void insertShowMoreResult() {
    LibrarySearchResult result = new LibrarySearchResult();
    result.type = "show_more_title";
    searchResults.add(titleInsertIndex + 1, result);
  }

  // This method updates exhibit paging values
  public final void updateExhibitPaging(
    Response<List<LibrarySearchResult>> result
  ) {
    hasMoreExhibits = result.info.paging.moreResults;
    if (result.info.paging.moreResults) {
      exhibitPageNext = result.info.paging.pageNext;
    }
    exhibitTotal = result.info.paging.totalCount;
    exhibitPageStart = result.info.paging.pageStart;
    exhibitPageCount = String.valueOf(result.info.paging.count);
  }

  // generate unique search id per new search term
  public void generateSearchId() {
    searchId = Base64Codec.generateId();
  }

  public void setSearchSource(String source) {
    searchSource = source;
  }

  // keeps the typed query as the query of the selected suggestion
  public void saveSuggestionQuery() {
    suggestionQuery = currentQuery;
  }

  // debounce suggestion requests while typing
  public final void fetchSuggestionsDelayed() {
    // Debounces typing. Each keystroke drops the previous runnable, so only a query left unchanged
    // for 100 ms is sent. The query is checked again in case it was cleared meanwhile.
    searchView.removeCallbacks(queryRunnable);
    queryRunnable = new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(currentQuery)) {
          fetchSuggestions();
        }
      }
    };
    searchView.postDelayed(
      queryRunnable,
      100L
    );
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The toast's gravity and offset depend on the layout, which a configuration change can alter.
    offlineToast.cancel();
  }

  public final void cancelSuggestionCall() {
    if (suggestionCall != null) {
      suggestionCall.cancel();
      removeApiCall(suggestionCall);
      suggestionCall = null;
    }
  }

  // This method is used to either show or hide certain content
  // based on displayMode.
  public final void applyDisplayMode(int displayMode) {
    emptyStateView.setVisibility(View.GONE);

    // reset offline as for new search this is not relevant
    offlineMessageView.setVisibility(View.GONE);
    // 0 shows recent searches, 1 suggestions, 2 search results. The scroll listener is attached
    // only for results, so paging never runs on the other lists. Mode 2 leaves the progress bar to
    // showLoadingState.
    switch (displayMode) {
      case 1:
        loadingBar.setVisibility(View.GONE);
        resultsView.setOnScrollListener(null);
        setCollectionTitleVisible(Visibility.GONE);
        resultsView.setAdapter(suggestionAdapter);
        voiceSearchActive = false;
        break;
      case 2:
        resultsView.setOnScrollListener(scrollListener);
        resultsView.setAdapter(resultsAdapter);
        setCollectionTitleVisible(Visibility.VISIBLE);
        voiceSearchActive = true;
        break;
      case 0:
        loadingBar.setVisibility(View.GONE);
        setCollectionTitleVisible(Visibility.GONE);
        resultsView.setOnScrollListener(null);
        resultsView.setAdapter(recentSearchAdapter);
        voiceSearchActive = true;
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter intentFilter = new IntentFilter(
      ConnectivityManager.CONNECTIVITY_ACTION
    );
    // Paired with unregisterReceiver in onStop.
    registerReceiver(connectivityReceiver, intentFilter);
    // refresh the results list
    resultsAdapter.notifyDataSetChanged();
  }

  @Override
  public void onPause() {
    // Also drops any pending download request. Voice listening stops, since the recognizer is
    // destroyed there.
    dismissDownloadDialog();
    offlineToast.cancel();
    if (speechRecognizer != null) {
      stopVoiceRecognition();
      voiceMode = false;
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode,
    String[] permissions,
    int[] grantResults
  ) {
    super.onRequestPermissionsResult(
      requestCode,
      permissions,
      grantResults
    );
    switch (requestCode) {
      case 101:
        // An empty grantResults, as when the request is interrupted, is treated as a denial here
        // and in the logged answer.
        if (grantResults.length > 0 &&
          grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
          if (voiceMode) {
            startVoiceRecognition();
          }
        }
        app
          .logFirebaseEventWithParams(
            AnalyticsDataSource
              .Companion.getInstance(getAssets())
              .getFirebaseAnalyticsEventWithParams(
                EventTypes.LIBRARY_EVENT,
                LibraryEvents.VOICE_ENABLED_SEARCH_RESPONSE.getLookupKey(),
                grantResults.length > 0 &&
                  grantResults[0] == PackageManager.PERMISSION_GRANTED
                  ? "Allow"
                  : "Deny"
              )
          );
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    AppContainer.getInstance().clearBundleHistory();
    resetVoiceMode();
  }

  public void resetVoiceMode() {
    // change back from voice to title mode before user
    // searched for a new term
    if (resultsAdapter.isTitleMode() && !voiceMode) {
      resultsAdapter.setVoiceSearch(false);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("search_keyword", searchTerm);
  }

  @Override
  public void onStop() {
    // Runs before the receiver is unregistered and the activity stops.
    resultsAdapter.releasePendingDownloads();
    unregisterReceiver(connectivityReceiver);
    super.onStop();
  }

  /**
   * Opens book corresponding to a specific search result. If the content is
   * downloaded or its download is active, then {@link BookHomeActivity} is
   * called. Otherwise the result is saved as a pending request and the user
   * is asked to download the content first.
   *
   * @param isTitleDownloaded True if title is downloaded fully, false otherwise.
   * @param bhId
   *         Bundle history id of the book
   * @param chapterId
   *         Chapter id of the chapter in the book whose exhibit is
   *         specified in search result
   * @param exhibitId
   *         Exhibit ID of the exhibit specified in the search result
   * @param status
   *         Download status of the result selected
   * @param highlightingExp
   *         Regex pattern used for highlighting
   * @param resultIndex
   *         Index of the result selected in the list
   * @param resultType
   *         Type of request corresponding to selection
   */
  public void openBookOrRequireDownload(
    boolean isTitleDownloaded,
    String bhId,
    String chapterId,
    String exhibitId,
    DownloadStatus2 status,
    String highlightingExp,
    int resultIndex,
    String resultType
  ) {
    // Parsed as downloaded OR (a status exists AND it is active). A download still running is
    // enough to open the book.
    if (
      (isTitleDownloaded) || (status != null) && (status.isActive())
    ) {
      // start the activity in case the title is downloaded or
      // its download is active
      notifyResultSelected(
        resultIndex,
        bhId,
        exhibitId,
        isTitleDownloaded,
        resultType
      );
      openBookHome(
        isTitleDownloaded,
        bhId,
        chapterId,
        exhibitId,
        highlightingExp
      );
    } else {
      // Requesting download for the case that no active download and
      // title not being downloaded
      pendingRequest = new PendingDownloadRequest();
      pendingRequest.bundleHistoryId = bhId;
      pendingRequest.chapterId = chapterId;
      pendingRequest.exhibitId = exhibitId;
      pendingRequest.highlightingPattern = highlightingExp;
      pendingRequest.resultIndex = resultIndex;
      pendingRequest.resultType = resultType;

      // Voice mode asks aloud; the answer arrives through processDownloadPrompt instead of the
      // dialog buttons.
      if (voiceMode) {
        showVoicePrompt(
          getResources().getString(R.string.voice_download_hint)
        );
      } else {
        AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder(
          this
        );
        alertBuilder.setMessage(
          getString(R.string.download_required_message)
        );
        alertBuilder.setTitle(getString(R.string.download_required_title));
        alertBuilder.setFinishAtDismiss(false);
        alertBuilder.setPositiveButtonText(
          getString(R.string.download_required_ok)
        );
        alertBuilder.setNegativeButtonText(
          getString(R.string.download_required_cancel)
        );
        alertBuilder.setCustomListener(true);
        downloadDialog = alertBuilder.build();
        downloadDialog.show(getSupportFragmentManager(), "download_required");
      }
    }
  }

  @Override
  public void onPositiveClick(
    DialogInterface dialog,
    int which,
    String tag
  ) {
    if (tag.equals("download_required")) {
      resumePendingRequest();
      logDownloadResponse(which);
    } else {
      super.onPositiveClick(dialog, which, tag);
    }
  }

  @Override
  public void onNegativeClick(
    DialogInterface dialog,
    int which,
    String tag
  ) {
    if (tag.equals("download_required")) {
      // dismiss voice view
      if (voiceLayout != null && voiceLayout.getVisibility() == View.VISIBLE) {
        stopVoiceRecognition();
      }
      dismissDownloadDialog();
      logDownloadResponse(which);
    } else {
      super.onNegativeClick(dialog, which, tag);
    }
  }

  public void resumePendingRequest() {
    if (pendingRequest != null) {
      // A resumed request always opens as not downloaded.
      notifyResultSelected(
        pendingRequest.resultIndex,
        pendingRequest.bundleHistoryId,
        pendingRequest.exhibitId,
        false,
        pendingRequest.resultType
      );
      openBookHome(
        false,
        pendingRequest.bundleHistoryId,
        pendingRequest.chapterId,
        pendingRequest.exhibitId,
        pendingRequest.highlightingPattern
      );
    }
  }

  public void dismissDownloadDialog() {
    // Cleared first so a dismissed prompt cannot be resumed later.
    pendingRequest = null;
    if (downloadDialog != null) {
      downloadDialog.dismiss();
      downloadDialog = null;
    }
  }

  /**
   * Opens Book for a result corresponding to a user selection.
   *
   * @param isTitleDownloaded True if the title is completely downloaded, false otherwise
   * @param bhId
   *         Bundle History ID of the book corresponding to the result
   * @param chapterId
   *         Chapter ID of the chapter corresponding to the result item
   * @param exhibitId
   *         Exhibit ID of the exhibit corresponding to the result item
   * @param highlightingExp
   *         Regex Pattern of the search result
   */
  public final void openBookHome(
    boolean isTitleDownloaded,
    String bhId,
    String chapterId,
    String exhibitId,
    String highlightingExp
  ) {
    Intent intent = new Intent(
      MyLibrarySearchResultActivity.this,
      BookHomeActivity.class
    );
    intent.putExtra(
      "homeButtonState",
      2
    );
    intent.putExtra("is_content_downloaded", isTitleDownloaded);
    intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bhId);
    // A deep link needs both chapter and exhibit. Highlighting is sent only with them.
    if (!TextUtils.isEmpty(chapterId) && !TextUtils.isEmpty(exhibitId)) {
      intent.putExtra("chapterId", chapterId);
      intent.putExtra("exhibitId", exhibitId);
      if (highlightingExp != null) {
        intent.putExtra("highlightingTerm", highlightingExp);
        intent.putExtra("usesHighlightingTokens", true);
      }
    }
    // Also discards the pending request, so a resumed request is used once.
    dismissDownloadDialog();
    // start Book Home
    startActivity(intent);
  }

  public final void notifyResultSelected(
    int resultIndex,
    String bundleHistoryId,
    String exhibitId,
    boolean downloaded,
    String type
  ) {
    if (!voiceMode) {
      resultsAdapter.logContentSearchSelected(
        resultIndex,
        bundleHistoryId,
        exhibitId,
        downloaded,
        type
      );
    }
  }

  public final void logDownloadResponse(int which) {
    app
      .logFirebaseEventWithParams(
        AnalyticsDataSource
          .Companion.getInstance(getAssets())
          .getFirebaseAnalyticsEventWithParams(
            EventTypes.LIBRARY_EVENT,
            LibraryEvents.DOWNLOAD_REQUIRED_RESPONSE.getLookupKey(),
            (which == DialogInterface.BUTTON_POSITIVE)
              ? "Download"
              : "Cancel"
          )
      );
  }

  public final void logContentSearch(String type) {
    // && binds tighter than ||, so logging happens when either the exhibit or the title paging has
    // been stored.
    if (
      (exhibitTotal != null) && (!TextUtils.isEmpty(exhibitPageStart)) ||
        ((titleTotal != null) && (!TextUtils.isEmpty(titlePageStart)))
    ) {
      int totalSize;
      String pageStart;
      String pageSize;
      if (type.equals("title")) {
        pageStart = titlePageStart;
        pageSize = titlePageCount;
        totalSize = titleTotal;
      } else {
        pageStart = exhibitPageStart;
        pageSize = exhibitPageCount;
        totalSize = exhibitTotal;
      }
      Event.Context c = new Event.Context(
      );
      c.siteId = user.getApiContext().getSiteId();
      analyticsListener.logEvent(
        new EventInfo.ContentSearch(
          searchTerm,
          searchId,
          "library",
          Integer.valueOf(totalSize),
          null,
          null,
          Boolean.FALSE,
          type,
          pageStart,
          pageSize
        ),
        c
      );
    }
  }

  @Override
  public String getCurrentTypingTerm() {
    return currentQuery;
  }

  @Override
  public String getSearchTerm() {
    return searchTerm;
  }

  @Override
  public String getSearchId() {
    return searchId;
  }

  @Override
  public Boolean getMatchWholePhrase() {
    return false;
  }

  // logs the submitted search with its source
  // (keyboard, suggestion, jump to or recent search)
  public void logSearchSubmitted(String searchId, Event.Context c) {
    int position = 0;
    String searchText = searchTerm;
    String suggestionText = currentQuery;
    if (c == null) {
      c = new Event.Context();
      c.siteId = user.getApiContext().getSiteId();
    }
    // searchSource must be set before this call; onQueryTextSubmit sets it when null.
    switch (searchSource) {
      case "keyboard":
        position = suggestionInsertPosition;
        break;
      case "suggestion":
        position = suggestionInsertPosition;
        suggestionText = suggestionQuery;
        break;
      case "jumpTo":
        position = inkdocSuggestionCount;
        searchText = currentQuery;
        break;
      case "recent":
        // With the clear row at the end of the list, size minus one is the number of stored
        // queries.
        position = recentSearches != null ? recentSearches.size() - 1 : 0;
        suggestionText = null;
    }
    analyticsListener.logEvent(
      new EventInfo.ContentSearchSubmitted(
        searchText,
        suggestionText,
        Integer.valueOf(position),
        searchId,
        "library",
        searchSource
      ),
      c
    );
    app
      .logFirebaseEventWithParams(
        AnalyticsDataSource
          .Companion.getInstance(getAssets())
          .getFirebaseAnalyticsEventWithParams(
            EventTypes.LIBRARY_EVENT,
            LibraryEvents.SEARCH_QUERY.getLookupKey(),
            searchTerm == null ? getCurrentTypingTerm() : searchTerm
          )
      );
  }

  // if network availability has changed then get search results
  // or load more titles or exhibits
  public class ConnectivityReceiver extends BroadcastReceiver {
    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // if a search failed while offline
      // reload when the network is online again
      if (
        !TextUtils.isEmpty(searchTerm) &&
          offline &&
          NetworkChecker.isNetworkAvailable(
            MyLibrarySearchResultActivity.this
          )
      ) {
        if (needsReload) {
          loadSearchResults(true, "title", "0");
        } else if (requestType.equals("title")) {
          loadSearchResults(false, "title", titlePageNext);
        } else if (requestType.equals("exhibit")) {
          loadSearchResults(false, "exhibit", exhibitPageNext);
        }
      }
    }
  }

  // put the content that has to be opened when the
  // pending request is resolved
  public static class PendingDownloadRequest {

    public String bundleHistoryId;
    public String chapterId;
    public String exhibitId;
    public String highlightingPattern;
    public int resultIndex;
    public String resultType;
  }

  // hide the list and show the progress bar
  public final void showLoadingState() {
    resultsView.setVisibility(View.GONE);
    offlineToast.cancel();
    loadingBar.setVisibility(View.VISIBLE);
  }

  // clear suggestions list and produce results for suggestions
  public final void clearSuggestions() {
    suggestions.clear();
    pendingSuggestions.clear();
    buildSuggestionItems();
  }

  public final void addPlaceholderResult(String type) {
    placeholderResult.type = type;
    searchResults.add(placeholderResult);
    resultsAdapter.notifyItemInserted(searchResults.size() - 1);
  }

  // shows the first exhibit results or the empty state
  public void applyNewSearchResults(
    Response<List<LibrarySearchResult>> result
  ) {
    // Header and title rows count too, so the empty state appears only when neither titles nor
    // exhibits matched.
    if (searchResults.isEmpty()) {
      emptyStateView.setVisibility(View.VISIBLE);
      voiceHasResults = false;
    } else {
      voiceHasResults = true;
      resultsView.setVisibility(View.VISIBLE);
    }
    setCollectionTitleVisible(Visibility.VISIBLE);
    resultsView.scrollToPosition(0);
    resultsAdapter.notifyDataSetChanged();
    updateExhibitPaging(result);
    // Voice search listens again once results are shown; typed search may offer voice permission.
    if (voiceMode) {
      // Start Voice Recognition after results are populated
      startVoiceIfPermitted();
    } else {
      checkAudioPermission();
    }
  }

  // check voice permissions
  // if not provided ask for permission
  public final void checkAudioPermission() {
    if (SpeechRecognizer.isRecognitionAvailable(this) && Flavor.isPublicFlavor()) {
      SharedPreferences audioSharedPref = getSharedPreferences(
        "pref_key_requested_audio_permission",
        Context.MODE_PRIVATE
      );
      boolean previouslyAsked = audioSharedPref.getBoolean("requested_audio_permission", false);
      boolean twiceAsked = audioSharedPref
        .getBoolean("requested_audio_permission_once", false);
      // This path prompts at most once. requested_audio_permission is set on the first pass
      // whatever happens, and later calls skip the block. requested_audio_permission_once is
      // shared with startVoiceIfPermitted, so a request made there moves this path to the
      // rationale or settings branch.
      if (!previouslyAsked) {
        if (twiceAsked) {
          if (shouldShowAudioRationale()) {
            // As user has denied permission first time
            // ask the user for permission showing
            // rationale before asking for permission.
            showAudioPermissionRequest();
          } else if (
            checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) !=
              PackageManager.PERMISSION_GRANTED
          ) {
            showAudioPermissionDialog();
          }
        } else {
          showAudioPermissionRequest();
          audioSharedPref
            .edit()
            .putBoolean("requested_audio_permission_once", true)
            .apply();
        }
        audioSharedPref
          .edit()
          .putBoolean("requested_audio_permission", true)
          .apply();
      }
    }
  }

  public final boolean shouldShowAudioRationale() {
    return shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
  }

  // Shows Both Possible failure state.
  public void showOfflineState(
    boolean offline,
    Boolean needReload,
    String requestType
  ) {
    // Acts only after a failure or an offline check set the field. A call with false at the start
    // of a request clears the failure UI: the message for a new search, the offline row for
    // load-more. A call with true shows the message for a new search, a toast for more titles, or
    // an offline row after the exhibits.
    if (this.offline) {
      int pos = searchResults.size();
      if (offline) {
        if (needReload) {
          // if on offline mode and waiting for new search results
          // show offline failure view on top of loading indefinite progress
          // bar
          offlineMessageView.setVisibility(View.VISIBLE);
        } else if (requestType.equals("title")) {
          // if on offline mode and loading more results
          // show toast for on scroll fetch
          if (!offlineToast.getView().isShown()) {
            offlineToast.setText(offlineLoadMoreMessage);
            offlineToast.show();
          }
        } else {
          // insert failure item at the end
          placeholderResult.type = "offline_on_more_result_request";
          searchResults.add(placeholderResult);
          resultsAdapter.notifyItemInserted(pos);
          resultsView.scrollToPosition(pos);
        }
      } else {
        this.offline = false;
        if (needReload) {
          offlineMessageView.setVisibility(View.GONE);
        } else {
          searchResults.remove(placeholderResult);
          resultsAdapter.notifyItemRemoved(pos);
        }
      }
    }
  }

  // starts voice intent if audio permissions are granted,
  // else ask for permissions
  public final void startVoiceIfPermitted() {
    if (SpeechRecognizer.isRecognitionAvailable(this)) {
      SharedPreferences audioSharedPref = getSharedPreferences(
        "pref_key_requested_audio_permission",
        Context.MODE_PRIVATE
      );
      boolean twiceAsked = audioSharedPref.getBoolean("requested_audio_permission_once", false);
      // The first time, the system prompt is shown directly. After one denial the rationale flag
      // allows asking again. Once that flag is false and the permission is still denied, only app
      // settings can grant it.
      if (!twiceAsked) {
        requestAudioPermission();
        audioSharedPref.edit().putBoolean("requested_audio_permission_once", true).apply();
      } else if (shouldShowAudioRationale()) {
        // As user has denied permission first time
        // ask the user for permission showing rationale before
        // asking for permission.
        requestAudioPermission();
      } else if (
        checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) ==
          PackageManager.PERMISSION_GRANTED
      ) {
        startVoiceRecognition();
      } else {
        showAudioPermissionDialog();
      }
    } else {
      // Without a recognizer, voice mode is left so later steps act as typed search.
      voiceMode = false;
    }
  }

  // starts speech recognition with result sent to a created
  // listener value giving results
  public final void startVoiceRecognition() {
    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
    speechRecognizer.setRecognitionListener(new VoiceRecognitionListener());
    speechIntent =
      new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    speechIntent
      .putExtra(
        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
      );
    speechIntent
      .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
    speechRecognizer.startListening(speechIntent);
  }

  // displays Audio permission denial dialog (with GO TO SETTINGS option)
  // with description specifying Microphone usage and consequence of sticky
  // permissions
  public final void showAudioPermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setMessage(getResources().getString(R.string.audio_permission_description));
    builder.setPositiveButton(
      getResources().getString(R.string.go_to_app_info_button_text),
      (dialog, which) -> {
        Intent appInfoIntent = new Intent(
          Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        );
        appInfoIntent.setData(
          Uri.fromParts("package", getPackageName(), null)
        );
        startActivity(appInfoIntent);
      }
    );
    builder.setNegativeButton(android.R.string.no, (dialog, which) -> {});
    builder.create().show();
  }

  // shows the given hint and listens for the next voice command
  public void showVoicePrompt(String text) {
    voiceHasResults = false;
    voiceHintView.setText(text);
    // Needs the recognizer and intent from startVoiceRecognition; stopVoiceRecognition destroys
    // the recognizer.
    speechRecognizer.startListening(speechIntent);
  }

  public void stopVoiceRecognition() {
    speechRecognizer.stopListening();
    speechRecognizer.destroy();
    voiceLayout.setVisibility(View.GONE);
  }

  // method to return search result title of given result
  public String getResultTitle(LibrarySearchResult item) {
    // Headers, placeholders and show-more rows give null, so voice matching skips them.
    if (
      (item.type.equals("title")) &&
        (item.title != null)
    ) {
      return item.title;
    } else if (
      (item.type.equals("exhibit")) &&
        (item.exhibitTitle != null)
    ) {
      return item.exhibitTitle;
    } else {
      return null;
    }
  }

  public boolean matchesAnyVoiceResult(
    String target,
    ArrayList<String> voiceResults
  ) {
    for (int i = 0; i < voiceResults.size(); i++) {
      String query = voiceResults.get(i).toLowerCase(Locale.getDefault());
      // A match means a recognized phrase occurs within the target, so the caller lowercases the
      // target first. An empty phrase matches any target.
      if (target.contains(query)) {
        return true;
      }
    }
    return false;
  }

  public void processDownloadPrompt(ArrayList<String> voiceResults) {
    boolean isVoiceCommand = false;
    String command = getString(R.string.download_required_ok)
      .toLowerCase(Locale.getDefault());
    // Confirm is checked before cancel, so a phrase matching both labels starts the download.
    if (matchesAnyVoiceResult(command, voiceResults)) {
      isVoiceCommand = true;
      stopVoiceRecognition();
      resumePendingRequest();
    } else {
      command = getString(R.string.download_required_cancel)
        .toLowerCase(Locale.getDefault());
      if (matchesAnyVoiceResult(command, voiceResults)) {
        isVoiceCommand = true;
        stopVoiceRecognition();
        dismissDownloadDialog();
      }
    }
    // Anything other than confirm or cancel repeats the download prompt while voice mode lasts.
    if (!isVoiceCommand && voiceMode) {
      // Retry voice prompt - voice command not detected
      showVoicePrompt(getResources().getString(R.string.voice_download_hint));
    }
  }

  public boolean isOnline() {
    return !offline;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // close voice view when user performs another action
    if (voiceLayout != null) {
      if (voiceLayout.getVisibility() == View.VISIBLE) {
        stopVoiceRecognition();
      }
    }
    // Any touch ends voice mode, so later results are handled as typed search.
    if (voiceMode) {
      voiceMode = false;
    }
    return super.dispatchTouchEvent(ev);
  }

  // SearchView that dismisses the offline toast when the user
  // presses back.
  public static class ObservableSearchView extends androidx.appcompat.widget.SearchView {

    public Toast mOfflineToast;

    public ObservableSearchView(Context context) {
      super(context);
    }

    public ObservableSearchView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
      // Key events reach this before the keyboard, so back hides the toast even when it is also
      // closing the keyboard.
      if (mOfflineToast != null) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          mOfflineToast.cancel();
        }
      }
      return super.dispatchKeyEventPreIme(event);
    }

    public void setOfflineToast(Toast mOfflineToast) {
      this.mOfflineToast = mOfflineToast;
    }
  }

  // Has method for speech to text
  public class VoiceRecognitionListener implements RecognitionListener {

    @Override
    public void onReadyForSpeech(Bundle params) {
      voiceLayout.setVisibility(View.VISIBLE);
      // show empty search state user prompt
      if (emptyStateView.getVisibility() == View.VISIBLE) {
        Spanned emptyResultPrompt = FormatHtmlString.INSTANCE.fromHtml(
          getResources()
            .getString(
              R.string.voice_commands_user_hint_empty_list,
              searchTerm
            )
        );
        voiceHintView.setText(emptyResultPrompt);
      } else if (voiceHasResults) {
        // if there are results display prompt for voice hint
        voiceHintView.setText(
          getResources().getString(R.string.voice_commands_user_hint)
        );
      }
    }

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onRmsChanged(float rmsdB) {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {}

    @Override
    public void onError(int error) {
      // Any recognizer error ends voice listening and hides the voice view.
      voiceLayout.setVisibility(View.GONE);
      stopVoiceRecognition();
      DebugLog.logError(TAG, "Speech recognizer error " + error);
    }

    @Override
    public void onResults(Bundle results) {
      ArrayList<String> voiceResults = results.getStringArrayList(
        SpeechRecognizer.RESULTS_RECOGNITION
      );
      if (voiceResults != null) {
        String resultVoiceQuery = voiceResults.get(0);
        // The hint text shows which prompt the user is answering: the download prompt or the
        // result list.
        if (voiceHintView.getText().equals(getResources().getString(R.string.voice_download_hint))) {
          // User prompt for download
          processDownloadPrompt(voiceResults);
        } else {
          // check if voice command matches any search results
          if ((searchResults != null) && (!searchResults.isEmpty())) {
            LibrarySearchResult matchedResult = null;
            for (int i = 0; i < searchResults.size(); i++) {
              LibrarySearchResult result = searchResults.get(i);
              String title = getResultTitle(result);
              if (title != null) {
                // Titles carry the highlight markup requested from the API, so the HTML is
                // stripped before matching.
                Spanned replaceString = FormatHtmlString.INSTANCE.fromHtml(title);
                if (
                  matchesAnyVoiceResult(
                    replaceString.toString().toLowerCase(Locale.getDefault()),
                    voiceResults
                  )
                ) {
                  openSearchResult(result, 0);
                  matchedResult = result;
                  break;
                }
              }
            }
            if (matchedResult == null) {
              // Failure Prompt for invalid voice command
              Spanned result = FormatHtmlString.INSTANCE.fromHtml(
                getResources()
                  .getString(
                    R.string.voice_commands_user_error_hint,
                    resultVoiceQuery
                  )
              );
              showVoicePrompt(result.toString());
            }
          } else {
            // update query if no results
            currentQuery = resultVoiceQuery;
            searchId = Base64Codec.generateId();
            searchView.setQuery(currentQuery, true);
            stopVoiceRecognition();
          }
        }
      } else {
        stopVoiceRecognition();
      }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {}

    @Override
    public void onEvent(int eventType, Bundle params) {}
  }

  public void openSearchResult(LibrarySearchResult item, int position) {
    String bhId = item.bundleHistoryId,
        chapterId = item.chapterId,
        exhibitId = item.exhibitId;
    Pattern highlightPattern = SearchIndexUtils.buildSearchPattern(
      Arrays.asList(item.highlightingTokens),
      Arrays.asList(item.highlightingCJKTokens)
    );
    String highlightExpr = highlightPattern.pattern();
    // Proceed if downloaded only if title is fully downloaded
    DownloadStatus2 status = mLibraryManager.getDownloadState(
      bhId,
      chapterId
    );
    // Title results pass no highlight pattern. Downloaded exhibits open through the adapter, and
    // anything not downloaded goes through the download flow.
    boolean downloaded = ((status != null) && (status.getState() == 1000));
    if (item.type.equals("title")) {
      openBookOrRequireDownload(
        downloaded,
        bhId,
        chapterId,
        exhibitId,
        status,
        null,
        position,
        item.type
      );
    } else if (item.type.equals("exhibit")) {
      if (downloaded) {
        resultsAdapter.openContent(bhId, exhibitId, highlightExpr);
        notifyResultSelected(
          position,
          bhId,
          exhibitId,
          downloaded,
          item.type
        );
      } else {
        openBookOrRequireDownload(
          downloaded,
          bhId,
          chapterId,
          exhibitId,
          status,
          highlightExpr,
          position,
          item.type
        );
      }
    }
    SearchView searchView = this.getSearchView();
    DialogUtils.hideKeyboard(this, searchView);
    searchView.clearFocus();
  }

  public SearchView getSearchView() {
    return searchView;
  }

  public Integer getTitleTotalCount() {
    return titleTotal;
  }

  public Integer getExhibitTotalCount() {
    return exhibitTotal;
  }

  public String getExhibitPageNext() {
    return exhibitPageNext;
  }

  public int getResultCap() {
    int cap = 0;
    if ((exhibitPageCount != null) && (exhibitPageStart != null)) {
      cap = Integer.valueOf(exhibitPageCount) +
        Integer.valueOf(exhibitPageStart);
    }
    // Start plus count, capped at the total. For example, start 10, count 10 and total 15 gives
    // 15. exhibitTotal is unboxed here, so an exhibit page must have been stored first.
    return (cap > exhibitTotal) ? exhibitTotal : cap;
  }

  public int getResultCount() {
    return titleResultCount;
  }

  public String getTitlePageNext() {
    return titlePageNext;
  }

  public Integer getRemainingTitles() {
    return remainingTitles;
  }

  public int getPendingSuggestionCount() {
    return pendingSuggestions.size();
  }

  public int getInkdocSuggestionCount() {
    return inkdocSuggestionCount;
  }
}
