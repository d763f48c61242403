/*
 * Binds a language list item whose whole layout is a single HighlightedCheckedTextView: inflate
 * creates new_language_list_item, and bind just casts the root. rootView and checkedText are
 * therefore the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.view.HighlightedCheckedTextView;

public final class NewLanguageItemBinding implements ViewBinding {
  @NonNull
  public final HighlightedCheckedTextView rootView;

  @NonNull
  public final HighlightedCheckedTextView checkedText;

  public NewLanguageItemBinding(@NonNull HighlightedCheckedTextView rootView,
      @NonNull HighlightedCheckedTextView checkedText) {
    this.rootView = rootView;
    this.checkedText = checkedText;
  }

  @Override
  @NonNull
  public HighlightedCheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewLanguageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_language_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewLanguageItemBinding bind(@NonNull View rootView) {
    // No ids are looked up here. A null root raises NullPointerException with the message
    // rootView, and a root of another type fails with ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    HighlightedCheckedTextView checkedText = (HighlightedCheckedTextView) rootView;

    return new NewLanguageItemBinding((HighlightedCheckedTextView) rootView, checkedText);
  }
}
