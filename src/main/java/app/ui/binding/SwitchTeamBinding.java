/*
 * Binds the fragment_switch_team layout: inflate creates the views and bind finds the offline
 * notice, the team list, the save button and the toolbar by id. The notice is wrapped in
 * OfflineTextBinding, the others are kept as the views found. All four lookups must succeed or
 * bind throws, naming the first absent id, and the layout's root must be a ConstraintLayout
 * because bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;

public final class SwitchTeamBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final OfflineTextBinding noInternetSwitchTeam;

  /**
   * List found under the recycler_view_teams id.
   */
  public final EpoxyRecyclerView teamsList;

  public final Button saveButton;

  public final Toolbar switchTeamToolbar;

  public SwitchTeamBinding(ConstraintLayout rootView, OfflineTextBinding noInternetSwitchTeam,
      EpoxyRecyclerView teamsList, Button saveButton, Toolbar toolbar) {
    this.rootView = rootView;
    this.noInternetSwitchTeam = noInternetSwitchTeam;
    this.teamsList = teamsList;
    this.saveButton = saveButton;
    // The toolbar parameter is stored as switchTeamToolbar.
    this.switchTeamToolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SwitchTeamBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached so the returned view is the layout's root, which bind needs; the manual
    // addView afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_switch_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SwitchTeamBinding bind(View rootView) {
    // The id of the view being looked up is kept for the error message.
    int id;
    // Lookups run notice, list, button, toolbar; id holds the one being tried, so a break reports
    // the earliest missing view.
    missingId: {
      id = R.id.no_internet_switch_team;
      View noInternetSwitchTeam = rootView.findViewById(id);
      if (noInternetSwitchTeam == null) {
        break missingId;
      }
      OfflineTextBinding bindingNoInternetSwitchTeam = OfflineTextBinding.bind(noInternetSwitchTeam);

      id = R.id.recycler_view_teams;
      EpoxyRecyclerView teamsList = rootView.findViewById(id);
      if (teamsList == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.switch_team_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException if the layout uses a
      // different root type.
      return new SwitchTeamBinding((ConstraintLayout) rootView, bindingNoInternetSwitchTeam,
          teamsList, saveButton, toolbar);
    }
    // Reached only by a break; the failed id's resource name goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
