package app.login;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * Custom Html Tag Handler that handles background color via <span> tag.
 */
public class BackgroundColorTagHandler implements Html.TagHandler {

    /**
     * Background color.
     */
    public int mBackgroundColor;

    /**
     * Creates an instance of {@link BackgroundColorTagHandler} with input background color.
     *
     * @param color the background color
     */
    public BackgroundColorTagHandler(int color) {
        mBackgroundColor = color;
    }

    /**
     * Callback for Tag handler which renders the color span when we encounter <span> </span> tag.
     * {@inheritDoc}
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output,
            XMLReader xmlReader) {
        // Only span tags, in any letter case, are handled; every other tag is left untouched.
        if (tag.equalsIgnoreCase("span")) {
            applyBackgroundSpan(opening, output);
        }
    }

    /**
     * Applies a background span. An opening tag places a mark at the current end of the text;
     * a closing tag replaces that mark with a span covering the enclosed text.
     *
     * @param opening whether the tag is an opening tag
     * @param output  the text being built
     */
    public final void applyBackgroundSpan(final boolean opening, final Editable output) {
        Object backgroundSpan;
        final int len = output.length();
        if (opening) {
            backgroundSpan = new BackgroundColorSpan(mBackgroundColor);
            // A zero-length SPAN_MARK_MARK span stays at this offset while enclosed text is
            // appended after it, so the closing tag can read where that text began. findSpan also
            // uses this flag to tell open spans from closed ones.
            output.setSpan(backgroundSpan, len, len, Spanned.SPAN_MARK_MARK);
        } else {
            backgroundSpan = findSpan(output, BackgroundColorSpan.class);
            final int where = output.getSpanStart(backgroundSpan);
            output.removeSpan(backgroundSpan);
            // If nothing was enclosed, the marker is only removed and no span is added.
            if (where != len) {
                backgroundSpan = new BackgroundColorSpan(mBackgroundColor);
                // EXCLUSIVE_EXCLUSIVE keeps text appended later from being coloured.
                output.setSpan(backgroundSpan, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Finds the last span of the input type in the {@link Editable} instance that is still marked
     * with {@link Spanned#SPAN_MARK_MARK}.
     *
     * @param text the text to search
     * @param kind the span type
     * @return the span, or null if there is none
     */
    public final Object findSpan(Editable text, final Class kind) {
        final Object[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length == 0) {
            return null;
        }
        // Walking from the end returns the most recently opened span that is still open, so nested
        // tags close innermost first. Closed spans carry EXCLUSIVE_EXCLUSIVE and are skipped.
        for (int i = spans.length; i > 0; i--) {
            if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                return spans[i - 1];
            }
        }
        return null;
    }
}
