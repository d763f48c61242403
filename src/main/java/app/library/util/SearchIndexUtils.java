/*
 * Decides whether in-book search is offered and supports it. A book is searchable when its
 * locale's language matches US English or its content directory holds lucene/manifest.json.
 * updateMenuItemState applies that decision to a menu item. getBookLocale falls back to Locale.US
 * when the bundle or its accessor is null, or when loading throws. buildSearchPattern compiles the
 * search terms into one alternation regex, with phrases before single words.
 */
package app.library.util;

import android.graphics.PorterDuff;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentException;

import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SearchIndexUtils {

  public static final String TAG = "o0";

  public static void updateMenuItemState(@Nullable ContentBundle contentBundle, MenuItem searchMesnuItem) {
    int alpha = 255;
    boolean searchable = false;
    if(contentBundle != null && (isEnglishBook(contentBundle) || hasManifest(contentBundle.getContentDirectory()))) {
      searchable = true;
    }
    searchMesnuItem.setEnabled(searchable);
    // Enabled keeps alpha 255 and disabled uses 128, so the white MULTIPLY filter 0x80FFFFFF keeps
    // the icon's colors but halves its opacity.
    alpha = searchMesnuItem.isEnabled() ? alpha : 128;
    int menuIcon = 0xffffff | (alpha << 24);
    searchMesnuItem.getIcon().setColorFilter(menuIcon, PorterDuff.Mode.MULTIPLY);
  }

  @NonNull
  public static Locale getBookLocale(ContentBundle contentBundle) {
    Locale bookLocale = Locale.US;
    if(contentBundle != null) {
      try {
        BookNavigator accessor = contentBundle.getContentAccessor();
        if(accessor != null) {
          bookLocale = accessor.getLocale();
        }
      } catch(ContentException exception) {
        // On failure the error is logged and reported, and the Locale.US default is returned.
        DebugLog.logErrorWithException(TAG, "Error loading TOC", exception);
        FirebaseCrashlytics.getInstance().recordException(exception);
      }
    }
    return bookLocale;
  }

  public static File getLuceneDir(File contentDirectory) {
    return new File(contentDirectory, "lucene");
  }

  public static File getLuceneDirFor(File filesDir, String contentDirectoryName) {
    return getLuceneDir(new File(filesDir, contentDirectoryName));
  }

  public static Pattern buildSearchPattern(Collection<String> multiWordsListing, Collection<String> singleWordsListing) {

    String pattern = "";

    // Match multi-word phrases first
    for(String multi : multiWordsListing) {
      if (pattern.length() > 0) {
        pattern += "|";
      }
      // Phrases are quoted literally and wrapped in word boundaries, so "red fox" does not match
      // inside "bred foxes".
      pattern += String.format("(\\b)(%s)(\\b)", Pattern.quote(multi));
    }

    // Then match single words
    // Sort the words from longest to shortest to ensure we don't get a partial match
    List<String> singleWordsSorted = new ArrayList<>(singleWordsListing);
    // Alternation tries options left to right, so with "an" ahead of "a" the text "an" matches
    // whole rather than only "a". Single words get no word boundaries, and words of equal length
    // keep their input order.
    Collections.sort(singleWordsSorted, new Comparator<String>() {
      @Override
      public int compare(String lhs, String rhs) {
        return rhs.length() - lhs.length();
      }
    });

    for(String word : singleWordsSorted) {
      if(pattern.length() > 0) {
        pattern += "|";
      }
      pattern += Pattern.quote(word);
    }

    return Pattern.compile(pattern);
  }



  public static boolean isEnglishBook(ContentBundle content) {
    // A null bundle yields Locale.US and so counts as English here; the null check in
    // updateMenuItemState keeps such a bundle unsearchable.
    String languageCode = getBookLocale(content).getLanguage();
    return Locale.US.getLanguage().equals(languageCode);

  }

  public static boolean hasManifest(File contentDirectory) {
    File manifest = new File(getLuceneDir(contentDirectory), "manifest.json");
    if(manifest.exists()) {
      return true;
    }
    return false;
  }

  public static boolean hasManifestFor(File filesDir, String contentDirectoryName) {
    return hasManifest(new File(filesDir, contentDirectoryName));
  }

}
