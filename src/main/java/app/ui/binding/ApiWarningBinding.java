/*
 * Builds a typed handle over an inflated API warning banner: bind looks up the action text, the
 * icon, the title and the container holding title and icon, in that order, and stores them with
 * the root. A missing child stops the lookups at that point and raises a NullPointerException
 * naming its resource id, so callers get either a fully populated binding or an exception.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class ApiWarningBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView apiWarningAction;

    @NonNull
    public final ImageView apiWarningIcon;

    @NonNull
    public final TextView apiWarningTitle;

    @NonNull
    public final ConstraintLayout apiWarningTitleIconContainer;

    public ApiWarningBinding(@NonNull ConstraintLayout rootView,
                             @NonNull TextView apiWarningAction, @NonNull ImageView apiWarningIcon,
                             @NonNull TextView apiWarningTitle, @NonNull ConstraintLayout apiWarningTitleIconContainer) {
        this.rootView = rootView;
        this.apiWarningAction = apiWarningAction;
        this.apiWarningIcon = apiWarningIcon;
        this.apiWarningTitle = apiWarningTitle;
        this.apiWarningTitleIconContainer = apiWarningTitleIconContainer;
    }

    @NonNull
    public static ApiWarningBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        // Leaving this labelled block by break skips the return and falls through to the error; id
        // then holds the first id that failed, e.g. api_warning_icon when the action was found but
        // the icon was not.
        missingId: {
            id = R.id.api_warning_action;
            TextView apiWarningAction = (TextView) rootView.findViewById(id);
            if (apiWarningAction == null) {
                break missingId;
            }

            id = R.id.api_warning_icon;
            ImageView apiWarningIcon = (ImageView) rootView.findViewById(id);
            if (apiWarningIcon == null) {
                break missingId;
            }

            id = R.id.api_warning_title;
            TextView apiWarningTitle = (TextView) rootView.findViewById(id);
            if (apiWarningTitle == null) {
                break missingId;
            }

            id = R.id.api_warning_title_icon_container;
            ConstraintLayout apiWarningTitleIconContainer = (ConstraintLayout) rootView.findViewById(id);
            if (apiWarningTitleIconContainer == null) {
                break missingId;
            }

            // The root is cast, not looked up, so bind must receive the banner's top-level
            // ConstraintLayout and not one of its children.
            return new ApiWarningBinding((ConstraintLayout) rootView, apiWarningAction, apiWarningIcon,
                    apiWarningTitle, apiWarningTitleIconContainer);
        }
        // getResourceName turns the numeric id into its resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
