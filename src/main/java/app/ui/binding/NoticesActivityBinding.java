/*
 * Binds activity_notices, a ConstraintLayout root with a toolbar and a text view with id
 * no_internet_notices. The one-argument inflate creates the tree with no parent. bind then
 * requires both views and throws on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class NoticesActivityBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView noInternetNotices;

  @NonNull
  public final Toolbar noticesToolbar;

  public NoticesActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noInternetNotices, @NonNull Toolbar noticesToolbar) {
    this.rootView = rootView;
    this.noInternetNotices = noInternetNotices;
    this.noticesToolbar = noticesToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is created detached and the caller has to add
    // it, for example with an activity's setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoticesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_notices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticesActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // no_internet_notices is checked before notices_toolbar. If both are absent, the message names
    // no_internet_notices because the first break leaves id at that value.
    missingId: {
      id = R.id.no_internet_notices;
      TextView noInternetNotices = rootView.findViewById(id);
      if (noInternetNotices == null) {
        break missingId;
      }

      id = R.id.notices_toolbar;
      Toolbar noticesToolbar = rootView.findViewById(id);
      if (noticesToolbar == null) {
        break missingId;
      }


      // The root is cast rather than looked up, so a root other than a ConstraintLayout throws
      // ClassCastException here, after both lookups have succeeded.
      return new NoticesActivityBinding((ConstraintLayout) rootView, noInternetNotices,
          noticesToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
