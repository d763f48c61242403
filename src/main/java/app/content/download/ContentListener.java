package app.content.download;

import app.login.LanguageItem;

/**
 * Listener interface for interactions with the content list.
 */
public interface ContentListener {

    /**
     * Refresh the view
     */
    void onRefresh();

    /**
     * Update an item at the index
     */
    void onItemUpdated(LanguageItem item, int index);

    /**
     * Notify that the footer has been dismissed
     */
    void onDismissed();

    /**
     * Enabled has changed value
     */
    void onEnabledChanged(boolean enabled);
}
