package app.library.util;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.dalnotix.android.DalnotixApplication;

import java.net.URI;

public class ReadUrls {

  /**
   * Returns the site-specific read URL for a chapter.
   */
  public static @NonNull String chapterUrl(@NonNull String chapterId, @NonNull DalnotixApplication dalnotixApp) {
    String site = dalnotixApp.getAxisManager().getAxis().site.slug;
    URI readEndpoint = dalnotixApp.getApiContext().getEndpoint().getReadEndpoint();
    // appendPath encodes each segment, so an id that contains '/' stays a single path segment.
    return new Uri.Builder()
      .scheme(readEndpoint.getScheme())
      .authority(site + "." + readEndpoint.getAuthority())
      .appendPath("a")
      .appendPath("b")
      .appendPath(chapterId)
      .build().toString();
  }

  /**
   * Returns the site-specific read URL for a page of a chapter.
   */
  public static @NonNull String pageUrl(@NonNull String chapterId, @NonNull String pageId, @NonNull DalnotixApplication dalnotixApp) {
    String site = dalnotixApp.getAxisManager().getAxis().site.slug;
    URI readEndpoint = dalnotixApp.getApiContext().getEndpoint().getReadEndpoint();
    return new Uri.Builder()
      .scheme(readEndpoint.getScheme())
      .authority(site + "." + readEndpoint.getAuthority())
      .appendPath("a")
      .appendPath("b")
      .appendPath(chapterId)
      .appendPath("p")
      .appendPath(pageId)
      .build().toString();
  }

  /**
   * Returns the site-specific read URL for the site.
   */
  public static @NonNull String siteUrl(@NonNull DalnotixApplication dalnotixApp) {
    String site = dalnotixApp.getAxisManager().getAxis().site.slug;
    URI readEndpoint = dalnotixApp.getApiContext().getEndpoint().getReadEndpoint();
    return new Uri.Builder()
      .scheme(readEndpoint.getScheme())
      .authority(site + "." + readEndpoint.getAuthority())
      .appendPath("a")
      .build().toString();
  }

  public static @NonNull String endpointUrl(@NonNull DalnotixApplication dalnotixApp) {
    URI readEndpoint = dalnotixApp.getApiContext().getEndpoint().getReadEndpoint();
    return new Uri.Builder()
      .scheme(readEndpoint.getScheme())
      .authority(readEndpoint.getAuthority())
      .appendPath("a")
      .build().toString();
  }


}
