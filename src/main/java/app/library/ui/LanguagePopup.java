/*
 * Popup window that lists language options from the library options in a RecyclerView. setup,
 * called from the constructor, inflates the binding, attaches the adapter with the shared listener
 * and sets the content view. Later calls refresh either the whole list or single rows.
 */
package app.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.login.LanguageItem;
import app.content.download.ContentListener;
import app.ui.binding.LanguageSettingsBinding;

import com.dalnotix.android.library.LibraryOptions;

public final class LanguagePopup extends PopupWindow {

  public LanguageSettingsBinding binding;
  public RecyclerView recyclerView;
  public LanguageAdapter adapter;
  public final Context context;
  public final LibraryOptions libraryOptions;
  public final ContentListener listener;

  public LanguagePopup(@NonNull Context context, @NonNull LibraryOptions tabletSettings, @NonNull ContentListener libraryOptionsListener) {
    super(context);
    this.context = context;
    this.libraryOptions = tabletSettings;
    this.listener = libraryOptionsListener;
    setup();
  }

  public final void scrollToTop() {
    LanguageSettingsBinding binding = this.binding;
    // Scrolls the nested scroll view back to its start when the binding exists.
    NestedScrollView scrollView = binding != null ? binding.scrollView : null;
    if (scrollView != null) {
      scrollView.scrollTo(0, 0);
    }

  }

  public final void setup() {
    LayoutInflater inflater = LayoutInflater.from(context);
    binding = LanguageSettingsBinding.inflate(inflater, null, false);
    recyclerView = binding.languageRecyclerView;
    adapter = new LanguageAdapter();
    adapter.setListener(listener);
    adapter.submitList(libraryOptions.getLanguageOptions(context.getResources()));
    recyclerView.setAdapter(adapter);
    setContentView(binding.getRoot());
  }

  public void refreshLanguages(@NonNull LibraryOptions tabletSettings) {
    // submitList diffs the new list, and notifyDataSetChanged then rebinds every row.
    adapter.submitList(tabletSettings.getLanguageOptions(context.getResources()));
    adapter.notifyDataSetChanged();
  }

  public void updateItem(int position, @NonNull LanguageItem item) {
    // The item is passed only as a change payload; the adapter's list itself is not changed.
    adapter.notifyItemChanged(position, item);
  }

  public void updateItemSelected(boolean selected) {
    // The current list must not be empty. The first item is changed in place and only its row is
    // redrawn.
    LanguageItem item = (LanguageItem) adapter.getCurrentList().get(0);
    item.selected = selected;
    adapter.notifyItemChanged(0, item);
  }
}
