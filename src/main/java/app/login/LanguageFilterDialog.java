/*
 * Shows a multi-select list of library languages in an alert dialog, with an "all" entry always
 * first. onCreateDialog builds the list through createListView, which takes the library and
 * preferences from the AppContainer singleton. onResume then fills the rows from the library's
 * languages and the current selection. That selection comes from saved instance state, or failing
 * that from the stored filter preference JSON. Each click keeps the "all" entry and specific
 * languages from being checked together. OK hands the selection to the hosting activity, which
 * must implement LanguageDialogListener, and logs an analytics event; Cancel only notifies the
 * listener.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;

import app.library.util.ContentUpdateKt;
import app.userdata.PreferenceStore;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageFilterDialog extends AppCompatDialogFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the current selections and onCreateDialog
     * reads them back after a configuration change.
     */
    private static final String EDITOR_LANGUAGE_SELECTIONS = "languageEditorSelections";

    /**
     * Binds each LanguageItem to a row showing its title and a checkbox for its selected flag; the
     * backing list is the dialog's languages list, so calling notifyDataSetChanged after editing
     * it refreshes the rows.
     */
    public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
        public final List<LanguageItem> items;
        public final LayoutInflater inflater;

        public LanguageAdapter(final Context context, final int resource, final List<LanguageItem> items) {
            super(context, resource, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
            // run only when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.language_list_item, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.language_check_box);
                holder.titleView = (TextView) view.findViewById(R.id.language_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.titleView.setText(items.get(position).title);
            // Checked state is rebound on every call, so a recycled row never keeps the previous
            // item's check mark.
            holder.checkBox.setChecked(items.get(position).selected);
            return view;
        }

        // ViewHolder class
        public class ViewHolder {
            public TextView titleView;
            public CheckBox checkBox;
        }
    }

    /**
     * Implemented by the hosting activity; onAttach enforces this by casting getActivity().
     */
    public interface LanguageDialogListener {
        void onLanguagesSelected(AppCompatDialogFragment dialog, Set<String> languageSelected);
        void onCancelLanguageDialog(AppCompatDialogFragment dialog);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic Set<String> type, so Gson can deserialize
     * the stored JSON array into a set of strings.
     */
    public final Type selectionType = new TypeToken<Set<String>>() { }.getType();
    public final Gson gson = new Gson();
    public ArrayList<LanguageItem> languages;
    public LanguageAdapter adapter;
    public LanguageDialogListener listener;

    /**
     * Language codes currently checked, including Library.ALL_FILTER when the "all" option is on;
     * null until restored from saved state or loaded from preferences in onResume.
     */
    public Set<String> selectedLanguages;

    /** Preference store. */
    public PreferenceStore preferences;

    /** The library store. */
    public Library library;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Rethrown with a clearer message, so a host that does not implement the listener
            // fails as soon as the dialog is attached.
            listener = (LanguageDialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity must implement LanguageDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A configuration change has occurred; retrieve the dialog's selections
            ArrayList<String> savedSelectionsArray = savedInstanceState.getStringArrayList(EDITOR_LANGUAGE_SELECTIONS);
            // Assigning the set here makes onResume keep the restored selections instead of
            // reloading the saved preference.
            selectedLanguages = new HashSet<>(savedSelectionsArray);
        }

        // Custom title bar
        View customTitleView = getActivity().getSystemService(LayoutInflater.class)
                .inflate(R.layout.language_dialog_custom_title, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCustomTitle(customTitleView);
        builder.setNegativeButton(R.string.tablet_language_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelLanguageDialog(LanguageFilterDialog.this);
                    }
                });
        builder.setPositiveButton(R.string.tablet_language_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the live selectedLanguages set to the listener, then logs the
                        // titles of the checked rows.
                        listener.onLanguagesSelected(LanguageFilterDialog.this, selectedLanguages);
                        trackLanguageFilter();
                    }
                });
        // Must run before onResume, which uses the library, preferences, languages list and
        // adapter that createListView assigns.
        builder.setView(createListView(getActivity().getLayoutInflater(), null));

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        final String filterLanguageString = preferences.getFilterLanguageArray();
        if (selectedLanguages == null) {
            // Runs only when nothing was restored; the preference is read as a JSON array of
            // language codes.
            selectedLanguages = gson.fromJson(filterLanguageString, selectionType);
        }

        // Rebuilt on each resume. The "all" option always sits at index 0, which clearAllOption,
        // deselectAll and the click handler rely on, followed by one row per library language.
        languages.clear();
        LanguageItem allLanguage = new LanguageItem(Library.ALL_FILTER, getString(R.string.all_language_option), selectedLanguages.contains(Library.ALL_FILTER));
        languages.add(allLanguage);
        for (final String language : library.getLanguages()) {
            LanguageItem item = new LanguageItem(language, ContentUpdateKt.getLanguageDisplayName(language), selectedLanguages.contains(language));
            languages.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EDITOR_LANGUAGE_SELECTIONS, new ArrayList<>(selectedLanguages));
    }

    /**
     * Unchecks the "all" row and drops its code from the selection; called before a specific
     * language is toggled.
     */
    public final void clearAllOption() {
        final LanguageItem allItem = languages.get(0);
        allItem.selected = false;
        selectedLanguages.remove(allItem.languageCode);
    }

    /**
     * Unchecks every specific language but leaves row 0 alone, so the click handler's toggle then
     * flips the "all" row itself.
     */
    public final void deselectAll() {
        for (int i = 1; i < languages.size() ; ++i) {
            languages.get(i).selected = false;
        }
        selectedLanguages.clear();
    }

    public final void trackLanguageFilter(){
        // Collects display titles rather than codes; the event parameter is this HashSet's
        // toString text, whose order is not fixed.
        HashSet<String> languagesSelected = new HashSet<>();
        for (int i = 0; i < languages.size(); i++){
            if (languages.get(i).selected) {
                languagesSelected.add(languages.get(i).title);
            }
        }

        DalnotixApplication.getInstance(requireContext()).logFirebaseEventWithParams(
                AnalyticsDataSource.Companion.getInstance(requireContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(
                                EventTypes.LIBRARY_EVENT,
                                LibraryEvents.LANGUAGE_FILTER.getLookupKey(),
                                languagesSelected.toString()
                        ));
    }

    public View createListView(LayoutInflater inflater, ViewGroup container)
    {
        final ListView langListView = (ListView) inflater.inflate(R.layout.language_list, container, false);

        // Both fetches go through the AppContainer singleton; a user profile must already be set,
        // or getPreferences is called on null and throws NullPointerException.
        library = AppContainer.getInstance().getLibrary();
        preferences = AppContainer.getInstance().getUserProfile().getPreferences();

        languages = new ArrayList<>();
        adapter = new LanguageAdapter(getContext(), R.layout.language_list_item, languages);
        langListView.setAdapter(adapter);
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Example with codes en and fr: from {en, fr}, tapping "all" clears both and
                // toggles "all" on, giving {ALL_FILTER}. Tapping "all" again flips it off, the set
                // empties, and the fallback below turns it back on. From {ALL_FILTER}, tapping en
                // clears "all" and yields {en}; tapping en again empties the set, so "all"
                // returns.
                if (position == 0) {
                    deselectAll();
                } else {
                    clearAllOption();
                }

                final LanguageItem item = languages.get(position);
                final AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.language_check_box);
                // Flips the flag and mirrors it on the tapped row's checkbox at once;
                // notifyDataSetChanged below then rebinds the other rows.
                checkBox.setChecked(item.selected = !item.selected);
                if (item.selected) {
                    selectedLanguages.add(item.languageCode);
                } else {
                    selectedLanguages.remove(item.languageCode);
                    if (selectedLanguages.isEmpty()) {
                        // All option get checked when there is no other option checked
                        final LanguageItem allItem = languages.get(0);
                        allItem.selected = true;
                        selectedLanguages.add(allItem.languageCode);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        return langListView;
    }
}
