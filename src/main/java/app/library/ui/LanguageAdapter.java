/*
 * RecyclerView list adapter for language items, diffed by LanguageDiffCallback, that hands one
 * shared content listener to every row it binds.
 */
package app.library.ui;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;

import app.login.LanguageItem;
import app.content.download.ContentListener;

public final class LanguageAdapter extends ListAdapter<LanguageItem, LanguageViewHolder> {

  public LanguageAdapter() {
    super(new LanguageDiffCallback());
  }

  @Override
  public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return LanguageViewHolder.Factory.create(parent);
  }

  @Override
  public void onBindViewHolder(LanguageViewHolder holder, int position) {
    LanguageItem item = getItem(position);
    holder.bind(item, listener);
  }

  /**
   * Read at each bind and may be null; a new value reaches rows as they are bound again.
   */
  public ContentListener listener;

  public final void setListener(@Nullable ContentListener listener) {
    this.listener = listener;
  }
}
