/*
 * Converts HTML into styled text with subscripts and superscripts shrunk to 60% size, and formats
 * millisecond durations as clock text. formatDuration reuses one static StringBuilder and
 * Formatter, clearing the builder before each call. Its digits follow the default locale captured
 * when the class loads.
 */
package app.library.util;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import androidx.annotation.Nullable;

import java.util.Formatter;
import java.util.Locale;

public class TextFormatting {

  public static final StringBuilder builder = new StringBuilder();
  public static final Formatter formatter = new Formatter(builder, Locale.getDefault());

  @Nullable
  public static Spanned htmlToSpanned(@Nullable String htmlText) {
    if(htmlText == null) {
      return null;
    }
    Spanned spannedText = Html.fromHtml(htmlText);
    if(spannedText instanceof Spannable) {
      Spannable spannable = (Spannable) spannedText;
      shrinkSpansOfClass(spannable, SubscriptSpan.class);
      shrinkSpansOfClass(spannable, SuperscriptSpan.class);
    }
    return spannedText;
  }

  public static void shrinkSpansOfClass(Spannable spannable, Class spanClass) {
    for (Object span : spannable.getSpans(0, spannable.length(), spanClass)) {
      int start = spannable.getSpanStart(span);
      int end = spannable.getSpanEnd(span);
      // The size span covers exactly the range of the matched span and stacks with it, using flags
      // 0.
      spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);
    }
  }

  public static String formatDuration(int millis) {
    // Seconds are truncated and hours never wrap: 3,725,999 ms gives 1:02:05, and 65,000 ms gives
    // 01:05.
    int seconds = millis / 1000;
    int sec = seconds % 60;
    int minutes = (seconds / 60) % 60;
    int hours = seconds / 3600;
    builder.setLength(0);
    if (hours > 0) {
      return formatter.format("%d:%02d:%02d", hours, minutes, sec).toString();
    } else {
      return formatter.format("%02d:%02d", minutes, sec).toString();
    }
  }
}
