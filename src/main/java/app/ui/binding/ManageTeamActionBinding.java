/*
 * Binds the fragment_manage_team_action layout: a ConstraintLayout root holding a manage action
 * and a remove action, each made of a container, an icon and a label. bind requires all six
 * children in order and throws naming the first missing id. The constructor then keeps only the
 * root and the two action containers. inflate builds the layout and then delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class ManageTeamActionBinding implements ViewBinding {
    /**
     * Holds the container found at R.id.manage, not the manage_team_member label inside it.
     */
    public final ConstraintLayout manageButton;

    /**
     * Holds the container found at R.id.remove, not the remove_team_member label.
     */
    public final ConstraintLayout removeButton;

    public final ConstraintLayout rootView;

    /**
     * The icons and labels are checked in bind but not stored, so callers can reach them only
     * through the containers.
     */
    public ManageTeamActionBinding(ConstraintLayout constraintLayout, ImageView imageView, ConstraintLayout constraintLayout2, TextView textView, ConstraintLayout constraintLayout3, TextView textView2, ImageView imageView2) {
        this.rootView = constraintLayout;
        this.manageButton = constraintLayout2;
        this.removeButton = constraintLayout3;
    }

    public static ManageTeamActionBinding bind(View view) {
        int id = R.id.gear;
        ImageView imageView = (ImageView) view.findViewById(R.id.gear);
        if (imageView != null) {
            id = R.id.manage;
            ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.manage);
            if (constraintLayout != null) {
                id = R.id.manage_team_member;
                TextView textView = (TextView) view.findViewById(R.id.manage_team_member);
                if (textView != null) {
                    id = R.id.remove;
                    ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.remove);
                    if (constraintLayout2 != null) {
                        id = R.id.remove_team_member;
                        TextView textView2 = (TextView) view.findViewById(R.id.remove_team_member);
                        if (textView2 != null) {
                            id = R.id.trash;
                            ImageView imageView2 = (ImageView) view.findViewById(R.id.trash);
                            if (imageView2 != null) {
                                // The root is cast only after all six lookups succeed, so a root
                                // of another type fails here with ClassCastException.
                                return new ManageTeamActionBinding((ConstraintLayout) view, imageView, constraintLayout, textView, constraintLayout2, textView2, imageView2);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ManageTeamActionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached; viewGroup must be non-null when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.fragment_manage_team_action, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
