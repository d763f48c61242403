/*
 * Turns the library filter state into a styled message for a data-bound view. Setters store count,
 * languages and state and notify observers by property id; buildMessage then picks a string
 * resource for the current state, parses it as HTML and, in the non-plain variant, draws a gear
 * icon over the non-breaking-space placeholder found in the text. count is used only for the
 * downloaded-only plural and languages only for the language message.
 */
package app.content.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dalnotix.android.R;

import app.library.ui.DrawableImageSpan;

/**
 * View model for the library filter message.
 */
public final class FilterMessageViewModel extends androidx.databinding.BaseObservable {
    /** Three non-breaking spaces marking where the gear icon goes. */
    public final String placeholder = new String(new char[]{(char) 160, (char) 160, (char) 160});

    public int count;
    public String languages = "";
    /**
     * These defaults give the no-items message until setState is called.
     */
    public FilterState state = FilterState.GONE;

    /**
     * Build the filter message.
     */
    public final SpannableStringBuilder buildMessage(Context context, boolean isPlainMessage) {
        // Plain mode uses the new_ variants of the language, downloaded-only and combined
        // messages; the favorite and fallback texts are the same in both modes.
        if (isPlainMessage) {
            return buildPlainMessage(context);
        }
        return buildMessageWithGearIcon(context);
    }

    public final FilterState getState() {
        return state;
    }

    /** Build a plain string message. */
    public final SpannableStringBuilder buildPlainMessage(Context context) {
        String stringTemplate;
        switch (state) {
            case LANGUAGE:
                stringTemplate = context.getResources().getString(R.string.new_language_filter_message, languages);
                break;
            case FAVORITE:
                stringTemplate = context.getResources().getString(R.string.favorite_inkdocs_message);
                break;
            case DOWNLOADED_ONLY:
                // count is passed twice, once to pick the plural form and once as the format
                // argument.
                stringTemplate = context.getResources().getQuantityString(
                        R.plurals.new_downloaded_only_mode_filter_message,
                        count,
                        count
                );
                break;
            case FILTER:
                stringTemplate = context.getResources().getString(R.string.new_language_and_downloaded_only_mode_filter_message);
                break;
            // GONE, EMPTY and any other state share the no-items text.
            case GONE:
            case EMPTY:
            default:
                stringTemplate = context.getResources().getString(R.string.you_got_no_inkdocs);
        }
        Spanned modeTitle = toSpanned(stringTemplate);
        return new SpannableStringBuilder(modeTitle);
    }

    /** Build a message with a gear icon placeholder. */
    public final SpannableStringBuilder buildMessageWithGearIcon(Context context) {
        String stringTemplate;
        switch (state) {
            case LANGUAGE:
                stringTemplate = context.getResources().getString(R.string.language_filter_message, languages);
                break;
            case FAVORITE:
                stringTemplate = context.getResources().getString(R.string.favorite_inkdocs_message);
                break;
            case DOWNLOADED_ONLY:
                stringTemplate = context.getResources().getQuantityString(
                        R.plurals.downloaded_only_mode_filter_message,
                        count,
                        count
                );
                break;
            case FILTER:
                stringTemplate = context.getResources().getString(R.string.current_language_and_downloaded_only_mode_filter_message);
                break;
            case EMPTY:
            case GONE:
            default:
                stringTemplate = context.getResources().getString(R.string.you_got_no_inkdocs);
        }
        Spanned modeTitle = toSpanned(stringTemplate);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(modeTitle);
        // Searches the text after HTML parsing, case-sensitively, for the three-character
        // placeholder.
        int placeholder = kotlin.text.StringsKt.indexOf(stringBuilder, this.placeholder, 0, false);
        if (placeholder != -1) {
            // The icon covers only the middle character of the placeholder, leaving one
            // non-breaking space on each side as padding; for a placeholder at index 10 the span
            // covers 11 to 12. Without a placeholder the text is returned with no icon.
            stringBuilder.setSpan(
                    new DrawableImageSpan(context, R.drawable.ic_gear_med_softblack),
                    placeholder + 1,
                    placeholder + 2,
                    0
            );
        }
        return stringBuilder;
    }

    public final void setCount(int count) {
        this.count = count;
        // Each setter notifies with its own property id so bound views re-read only that property.
        notifyPropertyChanged(9);
    }

    public final void setLanguages(String languages) {
        this.languages = languages;
        notifyPropertyChanged(13);
    }

    public final void setState(FilterState state) {
        this.state = state;
        notifyPropertyChanged(27);
    }

    public final Spanned toSpanned(String str) {
        // API 24 and later take an explicit mode; legacy mode matches the older single-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(str);
    }
}
