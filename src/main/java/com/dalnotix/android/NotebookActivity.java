/*
 * Lists the notes of the bundle named by mBundleHistoryId, grouped either by content order or by
 * date, as picked in a sort spinner. onCreate opens the content bundle, registers with the
 * NotationStore, builds the first adapter from the bundle's active notations, and wires item
 * clicks to open the matching exhibit with a back stack. Store change callbacks are posted to the
 * UI thread and applied to the adapter, and display setting changes rescale the text. finish()
 * reports the chosen font setting when the scale differs from the one read at creation. onDestroy
 * cancels adapter loading, releases the bundle and removes the observer that onCreate added.
 */
package com.dalnotix.android;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import app.login.BaseNotebookAdapter;
import app.login.DateSectionAdapter;
import app.login.ExhibitSectionAdapter;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.ImageLoader;

import java.util.List;

public class NotebookActivity extends BundleHistoryActivity implements DisplaySettingsView.OnSettingChangeListener,
        NotationStore.NotationObserver, ContentBundle.ContentBundleObserver {
    private static final String TAG = NotebookActivity.class.getSimpleName();

    private ListView listView;
    private Spinner sortSpinner;
    private SortSpinnerAdapter sortAdapter;
    private View sortLayout;
    private View sortDivider;
    private BaseNotebookAdapter adapter;
    /**
     * Fetched synced from the library in onCreate; its thumbnailId supplies the back-home icon.
     */
    private com.dalnotix.s9object.Bundle notebookBundle;

    private ContentBundle contentBundle;
    private BookNavigator navigator;
    private NotationStore notationStore;
    private DalnotixApplication app;

    /**
     * Scale read when the screen is created, compared with the stored scale in finish() to decide
     * the result code.
     */
    private double initialFontSize;
    /**
     * Last font size index received in onSettingChanged; stays 0 if the setting never changed on
     * this screen.
     */
    private int fontSizeSetting;

    private ProgressDialog progressDialog;

    // home button flag for determining the home action (if any)
    private int homeButtonState;

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Exact double comparison: only a stored scale different from the one read at creation
        // yields RESULT_OK with the returnedFontSettingIndex extra; an equal scale yields
        // RESULT_CANCELED with an empty intent.
        if (initialFontSize != DisplaySettingsView.loadFontSizeScale(this)) {
            intent.putExtra("returnedFontSettingIndex", fontSizeSetting);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        super.finish();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook);

        sortLayout = findViewById(R.id.notebook_sort_layout);
        sortDivider = findViewById(R.id.notebook_sort_divider);

        initialFontSize = DisplaySettingsView.loadFontSizeScale(this);

        // The dialog can be cancelled, and cancelling it closes the whole activity through
        // finish().
        progressDialog = new ProgressDialog(this, R.style.NotebookProgressDialogTheme);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        app = DalnotixApplication.getInstance(this);
        // Must be set before loadBackHomeIcon runs, because the icon request reads its
        // thumbnailId.
        notebookBundle = mLibrary.getCurrentBundleSynced(mBundleHistoryId);
        homeButtonState = getIntent().getIntExtra("homeButtonState", 1);

        ActionBar actionbar = getActionBar();
        // Shows the custom view together with the home icon and the up affordance.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        actionbar.setCustomView(R.layout.notebook_actionbar_activity);

        loadBackHomeIcon();

        // On failure, contentBundle and navigator stay null. The adapter below is still built,
        // with a null navigator, and onDestroy skips removing the bundle observer.
        try {
            contentBundle = mLibraryManager.openBundle(mBundleHistoryId, this);
            navigator = contentBundle.getContentAccessor();
        } catch (LibraryException e) {
            DebugLog.logErrorWithException(TAG, null, e);
            Toast.makeText(this, R.string.error_loading_notes, Toast.LENGTH_LONG).show();
        }

        notationStore = mDalnotixContext.getNotationStore();
        // The observer added here is removed in onDestroy; until then every note change in the
        // store reaches onNotationChanged.
        notationStore.addObserver(this);

        listView = (ListView) findViewById(R.id.notebook_listview);
        listView.setEmptyView(findViewById(R.id.empty_list_item));
        try {
            // Only active notes of this bundle are loaded, and the list starts in content order; a
            // ContentException leaves adapter null.
            List<Notation> notes = notationStore.toNotationList(notationStore.queryActiveByBundle(mBundleHistoryId));
            adapter = new ExhibitSectionAdapter(this, notes, navigator);
            // The emptiness observer is tied to one adapter instance, so it has to be registered
            // again whenever a new adapter is created.
            registerAdapterObserver();
            // The scale must be set before the adapter is attached, so the first draw already uses
            // the current font size.
            adapter.setScale(initialFontSize);

            listView.setAdapter(adapter);
        } catch (ContentException e) {
            DebugLog.logErrorWithException(TAG, null, e);
        }

        // Hides the sort controls when the list starts empty; later changes are handled by the
        // observer from registerAdapterObserver.
        if (adapter != null && adapter.isEmpty()) {
            sortLayout.setVisibility(View.GONE);
            sortDivider.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Rows that are not NotebookEntryView, and entries without a note (separators),
                // are ignored.
                if (!(view instanceof NotebookEntryView)) {
                    return;
                }

                final NotebookEntryView entry = (NotebookEntryView) view;
                final Notation note = entry.getNote();

                // clicked the separator view
                if (note == null) {
                    return;
                }

                try {
                    // The intent targets the note's exhibit and carries its clientId as notationId
                    // and the current homeButtonState.
                    Intent intent = app.createContentIntent(NotebookActivity.this, note.exhibitId, null, mBundleHistoryId);
                    intent.putExtra("homeButtonState", homeButtonState);
                    intent.putExtra("notationId", note.clientId);

                    NavigationManager.openWithBackStack(NotebookActivity.this, intent, homeButtonState, true, getBundleHistoryId());

                } catch (AbstractExhibitActivity.ExhibitContentException e) {
                    String title = NotebookActivity.this.getString(R.string.content_error_alert_title);
                    String message = NotebookActivity.this.getString(R.string.content_error_alert_message, e.getChapterTitle(), note.exhibitId,
                            e.getLocalizedMessage());
                    DialogUtils.showDialogFromActivity(NotebookActivity.this, title, message, false, TAG);
                } catch (AbstractExhibitActivity.ExhibitNotSupportedException e) {
                    DialogUtils.showDialogFromActivity(NotebookActivity.this,
                            NotebookActivity.this.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title), e.getLocalizedMessage(),
                            false, TAG);
                } catch (NavigationManager.NavigationException e) {
                    DialogUtils.showDialogWithActivityResources(NotebookActivity.this, R.string.content_error_alert_title,
                            R.string.unable_to_navigate_to_destination, false, TAG);
                } catch (LibraryException e) {
                    DialogUtils.showDialogWithActivityResources(NotebookActivity.this, R.string.content_error_alert_title,
                            R.string.error_loading_library_content, false, TAG);
                }
            }
        });

        sortSpinner = (Spinner) findViewById(R.id.notebook_sort_spinner);
        String[] options = getResources().getStringArray(R.array.notebook_sort_options);
        String[] optionsAbbr = getResources().getStringArray(R.array.notebook_sort_options_abbr);
        sortAdapter = new SortSpinnerAdapter(this, R.id.notebook_sort_spinner, options, optionsAbbr);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is matched by comparing the shown title with string resources, so the
                // array entries must equal those strings exactly.
                String optionTitle = parent.getItemAtPosition(position).toString();
                if (optionTitle.equals(getResources().getString(R.string.notebook_sort_by_content_order))) {
                    // Picking the sort that is already shown returns early; otherwise a new
                    // adapter is built from the current one, its observer is registered and it is
                    // attached to the list.
                    if (adapter instanceof ExhibitSectionAdapter) {
                        return;
                    }

                    adapter = new ExhibitSectionAdapter(adapter);
                    registerAdapterObserver();
                    listView.setAdapter(adapter);
                } else if (optionTitle.equals(getResources().getString(R.string.notebook_sort_by_date))) {
                    if (adapter instanceof DateSectionAdapter) {
                        return;
                    }

                    adapter = new DateSectionAdapter(adapter);
                    registerAdapterObserver();
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.notebook_sort_caret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the caret opens the spinner's dropdown as if the spinner itself were
                // tapped.
                sortSpinner.performClick();
            }
        });

        // The adapter is set after the listener; the spinner's initial selection also goes through
        // the listener, and a sort that matches the current adapter type returns early.
        sortSpinner.setAdapter(sortAdapter);
    }

    // display settings callback listener
    @Override
    public void onSettingChanged(String key, Object newValue, Object oldValue) {
        // newValue is an Integer index: it is turned into a scale for the adapter, the list is
        // redrawn, and the index is kept for finish().
        if (key.equals("FontSizeSettingKey")) {
            adapter.setScale(DisplaySettingsView.fontSizeScale((Integer) newValue));
            adapter.notifyDataSetChanged();
            fontSizeSetting = (Integer) newValue;
        }
    }

    // content bundle callback listener
    // These are declared in ContentBundleObserver but we don't care about these events.
    @Override
    public void onContentGraphWillBeUpgraded() {
    }

    /**
     * Neither content graph upgrade event changes this screen, so both callbacks are empty.
     */
    @Override
    public void onContentGraphUpgraded(boolean successful) {
    }

    // Notation store callback listener
    @Override
    public void onNotationChanged(final String clientId) {
        // look up the notation in the store
        Notation notation = notationStore.getNotation(clientId);
        // A notation missing from the store is treated as deleted: if the adapter still has it, it
        // is flagged inactive so the posted task removes it, and if neither has it nothing
        // happens.
        if (notation == null) {
            // check our cached set
            notation = adapter.findNotation(clientId);
            if (notation == null) {
                return;
            }

            // mark as not active
            notation.active = false;
        }

        // ensure this is the correct bundle for the notation
        if (!notation.bundleHistoryId.equals(mBundleHistoryId)) {
            return;
        }

        // The change and the refresh are posted to the UI thread because this callback can arrive
        // on another thread.
        final Notation changed = notation;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Active notes are added and inactive ones removed; notifyDataSetChanged then
                // triggers the observer that shows or hides the sort controls.
                if (changed.active) {
                    adapter.addNotation(changed);
                } else {
                    adapter.removeNotation(changed);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNotationRemoved(String exhibitId) {
    }

    /**
     * Attaches an observer that shows the sort layout and divider when the adapter has items and
     * hides them when it is empty; with a null adapter it does nothing.
     */
    private void registerAdapterObserver() {
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (adapter.isEmpty()) {
                        sortLayout.setVisibility(View.GONE);
                        sortDivider.setVisibility(View.GONE);
                    } else {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortDivider.setVisibility(View.VISIBLE);
                    }
                    super.onChanged();
                }
            });
        }
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void dismissProgress() {
        // Guards against null because onDestroy sets the dialog to null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home or up item goes through this class's finish(), so the font result is still set.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadBackHomeIcon() {
        // The size is computed once from the dimension resource, truncated to int, and kept in a
        // static field shared by every instance.
        if (iconSize == null) {
            iconSize = (int) (getResources().getDimension(R.dimen.back_home_icon_dimensions));
        }

        // The icon is requested rounded and square, iconSize on each side; the bitmap callback
        // posts its view work to the UI thread.
        mDalnotixContext.getImageLoader().loadRounded(notebookBundle.thumbnailId, iconSize, iconSize, new ImageLoader.BitmapListener() {
            @Override
            public void onBitmap(final Bitmap result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets equal left and right padding on the platform home icon view, keeps
                        // its top and bottom padding, and shows the loaded bitmap.
                        ImageView iconButton = (ImageView) findViewById(android.R.id.home);
                        if (iconPadding == null) {
                            iconPadding = (int) (getResources().getDimension(R.dimen.back_home_icon_horizontal_padding));
                        }
                        iconButton.setPadding(iconPadding, iconButton.getPaddingTop(), iconPadding, iconButton.getPaddingBottom());
                        iconButton.setImageBitmap(result);
                    }
                });
            }

            @Override
            public void onFailure() {
                // A failed load is only logged, so the home icon keeps its default image.
                DebugLog.logError(TAG, "requested Bitmap: " + notebookBundle.thumbnailId + " failed to load");
            }
        });
    }

    /**
     * Static caches: the first computed values persist for later instances for as long as the
     * process lives.
     */
    private static Integer iconSize = null;
    private static Integer iconPadding = null;

    /**
     * Returns null when the bundle could not be opened in onCreate.
     */
    public ContentBundle getLibrary() {
        return contentBundle;
    }

    @Override
    public void onDestroy() {
        DebugLog.logVerbose(TAG, "onDestroy");

        // Each resource is released only if it was created: pending adapter loads are cancelled
        // and the bundle is released only after a successful open.
        if (adapter != null) {
            adapter.cancelLoad();
        }

        if (contentBundle != null) {
            mLibraryManager.releaseBundle(contentBundle, this);
        }

        notationStore.removeObserver(this);

        // dismiss and destroy the ProgressDialog
        dismissProgress();
        // Setting the dialog to null after dismissing it makes any later dismissProgress call a
        // no-op.
        progressDialog = null;

        super.onDestroy();
    }

    /**
     * The closed spinner shows a short label taken from a parallel abbreviations array at the same
     * position, while the dropdown lists the full titles; the abbreviations array needs an entry
     * for every position.
     */
    public class SortSpinnerAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater = getLayoutInflater();
        private String[] abbreviations;

        public SortSpinnerAdapter(Context context, int textViewResourceId, String[] objects, String[] abbr) {
            super(context, textViewResourceId, objects);
            abbreviations = abbr;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            String title = this.getItem(position);
            if (convertView == null) {
                // The platform dropdown row layout's root is a CheckedTextView, which the cast
                // below relies on.
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            ((CheckedTextView) convertView).setText(title);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String title = abbreviations[position];
            TextView sortTextView;

            if (convertView == null) {
                // The TextView is stored in the row's tag, so recycled rows skip the findViewById
                // lookup.
                convertView = inflater.inflate(R.layout.notebook_sort_spinner, parent, false);
                sortTextView = (TextView) convertView.findViewById(R.id.notebook_sort_text);
                convertView.setTag(sortTextView);
            } else {
                sortTextView = (TextView) convertView.getTag();
            }

            sortTextView.setText(title);

            return convertView;
        }
    }
}
