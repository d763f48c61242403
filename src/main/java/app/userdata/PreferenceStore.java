/*
 * PreferenceStore keeps user preferences in memory as a PreferenceValues object and mirrors them
 * into a single payload node of a graph database. The open method must run first. It looks up, or
 * creates, the payload node stored under the root's "preferencesPayload" symbol, then deserializes
 * that node into preferences. Every setter changes the in-memory object and then calls
 * commitPreferences, which submits a transaction that writes the whole object back. Getters read
 * only memory, and the sort key and quiet mode are kept as strings and converted on each read.
 */
package app.userdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnotix.android.library.Library;
import com.dalnotix.android.objectgraph.AbortTransactionException;

import app.graph.GraphDatabase;
import app.graph.GraphNode;
import app.graph.GraphTask;
import touch.TapMode;

public class PreferenceStore {
  /**
   * Assigned only by open; commitPreferences uses it together with preferencesPayload, so open
   * must have been called before any setter.
   */
  @NonNull private GraphDatabase objectGraph;
  @Nullable private GraphNode preferencesPayload;
  @NonNull private PreferenceValues preferences;

  public static class PreferenceValues {
    /**
     * A fresh instance starts with the frequency at -1, the collection id at an empty string, the
     * other strings null, and the booleans set by the constructor or left at false.
     */
    public int contentUpdateAutoCheckFrequency = -1;
    public String filterCollectionId = "";
    public String filterLanguageArray;
    public String libraryTitleSortKey;
    public String quietModeOption;

    public boolean analyticsEnabled;
    public boolean contentUpdateAutoCheck;
    public boolean contentUpdateAutoDownload;
    public boolean filterFavorites;
    public boolean isLanguagePromptShowing;
    public boolean showDownloadedTitles;
    public boolean showPublishInfo;
    public boolean showPublishInfoSetForHabitatUserFirstTimeLogin;
    public boolean showTitlesAsGrid;
    public boolean storeBooksOnSdCard;

    public PreferenceValues() {
      this.analyticsEnabled = true;
      this.storeBooksOnSdCard = false;
      this.contentUpdateAutoCheck = true;
      this.contentUpdateAutoDownload = false;
      this.showTitlesAsGrid = true;
      this.filterFavorites = false;
    }

  }

  public int getContentUpdateAutoCheckFrequency() {
    return preferences.contentUpdateAutoCheckFrequency;
  }

  public String getFilterCollectionId() {
    return preferences.filterCollectionId;
  }

  @Nullable
  public String getFilterLanguageArray() {
    return preferences.filterLanguageArray;
  }

  @Nullable
  public Library.SortOrder getLibraryTitleSortKey() {
    // The stored key string is converted on every read, and the result is marked nullable, so
    // callers must handle a null sort order.
    return Library.SortOrder.fromKey(preferences.libraryTitleSortKey);
  }

  @Nullable
  public TapMode getQuietModeOption() {
    // Like the sort key, the label is converted on each read and the result may be null.
    return TapMode.fromLabel(preferences.quietModeOption);
  }

  public boolean getShowDownloadedTitles() {
    return preferences.showDownloadedTitles;
  }

  public boolean getShowPublishInfo() {
    return preferences.showPublishInfo;
  }

  public boolean getShowPublishInfoSetForHabitatUserFirstTimeLogin() {
    return preferences.showPublishInfoSetForHabitatUserFirstTimeLogin;
  }

  public boolean getShowTitlesAsGrid() {
    return preferences.showTitlesAsGrid;
  }

  public boolean getAnalyticsEnabled() {
    return preferences.analyticsEnabled;
  }

  public boolean getContentUpdateAutoCheck() {
    return preferences.contentUpdateAutoCheck;
  }

  public boolean getContentUpdateAutoDownload() {
    return preferences.contentUpdateAutoDownload;
  }

  public boolean getFilterFavorites() {
    return preferences.filterFavorites;
  }

  public boolean isLanguagePromptShowing() {
    return preferences.isLanguagePromptShowing;
  }

  public boolean getStoreBooksOnSdCard() {
    return preferences.storeBooksOnSdCard;
  }

  public void setContentUpdateAutoCheck(boolean value) {
    // Memory is updated before the commit, so the getter returns the new value regardless of when
    // the submitted transaction writes it.
    preferences.contentUpdateAutoCheck = value;

    commitPreferences();
  }

  public void setContentUpdateAutoCheckFrequency(int value) {
    preferences.contentUpdateAutoCheckFrequency = value;

    commitPreferences();
  }

  public void setContentUpdateAutoDownload(boolean value) {
    preferences.contentUpdateAutoDownload = value;

    commitPreferences();
  }

  public void setFilterCollectionId(String value) {
    preferences.filterCollectionId = value;

    commitPreferences();
  }

  public void setFilterFavorites(boolean value) {
    preferences.filterFavorites = value;

    commitPreferences();
  }

  public void setFilterLanguageArray(String value) {
    preferences.filterLanguageArray = value;

    commitPreferences();
  }

  public void setLibraryTitleSortKey(Library.SortOrder sortOrder) {
    // The argument is dereferenced here, so a null sort order throws before any field changes or
    // any commit is made.
    preferences.libraryTitleSortKey = sortOrder.getKey();

    commitPreferences();
  }

  public void setLanguagePromptShowing(boolean value) {
    preferences.isLanguagePromptShowing = value;

    commitPreferences();
  }

  public void setShowDownloadedTitles(boolean value) {
    preferences.showDownloadedTitles = value;

    commitPreferences();
  }

  public void setQuietModeOption(TapMode value) {
    // A null mode throws here, leaving both the stored label and the database untouched.
    preferences.quietModeOption = value.getLabel();

    commitPreferences();
  }

  public void setShowPublishInfo(boolean value) {
    preferences.showPublishInfo = value;

    commitPreferences();
  }

  public void setShowPublishInfoSetForHabitatUserFirstTimeLogin(boolean value) {
    preferences.showPublishInfoSetForHabitatUserFirstTimeLogin = value;

    commitPreferences();
  }

  public void setShowTitlesAsGrid(boolean value) {
    this.preferences.showTitlesAsGrid = value;

    commitPreferences();
  }

  public void setAnalyticsEnabled(boolean value) {
    preferences.analyticsEnabled = value;

    commitPreferences();
  }

  public void setStoreBooksOnSdCard(boolean value) {
    preferences.storeBooksOnSdCard = value;

    commitPreferences();
  }

  /**
   * If the object graph already has a preferences payload attached to it, load it and apply its
   * values to {@link #preferences}; otherwise, create a new preferences payload and attach it to
   * {@link #objectGraph}.
   */
  public void open(GraphDatabase objectGraph) {
    this.objectGraph = objectGraph;

    String key = "preferencesPayload";
    // The payload is a child of the graph root, keyed by a symbol; a null result means no
    // preferences have been stored yet.
    preferencesPayload = objectGraph.getRoot().getAs(objectGraph.findSymbol(key), GraphNode.class);

    if (preferencesPayload == null) {
      // Creating the node and linking it under the root happen in one transaction, so the node is
      // stored together with its root key.
      objectGraph.runTransaction(new GraphTask() {
        @Override
        public void perform(GraphDatabase objectGraph, GraphDatabase.Editor editor)
            throws AbortTransactionException {
          String key = "preferencesPayload";
          preferencesPayload = editor.createObject();
          objectGraph.getRoot().putByKey(editor, editor.createSymbol(key), preferencesPayload);
        }

        @Override
        public void onError(Exception e) {
          // Clearing the field on error makes the check below throw instead of leaving a node that
          // is not attached to the root.
          preferencesPayload = null;
        }
      });
    }

    if (preferencesPayload == null) {
      // Reached when creation failed, so callers of open see the failure instead of a store with
      // no backing node.
      throw new AssertionError("Should have preferences payload at this point");
    }

    // A newly created, empty node may give no object, and in that case the defaults from the
    // PreferenceValues constructor are used.
    PreferenceValues preferences = preferencesPayload.toObject(PreferenceValues.class);
    if (preferences == null) {
      this.preferences = new PreferenceValues();
    } else {
      this.preferences = preferences;
    }
  }

  /**
   * Attempts to transactionally write {@link #preferences} to the serialized object within {@link
   * #objectGraph} identified by {@link #preferencesPayload}.
   */
  private void commitPreferences() {
    objectGraph.submitTransaction(new GraphTask() {
      @Override
      public void perform(GraphDatabase objectGraph, GraphDatabase.Editor editor)
          throws AbortTransactionException {
        // Writes the entire current preferences object, so each commit stores every field, not
        // just the one the setter changed.
        preferencesPayload.writeObject(editor, preferences, null);
      }
    });
  }
}
