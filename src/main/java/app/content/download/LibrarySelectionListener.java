package app.content.download;

import com.dalnotix.android.library.Library;

/**
 * Object to handle library item selection events
 */
public interface LibrarySelectionListener {

  /**
   * Called when a sort order has been selected.
   */
  void onLibrarySelected(Library.SortOrder selectedSort);
}
