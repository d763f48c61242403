/*
 * Static helpers that push library state (sort order, filter state, language choices, view mode)
 * into Android views by choosing a resource id, a checked state or a visibility. sortKeyToViewId
 * is shared with setSortChecked, so the sort option views and the sort key stay matched by view
 * id.
 */
package app.library.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.library.Library;

import app.content.download.FilterState;

import java.util.ArrayList;
import java.util.Set;

/**
 * View binding helpers
 */
public final class ViewBindings {

    public static int sortKeyToViewId(final Library.SortOrder sortKey) {
        int viewId;
        // Any sort order without its own case maps to the last-opened option; a null key throws
        // NullPointerException at the switch.
        switch(sortKey) {
            case TITLE:
                viewId = R.id.sort_alphabet;
                break;
            case DATE_ADDED:
                viewId = R.id.sort_date_added;
                break;

            default:
                viewId = R.id.sort_last_opened;
        }
        return viewId;
    }

    public static void setSwitchChecked(Switch switchView, boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    public static void setLanguageSummary(TextView languageSummaryTextView,
                                          Set<String> languagePreferences) {
        final ArrayList<String> languageNames = new ArrayList<>();
        // When the set holds ALL_FILTER, its other entries are ignored and the summary shows only
        // the all-languages string.
        if (languagePreferences.contains(Library.ALL_FILTER)) {
            languageSummaryTextView.setText(R.string.all_language_option);
        } else {
            // Display names are joined with ", " in the set's iteration order, e.g. names X and Y
            // give "X, Y"; an empty set gives an empty summary.
            for (String lang : languagePreferences) {
                String displayName = ContentUpdateKt.getLanguageDisplayName(lang);
                languageNames.add(displayName);
            }
            final String summaryText = TextUtils.join(", ", languageNames);
            languageSummaryTextView.setText(summaryText);
        }
    }

    public static void setSortChecked(final CheckedTextView checkedTextView,
                                              final Library.SortOrder sortKey) {
        // Only the option view whose own id equals the id mapped from the sort key ends up
        // checked, so calling this for every option marks just the current order.
        checkedTextView.setChecked(sortKeyToViewId(sortKey) == checkedTextView.getId());
    }

    public static void setFilterIcon(ImageView imageView, FilterState filterState) {
        int srcId;
        // Any state without its own case, GONE among them, gets the default icon.
        switch(filterState){
            case FAVORITE:
                srcId = R.drawable.ic_starline_large_softgray;
                break;
            case DOWNLOADED_ONLY:
                srcId = R.drawable.ic_cloudslash_large_softgray;
                break;
            case FILTER:
                srcId = R.drawable.ic_funnel_large_softgray;
                break;
            case LANGUAGE:
                srcId = R.drawable.ic_scriptslash_large_softgray;
                break;

            default:
                srcId = R.drawable.ic_inkdoc_nav_softgray;
        }
        imageView.setImageResource(srcId);
    }

    public static void setFavoriteVisibility(View textView, FilterState filterState) {
        final int visibility = filterState == FilterState.FAVORITE ? View.VISIBLE : View.GONE;
        textView.setVisibility(visibility);
    }

    public static void setGoneVisibility(View textView, FilterState filterState) {
        // Unlike setFavoriteVisibility, this hides the view only in the GONE state and shows it in
        // every other state.
        final int visibility = filterState == FilterState.GONE ? View.GONE : View.VISIBLE;
        textView.setVisibility(visibility);
    }

    public static void setLanguageVisibility(View languageView, Set<String> availableLanguages) {
        // Example: a set of two languages hides the control, while three or more show it.
        final int visibility = availableLanguages.size() < 3 ? View.GONE : View.VISIBLE;
        languageView.setVisibility(visibility);
    }

    public static void setViewModeIcon(ImageView viewModeIcon, boolean viewModeIsList) {
        final int srcId = viewModeIsList ? R.drawable.ic_listview_med_softblack : R.drawable.ic_gridview_med_softblack;
        viewModeIcon.setImageResource(srcId);
    }

    public static void setVisible(View view, boolean visibile) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }
}
