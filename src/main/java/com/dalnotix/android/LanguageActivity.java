/*
 * Lets the user choose which content languages the library shows. onResume reads the saved
 * selection as JSON from preferences and rebuilds the list: an all-languages entry comes first,
 * followed by each language the library reports. Taps toggle entries, keep that first entry
 * mutually exclusive with the rest, and log the chosen titles to analytics. onPause writes the
 * selection back to preferences, and finish returns it as JSON in the result intent. The click
 * handler, the adapter and the lifecycle methods share the same languages list and
 * selectedLanguages set, so each change to one must be mirrored in the other and followed by
 * notifyDataSetChanged.
 */
package com.dalnotix.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.axis.Brand;

import app.login.AppContainer;
import app.login.LanguageItem;
import app.userdata.PreferenceStore;
import app.library.util.BrandStyler;
import app.library.util.ContentUpdateKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An activity for filtering the library content based on languages
 */
public class LanguageActivity extends BaseActivity
{
    /**
     * Once onResume has run, index 0 holds the all-languages entry. This same list instance also
     * backs the adapter.
     */
    public List<LanguageItem> languages;

    public LanguageAdapter adapter;

    public PreferenceStore preferences;

    /**
     * Holds the language codes currently chosen. It is replaced on every onResume with the stored
     * value and kept in step with each item's selected flag.
     */
    public Set<String> selectedLanguages;

    /**
     * This type token makes Gson restore the stored JSON array as a Set of strings instead of a
     * generic list.
     */
    public Type listType = (new TypeToken<Set<String>>() {}).getType();

    public Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // Inflate the top message for the language filter
        TextView topMessageView = (TextView) getLayoutInflater()
                .inflate(R.layout.language_activity_top_message, null);

        // Add the top message to the list view
        ListView listView = (ListView) findViewById(R.id.language_list_view);
        // The header is added as non-selectable and takes list position 0. That is why the click
        // handler maps list position p to languages index p - 1.
        listView.addHeaderView(topMessageView, null, false);

        // Preferences are fetched here because onResume, which runs after onCreate, reads the
        // stored selection from them.
        preferences = AppContainer.getInstance().getUserProfile().getPreferences();
        languages = new ArrayList<>();

        //Inflate the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final DalnotixApplication app = DalnotixApplication.getInstance(this);
        final Brand brand = app.getAxisManager().getAxis().brand;
        if (brand != null)
        {
            BrandStyler.tintToolbar(brand, toolbar);
        }
        toolbar.setTitle(getString(R.string.language_preference_filter_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Go back; finish() returns the selected languages
                LanguageActivity.this.onBackPressed();
            }
        });

        // Attach the adapter to a ListView
        adapter = new LanguageAdapter(this, R.layout.language_list_item, languages);
        listView.setAdapter(adapter);

        // Add a click listener for updating selection and logging Firebase Analytics
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                /*  Update selection indicator */
                // The first item works mutually exclusive from all the other items
                // and is selected again when nothing else is selected
                if (position == 1)
                {
                    clearOthers();
                }
                else
                {
                    clearDefault();
                }
                // For example, a tap on list position 3 toggles languages.get(2), the second real
                // language.
                LanguageItem item = languages.get(position - 1);
                item.selected = !item.selected;
                ((AppCompatCheckBox) view.findViewById(R.id.language_check_box)).setChecked(item.selected);

                if (item.selected)
                { selectedLanguages.add(item.languageCode); }
                else
                {
                    selectedLanguages.remove(item.languageCode);

                    // Deselecting the last chosen language falls back to the all-languages entry,
                    // so the set is never left empty. Trace for a tap on the all-languages entry
                    // while it is already selected: clearOthers empties the set, the toggle turns
                    // the entry off, the set is now empty, so the entry is selected again.
                    if (selectedLanguages.isEmpty())
                    {
                        LanguageItem firstLanguage = languages.get(0);
                        firstLanguage.selected = true;
                        selectedLanguages.add(firstLanguage.languageCode);
                    }
                }
                // The tapped checkbox was updated directly above. Items cleared by clearDefault or
                // clearOthers only redraw after this notification.
                adapter.notifyDataSetChanged();

                reportLanguageFilter();
            }
        });

        if (getResources().getBoolean(R.bool.portrait_only))
        {
            // Lock to portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Sets the 'ALL LANGUAGES' item as unselected
     */
    public final void clearDefault()
    {
        // This changes only the model. The click handler refreshes the list afterwards.
        LanguageItem languageItem = languages.get(0);
        languageItem.selected = false;
        selectedLanguages.remove(languageItem.languageCode);
    }

    /**
     * Sets all the non 'ALL LANGUAGES' items as unselected
     */
    public final void clearOthers()
    {
        // The loop starts at 1 so the all-languages flag is left alone. The set, however, is
        // cleared in full, including that entry's code, which the click handler adds back if the
        // toggle turns the entry on.
        for (int i = 1; i < languages.size(); i++)
        {
            languages.get(i).selected = false;
        }
        selectedLanguages.clear();
    }

    /**
     * Logs the language filter event to the DalnotixApplication
     */
    public void reportLanguageFilter()
    {
        /*  Log Language Filter Event */
        Set<String> selectedTitles = new HashSet<>();
        // This collects display titles, not codes. The HashSet's toString gives a bracketed,
        // comma-separated list such as "[English, French]", in no fixed order, and that string
        // becomes the event's parameter.
        for (int i = 0; i < languages.size(); i++)
        {
            if (languages.get(i).selected)
            {
                selectedTitles.add(languages.get(i).title);
            }
        }
        DalnotixApplication iApp = DalnotixApplication.getInstance(this);

        AnalyticsDataSource analyticsDataSource = AnalyticsDataSource.Companion.getInstance(getAssets());

        iApp.logFirebaseEventWithParams(
                analyticsDataSource.getFirebaseAnalyticsEventWithParams(
                        EventTypes.LIBRARY_EVENT,
                        LibraryEvents.LANGUAGE_FILTER.getLookupKey(),
                        selectedTitles.toString()));

    }

    @Override
    public void finish()
    {
        // The set is sent as a JSON array under the extra "returnedFilteredLanguage" with
        // RESULT_OK. A null set instead yields RESULT_CANCELED with an intent that carries no
        // extras.
        String languagesData = new Gson().toJson(selectedLanguages);
        Intent data = new Intent();
        if (null != selectedLanguages)
        {
            data.putExtra("returnedFilteredLanguage", languagesData);
            setResult(RESULT_OK, data);
        }
        else
        {
            setResult(RESULT_CANCELED, data);
        }
        super.finish();
    }

    /**
     * Saving here, paired with the reload in onResume, keeps the choices across a pause and lets
     * the next visit start from them.
     */
    @Override
    public void onPause()
    {
        // Save the selected languages before exiting the Activity
        preferences.setFilterLanguageArray(gson.toJson(selectedLanguages));
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Get the selected languages
        String filteredDataJson = preferences.getFilterLanguageArray();
        // The stored JSON must decode to a non-null set, because contains is called on it just
        // below.
        selectedLanguages = gson.fromJson(filteredDataJson, listType);

        // Clear the previous languages
        languages.clear();

        // Add the first option for ALL LANGUAGES
        LanguageItem defaultItem = new LanguageItem(
                Library.ALL_FILTER,
                getString(R.string.all_language_option),
                selectedLanguages.contains(Library.ALL_FILTER));
        // This entry's code is Library.ALL_FILTER, so storing that code is what marks all
        // languages as chosen.
        languages.add(defaultItem);

        // Add the rest of the languages to the list of filtered languages
        for (String languageCode : mLibrary.getLanguages())
        {
            // Each library language is shown under a display name derived from its code. It is
            // checked when the stored set contains that code.
            LanguageItem languageItem =
                    new LanguageItem(languageCode, ContentUpdateKt.getLanguageDisplayName(languageCode),
                            selectedLanguages.contains(languageCode));
            languages.add(languageItem);
        }

        // The list was rebuilt in place, and it is the same instance the adapter holds, so a
        // notification is enough to redraw it.
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders one row per entry of the shared languages list, with a title and a checkbox.
     * Positions here count from the first language entry and exclude the list header.
     */
    public class LanguageAdapter extends ArrayAdapter<LanguageItem>
    {
        public List<LanguageItem> items;
        public LayoutInflater inflater;

        public LanguageAdapter(Context context, int resource, List<LanguageItem> listItems)
        {
            super(context, resource, listItems);
            this.items = listItems;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row brings its ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            View view = convertView;
            ViewHolder holder;
            if (view == null)
            {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.language_list_item, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.language_check_box);
                holder.titleView = (TextView) view.findViewById(R.id.language_title);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            holder.titleView.setText(items.get(position).title);
            // The checked state is reapplied on every bind, because a recycled row may still show
            // another item's state.
            holder.checkBox.setChecked(items.get(position).selected);

            return view;
        }

        public class ViewHolder
        {
            public CheckBox checkBox;
            public TextView titleView;
        }
    }
}
