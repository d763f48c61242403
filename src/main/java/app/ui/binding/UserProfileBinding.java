/*
 * Binds a user profile form with a ConstraintLayout root, name and user-name EditTexts, a title
 * and an optional sign-off message. bind requires name, title and userName in that order and
 * throws naming the first one missing. sign_off_message and tablet_divider are looked up without a
 * check, so signOffMessage can be null on layouts that lack it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class UserProfileBinding implements ViewBinding {
    public final EditText name;

    public final TextView signOffMessage;

    public final ConstraintLayout rootView;

    public final EditText userName;

    /**
     * The divider, the title and the second copy of the root are received but not stored.
     */
    public UserProfileBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, EditText editText, TextView textView, View view, TextView textView2, EditText editText2) {
        this.rootView = constraintLayout;
        this.name = editText;
        this.signOffMessage = textView;
        this.userName = editText2;
    }

    public static UserProfileBinding bind(View view) {
        // The root is cast before any lookup, so a root of another type fails with
        // ClassCastException before any id is checked.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int id = R.id.name;
        EditText editText = (EditText) view.findViewById(R.id.name);
        if (editText != null) {
            // These two lookups are optional and leave id unchanged, so a missing title is still
            // reported under R.id.title.
            TextView textView = (TextView) view.findViewById(R.id.sign_off_message);
            View findViewById = view.findViewById(R.id.tablet_divider);
            id = R.id.title;
            TextView textView2 = (TextView) view.findViewById(R.id.title);
            if (textView2 != null) {
                id = R.id.userName;
                EditText editText2 = (EditText) view.findViewById(R.id.userName);
                if (editText2 != null) {
                    return new UserProfileBinding(constraintLayout, constraintLayout, editText, textView, findViewById, textView2, editText2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
