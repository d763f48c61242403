/*
 * Wraps a link row whose ConstraintLayout root holds an open button and a link text, with optional
 * top and bottom divider lines. bind requires only the button and the text and throws on the first
 * one that is missing. The dividers are looked up but passed only to the constructor, which drops
 * them. The caller supplies an already inflated view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

public final class LinkItemBinding implements ViewBinding {
    public final DisableableButton linkOpenButton;
    // The same button under the name the URL and SCORM step screens use.
    public final DisableableButton linkButton;

    public final TextView linkText;

    public final ConstraintLayout rootView;

    /**
     * Keeps the root, the button and the text. The two divider views and the second copy of the
     * root are ignored.
     */
    public LinkItemBinding(ConstraintLayout constraintLayout, View view, View view2, ConstraintLayout constraintLayout2, DisableableButton disableableButton, TextView textView) {
        this.rootView = constraintLayout;
        this.linkOpenButton = disableableButton;
        // Both button fields hold the same reference, so any change made through one is seen
        // through the other.
        this.linkButton = disableableButton;
        this.linkText = textView;
    }

    public static LinkItemBinding bind(View view) {
        // The divider lookups are not checked and do not set id, so a layout without dividers
        // still binds.
        View findViewById = view.findViewById(R.id.divider_line_bottom);
        View findViewById2 = view.findViewById(R.id.divider_line_top);
        // The root is cast before the required lookups, so a root of another type fails with
        // ClassCastException first.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int id = R.id.link_open_button;
        DisableableButton disableableButton = (DisableableButton) view.findViewById(R.id.link_open_button);
        if (disableableButton != null) {
            id = R.id.link_text;
            TextView textView = (TextView) view.findViewById(R.id.link_text);
            if (textView != null) {
                return new LinkItemBinding(constraintLayout, findViewById, findViewById2, constraintLayout, disableableButton, textView);
            }
        }
        // Reached only when the button or the text is missing, and id names whichever was looked
        // up last.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
