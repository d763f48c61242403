/*
 * Diff rules for language lists: two items count as the same only when both language code and
 * selected flag match, and their contents are compared with equals.
 */
package app.library.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.login.LanguageItem;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageDiffCallback extends DiffUtil.ItemCallback<LanguageItem> {

  public boolean areItemsTheSame(@NonNull LanguageItem oldItem, @NonNull LanguageItem newItem) {
    // Because selected is included, a change of selection counts as a different item rather than a
    // content change.
    return Intrinsics.areEqual(oldItem.languageCode, newItem.languageCode) &&
      oldItem.selected == newItem.selected;
  }

  public boolean areContentsTheSame(@NonNull LanguageItem oldItem, @NonNull LanguageItem newItem) {
    return oldItem.equals(newItem);
  }
}
