/*
 * Drives the library screen: it asks the active title filter for a cursor of titles, turns each
 * row into a per-position item state built on demand, and shows them in a grid or list with
 * settings headers and a footer that explains what the filters hide. onCreate reads preferences
 * and builds the option objects, onCreateView builds the views, collections bar and filter map,
 * and onResume copies the stored filters, sort order and collection id into fields, registers with
 * the library manager and calls refreshLibrary, while onPause writes those values back and
 * unregisters. Language choices are kept in preferences as a JSON string array and are edited
 * through one listener shared by tablet popups and a phone settings sheet. Opening or closing a
 * collection narrows every query and plays a zoom transition built from placeholder cells, and
 * download, content update and sync callbacks redraw matching visible cells or refresh the whole
 * list.
 */
package com.dalnotix.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.CallBackInterface;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.library.LibrarySelectionMenuType;
import com.dalnotix.android.library.LibrarySort;
import com.dalnotix.android.view.AnimationGridItem;
import com.dalnotix.android.view.LibraryItemView;
import com.dalnotix.android.view.RecyclerWithHeaderAndFooter;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Cso;

import androidx.core.view.MenuItemCompat;

import app.login.AppContainer;
import app.login.BaseDalnotixFragment;
import app.login.CollatorComparator;
import app.login.CollectionsAdapter;
import app.login.LanguageFilterDialog;
import app.login.LanguageItem;
import app.login.LibrarySettingsFragment;
import app.login.ResultActionListener;
import app.login.TitleSortKey;
import app.login.TouchStateListener;
import app.login.ViewToggleListener;
import app.banner.BannerMessageDetails;
import app.banner.BannerMessageFetcher;
import app.ui.binding.CollectionsLinearLayoutBinding;
import app.ui.binding.DownloadSettingsViewBinding;
import app.ui.binding.FilteredBooksFooterBinding;
import app.ui.binding.LibrarySettingsBinding;
import app.ui.binding.LibrarySortViewBinding;
import app.ui.binding.NewLibrarySettingsBinding;
import app.ui.binding.TabletSettingsBinding;
import app.cso.store.CsoScope;
import app.cso.store.CsoStore;
import app.cso.store.CsoSyncManager;
import app.cso.store.CsoType;
import app.content.download.DownloadStatus;
import app.content.download.DownloadListener;
import app.content.download.DownloadStatus2;
import app.content.download.FilterMessageViewModel;
import app.content.download.FilterOptions;
import app.content.download.FilterState;
import app.content.download.ContentListener;
import app.content.download.LibrarySelectionListener;
import app.graph.CursorRow;
import app.graph.GraphNode;
import app.graph.NamedKey;
import app.userdata.PreferenceStore;
import app.library.ui.LanguagePopup;
import app.library.util.AnimationHelper;
import app.library.util.CollectionsHeaderKt;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.DisplayUtils;
import app.library.util.Flavor;
import app.library.util.ContentUpdateKt;
import app.library.util.NetworkChecker;
import app.library.util.ScreenUtils;
import app.client.core.util.ShopNavigator;
import app.client.core.util.StorageUtils;
import app.library.util.ViewType;

import java.io.File;
import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Serves as the listener for library updates, content changes, downloads and back presses; its
 * public fields are the shared state that the inner adapter, filters and tasks read and write.
 */
public class LibraryFragment extends BaseDalnotixFragment implements DownloadListener,
        LibraryManager.LibraryUpdateListener, LibraryManager.ContentListener,
        LibraryManager.UpdateCallback, MainActivity.BackPressConsumer, DownloadStatus {
    /** Class name for logging */
    public static final String TAG = LibraryFragment.class.getSimpleName();
    /**
     * Each class is created by reflection in onCreateView through a constructor that takes this
     * fragment, since both are inner classes, and is stored in filterMap under the name its
     * getName returns.
     */
    public static final Class[] FILTER_CLASSES = {AllBooksFilter.class, DownloadedBooksFilter.class};
    public RelativeLayout languageFilterPrompt;
    public TextView bannerText;
    public ImageView clearCollectionButton;
    public CardView bannerCard;
    /**
     * Read from the account on every refreshLibrary; together with showBuildNumber it makes
     * createItemState append the track name and build number to each title.
     */
    public boolean habitatUser;
    // for a habitat user we may show build numbers
    public boolean showBuildNumber;
    /**
     * Chosen by selectFilterMode from filterMap; refreshLibrary, buildGridAnimation and onPause
     * dereference it, so selectFilterMode must have run, as onResume does, before any of them.
     */
    public LibraryFilter activeFilter;
    /**
     * Cached state from {@link #onSaveInstanceState(android.os.Bundle)}
     */
    public Pair<Integer, Integer> restoredScroll;
    /**
     * At most one title search is kept; refreshLibrary cancels it because it holds the previous
     * cursor and state array.
     */
    public CoverLoadTask loadTask;
    // A bundle ID we'd like to scroll to when we're reloaded.
    public String pendingTitle;
    public Brand brand;
    public String filterName;
    public String language;
    /**
     * Created from the default locale on every resume and given to each TitleSortKey, so title
     * sorting follows the current locale's rules.
     */
    public Collator collator;
    public CollectionsLinearLayoutBinding collectionsBinding;
    public RecyclerView collectionsRecycler;
    public CollectionsAdapter collectionsAdapter;
    /**
     * A single list instance shared with the collections adapters; reloadCollections clears and
     * refills it in place so every adapter holding the reference sees the new contents.
     */
    public List<CollectionResult> collections;
    public RelativeLayout collectionsTitleBar;
    public TextView collectionsTitleView;
    /**
     * Gson and the Set<String> type token convert the stored language selection between a JSON
     * array string in preferences and a set.
     */
    public Gson gson;
    public Type setType;
    public Typeface typeface;
    public LinearLayoutManager collectionsLayoutManager;
    public RelativeLayout animationLayout;
    /**
     * Pixel height of the collections title bar: the grid's top margin while a collection is open,
     * the base offset in cellY, and the divisor for the zoom animation's starting vertical scale.
     */
    public int titleBarHeight;
    public int settingsRowHeight;
    public int gridPadding;
    /**
     * Index into collections of the chosen collection; animateCollection refuses a forward
     * transition when it is -1, and the value is saved across recreation.
     */
    public int selectedCollectionPosition;
    public String selectedCollectionName;
    /**
     * The collection transition that is running; onDetach strips its listeners and cancels it so
     * no end callback reaches views after detach.
     */
    public AnimatorSet transitionAnimator;
    /**
     * Created with the no-argument constructor in onCreate, so it posts to the main looper;
     * onUpdateUnpacked uses it to defer the auto download.
     */
    public Handler mainHandler;
    // The language(s) of the title
    public Set<String> selectedFilters;
    /**
     * Display flags shared with the header and footer bindings: isShowAll true means grid and
     * false means list, alongside the favorites, downloaded, tablet and count values.
     */
    public FilterOptions viewOptions;
    /**
     * Empty or null while no collection is open; otherwise both filters pass it to every title
     * query. Stored on pause and read back on resume.
     */
    public String currentCollectionId;
    public FilterMessageViewModel footerModel;
    public View rootView;
    public boolean isTablet;
    /**
     * Cursor of the titles now displayed, replaced on each refreshLibrary; the adapter's item
     * count and every ItemState come from it.
     */
    public CursorRow bundleList;
    public PopupWindow popupWindow;
    /**
     * Built only when sorting by TITLE; entry i gives, through getSortIndex, the cursor row that
     * belongs at display position i.
     */
    public List<TitleSortKey> sortedTitleItems;
    public LanguagePopup languagePopup;
    /**
     * The state for all of our grid items.
     */
    public ItemState[] itemStates;
    public LibraryOptions libraryOptions;
    public ProgressBar progressBar;
    public LanguageFilterDialog languageDialog;
    public LinearLayout firstTimeLoadingView;
    /**
     * Phone settings sheet; while it is non-null, sortListener and settingsListener update and
     * dismiss it instead of the tablet popups.
     */
    public LibrarySettingsFragment settingsSheet;
    public View libraryView;
    /**
     * Sync manager for favorites; in the public flavor the conflict listener is added as its
     * observer on resume and removed on pause.
     */
    public CsoSyncManager favoritesManager;
    public RecyclerWithHeaderAndFooter gridRecycler;
    public CsoStoreManager csoStoreManager;
    public LibraryAdapter adapter;
    /**
     * Requeries the library on the UI thread after favorite conflicts are resolved, but only while
     * the fragment is attached and resumed.
     */
    public CsoSyncManager.ConflictListener listener;
    /**
     * librarySettingsView, sortOptionView, downloadedOptionView and languageOptionView are taken
     * from the header when the adapter creates it, and serve as anchors for restoreSettingsPopup
     * and the language prompt button.
     */
    public View librarySettingsView;
    /**
     * headerBinding and newHeaderBinding are kept from header creation so cellY can read their
     * root heights during transitions.
     */
    public LibrarySettingsBinding headerBinding;
    public View downloadedOptionView;
    public NewLibrarySettingsBinding newHeaderBinding;
    public View sortOptionView;
    public View languageOptionView;
    public LearningViewModel learningViewModel;
    public MenuItem searchItem;
    public TextView allCollectionsButton;
    public View noBooksView;
    public Dialog allCollectionsDialog;
    public View freeChaptersView;
    public LayoutInflater layoutInflater;
    public TextView allCollectionsTitle;
    public PreferenceStore userPrefs;
    /**
     * Key of the open settings UI, such as "sortSettingsOpened"; saved in instance state and read
     * by restoreSettingsPopup to reopen it, and set to null whenever a listener closes the popup
     * or sheet.
     */
    public String openedPopupType;
    /**
     * Read from preferences on resume and written back on pause; TITLE order also requires
     * sortedTitleItems for mapping positions to cursor rows.
     */
    public Library.SortOrder sortOrder = Library.SortOrder.DEFAULT_ORDER;
    public HashMap<String, LibraryFilter> filterMap = new HashMap<>();
    // Position to be scrolled when views are created
    public int pendingScrollPosition = -1;
    /**
     * Placeholder cells used only for collection transitions; refreshLibrary fills the list once,
     * in grid mode, and later transitions reuse the same views.
     */
    public final List<AnimationGridItem> animationItems = new ArrayList<>();
    /**
     * Picks the header type, popup width and transition style; starts from the API context and in
     * the public flavor can change through the learning view model.
     */
    public boolean newLayoutEnabled = false;
    /**
     * True while the all collections dialog is open; saved in instance state so onCreateView can
     * reopen the dialog after recreation.
     */
    public boolean allCollectionsShown = false;
    /**
     * Main looper handler for the banner timeout; onPause removes the pending hide.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by showBanner to run 4000 ms after a message is shown.
     */
    public Runnable hideBannerRunnable = new Runnable() {
        @Override
        public void run() {
            bannerCard.setVisibility(View.GONE);
        }
    };
    /**
     * Orders collections by ascending rank; Integer.compare avoids the overflow that subtracting
     * two large ranks could cause.
     */
    public final Comparator<CollectionResult> collectionComparator = new Comparator<CollectionResult>() {
        @Override
        public int compare(CollectionResult lhs, CollectionResult rhs) {
            return Integer.compare(lhs.rank, rhs.rank);
        }
    };
    /**
     * Receives sort choices from both the sort popup and the phone sheet. The library is queried
     * again only when the order actually changes, but the open UI is always closed and the chosen
     * order's key logged.
     */
    public final LibrarySelectionListener sortListener = new LibrarySelectionListener() {
        @Override
        public void onLibrarySelected(Library.SortOrder selectedOrder) {
            if (selectedOrder != sortOrder) {
                sortOrder = selectedOrder;
                refreshLibrary();
            }
            openedPopupType = null;
            if (settingsSheet != null) {
                settingsSheet.dismiss();
            } else {
                popupWindow.dismiss();
            }
            mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                    .getInstance(requireContext().getAssets())
                    .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SORT_BY
                            .getLookupKey(), selectedOrder.getKey()));
        }
    };
    /**
     * One listener serves the language popup, the download popup, the tablet settings popup and
     * the phone sheet; each method branches on settingsSheet to decide which UI it updates.
     */
    public final ContentListener settingsListener = new ContentListener() {
        @Override
        public void onItemUpdated(LanguageItem languageItem, int index) {
            // Picking the ALL_FILTER item replaces the whole stored selection with that single
            // entry and marks it selected in the list.
            if (languageItem.languageCode.equals(Library.ALL_FILTER)) {
                // If the item is "All" just save "All" as the only selected language
                Set<String> selectedLanguages = new HashSet<>();
                selectedLanguages.add(Library.ALL_FILTER);
                userPrefs.setFilterLanguageArray(gson.toJson(selectedLanguages));
                saveFilters(selectedLanguages);
                if (settingsSheet != null) {
                    settingsSheet.refreshLanguages(libraryOptions);
                    settingsSheet.updateItemSelected(true);
                } else {
                    languagePopup.refreshLanguages(libraryOptions);
                    languagePopup.updateItemSelected(true);
                }
            } else {
                // The stored set is read back and edited; languageItem.selected still holds the
                // state from before this tap. Example: stored {ALL_FILTER}, tapping an unselected
                // "fr" stores {"fr"}; tapping it again stores an empty set and the list shows the
                // All item selected.
                Set<String> selectedLanguages = gson.fromJson(userPrefs.getFilterLanguageArray(), setType);

                if (!languageItem.selected) {
                    selectedLanguages.add(languageItem.languageCode);
                    selectedLanguages.remove(Library.ALL_FILTER);
                    if (settingsSheet != null) {
                        settingsSheet.updateItemSelected(false);
                    } else {
                        languagePopup.updateItemSelected(false);
                    }
                } else {
                    selectedLanguages.remove(languageItem.languageCode);

                    // An empty set after removal is displayed as All selected, while the stored
                    // set itself stays empty.
                    if (selectedLanguages.size() == 0) {
                        if (settingsSheet != null) {
                            settingsSheet.updateItemSelected(true);
                        } else {
                            languagePopup.updateItemSelected(true);
                        }
                    }
                }

                // Preferences get the new selection at once, but the queries change only when
                // applyLibraryOptions later compares it with selectedFilters.
                userPrefs.setFilterLanguageArray(gson.toJson(selectedLanguages));
                saveFilters(selectedLanguages);

                // The flag flips only after the set is saved, because the branches above read the
                // old value.
                languageItem.selected = !languageItem.selected;

                if (settingsSheet != null) {
                    settingsSheet.refreshItem(index, languageItem);
                } else {
                    languagePopup.updateItem(index, languageItem);
                }
            }
        }

        @Override
        public void onRefresh() {
            showLanguageDialog();
        }

        // Changes the downloaded-only choice on both option objects. On the sheet path it is
        // applied right away; on the popup path the popup's dismiss listener calls
        // applyLibraryOptions.
        @Override
        public void onEnabledChanged(boolean enabled) {
            libraryOptions.setShowDownloaded(enabled);
            viewOptions.setShowDownloaded(enabled);
            openedPopupType = null;
            if (settingsSheet != null) {
                settingsSheet.dismiss();
                applyLibraryOptions();
            } else {
                popupWindow.dismiss();
            }
        }

        // Applies pending language or download changes when the settings UI reports that it was
        // dismissed.
        @Override
        public void onDismissed() {
            applyLibraryOptions();
        }
    };
    /**
     * Registered in onCreate for the local "application_foregrounded" broadcast and unregistered
     * in onDestroy; each broadcast reloads the library.
     */
    public final BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadLibrary();
        }
    };
    /**
     * Kept in a field so onPause removes the same instance that onResume added.
     */
    public final LibraryManager.ContentUpdateListener libraryListener = new ContentUpdateObserver();

    /**
     * Started from the activity with request code 21022, the same code onOpenClicked uses, so the
     * activity receives the result.
     */
    public final void openSearchActivity() {
        Intent searchIntent = new Intent(getActivity(), MyLibrarySearchResultActivity.class);
        if (!TextUtils.isEmpty(currentCollectionId)) {
            // Pass along only a non-empty collection id
            searchIntent.putExtra("currentCollection", currentCollectionId);
        }
        getActivity().startActivityForResult(searchIntent, 21022);
    }

    /**
     * Inflated without a parent, hidden, and given a hardware layer so moving and scaling them
     * during a transition doesn't redraw their content each frame.
     */
    public final void addPlaceholderCells(int count) {
        for (int i = 0; i < count; i++) {
            AnimationGridItem child = (AnimationGridItem) getActivity().getLayoutInflater().inflate(R.layout
                    .library_grid_animation_cell, null);
            animationItems.add(child);
            child.setVisibility(View.INVISIBLE);
            child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            child.setBitmapFetcher(mDalnotixContext.getImageLoader());
            animationLayout.addView(child);
        }
    }

    /**
     * Animates alpha from the view's current value to the target over the medium duration; callers
     * start it or add it to a set.
     */
    public ObjectAnimator alphaAnimator(View view, int alpha) {
        return ObjectAnimator.ofFloat(view, "alpha", alpha).setDuration(AnimationHelper.MEDIUM_DURATION);
    }

    /**
     * Queries the active filter, updates the visible panes and footer, swaps in the new cursor and
     * fresh item states, and notifies the adapter. activeFilter, selectedFilters, sortOrder and
     * currentCollectionId must be set first because the filter's query reads them.
     */
    public void refreshLibrary() {
        CursorRow titleObbs = activeFilter.getTitles();
        // A null cursor leaves the previous cursor, states and views untouched.
        if (titleObbs == null) {
            return;
        }

        int currentTitleCount = titleObbs.getCount();
        boolean hasTitles = currentTitleCount > 0;
        viewOptions.setCount(currentTitleCount);

        DebugLog.logVerbose(TAG, "Library updated, current title count: " + titleObbs.getCount());

        // Downloaded-only mode is detected by the filter's name, which must match the string
        // DownloadedBooksFilter.getName returns.
        boolean downloadedOnly = "Downloaded Books Filter".equals(activeFilter.getName());
        // True when anything narrows the list: a non-empty language set without ALL_FILTER,
        // downloaded-only mode, or favorites. Example: {"fr"} counts as a filter, {ALL_FILTER,
        // "fr"} does not.
        boolean filters = (selectedFilters != null && !selectedFilters.isEmpty() &&
                !selectedFilters.contains(Library.ALL_FILTER)) || downloadedOnly || viewOptions
                .isFavorites();
        firstTimeLoadingView.setVisibility(View.GONE);
        noBooksView.setVisibility(View.GONE);

        // The list stays visible while filters are active so the footer can explain an empty
        // result; with no titles and no filters outside the public flavor the filter's empty state
        // replaces it.
        if (hasTitles || filters || Flavor.isPublicFlavor()) {
            libraryView.setVisibility(View.VISIBLE);
            titleObbs.getCount();

            collectionsTitleView.setText(selectedCollectionName);
            // With titles present, only downloaded-only mode shows a footer, counting the hidden
            // titles; with none, updateFooterState picks the message.
            if (hasTitles) {
                if (downloadedOnly) {
                    updateDownloadedFooter(currentTitleCount);
                } else {
                    this.footerModel.setState(FilterState.GONE);
                }
            } else {
                updateFooterState(filters, currentTitleCount);
            }
        } else {
            activeFilter.showEmptyState();
        }

        // A running title search holds the old cursor and state array, so it is dropped before
        // those are replaced.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // The cursor, sorted index and a fresh null-filled state array are replaced before
        // notifyDataSetChanged so binding reads only the new data; bindDataItem rebuilds states as
        // cells appear.
        bundleList = titleObbs;
        if (sortOrder == Library.SortOrder.TITLE) {
            sortedTitleItems = sortedTitleItems(titleObbs);
        }
        itemStates = new ItemState[titleObbs.getCount()];
        // Both values are read before the adapter binds because createItemState uses them to
        // decorate titles.
        habitatUser = mDalnotixContext.getApiContext().getAccount().habitatUser;
        showBuildNumber = userPrefs.getShowPublishInfo();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Wait for the layout so that row measurements are available
        gridRecycler.post(new Runnable() {
            @Override
            public void run() {
                // Placeholders are built once, only in grid mode and only while attached. Example:
                // a 1920 px tall screen with 400 px rows gives round(4.8) = 5 rows, times 3
                // columns = 15 cells; an unmeasured row height falls back to the resource size.
                if (animationItems.isEmpty() && getActivity() != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    if (viewOptions.isShowAll()) {
                        int cellHeight = gridRecycler.getRowHeight();
                        int size = cellHeight <= 0
                                ? getResources().getInteger(R.integer.animation_view_cache_threshold_size)
                                : Math.round((float) metrics.heightPixels / cellHeight)
                                * gridRecycler.getNumColumns();
                        addPlaceholderCells(size);
                    }
                }
            }
        });
        // The collections bar is refreshed as well, since reloadCollections uses the same
        // language, downloaded and favorites settings.
        if (Flavor.isPublicFlavor()) {
            refreshCollectionBar();
        }
    }

    /**
     * Places the title bar over the tapped tile, shrunk to its size, and animates it to the
     * top-left at full scale; pivots at 0,0 keep scaling anchored to that corner. Example: a 270
     * px wide tile on a 1080 px screen starts at scaleX 0.25, and a 200 px tall tile with a 100 px
     * bar starts at scaleY 2.
     */
    public final AnimatorSet buildCollectionZoomAnimator(int startX, int startY, int collectionWidth,
            int collectionHeight) {
        collectionsTitleBar.setTranslationX(startX);
        collectionsTitleBar.setTranslationY(startY);
        collectionsTitleBar.setPivotX(0);
        collectionsTitleBar.setPivotY(0);
        ObjectAnimator barScaleX = ObjectAnimator.ofFloat(collectionsTitleBar, "x", 0);
        ObjectAnimator barScaleY = ObjectAnimator.ofFloat(collectionsTitleBar, "y", 0);

        DisplayMetrics screenMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        float scaleWidth = (float) collectionWidth / screenMetrics.widthPixels;
        float scaleHeight = (float) collectionHeight / titleBarHeight;
        ObjectAnimator heightAnimator = ObjectAnimator.ofFloat(collectionsTitleBar, "scaleX", scaleWidth, 1);
        ObjectAnimator widthAnimator = ObjectAnimator.ofFloat(collectionsTitleBar, "scaleY", scaleHeight, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(barScaleX, barScaleY, heightAnimator, widthAnimator);
        set.setDuration(AnimationHelper.FADE_DURATION);

        return set;
    }

    /**
     * Cancels, for each removed bundle, the notification whose id is that bundle id's hashCode.
     */
    public void cancelNotifications(Set<String> bundleHistoryIds) {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context
                .NOTIFICATION_SERVICE);
        for (String bundleId : bundleHistoryIds) {
            notificationManager.cancel(bundleId.hashCode());
        }
    }

    /**
     * Flies placeholder cells, each loaded with its title's thumbnail, from a start point to their
     * grid slots while scaling from 0.7 to 1; farther cells take longer. Only min(title count,
     * placeholder count) cells move, and with reverse true each hides when its own animation ends.
     */
    public AnimatorSet buildGridAnimation(final boolean reverse, int startX, int startY, boolean hasLibraryText) {
        AnimatorSet cellAnimator = new AnimatorSet();
        CursorRow rows = activeFilter.getTitles();
        rows.getCount();

        collectionsTitleView.setText(selectedCollectionName);

        List<TitleSortKey> indexedItems = new ArrayList<>();
        if (sortOrder == Library.SortOrder.TITLE) {
            indexedItems = sortedTitleItems(rows);
        }

        int limit = rows.getCount();
        if (limit > animationItems.size()) {
            limit = animationItems.size();
        }

        // Every placeholder is hidden first so cells left over from an earlier run with more
        // titles don't remain on screen.
        hideAnimationItems();

        double maxDistance = maxDistance(limit, startX, startY, hasLibraryText);

        for (int i = 0; i < limit; i++) {
            final AnimationGridItem item = animationItems.get(i);
            // Under TITLE order, display position i reads the cursor row stored in its sort key,
            // matching the order the grid shows.
            GraphNode obb = rows.readValueAs(sortOrder == Library.SortOrder.TITLE ? indexedItems.get(i).getSortIndex() : i,
                    GraphNode.class);
            item.loadImage(obb.getAsByName("thumbnailId", String.class));
            item.setVisibility(View.VISIBLE);
            item.setX(startX);
            item.setY(startY - gridRecycler.getScrollY());
            // Cells are one column wide in grid mode and the full grid width in list mode; the
            // pivot at top center makes the 0.7 scale shrink toward that point.
            int width = viewOptions.isShowAll() ? gridRecycler.getColumnWidth() : gridRecycler
                    .getMeasuredWidth();
            item.setMinimumWidth(width);
            item.setPivotX(width / 2);
            item.setPivotY(0);

            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(item, "x", cellX(i));
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(item, "y", cellY(i, hasLibraryText));
            ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(item, "scaleX", 0.7f, 1);
            ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(item, "scaleY", 0.7f, 1);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(xAnimator, yAnimator, scalexAnimator, scaleyAnimator);
            set.setDuration(animationDuration(maxDistance, i, reverse, startX, startY, hasLibraryText));

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (reverse) {
                        item.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Each cell's set is added to play together with the others, so all cells start at
            // once and finish at different times.
            cellAnimator.playTogether(set);
        }

        return cellAnimator;
    }

    /**
     * Applies the option objects when a settings UI closes. Nothing happens unless the
     * downloaded-only choice differs from preferences or the stored language set differs from
     * selectedFilters; then it stores the choice, switches filter, jumps to the top and requeries.
     */
    public void applyLibraryOptions() {
        boolean modeDownloaded = this.libraryOptions.isShowDownloaded() != userPrefs
                .getShowDownloadedTitles();
        // Reads the set the settings listener already saved, to compare it with the set the
        // queries are using.
        Set<String> restored = loadSelectedFilters();
        if (modeDownloaded || filtersChanged(restored)) {
            userPrefs.setShowDownloadedTitles(this.libraryOptions.isShowDownloaded());
            String logFilter = libraryOptions.isShowDownloaded() ? "ON" : "OFF";
            mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                    .getInstance(requireContext().getAssets())
                    .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                            .DOWNLOAD_MODE.getLookupKey(), logFilter));

            // These names must equal the filters' getName values so selectFilterMode finds them in
            // filterMap.
            filterName = libraryOptions.isShowDownloaded() ? "Downloaded Books Filter" : "All Books Filter";
            // Jumps to the top because positions from the previous result no longer match the new
            // one.
            gridRecycler.scrollToPosition(0);
            restoredScroll = null; // Don't scroll to title on return
            selectFilterMode();

            // selectedFilters is updated before refreshLibrary because the filters read it during
            // the query.
            selectedFilters = restored;

            refreshLibrary();

            if (Flavor.isPublicFlavor()) {
                refreshCollectionBar();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the grid after a return: a pending title wins, then a saved range with an optional
     * selected position, and otherwise the grid scrolls to the top after layout. Both pending
     * values are cleared so the restore happens once.
     */
    public void restoreScrollPosition(Pair<Integer, Integer> scrollRange) {
        boolean restored = false;
        if (pendingTitle != null) {
            // The task is given the current cursor and state array, so its search and the states
            // it fills belong to the result that was current when it started.
            loadTask = new CoverLoadTask();
            loadTask.bundleList = bundleList;
            loadTask.itemStates = itemStates;
            loadTask.execute(new String[]{pendingTitle});
            restored = true;
        } else if (scrollToSelection(scrollRange != null ? scrollRange.first : -1, scrollRange != null ?
                scrollRange.second : -1, pendingScrollPosition)) {
            restored = true;
        }

        pendingScrollPosition = -1;
        pendingTitle = null;

        if (!restored) {
            gridRecycler.post(new Runnable() {
                @Override
                public void run() {
                    gridRecycler.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Straight-line distance from the source point to a cell's target slot. Example: source (0,0)
     * and slot (300,400) give 500.
     */
    public final double distanceToCell(int cellIndex, int sourceX, int sourceY, boolean hasLibraryText) {
        double distanceX = cellX(cellIndex);
        double distanceY = cellY(cellIndex, hasLibraryText);
        return Math.sqrt(Math.pow(sourceX - distanceX, 2) + Math.pow(sourceY - distanceY, 2));
    }

    /**
     * Scrolls the grid so that the previously visible range, and the selection if any, is shown.
     *
     * @return false when there is no range to restore
     */
    public final boolean scrollToSelection(final int first, final int last, final int selection) {
        if (first < 0) {
            return false;
        }
        // Jumping to 0 first lets the posted step count how many children one screen holds from
        // the top.
        gridRecycler.scrollToPosition(0);

        gridRecycler.post(new Runnable() {
            @Override
            public void run() {
                // Items per row: the column count in grid mode, one in list mode.
                int visiblePerScreen = viewOptions.isShowAll() ? gridRecycler.getNumColumns() : 1;
                int visibleBase = gridRecycler.getChildCount();
                View lastView = gridRecycler.getChildAt(visibleBase - 1);
                if (lastView != null
                        && lastView.getTop() > gridRecycler.getHeight() - lastView.getHeight() * 0.70f) {
                    // The last item isn't significantly visible, so leave it out
                    visibleBase -= visiblePerScreen;
                }

                // If the first item's row holds at least as many range items as the last item's
                // row, the first row goes to the top; otherwise the last row is aligned to the
                // bottom. Example, 3 columns and 12 visible: first 7, last 17 gives 2 < 3, so
                // (5+1)*3-12 = 6 and window 6..17; first 6, last 14 gives 3 >= 3, so 6.
                int screenRows = (visiblePerScreen - (first % visiblePerScreen)) >= ((last %
                        visiblePerScreen) + 1) ?
                        (first / visiblePerScreen) * visiblePerScreen :
                        ((last / visiblePerScreen) + 1) * visiblePerScreen - visibleBase;
                int screenEnd = screenRows + visibleBase - 1;
                // A selection outside that window moves it: a selection below puts its row last,
                // one above puts its row first. Example: selection 20 against window 6..17 gives
                // (6+1)*3-12 = 9.
                if (selection >= 0) {
                    if (selection > screenEnd) {
                        screenRows = (selection / visiblePerScreen + 1) * visiblePerScreen - visibleBase;
                    } else if (selection < screenRows) {
                        screenRows = (selection / visiblePerScreen) * visiblePerScreen;
                    }
                }

                gridRecycler.scrollToPosition(screenRows);
            }
        });

        return true;
    }

    /**
     * Largest slot distance among the first items cells, used to scale durations; 0 when items is
     * 0.
     */
    public final double maxDistance(int items, int sourceX, int sourceY, boolean hasLibraryText) {
        double maxDistance = 0;
        for (int i = 0; i < items; i++) {
            double currentDistance = distanceToCell(i, sourceX, sourceY, hasLibraryText);
            if (maxDistance < currentDistance) {
                maxDistance = currentDistance;
            }
        }
        return maxDistance;
    }

    /**
     * The public flavor fetches collection pages first and starts the library manager after the
     * last page; other flavors start it directly.
     */
    public void reloadLibrary() {
        if (Flavor.isPublicFlavor()) {
            loadCollectionsPage("0");
        } else {
            mLibraryManager.start(getActivity().getApplicationContext(), sortOrder);
        }
    }

    /**
     * Requires an attached fragment because the activity is used to reach the UI thread.
     */
    public void runOnUi(Runnable run) {
        getActivity().runOnUiThread(run);
    }

    /**
     * Removes the top gap that applyRecyclerTopMargin adds for the collection title bar.
     */
    public final void clearRecyclerMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridRecycler.getLayoutParams();
        params.topMargin = 0;
        gridRecycler.setLayoutParams(params);
    }

    /**
     * Scales only the collection tiles laid out now, taken from the visible range of the
     * horizontal layout manager; positions whose holder isn't bound are skipped.
     */
    public final AnimatorSet buildScaleAnimator(float from, float to) {
        AnimatorSet resultSet = new AnimatorSet();
        int first = collectionsLayoutManager.findFirstVisibleItemPosition();
        int last = collectionsLayoutManager.findLastVisibleItemPosition();

        for (int i = first; i <= last; i++) {
            CollectionsAdapter.CollectionViewHolder holder =
                    (CollectionsAdapter.CollectionViewHolder) collectionsRecycler.findViewHolderForLayoutPosition(i);
            if (holder != null) {
                CollectionView selectedView = holder.collectionsView;
                resultSet.playTogether(ObjectAnimator.ofFloat(selectedView, "scaleX", from, to),
                        ObjectAnimator.ofFloat(selectedView, "scaleY", from, to));
            }
        }

        resultSet.setDuration(AnimationHelper.FADE_DURATION);
        return resultSet;
    }

    /**
     * The layout flag is passed into the adapter's constructor, so a change needs a new adapter;
     * the binding is given the fragment again so its bound values refresh.
     */
    public final void setupCollectionsAdapter() {
        collectionsAdapter = new CollectionsAdapter(getActivity(), collections, this,
                collectionsRecycler, newLayoutEnabled);
        collectionsRecycler.setAdapter(collectionsAdapter);
        collectionsBinding.setViewModel(this);
    }

    /**
     * Skipped while a saved range is waiting to be restored.
     */
    public void scrollToTopIfNeeded() {
        if (gridRecycler != null && restoredScroll == null) {
            gridRecycler.scrollToPosition(0);
        }
    }

    /**
     * With no collection open, the title bar is hidden and the collections row becomes a grid
     * header so it scrolls with the titles.
     */
    public void hideCollectionsBar() {
        collectionsTitleBar.setVisibility(View.GONE);
        viewOptions.setHasLanguages(true);
        gridRecycler.addHeaderView(collectionsBinding.getRoot());
    }

    /**
     * Closes the all collections dialog if one exists and records the index that animateCollection
     * and the clear button use.
     */
    public void selectCollection(int selected) {
        Dialog dialog = allCollectionsDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        selectedCollectionPosition = selected;
    }

    /**
     * Pushes the grid below the collection title bar while a collection is open.
     */
    public void applyRecyclerTopMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridRecycler.getLayoutParams();
        params.topMargin = titleBarHeight;
        gridRecycler.setLayoutParams(params);
    }

    /**
     * Shows the message and posts a hide for 4000 ms later; each call posts its own hide.
     */
    public void showBanner(String message) {
        bannerCard.setVisibility(View.VISIBLE);
        bannerText.setText(message);
        uiHandler.postDelayed(hideBannerRunnable, 4000L);
    }

    /**
     * Builds a state that fetches its bundle from the library itself.
     */
    public ItemState createItemState(int pos) {
        return createItemState(pos, null);
    }

    /**
     * Fades the grid back in after a transition; at the end it refreshes the bar, hides the
     * placeholder layer and re-enables the clear button that animateCollection disabled.
     */
    public void animateGridIn() {
        ObjectAnimator gridAnimation = alphaAnimator(gridRecycler, 1);
        gridAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                gridRecycler.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                refreshCollectionBar();
                animationLayout.setVisibility(View.INVISIBLE);
                collectionsTitleBar.bringToFront();
                clearCollectionButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        gridAnimation.start();
    }

    /**
     * Builds and stores the state for display position index, mapping through sortedTitleItems
     * under TITLE order, so itemStates must already be sized for the current cursor.
     */
    public ItemState createItemState(int index, Bundle bundle) {
        ItemState state = new ItemState();
        itemStates[index] = state;
        int sortedIndex = sortOrder == Library.SortOrder.TITLE ? sortedTitleItems.get(index)
                .getSortIndex() : index;
        GraphNode tObb = bundleList.readValueAs(sortedIndex, GraphNode.class);

        // downloaded is true for any partial download; updated is true when the title has a
        // content update object.
        state.downloaded = mLibrary.isPartiallyDownloaded(tObb);
        state.updated = mLibrary.hasContentUpdateObject(tObb);

        // A bundle supplied by the load task is kept so it isn't fetched again
        if (bundle == null) {
            state.bundle = mLibrary.getBundle(tObb);
        } else {
            state.bundle = bundle;
        }

        // A row without a bundle keeps a null title and favorite false.
        if (state.bundle != null) {
            state.favorite = mLibrary.isFavorited(state.bundle.bundleHistoryId);
            String title = state.bundle.title;
            // Example: title "Guide", track "beta", build 12 becomes "Guide (beta 12)"; an empty
            // track gives "Guide (12)", and a null track leaves the title unchanged.
            if (habitatUser && showBuildNumber) {
                String trackName = mLibrary.getDisplayTrackName(tObb);
                if (trackName != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append(" (");
                    if (trackName.length() > 0) {
                        sb.append(trackName);
                        sb.append(" ");
                    }
                    title = sb.append(state.bundle.trackBuildNumber).append(")").toString();
                }
            }
            state.title = title;
        }
        return state;
    }

    /**
     * Locale.US keeps the count in ASCII digits whatever the device locale. Example: size 12 gives
     * the resource text followed by " (12)".
     */
    public final String buildAllCollectionsTitle(int size) {
        return String.format(Locale.US, "%s (%d)", getString(R.string.all_collections_title),
                Integer.valueOf(size));
    }

    /**
     * Finds the title bar, inflates the collections row without a parent so it can later be added
     * as a grid header, sets up its horizontal list and clear button, and caches the dimensions
     * the transitions use. rootView must already be inflated.
     */
    public final void setupCollectionsBar() {
        collectionsTitleBar = (RelativeLayout) rootView.findViewById(R.id.collections_title_bar);
        collectionsBinding = CollectionsLinearLayoutBinding.inflate(getActivity().getLayoutInflater(), null, false);
        collectionsBinding.setViewModel(this);
        collectionsTitleView = (TextView) collectionsTitleBar.findViewById(R.id.collections_title);
        collectionsTitleView.setTypeface(typeface);
        collectionsLayoutManager = new LinearLayoutManager(getActivity());
        collectionsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        collections = new ArrayList<>();
        collectionsRecycler = collectionsBinding.collectionsRecyclerView;
        allCollectionsButton = collectionsBinding.allCollectionsButton;
        allCollectionsButton.setOnClickListener(view -> showAllCollectionsDialog());
        collectionsRecycler.setLayoutManager(collectionsLayoutManager);
        collectionsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logs only when a scroll is settling and the list can still move both ways, so
                // flings that reach either end are not counted.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && recyclerView.canScrollHorizontally(-1)
                        && recyclerView.canScrollHorizontally(1)) {
                    mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                            .getInstance(requireContext().getAssets())
                            .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT,
                                    LibraryEvents.SCROLL_COLLECTIONS.getLookupKey()));
                }
            }
        });
        setupCollectionsAdapter();
        clearCollectionButton = (ImageView) collectionsTitleBar.findViewById(R.id.clear_collection_title);
        // Swallows touches on the collections row while the placeholder layer is visible, so a
        // second tap can't start another transition.
        collectionsRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                return animationLayout.getVisibility() == View.VISIBLE;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // The clear button runs the reverse transition from the selected collection's holder; when
        // that holder isn't laid out it is null and animateCollection clears the collection
        // without animating.
        clearCollectionButton.setOnClickListener(view -> animateCollection(
                (CollectionsAdapter.CollectionViewHolder) collectionsRecycler
                        .findViewHolderForLayoutPosition(selectedCollectionPosition), true));
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.collection_title_bar_height);
        settingsRowHeight = getResources().getDimensionPixelSize(R.dimen.library_tablet_settings_row_height);
        gridPadding = getResources().getDimensionPixelSize(R.dimen.library_gridview_padding_sides);
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.animation_layout);
    }

    /**
     * ALL_FILTER plus every language in the library; callers treat a size above 2, such as
     * ALL_FILTER with two languages, as having content worth filtering.
     */
    public final HashSet<String> defaultFilterSet() {
        HashSet<String> languages = new HashSet<>();
        languages.add(Library.ALL_FILTER);
        languages.addAll(mLibrary.getLanguages());
        return languages;
    }

    /**
     * Fills the title bar for a collection. Title and clear button visibility are chosen from the
     * previous currentCollectionId before it is overwritten, so a first selection keeps them
     * hidden until the transition reveals them.
     */
    public void selectCollection(CollectionResult selectedCollection) {
        languageFilterPrompt.setVisibility(View.GONE);
        if (TextUtils.isEmpty(currentCollectionId)) {
            collectionsTitleView.setVisibility(View.INVISIBLE);
            clearCollectionButton.setVisibility(View.INVISIBLE);
        } else {
            collectionsTitleView.setVisibility(View.VISIBLE);
            clearCollectionButton.setVisibility(View.VISIBLE);
        }
        currentCollectionId = selectedCollection.s9id;
        // Fall back to the English name when there is none for the device language
        String name = selectedCollection.localizedNames.get(Locale.getDefault().getLanguage());
        if (name == null || name.isEmpty()) {
            name = selectedCollection.localizedNames.get("en");
        }
        selectedCollectionName = name;
        collectionsTitleView.setText(name);
        collectionsTitleBar.setVisibility(View.VISIBLE);
        // Color.parseColor throws IllegalArgumentException if the collection's color string can't
        // be parsed.
        collectionsTitleBar.setBackgroundColor(Color.parseColor(selectedCollection.color));
    }

    /**
     * Takes a child index, not an adapter position; header and footer children aren't
     * LibraryItemView and give null.
     */
    public LibraryItemView getItemViewAt(int position) {
        View result = gridRecycler.getChildAt(position);
        if (result instanceof LibraryItemView) {
            return (LibraryItemView) result;
        }
        return null;
    }

    /**
     * The footer counts titles that downloaded-only mode hides. Example: 10 titles match without
     * it and 7 are shown, so it reports 3; a difference of zero hides the footer.
     */
    public final void updateDownloadedFooter(int count) {
        int additional = mLibrary.getFilteredCount() - count;
        if (additional == 0) {
            this.footerModel.setState(FilterState.GONE);
        } else {
            this.footerModel.setState(FilterState.DOWNLOADED_ONLY);
            this.footerModel.setCount(additional);
        }
    }

    /**
     * Fading cells all use the quick duration; others scale the slow duration by the square root
     * of their share of the farthest distance. Example: a cell at a quarter of the maximum
     * distance takes half the slow duration, the farthest cell all of it.
     */
    public final int animationDuration(double maxDistance, int index, boolean fade, int sourceX,
            int sourceY, boolean hasLibraryText) {
        if (fade) {
            return AnimationHelper.QUICK_DURATION;
        }
        double distance = distanceToCell(index, sourceX, sourceY, hasLibraryText);
        return (int) (AnimationHelper.SLOW_DURATION * Math.sqrt(distance / maxDistance));
    }

    /**
     * Picks the footer message when no titles are shown; the first argument is the filters flag
     * from refreshLibrary. Checks run in order: no filters, favorites, language plus downloaded,
     * language only, then downloaded only with its hidden count. selectedFilters must be non-null.
     */
    public final void updateFooterState(boolean noResults, int count) {
        boolean filteredSearch = !selectedFilters.contains(Library.ALL_FILTER);
        boolean downloadedSelected = "Downloaded Books Filter".equals(activeFilter.getName());

        if (!noResults) {
            this.footerModel.setState(FilterState.EMPTY);
        } else if (viewOptions.isFavorites()) {
            this.footerModel.setState(FilterState.FAVORITE);
        } else if (filteredSearch && downloadedSelected) {
            this.footerModel.setState(FilterState.FILTER);
        } else if (filteredSearch) {
            this.footerModel.setState(FilterState.LANGUAGE);
            this.footerModel.setLanguages(joinedLanguages());
        } else {
            int additional = mLibrary.getSearchCount() - count;
            this.footerModel.setState(FilterState.DOWNLOADED_ONLY);
            this.footerModel.setCount(additional);
        }
    }

    /**
     * Built once; later showings reuse the same popup and only scroll it to the top.
     */
    public final void createLanguagePopup() {
        languagePopup = new LanguagePopup(getContext(), libraryOptions, settingsListener);
        float elevation = getResources().getDimension(R.dimen.library_popup_elevation);
        languagePopup.setElevation(elevation);
        languagePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                v.performClick();
                // Touches inside the content go to the view; a touch outside the window, or a down
                // outside the padded area, clears openedPopupType and closes the popup. Example:
                // width 400, side padding 16, a down at x 390 is outside because 390 >= 384.
                if (event.getAction() != MotionEvent.ACTION_OUTSIDE && (event.getAction() != MotionEvent.ACTION_DOWN
                        || x >= v.getPaddingLeft() && x < v.getWidth() - v.getPaddingRight() && y >= 0
                        && y < v.getHeight() - v.getPaddingBottom())) {
                    return v.onTouchEvent(event);
                }
                openedPopupType = null;
                languagePopup.dismiss();
                return true;
            }
        });

        // Focusable and outside-touchable so touches outside the window arrive as ACTION_OUTSIDE
        // and are handled by the interceptor above.
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setBackgroundDrawable(getResources().getDrawable(R.color.canvas_grey, null));
    }

    /**
     * Returns the stored language set, or an empty set when nothing is stored. A stored value Gson
     * can't parse as a set is wrapped as a one-element set and written back as JSON, so later
     * reads parse it.
     */
    public final Set<String> loadSelectedFilters() {
        String languageArray = userPrefs.getFilterLanguageArray();
        Set<String> selectedFilters = new HashSet<>();
        if (languageArray != null) {
            try {
                selectedFilters = gson.fromJson(userPrefs.getFilterLanguageArray(), setType);
            } catch (JsonSyntaxException e) {
                // first time deserializing, create and save a new set
                selectedFilters.add(userPrefs.getFilterLanguageArray());
                userPrefs.setFilterLanguageArray(gson.toJson(selectedFilters));
            }
            // In the public flavor any stored selection hides the language prompt.
            if (Flavor.isPublicFlavor()) {
                languageFilterPrompt.setVisibility(View.GONE);
            }
        }
        return selectedFilters;
    }

    /**
     * Shared popup for sort, download and tablet settings; each caller replaces its content and
     * dismiss listener before showing it, and the same outside-touch rule closes it.
     */
    public final void createPopup() {
        popupWindow = new PopupWindow(getContext());
        float elevation = getResources().getDimension(R.dimen.library_popup_elevation);
        popupWindow.setElevation(elevation);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                if (event.getAction() != MotionEvent.ACTION_OUTSIDE && (event.getAction() != MotionEvent.ACTION_DOWN
                        || x >= v.getPaddingLeft() && x < v.getWidth() - v.getPaddingRight() && y >= 0
                        && y < v.getHeight() - v.getPaddingBottom())) {
                    return v.onTouchEvent(event);
                }
                openedPopupType = null;
                popupWindow.dismiss();
                return true;
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.canvas_grey, null));
    }

    /**
     * Display names are sorted by a collator and de-duplicated in a TreeSet, then joined with ", "
     * for the language footer.
     */
    public final String joinedLanguages() {
        TreeSet<String> languages = new TreeSet<>(new CollatorComparator());
        for (String code : selectedFilters) {
            languages.add(ContentUpdateKt.getLanguageDisplayName(code));
        }
        return TextUtils.join(", ", languages);
    }

    /**
     * Hands options, menu type and sort order to a new sheet and wires both listeners to it;
     * keeping it in settingsSheet redirects later listener calls to the sheet.
     */
    public void showSelectionMenu(boolean defaultOptions, LibrarySelectionMenuType selectionType) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelable("libraryOptionsMenuType", selectionType);
        bundle.putParcelable("libraryOptionsData", this.libraryOptions);
        bundle.putParcelable("librarySortOptions", new LibrarySort(sortOrder));
        settingsSheet = LibrarySettingsFragment.newInstance(bundle);
        settingsSheet.setSelectionListener(settingsListener);
        settingsSheet.setSortListener(sortListener);
        settingsSheet.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Left edge of a cell's slot. Grid example: index 5 with 3 columns of 300 px is column 2,
     * giving 600; in list mode every cell targets the grid's right edge.
     */
    public final int cellX(int index) {
        if (viewOptions.isShowAll()) {
            return index % gridRecycler.getNumColumns() * gridRecycler.getColumnWidth();
        }
        return gridRecycler.getMeasuredWidth();
    }

    /**
     * True only when the cursor has titles and at least one collection is loaded.
     */
    public final boolean hasCollections() {
        if (bundleList != null && bundleList.getCount() > 0) {
            if (collections != null && !collections.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Top of a cell's slot: its row times the row height, plus the title bar and the height of the
     * header in use. Example: index 7, 3 columns, 400 px rows, 150 px bar, 200 px header gives
     * 2*400+150+200 = 1150; an unmeasured row height puts every cell on the first row.
     */
    public final int cellY(int index, boolean hasLibraryText) {
        int cellHeight = gridRecycler.getRowHeight();
        int topHeight = settingsRowHeight;
        if (hasLibraryText) {
            if (newHeaderBinding != null) {
                topHeight = newHeaderBinding.getRoot().getHeight();
            }
        } else if (headerBinding != null) {
            topHeight = headerBinding.getRoot().getHeight();
        }
        return (cellHeight > 0 ? index / gridRecycler.getNumColumns() * cellHeight + titleBarHeight : titleBarHeight)
                + topHeight;
    }

    /**
     * Opens the download popup, scrolling the grid to the top first when scrollTop is set, as
     * restoreSettingsPopup does.
     */
    public void showDownloadSettings(View view, boolean scrollTop) {
        if (scrollTop) {
            gridRecycler.scrollToPosition(0);
        }
        showDownloadPopup(view);
    }

    /**
     * 1 while the collections row header is shown; scans of grid children start after it.
     */
    public int getHeaderCount() {
        return collectionsBinding.getRoot().isShown() ? 1 : 0;
    }

    /**
     * Reuses the shared popup with download content, 16 px below the anchor's parent. Options are
     * applied on dismissal only if the popup still holds the download view, since other callers
     * replace the content.
     */
    public void showDownloadPopup(View parent) {
        if (popupWindow == null) {
            createPopup();
        }
        openedPopupType = "downloadSettingsOpened";

        DownloadSettingsViewBinding binding = DownloadSettingsViewBinding.inflate(LayoutInflater
                .from(parent.getContext()), null, false);
        binding.setOptions(libraryOptions);
        binding.setViewState(settingsListener);

        popupWindow.setContentView(binding.rootLayout);
        popupWindow.setWidth(settingsPopupWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow.getContentView().findViewById(R.id.download_tablet_settings_view) != null) {
                    applyLibraryOptions();
                }
            }
        });

        popupWindow.showAsDropDown((View) parent.getParent(), 0, 16);
    }

    /**
     * Visible range saved for recreation, trimmed to rows that are mostly on screen when more than
     * one row shows. Example with 3 columns: first 6 whose top is -150 of 400 (below -120) becomes
     * 9; last 20 whose top is below the 70% line becomes 17. Returns null with no children.
     */
    public final Pair<Integer, Integer> currentScrollPair() {
        if (gridRecycler.getChildCount() > 0) {
            int selectedPos = gridRecycler.getLayoutManager().findFirstVisibleItemPosition();
            int lastPos = gridRecycler.getLayoutManager().findLastVisibleItemPosition();
            int columns = gridRecycler.getNumColumns();
            if (lastPos - selectedPos >= columns) {
                View top = gridRecycler.getChildAt(0);
                if (top.getTop() < -top.getHeight() * 0.30f) {
                    // The top item is mostly scrolled off, so start from the next row
                    selectedPos = (selectedPos / columns + 1) * columns;
                }
                View bottom = gridRecycler.getChildAt(gridRecycler.getChildCount() - 1);
                if (bottom.getTop() > gridRecycler.getHeight() - bottom.getHeight() * 0.70f) {
                    lastPos = lastPos / columns * columns - 1;
                }
            }
            return new Pair<>(selectedPos, lastPos);
        }
        return null;
    }

    public void showLanguageDialog() {
        languageDialog = new LanguageFilterDialog();
        languageDialog.show(getFragmentManager(), "LanguageDialogFragment");
    }

    /**
     * With the new layout the width comes from a float dimension in dp converted to pixels;
     * otherwise the popup wraps its content.
     */
    public final int settingsPopupWidth() {
        return newLayoutEnabled
                ? (int) DisplayUtils.dpToPx(androidx.core.content.res.ResourcesCompat.getFloat(getResources(), R.dimen.library_settings_width),
                getResources().getDisplayMetrics()) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Opens the language popup, scrolling the grid to the top first when scrollTop is set.
     */
    public void showLanguageSettings(View view, boolean scrollTop) {
        if (scrollTop) {
            gridRecycler.scrollToPosition(0);
        }
        showLanguagePopup(view);
    }

    /**
     * Back inside a collection triggers the clear button's reverse transition and is consumed;
     * otherwise it passes on. The dialog flag is reset on any back press while the dialog object
     * exists.
     */
    @Override
    public boolean consumeBackPress() {
        if (allCollectionsDialog != null) {
            allCollectionsShown = false;
        }
        if (!TextUtils.isEmpty(currentCollectionId)) {
            clearCollectionButton.callOnClick();
            return true;
        }
        return false;
    }

    /**
     * Reads each row's title through the "title" symbol of the object graph and sorts keys built
     * with the collator; each key remembers its cursor row. Example: titles [b, A, c] sort to keys
     * for rows 1, 0, 2.
     */
    public final List<TitleSortKey> sortedTitleItems(CursorRow bundleObbs) {
        int count = bundleObbs.getCount();
        List<TitleSortKey> items = new ArrayList<>();
        NamedKey titleKey = mUserProfile.getObjectGraph().findSymbol("title");
        for (int i = 0; i < count; i++) {
            String title = bundleObbs.readValueAs(i, GraphNode.class).getAs(titleKey, String.class);
            items.add(new TitleSortKey(title, i, collator));
        }
        Collections.sort(items);
        return items;
    }

    /**
     * Makes sure a selection is stored, loads it into libraryOptions, and shows the language popup
     * 16 px below the anchor's parent; closing it always applies options.
     */
    public void showLanguagePopup(View parent) {
        openedPopupType = "languageSettingsOpened";
        ensureLanguageSelection();
        String restored = userPrefs.getFilterLanguageArray();
        Set<String> selected = gson.fromJson(restored, setType);
        libraryOptions.setLanguagePreferences(selected);

        if (languagePopup == null) {
            createLanguagePopup();
        } else {
            languagePopup.scrollToTop();
        }

        languagePopup.setWidth(settingsPopupWidth());
        languagePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        languagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                applyLibraryOptions();
            }
        });

        languagePopup.showAsDropDown((View) parent.getParent(), 0, 16);
    }

    /**
     * Reload when the stored language set or the filter name differs from the current one; a null
     * name on either side never counts as a change.
     */
    public final boolean shouldReloadFilters(Set<String> restored, String currentName) {
        boolean newFilters = filtersChanged(restored);
        boolean newName = false;
        if (currentName != null && filterName != null && !currentName.equals(filterName)) {
            newName = true;
        }
        return newFilters || newName;
    }

    /**
     * Tablets get the settings popup; phones open the settings activity from this fragment with
     * request code 1, adding the border flag when reset is true.
     */
    public void showLibrarySettings(View anchor, boolean reset) {
        if (isTablet) {
            if (reset) {
                gridRecycler.scrollToPosition(0);
            }
            showLibrarySettingsPopup(anchor);
            return;
        }
        Intent intent = new Intent(getActivity(), LibrarySettingsActivity.class);
        if (reset) {
            intent.putExtra("hasLanguagePreferenceBorder", true);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * False when either set is null. Example: {en, fr} against {en} differs by size; {en} against
     * {fr} fails containsAll.
     */
    public final boolean filtersChanged(Set<String> restored) {
        return restored != null && selectedFilters != null
                && (restored.size() != selectedFilters.size() || !restored.containsAll(selectedFilters));
    }

    /**
     * Reuses the shared popup with tablet settings content directly under parent; options are
     * applied on dismissal only if the popup still holds the tablet settings view.
     */
    public final void showLibrarySettingsPopup(View parent) {
        if (popupWindow == null) {
            createPopup();
        }
        openedPopupType = "librarySettingsOpened";
        TabletSettingsBinding binding = TabletSettingsBinding.inflate(LayoutInflater.from(getContext()),
                null, false);
        ensureLanguageSelection();
        String restored = userPrefs.getFilterLanguageArray();
        Set<String> selected = gson.fromJson(restored, setType);
        libraryOptions.setLanguagePreferences(selected);

        binding.setOptions(libraryOptions);
        binding.setPresenter(settingsListener);

        popupWindow.setContentView(binding.rootLayout);
        popupWindow.setWidth(settingsPopupWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow.getContentView().findViewById(R.id.tablet_settings_view) != null) {
                    applyLibraryOptions();
                }
            }
        });

        popupWindow.showAsDropDown(parent);
    }

    /**
     * Posted to the UI thread because refreshCollectionBar changes views.
     */
    @Override
    public void onDone() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshCollectionBar();
            }
        });
    }

    /**
     * The dismiss listener is cleared so a listener left by download or library settings content
     * doesn't run when the sort popup closes; sortListener applies the choice itself.
     */
    public void showSortSettings(View view, boolean scrollTop) {
        if (popupWindow == null) {
            createPopup();
        }
        if (scrollTop) {
            gridRecycler.scrollToPosition(0);
        }
        openedPopupType = "sortSettingsOpened";
        LibrarySortViewBinding binding = LibrarySortViewBinding.inflate(LayoutInflater
                .from(view.getContext()), null, false);

        binding.setSort(new LibrarySort(sortOrder));
        binding.setListener(sortListener);

        popupWindow.setContentView(binding.root);
        popupWindow.setWidth(settingsPopupWidth());
        popupWindow.setOnDismissListener(null);
        if (newLayoutEnabled) {
            popupWindow.showAsDropDown((View) view.getParent(), 0, 16);
        } else {
            popupWindow.showAsDropDown(view);
        }
    }

    /**
     * The collections binding receives this fragment as its view model; this value shows its
     * element only with the new layout and when titles and collections exist.
     */
    @Override
    public int getState() {
        return (newLayoutEnabled && hasCollections()) ? View.VISIBLE : View.GONE;
    }

    /**
     * Leaves the placeholders in place but invisible for the next transition.
     */
    public final void hideAnimationItems() {
        for (int i = 0; i < animationItems.size(); i++) {
            animationItems.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the open (reverse false) or close transition for a collection; an open needs a chosen
     * position. Without a holder or with an empty grid nothing animates: the collection is cleared
     * and the list, bar and prompt refreshed.
     */
    public void animateCollection(CollectionsAdapter.CollectionViewHolder holder, final boolean reverse) {
        if (!reverse && selectedCollectionPosition == -1) {
            return;
        }
        if (holder != null && !adapter.isEmpty()) {
            CollectionResult selectedCollection = collections.get(selectedCollectionPosition);

            // The new layout only selects the collection; its animator set has no child
            // animations, so the listener callbacks below carry the change.
            if (newLayoutEnabled) {
                ImageView tileImage = holder.folderImage;
                int collectionWidth = tileImage.getWidth();
                int collectionHeight = tileImage.getHeight();
                int horizontal = holder.itemView.getLeft() + tileImage.getLeft();
                int vertical = collectionsRecycler.getTop() + tileImage.getTop();
                int startX = holder.itemView.getLeft() - tileImage.getLeft();

                selectCollection(selectedCollection);

                transitionAnimator = new AnimatorSet();
            } else {
                CollectionView collectionView = holder.collectionsView;
                int collectionWidth = collectionView.getDisplayTileImageView().getWidth();
                int collectionHeight = collectionView.getDisplayTileImageView().getHeight();
                int horizontal = holder.itemView.getLeft() + collectionView.getLeft();
                int vertical = collectionsRecycler.getTop() + collectionView.getTop();
                // Start point for the flying cells, offset by the grid side padding; translatedY
                // places it below the title bar.
                int startX = holder.itemView.getLeft() - collectionView.getLeft() - gridPadding;
                int translatedY = titleBarHeight + vertical;

                selectCollection(selectedCollection);

                transitionAnimator = new AnimatorSet();
                // The bar zoom, flying cells, grid fade-out and tile shrink run together.
                transitionAnimator.playTogether(
                        buildCollectionZoomAnimator(horizontal, vertical, collectionWidth, collectionHeight),
                        buildGridAnimation(reverse, startX, translatedY, false), alphaAnimator(gridRecycler, 0),
                        buildScaleAnimator(1.0F, 0.5F));
            }

            if (reverse) {
                // On close the reverse interpolator plays the same animations backwards, so cells
                // fly back toward the tile.
                transitionAnimator.setInterpolator(AnimationHelper.createReverseInterpolator());
            }

            transitionAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The placeholder layer and title bar go on top, and the clear button stays
                    // disabled until animateGridIn finishes.
                    animationLayout.setVisibility(View.VISIBLE);
                    animationLayout.bringToFront();
                    collectionsTitleBar.setVisibility(View.VISIBLE);
                    collectionsTitleBar.bringToFront();
                    clearCollectionButton.setEnabled(false);
                    // On close the collection is cleared and the list requeried at the start, so
                    // the full library is ready under the animation; the collections row returns
                    // as a header when the current cursor has titles.
                    if (reverse) {
                        currentCollectionId = "";
                        if (!adapter.isEmpty()) {
                            gridRecycler.addHeaderView(collectionsBinding.getRoot());
                        }
                        refreshLibrary();
                        clearCollectionButton.setVisibility(View.INVISIBLE);
                        collectionsTitleView.setVisibility(View.INVISIBLE);
                        clearRecyclerMargin();
                    }
                    gridRecycler.smoothScrollToPosition(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On open the list is requeried at the end with the id selectCollection set,
                    // the collections header is removed and the grid moved below the bar.
                    if (!reverse) {
                        refreshLibrary();
                        clearCollectionButton.setVisibility(View.VISIBLE);
                        collectionsTitleView.setVisibility(View.VISIBLE);
                        gridRecycler.removeHeaderView();
                        viewOptions.setHasLanguages(true);
                        alphaAnimator(collectionsTitleView, 1).start();
                        applyRecyclerTopMargin();
                    } else {
                        collectionsTitleBar.setVisibility(View.INVISIBLE);
                        updateLanguagePrompt();
                        mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                                .getInstance(requireContext().getAssets())
                                .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                                        .EXIT_COLLECTION.getLookupKey()));
                    }
                    // Both directions finish by fading the grid in.
                    animateGridIn();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            transitionAnimator.start();
            return;
        }
        currentCollectionId = "";
        refreshLibrary();
        refreshCollectionBar();
        updateLanguagePrompt();
    }

    /**
     * Finds the visible cell for the status's bundle and updates it from its cached state; only
     * the first match is used and cells without a state are skipped. A cell not yet downloaded
     * whose status state is 1000 is marked downloaded; an updated title shows completion when
     * isFullyDownloaded returns true for 600.
     */
    public final void updateItemForStatus(DownloadStatus2 status) {
        String bundleHistoryId = status.bundleHistoryId;
        // Skip over lead-in views
        for (int i = getHeaderCount(); i < gridRecycler.getChildCount(); i++) {
            LibraryItemView cell = getItemViewAt(i);
            if (cell == null || !bundleHistoryId.equals(cell.getBundle().bundleHistoryId)) {
                continue;
            }
            if (itemStates.length > cell.getItemPos() && itemStates[cell.getItemPos()] != null) {
                ItemState cachedState = itemStates[cell.getItemPos()];
                if (!cachedState.downloaded && status.getState() == 1000) {
                    cachedState.downloaded = true;
                    cell.showDownloadComplete(true, status);
                } else if (cachedState.updated) {
                    if (mLibrary.isFullyDownloaded(status.bundleHistoryId, 600)) {
                        cell.showUpdateComplete(status);
                    } else {
                        cell.updateStatus(status);
                    }
                } else {
                    cell.updateStatus(status);
                }
            }
            break;
        }
    }

    /**
     * Scans in the background only when the external directory is readable; otherwise shows a long
     * toast.
     */
    public final void importFromSd() {
        if (StorageUtils.isReadable(mLibraryManager.getExternalDir())) {
            new ImportFromSdTask().execute(new Void[0]);
        } else {
            Toast.makeText(getActivity(), R.string.error_loading_library_content_sd_card_not_ready,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refills the shared list from the library using the current language, downloaded and
     * favorites settings, sorted by rank. An empty result removes the collections header instead.
     */
    public final void reloadCollections() {
        collections.clear();
        collections.addAll(mLibrary.getCollections(selectedFilters, userPrefs.getShowDownloadedTitles(),
                viewOptions.isFavorites()));
        if (!collections.isEmpty()) {
            Collections.sort(collections, collectionComparator);
            collectionsAdapter.notifyDataSetChanged();
            collectionsBinding.setViewModel(this);
            if (allCollectionsTitle != null) {
                Dialog dialog = allCollectionsDialog;
                // The dialog title is updated only while the dialog is showing.
                if (dialog != null && dialog.isShowing()) {
                    allCollectionsTitle.setText(CollectionsHeaderKt.getCollectionsHeader(collections, getResources()));
                }
            }
        } else {
            gridRecycler.removeHeaderView();
            collectionsBinding.setViewModel(this);
            viewOptions.setHasLanguages(true);
        }
    }

    public final boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Shows the bar for the open collection when the library still has it. Otherwise the margin is
     * removed, a stale id is cleared and the list requeried, collections reload when a cursor
     * exists, and the row is shown as a header. The adapter then gets the current list.
     */
    public void refreshCollectionBar() {
        CollectionResult selectedCollection = mLibrary.getCollection(currentCollectionId);
        if (selectedCollection != null) {
            applyRecyclerTopMargin();
            selectCollection(selectedCollection);
            viewOptions.setHasLanguages(true);
        } else {
            clearRecyclerMargin();
            if (!TextUtils.isEmpty(currentCollectionId)) {
                currentCollectionId = "";
                refreshLibrary();
            }
            if (bundleList != null) {
                reloadCollections();
            }
            hideCollectionsBar();
        }
        if (collectionsAdapter != null && collections != null) {
            collectionsAdapter.setItems(collections);
            collectionsAdapter.notifyDataSetChanged();
            collectionsBinding.setViewModel(this);
        }
    }

    /**
     * Updates libraryOptions only; callers write preferences themselves.
     */
    public void saveFilters(Set<String> selected) {
        libraryOptions.setLanguagePreferences(selected);
    }

    /**
     * Header text built from collections, read by the collections binding.
     */
    @Override
    public String getBundleId() {
        return CollectionsHeaderKt.getCollectionsHeader(collections, getResources());
    }

    /**
     * Opens a full-screen grid of all collections whose adapter shares collections and
     * collectionsRecycler with the bar. allCollectionsShown is saved in instance state so the
     * dialog reopens after recreation.
     */
    public void showAllCollectionsDialog() {
        allCollectionsShown = true;
        LinearLayoutManager gridLayout = new GridLayoutManager(getActivity(), getResources()
                .getInteger(R.integer.all_collection_grid_columns));
        gridLayout.setOrientation(LinearLayoutManager.VERTICAL);

        allCollectionsDialog = new Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
        allCollectionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        allCollectionsDialog.setContentView(R.layout.collection_all);
        allCollectionsDialog.setCancelable(true);
        allCollectionsDialog.show();

        RecyclerView allCollectionsView = (RecyclerView) allCollectionsDialog
                .findViewById(R.id.collections_recycler_view);
        allCollectionsTitle = (TextView) allCollectionsDialog.findViewById(R.id.collections_title);

        Toolbar allCollectionsToolBar = (Toolbar) allCollectionsDialog.findViewById(R.id.allCollection_toolbar);
        allCollectionsToolBar.setTitle(getResources().getString(R.string.all_collections_title));
        allCollectionsToolBar.setNavigationOnClickListener(view -> {
            allCollectionsDialog.dismiss();
            allCollectionsShown = false;
        });

        allCollectionsView.setLayoutManager(gridLayout);
        CollectionsAdapter dialogAdapter = new CollectionsAdapter(getActivity(), collections, this,
                collectionsRecycler, newLayoutEnabled);
        allCollectionsView.setAdapter(dialogAdapter);
        // Opens scrolled to the chosen collection.
        allCollectionsView.scrollToPosition(selectedCollectionPosition);

        allCollectionsTitle.setText(buildAllCollectionsTitle(dialogAdapter.getItemCount()));
    }

    /**
     * Visible only when titles and collections both exist; read by the collections binding.
     */
    @Override
    public int getProgress() {
        return hasCollections() ? View.VISIBLE : View.GONE;
    }

    /**
     * Builds state that outlives the views: preferences, option objects, the JSON type for
     * language sets, and restored scroll and popup keys. The receiver and completion callback
     * registered here are released in onDestroy.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        getResources().getInteger(R.integer.collections_count);
        // Initial layout flag from the API context; in the public flavor onCreateView observes
        // later values.
        newLayoutEnabled = mDalnotixContext.getApiContext().isCollectionAndFilterImprovementsEnabled();
        itemStates = null;
        loadTask = null;
        gson = new Gson();
        favoritesManager = AppContainer.getInstance().getCsoSyncManager();
        userPrefs = mUserProfile.getPreferences();
        isTablet = ScreenUtils.isLargeScreen(getApplication());
        // The anonymous TypeToken subclass keeps the generic Set<String> type for Gson.
        setType = new TypeToken<Set<String>>() {
        }.getType();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Source Sans Pro Semibold.ttf");

        // Defaults; the preference reads below override grid mode, favorites and downloaded
        // titles.
        viewOptions = new FilterOptions();
        viewOptions.setTablet(ScreenUtils.isLargeScreen(getApplication()));
        viewOptions.setHasLanguages(Flavor.isPublicFlavor());
        viewOptions.setFavorites(false);
        viewOptions.setDownloadedOnly(!Flavor.isPublicFlavor());
        viewOptions.setCount(0);
        viewOptions.setShowDownloaded(userPrefs.getShowDownloadedTitles());

        footerModel = new FilterMessageViewModel();
        // getInt without a default gives 0 for a missing key, while the selected position defaults
        // to -1.
        if (savedInstanceState != null) {
            int first = savedInstanceState.getInt("LastFirstGridPosKey");
            int last = savedInstanceState.getInt("LastLastGridPosKey");
            restoredScroll = new Pair<>(first, last);
            pendingScrollPosition = savedInstanceState.getInt("LastSelectedPosKey", -1);
            pendingTitle = savedInstanceState.getString("LastSelectedTitleKey");
            selectedCollectionPosition = savedInstanceState.getInt("selectedCollectionPosition");
            openedPopupType = savedInstanceState.getString("settingsPopupType");
        } else if (Flavor.isPublicFlavor()) {
            mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                    .getInstance(requireContext().getAssets())
                    .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                            .SCREEN_NAME.getLookupKey()));
        }

        mLibraryManager.setCompletionCallback(this);
        brand = getApplication().getAxisManager().getAxis().brand;
        language = Locale.getDefault().getLanguage();
        mainHandler = new Handler();

        // With improvements enabled a default ALL_FILTER selection is stored first, so the read
        // below finds a value.
        if (AppContainer.getInstance().getApiContext().isCollectionAndFilterImprovementsEnabled()) {
            ensureLanguageSelection();
            viewOptions.setHasContent(defaultFilterSet().size() > 2);
        }
        String restored = userPrefs.getFilterLanguageArray();
        Set<String> selected = new HashSet<>();
        // Without a stored selection the options start with an empty set.
        if (restored != null) {
            selected = gson.fromJson(restored, setType);
        }
        this.libraryOptions = new LibraryOptions(userPrefs.getShowDownloadedTitles(),
                selected, defaultFilterSet());
        viewOptions.setShowAll(userPrefs.getShowTitlesAsGrid());
        viewOptions.setFavorites(userPrefs.getFilterFavorites());

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(foregroundReceiver,
                new IntentFilter("application_foregrounded"));
        csoStoreManager = AppContainer.getInstance().getCsoStoreManager();
        // Checks attachment before posting to the UI thread, then requeries only if the fragment
        // is still resumed when the post runs.
        this.listener = new CsoSyncManager.ConflictListener() {
            @Override
            public void onConflictsResolved() {
                if (getActivity() != null) {
                    runOnUi(() -> {
                        if (isResumed()) {
                            refreshLibrary();
                        }
                    });
                }
            }
        };
        // onCreateView reopens the dialog when this is true.
        if (savedInstanceState != null) {
            allCollectionsShown = savedInstanceState.getBoolean("showCollectionAllDialog");
        }
    }

    /**
     * Inflates the menu, reveals developer items in dev mode, and tints the settings and search
     * icons with the brand title color, or white when there is no brand or its color is
     * transparent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library_fragment, menu);

        if (getActivity() != null && DalnotixApplication.getInstance(getActivity()).isDevModeEnabled()) {
            menu.findItem(R.id.action_dev_force_sync_library).setVisible(true);
            menu.findItem(R.id.action_dev_force_clear_disk_cache).setVisible(true);
            menu.findItem(R.id.action_dev_dump_graph).setVisible(true);
            menu.findItem(R.id.action_dev_import_from_sd).setVisible(true);
            menu.findItem(R.id.action_dev_extend_forced_update_deadline).setVisible(true);
        }

        int iconColor = Color.WHITE;
        if (brand != null && brand.titleColorInt != Color.TRANSPARENT) {
            iconColor = brand.titleColorInt;
        }

        searchItem = menu.findItem(R.id.action_search);
        // Clearing the action view makes search act as a plain button that opens the search
        // screen.
        MenuItemCompat.setActionView(searchItem, (View) null);

        searchItem.setOnMenuItemClickListener(menuItem -> {
            mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                    .getInstance(requireContext().getAssets())
                    .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT,
                            LibraryEvents.SEARCH_BAR.getLookupKey()));
            openSearchActivity();
            // Returning false lets normal menu handling continue after logging and opening search.
            return false;
        });

        MenuItem settings = menu.findItem(R.id.action_settings);
        settings.getIcon().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        settings.setVisible(!Flavor.isPublicFlavor());
        // The search icon is copied from its constant state and mutated so the tint doesn't change
        // other users of the same drawable.
        Drawable searchButton = searchItem.getIcon().getConstantState().newDrawable().mutate();
        searchButton.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        searchItem.setIcon(searchButton);
    }

    /**
     * Builds the root view, collections bar, grid and adapter, the flavor-specific top views and
     * the filter map; the adapter shows no titles until onResume calls refreshLibrary, since
     * bundleList is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_library, container, false);

        if (Flavor.isPublicFlavor()) {
            learningViewModel = new ViewModelProvider(requireActivity()).get(LearningViewModel.class);
        }

        setupCollectionsBar();

        progressBar = (ProgressBar) rootView.findViewById(R.id.lib_loading);
        firstTimeLoadingView = (LinearLayout) rootView.findViewById(R.id.first_time_loading_view);
        bannerCard = (CardView) rootView.findViewById(R.id.banner_card);
        bannerText = (TextView) rootView.findViewById(R.id.banner_text);
        gridRecycler = (RecyclerWithHeaderAndFooter) rootView.findViewById(R.id.bundleTitleGridView);
        adapter = new LibraryAdapter(getActivity());
        gridRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && recyclerView.canScrollVertically(1)
                        && recyclerView.canScrollVertically(-1)) {
                    mApplication.logFirebaseEventWithParams(AnalyticsDataSource
                            .Companion.getInstance(requireContext().getAssets())
                            .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                                    .SCROLL_INKDOCS.getLookupKey()));
                }
            }
        });
        gridRecycler.setAdapter(adapter);
        gridRecycler.setGrid(viewOptions.isShowAll());

        // Portrait grid mode takes its column count from resources.
        if (isPortrait() && viewOptions.isShowAll()) {
            gridRecycler.setNumberOfColumns(getResources().getInteger(R.integer.library_grid_columns));
        }

        if (Flavor.isPublicFlavor()) {
            learningViewModel.getDisplayNewLibraryUX().observe(getViewLifecycleOwner(), newLibraryUx -> {
                // A changed layout flag rebuilds the collections adapter and rebinds the grid,
                // whose header type depends on it.
                if (newLayoutEnabled != newLibraryUx.booleanValue()) {
                    newLayoutEnabled = newLibraryUx;
                    setupCollectionsAdapter();
                    adapter.notifyDataSetChanged();
                }
            });

            languageFilterPrompt = (RelativeLayout) rootView.findViewById(R.id.language_filtering_prompt);
            languageFilterPrompt.findViewById(R.id.lanugage_prompt_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anchors at the header's settings view once created, else at the tapped
                    // button.
                    View layout = librarySettingsView != null ? librarySettingsView : view;
                    showLibrarySettings(layout, true);
                }
            });
            // A prompt that was showing before is checked again against the current library.
            if (userPrefs.isLanguagePromptShowing()) {
                updateLanguagePrompt();
            }
        } else {
            RelativeLayout shopView = (RelativeLayout) rootView.findViewById(R.id.shop_top_bar);
            // Outside the public flavor a shop bar opens the shop when online, or an offline
            // dialog.
            shopView.setOnClickListener(view -> {
                FragmentActivity activity = getActivity();
                if (!NetworkChecker.isOnline(activity)) {
                    DialogUtils.showDialogWithActivityResources(activity, R.string.context_network_offline_title,
                            R.string.context_network_offline_message, false, "network_alert");
                } else {
                    ShopNavigator.open(activity, "library_button");
                }
            });
            shopView.setVisibility(View.VISIBLE);
        }

        libraryView = rootView.findViewById(R.id.library_view);
        filterMap = new HashMap<>();
        // A filter that fails to construct is logged and left out; selectFilterMode falls back to
        // the All filter, which must then be present.
        for (Class clazz : FILTER_CLASSES) {
            try {
                LibraryFilter filter = (LibraryFilter) clazz.getDeclaredConstructor(LibraryFragment.class)
                        .newInstance(this);
                filterMap.put(filter.getName(), filter);
            } catch (Exception e) {
                DebugLog.logErrorWithException(TAG, null, e);
            }
        }

        noBooksView = rootView.findViewById(R.id.no_books_view);
        freeChaptersView = rootView.findViewById(R.id.get_free_chapters_view);

        if (allCollectionsShown) {
            showAllCollectionsDialog();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the callback and receiver registered in onCreate.
        mLibraryManager.setCompletionCallback(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(foregroundReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners are removed before cancel because cancelling calls onAnimationEnd, which would
        // touch views.
        if (transitionAnimator != null) {
            transitionAnimator.removeAllListeners();
            transitionAnimator.cancel();
            transitionAnimator = null;
        }
    }

    @Override
    public void onDownloadCancelled(DownloadStatus2 status) {
        // Clears the paused flag before the cell is updated from the status.
        if (status.isPaused()) {
            status.setPaused(false);
        }
        updateItemForStatus(status);
    }

    @Override
    public void onDownloadFailed(DownloadStatus2 status) {
        updateItemForStatus(status);
        // A standalone download with error code 10 also shows a long toast from the disk space
        // message resource.
        if (status.isStandalone() && status.getError().errorCode == 10) {
            Toast.makeText(getActivity(), getResources().getString(R.string
                    .content_download_notification_error_insufficient_disk_space), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDownloadFinished(DownloadStatus2 status) {
        // A finished download can change which titles the filters return, so the whole list is
        // queried again.
        refreshLibrary();
        if (Flavor.isPublicFlavor()) {
            refreshCollectionBar();
        }
    }

    @Override
    public void onDownloadProgress(DownloadStatus2 status) {
        updateItemForStatus(status);
    }

    @Override
    public void onDownloadQueued(DownloadStatus2 status) {
        updateItemForStatus(status);
    }

    @Override
    public void onLibraryUpdateFailed(LibraryManager.LibraryUpdateException e) {
        // Library manager callbacks post their work to the UI thread because they change views.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLibraryUpdateFinished() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (Flavor.isPublicFlavor()) {
                    updateLanguagePrompt();
                }
                refreshLanguageFilters();
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);

                // With titles present, auto-download starts when enabled; an empty cursor is
                // requeried so newly synced titles appear.
                if (bundleList != null && bundleList.getCount() != 0) {
                    if (mDalnotixContext.getApiContext().isAutoDownloadEnabled(getActivity())) {
                        mLibraryManager.autoDownloadBundles(getActivity(), bundleList);
                    }
                } else {
                    refreshLibrary();
                }
            }
        });
    }

    @Override
    public void onLibraryUpdateStarted() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLibraryUpdated() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshLanguageFilters();
                refreshLibrary();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Developer items dump the library id, extend the update deadline, clear the image disk
        // cache, force a sync or import from SD; force sync returns true without calling super,
        // the others reach super.
        switch (item.getItemId()) {
            case R.id.action_dev_dump_graph: {
                String filename = mLibrary.getLibraryId();
                Toast.makeText(getActivity(), getString(R.string.dev_graph_dumped, filename), Toast.LENGTH_LONG)
                        .show();
                break;
            }
            case R.id.action_dev_extend_forced_update_deadline:
                getApplication().getAxisAppUpdateManager().displayQaOnlyForceUpdateDialog(requireContext());
                break;
            case R.id.action_dev_force_clear_disk_cache:
                if (mDalnotixContext.getImageLoader().clearDiskCache()) {
                    DebugLog.logVerbose(TAG, "Cache file deleted successfully!");
                } else {
                    DebugLog.logVerbose(TAG, "Could not delete cached file");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_dev_force_sync_library:
                if (mLibraryManager.isBusy()) {
                    DialogUtils.showDialogFromFragment(this, getString(R.string
                            .dev_library_being_synced_alert_title), getString(R.string
                            .dev_library_being_synced_alert_message), false, "adialog");
                } else {
                    // A sync already running shows a dialog instead of restarting.
                    mLibraryManager.restartUpdate(true);
                }
                return true;
            case R.id.action_dev_import_from_sd:
                importFromSd();
                break;
            case R.id.action_settings:
                // From the activity, as ProfileFragment does: MainActivity acts on its result (checkForUpdate).
                getActivity().startActivityForResult(new Intent(getActivity(), MoreSettingsActivity.class), 1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the state onResume reads back, removes every library manager listener onResume added,
     * and closes the shared popup.
     */
    @Override
    public void onPause() {
        uiHandler.removeCallbacks(hideBannerRunnable);
        mLibraryManager.removeContentListener(this);
        userPrefs.setLibraryTitleSortKey(sortOrder);
        // Downloaded mode is saved from the active filter's name.
        userPrefs.setShowDownloadedTitles("Downloaded Books Filter".equals(activeFilter.getName()));
        userPrefs.setFilterCollectionId(currentCollectionId);
        userPrefs.setShowTitlesAsGrid(viewOptions.isShowAll());
        mLibraryManager.removeLibraryUpdateListener(this);
        mLibraryManager.removeDownloadListener(this);
        mLibraryManager.removeContentUpdateListener(libraryListener);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (Flavor.isPublicFlavor()) {
            favoritesManager.removeObserver(this.listener);
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Disable the import from sd card menu item if the card is not readable.
        if (getActivity() != null && DalnotixApplication.getInstance(getActivity()).isDevModeEnabled()) {
            File externalDir = mLibraryManager.getExternalDir();
            menu.findItem(R.id.action_dev_import_from_sd).setEnabled(StorageUtils.isReadable(externalDir));
        }
    }

    /**
     * Reads stored filters, sort order and collection, registers listeners, picks the filter and
     * requeries before restoring scroll; each later step depends on the fields set earlier.
     */
    @Override
    public void onResume() {
        super.onResume();

        Set<String> restored = loadSelectedFilters();
        String currentName = userPrefs.getShowDownloadedTitles() ? "Downloaded Books Filter" :
                "All Books Filter";
        // Changed filters make saved positions meaningless, so the grid starts at the top.
        if (shouldReloadFilters(restored, currentName)) {
            gridRecycler.scrollToPosition(0);
            restoredScroll = null;
        }

        filterName = currentName;
        selectedFilters = restored;
        currentCollectionId = userPrefs.getFilterCollectionId();

        mLibraryManager.addContentListener(this);
        sortOrder = userPrefs.getLibraryTitleSortKey();

        collator = Collator.getInstance(Locale.getDefault());

        mLibraryManager.addLibraryUpdateListener(this);
        mLibraryManager.addGlobalDownloadListener(this);
        // An uninitialized library is loaded, through collection pages in the public flavor.
        if (!mLibrary.isInitialized()) {
            reloadLibrary();
        }
        mLibraryManager.addContentUpdateListener(libraryListener);

        // Must follow the filterName update and come before refreshLibrary, which dereferences
        // activeFilter.
        selectFilterMode();

        DebugLog.logVerbose(TAG, "onResume: showTitlesAsGrid = " + userPrefs.getShowTitlesAsGrid());
        viewOptions.setShowAll(userPrefs.getShowTitlesAsGrid());
        gridRecycler.setGrid(viewOptions.isShowAll());

        boolean isHabitatUser = mDalnotixContext.getApiContext().getAccount().habitatUser;
        boolean isPublishInfoCheckedOnce = userPrefs.getShowPublishInfoSetForHabitatUserFirstTimeLogin();
        // Runs only on the first resume where the account's habitatUser flag is set, outside the
        // public flavor.
        if (isHabitatUser && !isPublishInfoCheckedOnce && !Flavor.isPublicFlavor()) {
            userPrefs.setShowPublishInfo(true); //show build numbers
            userPrefs.setShowPublishInfoSetForHabitatUserFirstTimeLogin(true); //show it just once
        }
        // Progress shows while the manager is busy, and only when an access token exists.
        if (mDalnotixContext.getApiClient().hasAccessToken()) {
            if (mLibraryManager.isBusy()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
            }
        }

        refreshLibrary();
        if (Flavor.isPublicFlavor()) {
            refreshCollectionBar();
        }
        // A saved range is replayed once and then cleared.
        if (restoredScroll != null) {
            restoreScrollPosition(restoredScroll);
        }
        restoredScroll = null;

        // Downloads for the titles now loaded are resumed.
        mLibraryManager.resumeDownloads(getActivity(), bundleList);

        if (Flavor.isPublicFlavor()) {
            String siteId = AppContainer.getInstance().getApiContext().getSiteId();
            favoritesManager.addObserver(siteId, CsoType.FAVORITE_TITLES, listener);
            if (getContext() != null && mApplication.isAnalyticsEnabled()) {
                // The banner is fetched only while the analytics flag is on, and both outcomes
                // turn it off, so later resumes don't fetch again unless it is set again.
                new BannerMessageFetcher().fetchBannerMessage(getContext(), new CallBackInterface<BannerMessageDetails>() {
                    @Override
                    public void onSuccess(BannerMessageDetails bannerMessageDetails) {
                        mApplication.setAnalyticsEnabled(false);
                        if (bannerMessageDetails.getShouldDisplay()) {
                            // Don't display the banner above the target API level
                            int currentAPILevel = Build.VERSION.SDK_INT;
                            // A target API level limits display to devices at or below it.
                            // Example: target "30" shows on API 29 and 30 but not 31; a missing or
                            // empty target always shows.
                            if (bannerMessageDetails.getTargetAPILevel() != null && !bannerMessageDetails
                                    .getTargetAPILevel().isEmpty()) {
                                if (currentAPILevel <= Integer.parseInt(bannerMessageDetails
                                        .getTargetAPILevel())) {
                                    showBanner(bannerMessageDetails.getBannerMessage());
                                }
                            } else {
                                showBanner(bannerMessageDetails.getBannerMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        mApplication.setAnalyticsEnabled(false);
                    }
                });
            }
        }
    }

    /**
     * Saves the visible range, pending title or position, collection index, open popup key and
     * dialog flag for onCreate to read back.
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);

        Pair<Integer, Integer> scrollRange = currentScrollPair();
        if (scrollRange != null) {
            outState.putInt("LastFirstGridPosKey", scrollRange.first);
            outState.putInt("LastLastGridPosKey", scrollRange.second);
            // Also kept in memory so a resume without recreation restores the same range.
            restoredScroll = scrollRange;
        }

        if (pendingScrollPosition != -1) {
            outState.putInt("LastSelectedPosKey", pendingScrollPosition);
        }
        if (pendingTitle != null) {
            outState.putString("LastSelectedTitleKey", pendingTitle);
        }

        outState.putInt("selectedCollectionPosition", selectedCollectionPosition);

        if (openedPopupType != null) {
            outState.putString("settingsPopupType", openedPopupType);
        } else {
            // A closed popup removes the key so an old value isn't restored.
            outState.remove("settingsPopupType");
        }

        // The dialog counts as shown if the flag is set or the dialog is showing.
        if (allCollectionsDialog != null || allCollectionsShown) {
            boolean result = allCollectionsShown;
            if (allCollectionsDialog != null) {
                result = result || allCollectionsDialog.isShowing();
            }
            outState.putBoolean("showCollectionAllDialog", result);
        }
    }

    @Override
    public void onStop() {
        // Cancels the API calls the activity tracks, including collection page requests.
        if (Flavor.isPublicFlavor()) {
            ((BaseActivity) getActivity()).cancelRegisteredApiCalls();
        }
        super.onStop();
    }

    /**
     * Updates the cell first, then starts the auto bundle download on a later pass of the main
     * looper.
     */
    @Override
    public void onUpdateUnpacked(final DownloadStatus2 status) {
        updateItemForStatus(status);
        // Use the handler to avoid reentrancy
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLibraryManager.downloadAutoBundle(getApplication(), status.bundleHistoryId, status.isAutoDownload);
            }
        });
    }

    /**
     * Requeries and cancels notifications for the removed bundles; an empty set skips
     * cancellation.
     */
    @Override
    public void onBundlesRemoved(final Set<String> bundleHistoryIds) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshLibrary();
                if (bundleHistoryIds.size() > 0) {
                    cancelNotifications(bundleHistoryIds);
                }
            }
        });
    }

    /**
     * Pages are fetched one after another, 20 per page, starting at page "0". The library manager
     * starts after the last page has been saved, or when a page request fails (not when cancelled).
     */
    public void loadCollectionsPage(String page) {
        String organizationId = mApplication.getAxisManager().getAxis().site.organizationId;
        final Call<Response<List<CollectionResult>>> call = mDalnotixContext.getApiClient().getApiService()
                .getCollections(organizationId, page, 20);
        // Without an activity no request is sent and the library manager isn't started.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Registered with the activity so onStop can cancel it; each completion path removes it
        // again.
        activity.addApiCall(call);
        call.enqueue(new Callback<Response<List<CollectionResult>>>() {
            @Override
            public void onFailure(Call<Response<List<CollectionResult>>> failedCall, Throwable error) {
                // A call cancelled by onStop starts nothing; the next resume loads the library again.
                if (!failedCall.isCanceled()) {
                    mLibraryManager.start(activity.getApplicationContext(), sortOrder);
                }
                activity.removeApiCall(call);
            }

            @Override
            public void onResponse(Call<Response<List<CollectionResult>>> responseCall,
                    retrofit2.Response<Response<List<CollectionResult>>> response) {
                Response<List<CollectionResult>> body = response.body();
                // Each non-empty page is saved, then paging decides whether to fetch the page
                // named by pageNext or start the library manager. Example: 45 collections arrive
                // as pages of 20, 20 and 5, and the manager starts after the third.
                if (body.result.size() > 0) {
                    mLibrary.saveCollectionResults(body.result);
                }
                Response.Info.Paging paging = body.info.paging;
                if (paging.moreResults) {
                    loadCollectionsPage(paging.pageNext);
                } else {
                    mLibraryManager.start(activity.getApplicationContext(), sortOrder);
                }
                activity.removeApiCall(call);
            }
        });
    }

    /**
     * Stores a one-element set holding ALL_FILTER only when nothing is stored; the LanguageItem
     * supplies just the code.
     */
    public final void ensureLanguageSelection() {
        if (userPrefs.getFilterLanguageArray() == null) {
            // Save the "all languages" item as the default selection
            LanguageItem languageItem = new LanguageItem(Library.ALL_FILTER, getString(R.string
                    .all_language_option));
            Set<String> defaultFilter = new HashSet<>();
            defaultFilter.add(languageItem.languageCode);
            userPrefs.setFilterLanguageArray(gson.toJson(defaultFilter));
        }
    }

    /**
     * Falls back to the All filter for an unknown name; switching filters discards the saved
     * scroll.
     */
    public final void selectFilterMode() {
        LibraryFilter filter = filterMap.get(filterName);
        if (filter == null) {
            filter = filterMap.get("All Books Filter");
        }
        if (activeFilter != filter) {
            restoredScroll = null; // Don't restore position when returning to a view
            activeFilter = filter;
        }
    }

    /**
     * Never shows inside a collection. It shows, and the preference records it, when nothing is
     * stored, the library has more than one language and isLanguageSelected is true for the device
     * language; when something is stored or at most one language exists it hides and the
     * preference is cleared.
     */
    public void updateLanguagePrompt() {
        if (!TextUtils.isEmpty(currentCollectionId)) {
            return;
        }

        int counter = mLibrary.getLanguageCount();

        if (userPrefs.getFilterLanguageArray() == null && counter > 1) {
            if (mLibrary.isLanguageSelected(language)) {
                languageFilterPrompt.setVisibility(View.VISIBLE);
                userPrefs.setLanguagePromptShowing(true);
            } else {
                languageFilterPrompt.setVisibility(View.GONE);
            }
        } else {
            languageFilterPrompt.setVisibility(View.GONE);
            userPrefs.setLanguagePromptShowing(false);
        }
    }

    /**
     * Reopens the settings UI named by openedPopupType once the header exists to anchor it.
     * Tablets map keys to popups anchored on header views; phones map sort, download and language
     * keys to sheet types, and "librarySettingsOpened" reopens nothing on phones.
     */
    public final void restoreSettingsPopup() {
        if (openedPopupType != null) {
            int i;
            if (viewOptions.isTablet()) {
                switch (openedPopupType) {
                    case "languageSettingsOpened":
                        i = 3;
                        break;
                    case "sortSettingsOpened":
                        i = 0;
                        break;
                    case "downloadSettingsOpened":
                        i = 2;
                        break;
                    case "librarySettingsOpened":
                        i = 1;
                        break;
                    default:
                        i = -1;
                        break;
                }

                switch (i) {
                    case 0:
                        showSortSettings(sortOptionView, true);
                        break;
                    case 1:
                        showLibrarySettings(librarySettingsView, true);
                        break;
                    case 2:
                        showDownloadSettings(downloadedOptionView, true);
                        break;
                    case 3:
                        showLanguageSettings(languageOptionView, true);
                        break;
                    default:
                        break;
                }
            } else {
                switch (openedPopupType) {
                    case "downloadSettingsOpened":
                        i = 1;
                        break;
                    case "sortSettingsOpened":
                        i = 0;
                        break;
                    case "languageSettingsOpened":
                        i = 2;
                        break;
                    default:
                        i = -1;
                        break;
                }

                switch (i) {
                    case 0:
                        showSelectionMenu(true, LibrarySelectionMenuType.SORT);
                        break;
                    case 1:
                        showSelectionMenu(true, LibrarySelectionMenuType.DOWNLOAD);
                        break;
                    case 2:
                        showSelectionMenu(true, LibrarySelectionMenuType.LANGUAGE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Refreshes available languages after library changes; more than two entries, ALL_FILTER
     * included, marks content worth filtering.
     */
    public void refreshLanguageFilters() {
        if (libraryOptions != null) {
            HashSet<String> languages = defaultFilterSet();
            libraryOptions.setAvailableLanguages(languages);
            viewOptions.setHasContent(languages.size() > 2);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onBundlesUnlinked(Set<String> bundleHistoryIds) {
    }

    /**
     * Tracks one content update check: onStart resets the counters, each found update marks the
     * matching visible cell's state as updated, and onStopContentUpdateCheck shows a summary toast
     * on the UI thread.
     */
    public class ContentUpdateObserver implements LibraryManager.ContentUpdateListener {
        public boolean errorOccurred;
        public int matchCount;
        public boolean showToasts;
        public boolean completed;

        @Override
        public void onContentUpdateFound(String bundleHistoryId, List<BundlePart> entities) {
            // A call with both values null signals that the check completed rather than reporting
            // an update.
            if (entities == null && bundleHistoryId == null) {
                completed = true;
            } else {
                // matchCount rises once per report and once more when a visible cell matches; the
                // summary only checks whether it is above zero.
                matchCount++;
                // Skip over lead-in views
                for (int i = getHeaderCount(); i < gridRecycler.getChildCount(); i++) {
                    LibraryItemView cell = getItemViewAt(i);
                    if (cell != null && bundleHistoryId.equals(cell.getBundle().bundleHistoryId)) {
                        matchCount++;
                        // Only the first matching cell with a state is marked; the redraw is
                        // posted to the UI thread.
                        if (itemStates.length > cell.getItemPos() && itemStates[cell.getItemPos()] != null) {
                            itemStates[cell.getItemPos()].updated = true;
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // Errors are recorded for the summary; the error toast shows only when toasts were
            // requested at start.
            errorOccurred = true;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (showToasts) {
                        Toast.makeText(getActivity(), R.string.content_update_error_toast, Toast
                                .LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onStart(boolean showToasts) {
            errorOccurred = false;
            matchCount = 0;
            this.showToasts = showToasts;
            completed = false;
        }

        @Override
        public boolean onStopContentUpdateCheck() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Avoid the case of the activity exiting while this Runnable is running
                    if (!isAdded()) {
                        return;
                    }
                    // After an error the count shows only if some update was found; with zero
                    // updates the zero message shows only when toasts were requested and
                    // completion wasn't signalled; otherwise the count shows. Returns false.
                    int count = mLibrary.getContentUpdatePartCount();
                    String completionText;
                    boolean showCompletionToast = true;
                    if (errorOccurred) {
                        if (matchCount > 0) {
                            completionText = getString(R.string.content_update_n_info_toast, count);
                        } else {
                            completionText = null;
                        }
                    } else if (count == 0) {
                        completionText = getString(R.string.content_update_0_info_toast);
                        showCompletionToast = showToasts && !completed;
                    } else {
                        completionText = getString(R.string.content_update_n_info_toast, count);
                    }
                    if (completionText != null && showCompletionToast) {
                        Toast.makeText(getActivity(), completionText, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return false;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, scans external bundles in the background and reports
     * counts in a toast; an exception is logged and recorded, leaving null stats and the not-ready
     * toast.
     */
    public class ImportFromSdTask extends AsyncTask<Void, Void, LibraryManager.UpdateStats> {
        public ProgressDialog progressDialog;

        public ImportFromSdTask() {
        }

        @Override
        public LibraryManager.UpdateStats doInBackground(Void... voids) {
            LibraryManager.UpdateStats stats = null;
            try {
                stats = mLibraryManager.scanExternalBundles();
            } catch (Exception e) {
                DebugLog.logVerboseError(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return stats;
        }

        @Override
        public void onPostExecute(LibraryManager.UpdateStats stats) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (stats == null) {
                Toast.makeText(getActivity(), R.string
                        .error_loading_library_content_sd_card_not_ready, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string
                        .import_from_sd_card_success, stats.updatedBundleCount,
                        stats.bundleCount, stats.updatedItemCount, stats.itemCount, stats.failedCount),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string
                    .importing_from_sd_card), true, false);
        }
    }

    /**
     * Differs from AllBooksFilter only by passing TRUE where that filter passes null in the title
     * query.
     */
    public class DownloadedBooksFilter extends BaseLibraryFilter {
        public DownloadedBooksFilter() {
            super();
        }

        @Override
        public CursorRow getTitles() {
            return mLibrary.queryTitles(sortOrder, null, Boolean.TRUE, selectedFilters, currentCollectionId,
                    viewOptions.isFavorites());
        }

        /**
         * Never reached through refreshLibrary, because downloaded-only mode always counts as an
         * active filter and keeps the list visible.
         */
        @Override
        public void showEmptyState() {
        }

        /**
         * This string is also compared literally in refreshLibrary, updateFooterState,
         * applyLibraryOptions, onResume and onPause.
         */
        @Override
        public String getName() {
            // Should match the value displayed in the UI
            return "Downloaded Books Filter";
        }
    }

    /**
     * Queries without the downloaded restriction; its empty state replaces the list with the
     * no-books view, plus the free chapters view outside the public flavor.
     */
    public class AllBooksFilter extends BaseLibraryFilter {
        public AllBooksFilter() {
            super();
        }

        @Override
        public void showEmptyState() {
            libraryView.setVisibility(View.GONE);
            noBooksView.setVisibility(View.VISIBLE);
            if (!Flavor.isPublicFlavor()) {
                freeChaptersView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public CursorRow getTitles() {
            return mLibrary.queryTitles(sortOrder, null, null, selectedFilters, currentCollectionId,
                    viewOptions.isFavorites());
        }

        @Override
        public String getName() {
            // Should match the value displayed in the UI
            return "All Books Filter";
        }
    }

    public abstract class BaseLibraryFilter implements LibraryFilter {
    }

    /**
     * Contract used by refreshLibrary: getTitles runs the query with the fragment's current
     * settings, getName keys filterMap, and showEmptyState handles an empty, unfiltered result.
     */
    public interface LibraryFilter {
        void showEmptyState();

        CursorRow getTitles();

        String getName();
    }

    /**
     * Cached per display position so rebinding doesn't query the library again; download, update
     * and favorite callbacks change it in place.
     */
    public static class ItemState {
        public String title;
        public Bundle bundle;
        public boolean downloaded;
        public boolean updated;
        public boolean favorite;
    }

    /**
     * Forwards clicks and long clicks to the LibraryItemView at the holder's root, which must be
     * of that type.
     */
    public class GridItemViewHolder extends RecyclerWithHeaderAndFooter.BindingViewHolder
            implements View.OnLongClickListener, View.OnClickListener {
        public final View itemRoot;

        public GridItemViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            itemView.setOnClickListener(this);
            itemRoot.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ((LibraryItemView) v).handleClick();
        }

        @Override
        public boolean onLongClick(View v) {
            return ((LibraryItemView) v).handleLongClick();
        }
    }

    /**
     * Serves fixed headers, a footer and title cells from bundleList; title states are built on
     * first bind.
     */
    public class LibraryAdapter extends RecyclerWithHeaderAndFooter.HeaderFooterAdapter {
        /**
         * Old-layout header: primary opens sort, secondary toggles grid and list and stores and
         * logs it, tertiary opens settings.
         */
        public final ResultActionListener headerCallbacks = new ResultActionListener() {
            @Override
            public void onPrimaryClick(View source) {
                showSortSettings(source, false);
            }

            @Override
            public void onSecondaryClick(View source) {
                boolean enabled = !viewOptions.isShowAll();
                viewOptions.setShowAll(enabled);
                userPrefs.setShowTitlesAsGrid(enabled);
                gridRecycler.setGrid(enabled);
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                        .getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                                .LAYOUT_CHANGED.getLookupKey(), enabled ? "Grid" : "List"));
            }

            @Override
            public void onTertiaryClick(View source) {
                showLibrarySettings(source, false);
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                        .getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                                .SETTINGS_BUTTON.getLookupKey()));
            }
        };
        /**
         * Favorites toggle in the old header; acts only when the value changes, then requeries and
         * rebinds.
         */
        public final ViewToggleListener downloadToggleListener = new ViewToggleListener() {
            @Override
            public void onToggle(View source, boolean checked) {
                if (viewOptions.isFavorites() != checked) {
                    viewOptions.setFavorites(checked);
                    userPrefs.setFilterFavorites(checked);
                    refreshLibrary();
                    if (Flavor.isPublicFlavor()) {
                        refreshCollectionBar();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        /**
         * Tablet new header: down opens sort, focus change sets the layout (selected means list),
         * up opens download, hover sets favorites (oncoming false turns them on), cancel opens
         * language; none scroll first.
         */
        public final TouchStateListener settingsHeaderListener = new TouchStateListener() {
            @Override
            public void onTouchDown(View source) {
                showSortSettings(source, false);
            }

            @Override
            public void onFocusChanged(View source, boolean selected) {
                boolean enabled = !selected;
                viewOptions.setShowAll(enabled);
                userPrefs.setShowTitlesAsGrid(enabled);
                gridRecycler.setGrid(enabled);
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                        .getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                                .LAYOUT_CHANGED.getLookupKey(), enabled ? "Grid" : "List"));
            }

            @Override
            public void onTouchUp(View source) {
                showDownloadSettings(source, false);
            }

            @Override
            public void onHoverChanged(View source, boolean oncoming) {
                boolean retracting = !oncoming;
                viewOptions.setFavorites(retracting);
                userPrefs.setFilterFavorites(retracting);
                refreshLibrary();
                if (Flavor.isPublicFlavor()) {
                    refreshCollectionBar();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTouchCancel(View source) {
                showLanguageSettings(source, false);
            }
        };
        /**
         * Phone new header: same layout and favorites handling as the tablet one, but sort,
         * download and language open the settings sheet.
         */
        public final TouchStateListener sortHeaderListener = new TouchStateListener() {
            @Override
            public void onTouchDown(View source) {
                showSelectionMenu(false, LibrarySelectionMenuType.SORT);
            }

            @Override
            public void onFocusChanged(View source, boolean selected) {
                boolean enabled = !selected;
                viewOptions.setShowAll(enabled);
                userPrefs.setShowTitlesAsGrid(enabled);
                gridRecycler.setGrid(enabled);
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                        .getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents
                                .LAYOUT_CHANGED.getLookupKey(), enabled ? "Grid" : "List"));
            }

            @Override
            public void onTouchUp(View source) {
                showSelectionMenu(false, LibrarySelectionMenuType.DOWNLOAD);
            }

            @Override
            public void onHoverChanged(View source, boolean oncoming) {
                boolean retracting = !oncoming;
                viewOptions.setFavorites(retracting);
                userPrefs.setFilterFavorites(retracting);
                refreshLibrary();
                if (Flavor.isPublicFlavor()) {
                    refreshCollectionBar();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTouchCancel(View source) {
                showSelectionMenu(false, LibrarySelectionMenuType.LANGUAGE);
            }
        };
        /**
         * Handles cell actions: download, queued update, remove, favorite and open.
         */
        public final LibraryItemView.ActionListener itemActionListener = new LibraryItemView.ActionListener() {
            @Override
            public void onDownloadClicked(LibraryItemView view) {
                mLibraryManager.downloadBundle(getActivity(), view.getBundle().bundleHistoryId, false);
            }

            @Override
            public void onUpdateClicked(LibraryItemView view) {
                mLibraryManager.queueBundleDownload(getActivity(), view.getBundle().bundleHistoryId, false);
            }

            @Override
            public void onRemoveClicked(final LibraryItemView view) {
                // A queued download is cancelled first and the bundle deleted only when the cancel
                // callback arrives; that one-time listener removes itself on cancel, failure or
                // finish. With no queued download the bundle is deleted at once.
                DownloadStatus2 status = mLibraryManager.getLastQueuedDownload(view.getBundle().bundleHistoryId);
                if (status != null) {
                    // Delete the bundle once the running download has been cancelled
                    mLibraryManager.addChapterDownloadListener(status.bundleHistoryId, status.chapterId, new DownloadListener() {
                        @Override
                        public void onDownloadCancelled(DownloadStatus2 cancelledStatus) {
                            mLibraryManager.deleteBundle(cancelledStatus.bundleHistoryId);
                            mLibraryManager.removeDownloadListener(this);
                            // The state at the view's position is marked not downloaded before
                            // requerying.
                            itemStates[view.getItemPos()].downloaded = false;
                            refreshLibrary();
                            if (Flavor.isPublicFlavor()) {
                                refreshCollectionBar();
                            }
                        }

                        @Override
                        public void onDownloadFailed(DownloadStatus2 failedStatus) {
                            mLibraryManager.removeDownloadListener(this);
                        }

                        @Override
                        public void onDownloadFinished(DownloadStatus2 finishedStatus) {
                            mLibraryManager.removeDownloadListener(this);
                        }

                        @Override
                        public void onDownloadProgress(DownloadStatus2 progressStatus) {
                        }

                        @Override
                        public void onDownloadQueued(DownloadStatus2 queuedStatus) {
                        }

                        @Override
                        public void onUpdateUnpacked(DownloadStatus2 unpackedStatus) {
                        }
                    });
                    mLibraryManager.cancelDownload(getActivity(), view.getBundle().bundleHistoryId, null);
                } else {
                    mLibraryManager.deleteBundle(view.getBundle().bundleHistoryId);
                    itemStates[view.getItemPos()].downloaded = false;
                    refreshLibrary();
                    if (Flavor.isPublicFlavor()) {
                        refreshCollectionBar();
                    }
                }
            }

            @Override
            public void onFavoriteChanged(LibraryItemView view, boolean favorite) {
                itemStates[view.getItemPos()].favorite = favorite;
                String bundleHistoryId = view.getBundle().bundleHistoryId;
                GraphNode titleNode = mLibrary.getTitleObject(bundleHistoryId);
                if (titleNode != null) {
                    mLibrary.setFavorited(titleNode, favorite);
                }
                // In the public flavor the favorites list in the site's FAVORITE_TITLES object is
                // edited through a set, so duplicates collapse, then merged and pushed. An empty
                // list marks the object inactive; a missing object or list is created holding just
                // this id.
                if (Flavor.isPublicFlavor()) {
                    String siteId = AppContainer.getInstance().getApiContext().getSiteId();
                    if (siteId != null) {
                        CsoStore store = csoStoreManager.getCso(CsoType.FAVORITE_TITLES);
                        Cso cso = store.retrieveFirst(siteId);
                        List<String> favorites = null;
                        if (cso != null) {
                            favorites = (List<String>) cso.data.get("favorites");
                        } else {
                            cso = new Cso();
                            cso.data = new HashMap<>();
                            cso.rootId = siteId;
                            cso.env = CsoScope.GLOBAL.getEnvironment();
                            cso.csoType = CsoType.FAVORITE_TITLES.getName();
                        }
                        if (favorites != null) {
                            Set<String> favoriteSet = new HashSet<>(favorites);
                            if (favorite) {
                                favoriteSet.add(bundleHistoryId);
                            } else {
                                favoriteSet.remove(bundleHistoryId);
                            }
                            List<String> updated = new ArrayList<>(favoriteSet);
                            saveFavorites(store, cso, updated.size() > 0, updated);
                        } else {
                            List<String> updated = new ArrayList<>();
                            updated.add(bundleHistoryId);
                            saveFavorites(store, cso, true, updated);
                        }
                        favoritesManager.enqueuePush(CsoType.FAVORITE_TITLES);
                    }
                }
                refreshLibrary();
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                        .getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT,
                                LibraryEvents.FAV_UNFAV_ITEM.getLookupKey(), favorite ? "ON" : "OFF",
                                mLibrary.getCurrentBundleSynced(bundleHistoryId).title));
            }

            // Refuses a null id by recording an exception, and a title the library no longer has
            // with a toast. Otherwise it remembers where to return, the id under LAST_OPENED order
            // or the position otherwise, and opens the book home screen with request code 21022.
            @Override
            public void onOpenClicked(LibraryItemView view) {
                String bundleHistoryId = view.getBundle().bundleHistoryId;
                if (bundleHistoryId == null) {
                    Exception e = new Exception("BookHomeActivity cannot be opened with a null bundle history id");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }
                if (mLibrary.getCurrentBundleSynced(bundleHistoryId) == null) {
                    Toast.makeText(getActivity(),
                            "This book has been deleted or you no longer have permission to read it.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), BookHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
                if (sortOrder == Library.SortOrder.LAST_OPENED) {
                    pendingTitle = bundleHistoryId;
                } else {
                    pendingScrollPosition = view.getItemPos();
                }
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion
                        .getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT,
                                LibraryEvents.SELECT_INKDOC.getLookupKey(),
                                mLibrary.getCurrentBundleSynced(bundleHistoryId).title));
                getActivity().startActivityForResult(intent, 21022);
            }

            // Fills the fields the store needs, stamps the update time in seconds with a fraction
            // (12500 ms gives 12.5), and schedules a merge of this one object.
            public final void saveFavorites(CsoStore store, Cso cso, boolean active, List<String> favorites) {
                List<Cso> toSave = new ArrayList<>();
                cso.createdAt = 0.0;
                cso.objectId = "__empty_id__";
                cso.subObjectId = "__empty_id__";
                cso.clientUpdateDate = new Date().getTime() / 1000.0;
                cso.data.put("favorites", favorites);
                cso.active = active;
                toSave.add(cso);
                store.scheduleMerge(toSave);
            }
        };

        public LibraryAdapter(Context context) {
            super(context);
        }

        /**
         * No cursor means no title items.
         */
        @Override
        public int getDataCount() {
            return bundleList == null ? 0 : bundleList.getCount();
        }

        @Override
        public boolean isGridMode() {
            return viewOptions.isShowAll();
        }

        /**
         * Fixed headers bind the options and the listeners for their layout and device type, the
         * footer binds the footer model, and titles bind a cached or newly built state.
         */
        @Override
        public void bindDataItem(RecyclerWithHeaderAndFooter.BindingViewHolder holder, int position) {
            if (holder.getItemViewType() == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal()) {
                holder.bindHeader(viewOptions, headerCallbacks, downloadToggleListener);
            } else if (holder.getItemViewType() == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal()) {
                if (isTablet) {
                    holder.bindNewHeader(viewOptions, settingsHeaderListener);
                } else {
                    holder.bindNewHeader(viewOptions, sortHeaderListener);
                }
            } else if (holder.getItemViewType() == ViewType.VIEW_TYPE_FOOTER.ordinal()) {
                holder.bindFooter(footerModel,
                        mDalnotixContext.getApiContext().isCollectionAndFilterImprovementsEnabled());
            } else {
                // position indexes itemStates directly, so it must be a data position below the
                // cursor count.
                ItemState state = itemStates[position];
                if (state == null) {
                    state = createItemState(position);
                }
                LibraryItemView element = (LibraryItemView) ((GridItemViewHolder) holder).itemRoot;
                element.setActionListener(itemActionListener);
                element.setItemPos(position);
                element.setup(state);
            }
        }

        /**
         * Header bindings are kept in fields because their views anchor popups and their heights
         * feed cellY; title cells use the grid cell layout or a tablet or phone list row.
         */
        @Override
        public RecyclerWithHeaderAndFooter.BindingViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal()) {
                headerBinding = LibrarySettingsBinding.inflate(inflater, parent, false);
                librarySettingsView = headerBinding.getRoot().findViewById(R.id.librarySettingsOptions);
                sortOptionView = headerBinding.getRoot().findViewById(R.id.librarySortOptions);
                return new RecyclerWithHeaderAndFooter.BindingViewHolder(headerBinding);
            }
            if (viewType == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal()) {
                newHeaderBinding = NewLibrarySettingsBinding.inflate(inflater, parent, false);
                languageOptionView = newHeaderBinding.getRoot().findViewById(R.id.libraryLanguageOption);
                sortOptionView = newHeaderBinding.getRoot().findViewById(R.id.librarySortOptions);
                downloadedOptionView = newHeaderBinding.getRoot().findViewById(R.id.libraryDownloadedOption);
                return new RecyclerWithHeaderAndFooter.BindingViewHolder(newHeaderBinding);
            }
            if (viewType == ViewType.VIEW_TYPE_FOOTER.ordinal()) {
                FilteredBooksFooterBinding bindingFooter = FilteredBooksFooterBinding
                        .inflate(inflater, parent, false);
                return new RecyclerWithHeaderAndFooter.BindingViewHolder(bindingFooter);
            }
            if (viewType == ViewType.VIEW_TYPE_GRID_ITEM.ordinal()) {
                return new GridItemViewHolder(layoutInflater.inflate(R.layout.library_gridview_cell, parent, false));
            }
            int listItemLayoutId = viewOptions.isTablet() ? R.layout.library_tablet_listview_item :
                    R.layout.library_listview_item;
            return new GridItemViewHolder(layoutInflater.inflate(listItemLayoutId, parent, false));
        }

        /**
         * Once the fixed header exists its views can anchor a restored popup.
         */
        @Override
        public void onFixedHeaderAttached(RecyclerWithHeaderAndFooter.BindingViewHolder holder) {
            restoreSettingsPopup();
        }

        /**
         * Empty when no cursor exists or it has no rows.
         */
        public boolean isEmpty() {
            return bundleList == null || bundleList.getCount() == 0;
        }
    }

    /**
     * Searches a cursor for a bundle id off the UI thread, building item states for each row it
     * passes, and scrolls to the match when done.
     */
    public class CoverLoadTask extends AsyncTask<String, Object, Integer> {
        public CursorRow bundleList;
        public ItemState[] itemStates;

        @Override
        public Integer doInBackground(String... id) {
            String searchId = id[0];
            for (int i = 0; i < bundleList.getCount(); i++) {
                GraphNode tObb = bundleList.readValueAs(i, GraphNode.class);
                Bundle title = mLibrary.getBundle(tObb);
                // Cancellation is checked after each fetch, so nothing more is published once
                // refreshLibrary cancels the task.
                if (isCancelled()) {
                    break;
                }
                // Each row's bundle is passed to onProgressUpdate so createItemState can reuse it
                // instead of fetching it again.
                publishProgress(new Integer(i), title);
                if (title != null && searchId.equals(title.bundleHistoryId)) {
                    // Returns the first cursor row with the id, or -1 when none matches.
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onCancelled(Integer pos) {
            loadTask = null;
        }

        /**
         * Scrolls only when a match was found; either way the fragment's reference is cleared.
         */
        @Override
        public void onPostExecute(Integer pos) {
            if (pos.intValue() >= 0) {
                gridRecycler.scrollToPosition(pos);
            }
            loadTask = null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // The check reads the task's array while createItemState writes the fragment's
            // itemStates; they are the same array until refreshLibrary replaces it, and
            // refreshLibrary cancels the task when it does.
            int pos = (Integer) values[0];
            if (pos < itemStates.length && itemStates[pos] == null) {
                createItemState(pos, (Bundle) values[1]);
            }
        }
    }
}
