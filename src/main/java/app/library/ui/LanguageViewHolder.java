/*
 * Inflates and binds one row of a language list, showing each LanguageItem's title and selected
 * state in a checkable text view.
 */
package app.library.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.content.download.ContentListener;
import app.login.LanguageItem;
import app.ui.binding.NewLanguageItemBinding;

/**
 * One language row (new_language_list_item): the language's title, checked while selected. A tap
 * reports the row's item and position to the listener, which changes the selection.
 */
public final class LanguageViewHolder extends RecyclerView.ViewHolder {

  public static final class Factory {
    public static LanguageViewHolder create(ViewGroup parent) {
      // attachToRoot is false because RecyclerView attaches the row itself.
      NewLanguageItemBinding binding =
          NewLanguageItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      return new LanguageViewHolder(binding);
    }
  }

  public final NewLanguageItemBinding binding;

  public LanguageViewHolder(NewLanguageItemBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public void bind(final LanguageItem item, @Nullable final ContentListener listener) {
    binding.checkedText.setText(item.title);
    binding.checkedText.setChecked(item.selected);
    // A new click listener replaces the old one on every bind, so a recycled row reports its
    // current item.
    binding.getRoot().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read at tap time. Taps are dropped while the row has no adapter
        // position, such as during its removal.
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
          listener.onItemUpdated(item, getAdapterPosition());
        }
      }
    });
  }
}
