/*
 * Binds the team celebration dialog, a ConstraintLayout root with a message, a created label, an
 * icon and a title. bind checks the four children in order and throws naming the first missing id;
 * inflate builds the view from dialog_team_celebration and then binds it. The binding exposes the
 * message and title views as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class TeamCelebrationDialogBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView celebrationMessage;
    @NonNull
    public final TextView teamTitle;

    public TeamCelebrationDialogBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull TextView celebrationMessage,
                                        @NonNull TextView teamCreated,
                                        @NonNull ImageView teamIcon,
                                        @NonNull TextView teamTitle) {
        this.rootView = rootView;
        this.celebrationMessage = celebrationMessage;
        this.teamTitle = teamTitle;
    }

    @NonNull
    public static TeamCelebrationDialogBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        // With every view present the block returns; otherwise id is left at the failing lookup,
        // for example team_icon when the message and created label exist but the icon does not.
        missingId: {
            id = R.id.celebration_message;
            TextView celebrationMessage = (TextView) rootView.findViewById(id);
            if (celebrationMessage == null) {
                break missingId;
            }

            id = R.id.team_created;
            // team_created and team_icon are required by bind, so a layout missing either throws
            // before the binding is built.
            TextView teamCreated = (TextView) rootView.findViewById(id);
            if (teamCreated == null) {
                break missingId;
            }

            id = R.id.team_icon;
            ImageView teamIcon = (ImageView) rootView.findViewById(id);
            if (teamIcon == null) {
                break missingId;
            }

            id = R.id.team_title;
            TextView teamTitle = (TextView) rootView.findViewById(id);
            if (teamTitle == null) {
                break missingId;
            }

            // Positional: the first two TextView arguments are the message and the created label,
            // so their order must match the constructor's parameters.
            return new TeamCelebrationDialogBinding((ConstraintLayout) rootView, celebrationMessage,
                    teamCreated, teamIcon, teamTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TeamCelebrationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the dialog view itself, as bind expects.
        View root = inflater.inflate(R.layout.dialog_team_celebration, parent, false);
        if (attachToParent) {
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
