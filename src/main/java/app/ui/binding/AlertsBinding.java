/*
 * Binds the activity_alerts layout: inflate creates the views, and bind finds the offline notice,
 * wrapped in OfflineTextBinding, and the notices toolbar by id, throwing if either is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class AlertsBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final OfflineTextBinding noInternetAlerts;

  public final Toolbar noticesToolbar;

  public AlertsBinding(ConstraintLayout rootView, OfflineTextBinding noInternetAlerts,
      Toolbar noticesToolbar) {
    this.rootView = rootView;
    this.noInternetAlerts = noInternetAlerts;
    this.noticesToolbar = noticesToolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlertsBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the result stays detached until the caller adds
    // getRoot() to a view tree.
    return inflate(inflater, null, false);
  }

  public static AlertsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached so bind receives the layout's root rather than the parent;
    // attaching is done afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertsBinding bind(View rootView) {
    // The id of the view being looked up is kept for the error message.
    int id;
    // id is updated before each lookup, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.no_internet_alerts;
      View noInternetAlerts = rootView.findViewById(id);
      if (noInternetAlerts == null) {
        break missingId;
      }
      OfflineTextBinding bindingNoInternetAlerts = OfflineTextBinding.bind(noInternetAlerts);

      id = R.id.notices_toolbar;
      Toolbar noticesToolbar = rootView.findViewById(id);
      if (noticesToolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so the layout's root must have that type or a
      // ClassCastException follows.
      return new AlertsBinding((ConstraintLayout) rootView, bindingNoInternetAlerts,
          noticesToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
