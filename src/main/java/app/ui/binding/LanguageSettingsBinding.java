/*
 * Gives the language settings screen typed access to its language list, rooted at a
 * NestedScrollView. bind requires the description, header and recycler views to exist, throwing
 * with the first missing one's resource name. It keeps only the list and the scroll view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.R;

public final class LanguageSettingsBinding implements androidx.viewbinding.ViewBinding {
  public final NestedScrollView rootView;

  public final RecyclerView languageRecyclerView;

  /**
   * Same object as rootView; bind passes the root for both.
   */
  public final NestedScrollView scrollView;

  public LanguageSettingsBinding(NestedScrollView rootView,
      TextView languageDescription, TextView languageMenuHeader,
      RecyclerView languageRecyclerView, NestedScrollView scrollView) {
    this.rootView = rootView;
    this.languageRecyclerView = languageRecyclerView;
    this.scrollView = scrollView;
  }

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  public static LanguageSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates language_settings_view without attaching, so the returned view is the scroll view
    // itself; addView attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.language_settings_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LanguageSettingsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.language_description;
      TextView languageDescription = (TextView) rootView.findViewById(id);
      if (languageDescription == null) {
        break missingId;
      }

      id = R.id.language_menu_header;
      TextView languageMenuHeader = (TextView) rootView.findViewById(id);
      if (languageMenuHeader == null) {
        break missingId;
      }

      id = R.id.language_recycler_view;
      RecyclerView languageRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (languageRecyclerView == null) {
        break missingId;
      }

      // The cast comes after all three lookups, so a root that is not a NestedScrollView fails
      // here with ClassCastException rather than a missing-view error.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      return new LanguageSettingsBinding(scrollView, languageDescription,
          languageMenuHeader, languageRecyclerView, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
