/*
 * Gives typed access to an error dialog layout with cancel and reload buttons. inflate creates the
 * view from the custom_error_dialog layout and passes it to bind, which checks that the cancel,
 * reload and title views all exist before building the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class CustomErrorDialogBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button reloadButton;

    public CustomErrorDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancel,
                                    @NonNull Button reload, @NonNull TextView title) {
        this.rootView = rootView;
        this.cancelButton = cancel;
        this.reloadButton = reload;
    }

    @NonNull
    public static CustomErrorDialogBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        missingId: {
            id = R.id.cancel;
            Button cancel = (Button) rootView.findViewById(id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.reload;
            Button reload = (Button) rootView.findViewById(id);
            if (reload == null) {
                break missingId;
            }

            // A layout lacking the title view makes bind throw, just as a missing button does.
            id = R.id.title;
            TextView title = (TextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            return new CustomErrorDialogBinding((ConstraintLayout) rootView, cancel, reload, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CustomErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the layout's root parameters are not resolved against any
        // container and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomErrorDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that inflate returns the new view itself, which
        // bind needs as the ConstraintLayout root; attaching, when requested, is done separately
        // below.
        View root = inflater.inflate(R.layout.custom_error_dialog, parent, false);
        if (attachToParent) {
            // parent is used only when attachToParent is true, so the one-argument inflate, which
            // passes null with false, never reaches this call.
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
