/*
 * Checks that an inflated offline banner contains its offline_text view and returns a binding
 * holding that view and the ConstraintLayout root, throwing NullPointerException with the resource
 * name if the text view is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class OfflineTextBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView offlineText;

    public OfflineTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView offlineText) {
        this.rootView = rootView;
        this.offlineText = offlineText;
    }

    @NonNull
    public static OfflineTextBinding bind(@NonNull View rootView) {
        // With a single view there is nothing to break out of, so the check and the error are done
        // inline.
        TextView offlineText = (TextView) rootView.findViewById(R.id.offline_text);
        if (offlineText == null) {
            String missingId = rootView.getResources().getResourceName(R.id.offline_text);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new OfflineTextBinding((ConstraintLayout) rootView, offlineText);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
