/*
 * Library settings screen that fills its preferences from the user's PreferenceStore, keeps their
 * summaries readable and writes changes back. Stored values are seeded into the preferences in
 * onCreate. While the fragment is resumed, onSharedPreferenceChanged copies each changed
 * preference into the store and logs an analytics event built from the stored value. The language
 * filter is kept as a JSON string set: tapping it opens LanguageActivity with request code 1, and
 * onActivityResult stores the returned JSON and rebuilds the summary. The language entry is shown
 * only when the library holds more than one language.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import app.login.AppContainer;
import app.login.CollatorComparator;
import app.login.LanguageItem;
import app.userdata.PreferenceStore;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import app.library.util.ContentUpdateKt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.view.CellViewPreference;
import com.dalnotix.android.view.LanguagePreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibrarySettingsFragment extends PreferenceFragment
                                     implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String logTag = LibrarySettingsFragment.class.getName();

    /**
     * Gson type for Set<String>, used to read and write the language filter JSON.
     */
    public Type languageSetType;
    public Library library;
    public Gson gson;
    public ListPreference sortOrderPreference;
    public LanguagePreference languagePreference;
    /**
     * Taken from the launching intent's extra and cleared once the language entry is tapped; it
     * drives setSelected on that entry.
     */
    public boolean showLanguageBorder = false;
    public Comparator<String> languageComparator;
    public PreferenceStore settings;

    /**
     * inJson must decode to a set; onCreate stores a default set before the first call. If the set
     * holds ALL_FILTER, only the "All" label is shown, whatever other codes are present. Otherwise
     * each code becomes its display name, and the names are sorted with languageComparator and
     * joined with ", ".
     */
    public final String buildLanguageSummary(String inJson) {
        Set<String> languageSet = gson.fromJson(inJson, languageSetType);
        List<String> labels = new ArrayList<>();
        if (languageSet.contains(Library.ALL_FILTER)) {
            // "All" option provides a special case for more descriptive phrasing
            labels.add(getString(R.string.all_language_option));
        } else {
            for (String code : languageSet) {
                String language = ContentUpdateKt.getLanguageDisplayName(code);
                labels.add(language);
            }
        }
        Collections.sort(labels, languageComparator);
        return TextUtils.join(", ", labels);
    }

    /**
     * sortOrderKey must be one of the list's entry values, since the found index is used directly.
     * Besides returning the label, setValueIndex selects that entry in the list; for example, a
     * key matching the second value gives index 1 and returns the second entry's label.
     */
    public final String getSortOrderLabel(String sortOrderKey) {
        int index = sortOrderPreference.findIndexOfValue(sortOrderKey);
        sortOrderPreference.setValueIndex(index);
        CharSequence summary = sortOrderPreference.getEntries()[index];
        return summary.toString();
    }

    public final void updateLanguagePreferenceVisibility() {
        PreferenceCategory category =
                (PreferenceCategory) findPreference("pref_key_library_view");
        // A library with zero or one language has nothing to filter, so the entry is removed; the
        // field keeps the object so it can be added back.
        if (library.getLanguageCount() <= 1) {
            // Hide language preference when not needed:
            category.removePreference(languagePreference);
        } else {
            Preference existing = category.findPreference("pref_key_filter_language");
            // Adding only when the key is absent keeps a second copy out of the category.
            if (existing == null) {
                category.addPreference(languagePreference);
            }
        }
    }

    public final void setLanguageBorder(boolean enabled) {
        showLanguageBorder = enabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the language entry's click listener passes to
        // startActivityForResult; a result other than RESULT_OK leaves the stored filter
        // unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String outJson = data.getStringExtra("returnedFilteredLanguage");
                settings.setFilterLanguageArray(outJson);
                languagePreference.setSummary(buildLanguageSummary(outJson));
                languagePreference.applyBackground();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean tempLangaugePref = getActivity().getIntent().getBooleanExtra("hasLanguagePreferenceBorder", false);
        if (getActivity().getIntent() != null) {
            showLanguageBorder = getActivity().getIntent().getBooleanExtra("hasLanguagePreferenceBorder", false);
        }

        AppContainer appContainer = AppContainer.getInstance();
        library = appContainer.getLibrary();

        settings = appContainer.getUserProfile().getPreferences();

        // The anonymous TypeToken subclass captures the generic type, which a class literal can't
        // express.
        languageSetType = new TypeToken<Set<String>>() {}.getType();
        gson = new Gson();

        // The preferences must be inflated before any findPreference call below.
        addPreferencesFromResource(R.xml.library_preferences);

        // Sorts the language labels shown in the summary
        languageComparator = new CollatorComparator();

        // Sort order summary is set manually because the preference values are programmatic sort keys:
        sortOrderPreference = (ListPreference) findPreference("pref_key_sort_order");
        // Sets the summary from the stored sort key and, through getSortOrderLabel, selects the
        // matching list entry.
        sortOrderPreference.setSummary(getSortOrderLabel(settings.getLibraryTitleSortKey().getKey()));
        // Returning true lets the list persist the new key, which then reaches
        // onSharedPreferenceChanged; a non-String value is rejected and nothing changes.
        sortOrderPreference.setOnPreferenceChangeListener((Preference preference, Object e) -> {
            if (e instanceof String) {
                String sortKey = (String)e;
                sortOrderPreference.setSummary(getSortOrderLabel(sortKey));
                return true;
            } else {
                return false;
            }
        }
        );

        Preference showDownloadsPref = findPreference("pref_key_show_downloaded_titles");
        // The toggle is set from the PreferenceStore, since a default value only takes effect
        // when the preference has no stored value yet.
        ((TwoStatePreference) showDownloadsPref).setChecked(settings.getShowDownloadedTitles());

        languagePreference = (LanguagePreference)
                findPreference("pref_key_filter_language");
        // Default to "All" option:
        if (settings.getFilterLanguageArray() == null) {
            // The item is built only for its code: a new set holding ALL_FILTER is stored as JSON,
            // which buildLanguageSummary turns into the "All" label.
            LanguageItem item = new LanguageItem(Library.ALL_FILTER, getString(R.string.all_language_option));
            Set<String> languageSet = new HashSet<>();
            languageSet.add(item.languageCode);

            settings.setFilterLanguageArray(gson.toJson(languageSet));
        }
        languagePreference.setSelected(showLanguageBorder);
        languagePreference.setSummary(buildLanguageSummary(settings.getFilterLanguageArray()));
        // The tap clears the highlight both on the entry and in showLanguageBorder; the chosen
        // languages come back through onActivityResult.
        languagePreference.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), LanguageActivity.class);
            startActivityForResult(intent, 1);
            languagePreference.setSelected(false);
            setLanguageBorder(false);
            return true;
        }
        );
        // Runs after languagePreference is assigned, since it adds or removes that object.
        updateLanguagePreferenceVisibility();

        CellViewPreference gridDisplayButton = (CellViewPreference)
                findPreference("pref_key_grid_display");
        // The grid toggle is seeded from the store, like the downloads toggle.
        gridDisplayButton.setChecked(settings.getShowTitlesAsGrid());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes while paused
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for preference changes while resumed
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these three keys are handled and any other key is ignored. Each case reads the new
        // value with the current stored value as fallback and writes it to the store. It then
        // reads the value back from the store to build the analytics event.
        switch (key) {
            case "pref_key_show_downloaded_titles":
                settings.setShowDownloadedTitles(
                        sharedPreferences.getBoolean(key, settings.getShowDownloadedTitles())
                );

                // Logs event to Firebase Analytics
                DalnotixApplication dalnotixApplication = DalnotixApplication.getInstance(this.getContext());
                AnalyticsDataSource mAnalyticsDataSources = AnalyticsDataSource.Companion.getInstance(this.getContext().getAssets());
                // The event value is "ON" or "OFF", taken from the flag just stored.
                kotlin.Pair<String, Bundle> downloadEventParams = mAnalyticsDataSources.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.DOWNLOAD_MODE.getLookupKey(),  (settings.getShowDownloadedTitles()) ? "ON" : "OFF");
                dalnotixApplication.logFirebaseEventWithParams(downloadEventParams);
                break;
            case "pref_key_sort_order":
                // The string key is turned back into a Library.SortOrder, and the event carries
                // that order's key.
                settings.setLibraryTitleSortKey(
                        Library.SortOrder.fromKey(sharedPreferences.getString(key,
                                settings.getLibraryTitleSortKey().getKey()))
                );
                DalnotixApplication dalnotixApplication1 = DalnotixApplication.getInstance(this.getContext());
                AnalyticsDataSource mAnalyticsDataSources1 = AnalyticsDataSource.Companion.getInstance(this.getContext().getAssets());
                kotlin.Pair<String, Bundle> sortByBundle = mAnalyticsDataSources1.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SORT_BY.getLookupKey(), settings.getLibraryTitleSortKey().getKey());
                dalnotixApplication1.logFirebaseEventWithParams(sortByBundle);
                break;
            case "pref_key_grid_display":
                DebugLog.logVerbose(logTag, "Show as Grid shared pref = " + sharedPreferences.getBoolean(key, false));
                settings.setShowTitlesAsGrid(
                        sharedPreferences.getBoolean(key, settings.getShowTitlesAsGrid())
                );

                // Logs event to Firebase Analytics
                DalnotixApplication dalnotixApplication2 = DalnotixApplication.getInstance(this.getContext());
                AnalyticsDataSource mAnalyticsDataSource2 = AnalyticsDataSource.Companion.getInstance(this.getContext().getAssets());
                // The event value is "Grid" or "List", taken from the flag just stored.
                kotlin.Pair<String, Bundle> layoutEventParams = mAnalyticsDataSource2.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.LAYOUT_CHANGED.getLookupKey(), (settings.getShowTitlesAsGrid()) ? "Grid" : "List");
                dalnotixApplication2.logFirebaseEventWithParams(layoutEventParams);
                break;
        }
    }

    @Override
    public void onStop() {
        // On public flavors, API calls registered with the host activity are cancelled when the
        // fragment stops; the cast expects the host to be a BaseActivity.
        if (Flavor.isPublicFlavor()) {
            ((BaseActivity) getActivity()).cancelRegisteredApiCalls();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View fragmentView = getView();
        if (fragmentView != null) {
            // android.R.id.list is the list inside a PreferenceFragment's view; its dividers are
            // removed.
            ListView list = fragmentView.findViewById(android.R.id.list);
            list.setDivider(null);
        }
    }
}
