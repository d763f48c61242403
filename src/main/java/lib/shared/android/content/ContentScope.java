package lib.shared.android.content;

/** What an id given to ContentStore.invalidate names. */
public enum ContentScope {
    BUNDLE_HISTORY
}
