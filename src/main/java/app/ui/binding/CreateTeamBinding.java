/*
 * Binds a team-creation prompt rooted at a LinearLayout, keeping references to the root and its
 * get-started button.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

/**
 * View binding whose root is a LinearLayout. Only the get-started button (createTeamButton) is kept as a field.
 */
public final class CreateTeamBinding implements androidx.viewbinding.ViewBinding {
  public final LinearLayout rootView;

  public final DisableableButton createTeamButton;

  /**
   * The description, title, icon and rootLayout arguments are accepted and dropped;
   * createTeamButton holds the view whose ID is get_started_team_button.
   */
  public CreateTeamBinding(LinearLayout rootView, TextView createTeamDescription,
      TextView createTeamTitle, DisableableButton getStartedTeamButton,
      ImageView noTeamPeopleIcon, LinearLayout rootLayout) {
    this.rootView = rootView;
    this.createTeamButton = getStartedTeamButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Even though only the button is kept, all four children are required: bind throws naming the
   * first of description, title, button or icon that is absent.
   */
  public static CreateTeamBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.create_a_team_description;
      TextView createTeamDescription = (TextView) rootView.findViewById(id);
      if (createTeamDescription == null) {
        break missingId;
      }

      id = R.id.create_a_team_title;
      TextView createTeamTitle = (TextView) rootView.findViewById(id);
      if (createTeamTitle == null) {
        break missingId;
      }

      id = R.id.get_started_team_button;
      DisableableButton getStartedTeamButton = (DisableableButton) rootView.findViewById(id);
      if (getStartedTeamButton == null) {
        break missingId;
      }

      id = R.id.no_team_people_icon;
      ImageView noTeamPeopleIcon = (ImageView) rootView.findViewById(id);
      if (noTeamPeopleIcon == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as rootLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new CreateTeamBinding(rootLayout, createTeamDescription, createTeamTitle,
          getStartedTeamButton, noTeamPeopleIcon, rootLayout);
    }
    // id holds the ID of the lookup that failed, which getResourceName turns into the name shown
    // in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
