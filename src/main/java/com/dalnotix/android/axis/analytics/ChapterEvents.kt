/*
 * Chapter reading events: toolbar buttons plus editing highlights and notes. Keys such as
 * "ScreenName" recur in other enums, so a key is unique only within its type.
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class ChapterEvents(val lookupKey: String) {

    SCREEN_NAME("ScreenName"),
    SEARCH_BUTTON("SearchButton"),
    SHARE_BUTTON("ShareButton"),
    NOTEBOOK_BUTTON("NotebookButton"),
    HIGHLIGHT("Highlight"),
    REMOVE_HIGHLIGHT("RemoveHighlight"),
    ADD_NOTE("AddNote"),
    EDIT_NOTE("EditNote"),
    DELETE_NOTE("DeleteNote"),
    CANCEL_EDIT_ACTION("CancelEditAction"),
    SAVE_EDIT_ACTION("SaveEditAction"),
    EXTEND_HIGHLIGHT("ExtendHighlight"),
    COMBINE_HIGHLIGHT("CombineHighlight")

}
