/*
 * Binds the team action dialog, whose ConstraintLayout root holds a divider, two buttons, text
 * views for the team name, member count and a manage label, plus containers and an icon. bind
 * requires nine ids to resolve, in a fixed order, before it builds the binding; inflate creates
 * the view from dialog_team_action and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class TeamActionDialogBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Typed as a plain View, so any view class under learning_contents_divider satisfies bind.
     */
    @NonNull
    public final View learningContentsDivider;
    @NonNull
    public final Button manageTeamAction;
    @NonNull
    public final TextView manageTeamButton;
    @NonNull
    public final Button switchTeamButton;
    @NonNull
    public final TextView teamMemberCount;
    @NonNull
    public final TextView teamName;

    public TeamActionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
                                   @NonNull Button manageTeamAction, @NonNull TextView manageTeamButton,
                                   @NonNull ConstraintLayout manageTeamContainer, @NonNull Button switchTeamButton,
                                   @NonNull ConstraintLayout teamColorCircle, @NonNull ImageView teamIcon,
                                   @NonNull TextView teamMemberCount, @NonNull TextView teamName) {
        this.rootView = rootView;
        this.learningContentsDivider = divider;
        this.manageTeamAction = manageTeamAction;
        this.manageTeamButton = manageTeamButton;
        this.switchTeamButton = switchTeamButton;
        this.teamMemberCount = teamMemberCount;
        this.teamName = teamName;
    }

    @NonNull
    public static TeamActionDialogBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        // Each lookup sets id first; with manage_team_container missing, the views checked before
        // it are found and the message names manage_team_container.
        missingId: {
            id = R.id.learning_contents_divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.manage_team_action;
            // Casts assume the layout's view types: a manage_team_action that is not a Button
            // fails with ClassCastException rather than the missing-view error.
            Button manageTeamAction = (Button) rootView.findViewById(id);
            if (manageTeamAction == null) {
                break missingId;
            }

            id = R.id.manage_team_button;
            TextView manageTeamButton = (TextView) rootView.findViewById(id);
            if (manageTeamButton == null) {
                break missingId;
            }

            id = R.id.manage_team_container;
            // manage_team_container, team_color_circle and team_icon must be present for bind to
            // succeed, just like the views exposed as fields.
            ConstraintLayout manageTeamContainer = (ConstraintLayout) rootView.findViewById(id);
            if (manageTeamContainer == null) {
                break missingId;
            }

            id = R.id.switch_team_button;
            Button switchTeamButton = (Button) rootView.findViewById(id);
            if (switchTeamButton == null) {
                break missingId;
            }

            id = R.id.team_color_circle;
            ConstraintLayout teamColorCircle = (ConstraintLayout) rootView.findViewById(id);
            if (teamColorCircle == null) {
                break missingId;
            }

            id = R.id.team_icon;
            ImageView teamIcon = (ImageView) rootView.findViewById(id);
            if (teamIcon == null) {
                break missingId;
            }

            id = R.id.team_member_count;
            TextView teamMemberCount = (TextView) rootView.findViewById(id);
            if (teamMemberCount == null) {
                break missingId;
            }

            id = R.id.team_name;
            TextView teamName = (TextView) rootView.findViewById(id);
            if (teamName == null) {
                break missingId;
            }

            // Arguments go in constructor order, so the Button arguments and the several TextView
            // arguments must stay aligned with their parameters.
            return new TeamActionDialogBinding((ConstraintLayout) rootView, divider, manageTeamAction,
                    manageTeamButton, manageTeamContainer, switchTeamButton, teamColorCircle, teamIcon,
                    teamMemberCount, teamName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TeamActionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the dialog root as the return value for bind; attachment to the
        // parent, if requested, follows.
        View root = inflater.inflate(R.layout.dialog_team_action, parent, false);
        if (attachToParent) {
            // parent is only touched when attachToParent is true, so a null parent is accepted
            // when no attachment is requested.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
