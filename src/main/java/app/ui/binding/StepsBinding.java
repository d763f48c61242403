/*
 * Gives typed access to a steps screen layout. bind checks seven required views in order, binds
 * the included initials view through its own binding, and throws a NullPointerException naming the
 * first missing id. Three container lookups have no null check, so the layout may omit them; they
 * are passed to the constructor, possibly as null, but are not stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

public final class StepsBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final DisableableButton button;

    public final View divider;

    public final UserProfileBinding initialsView;

    public final TextView message;

    public final NestedScrollView scrollContainer;

    public final RecyclerView stepsRecyclerview;

    /**
     * Receives twelve values in bind's order but keeps seven. The root passed again as the third
     * argument, the three optional containers and the title text are not stored.
     */
    public StepsBinding(ConstraintLayout constraintLayout, DisableableButton disableableButton, ConstraintLayout constraintLayout2, View view, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, UserProfileBinding userProfileBinding, TextView textView, NestedScrollView nestedScrollView, ConstraintLayout constraintLayout5, RecyclerView recyclerView, TextView textView2) {
        this.rootView = constraintLayout;
        this.button = disableableButton;
        this.divider = view;
        this.initialsView = userProfileBinding;
        this.message = textView;
        this.scrollContainer = nestedScrollView;
        this.stepsRecyclerview = recyclerView;
    }

    /**
     * i tracks the id being sought, so the throw names the view whose lookup returned null; for
     * example, a missing title ends with i = R.id.title.
     */
    public static StepsBinding bind(View view) {
        int i;
        View findViewById = view.findViewById(R.id.button);
        if (findViewById != null) {
            // The cast comes after the null check, so an absent button is reported as a missing
            // id, while a view of another type throws a ClassCastException.
            DisableableButton disableableButton = (DisableableButton) findViewById;
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            i = R.id.divider;
            View findViewById2 = view.findViewById(R.id.divider);
            if (findViewById2 != null) {
                // No null check here or on header_view, so a layout without these containers still
                // binds and the value is null.
                ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.footer_container);
                ConstraintLayout constraintLayout3 = (ConstraintLayout) view.findViewById(R.id.header_view);
                i = R.id.initials_view;
                View findViewById3 = view.findViewById(R.id.initials_view);
                if (findViewById3 != null) {
                    // Binds the included layout through its own class; that call can throw for
                    // views missing inside it.
                    UserProfileBinding bind = UserProfileBinding.bind(findViewById3);
                    i = R.id.message;
                    TextView textView = (TextView) view.findViewById(R.id.message);
                    if (textView != null) {
                        i = R.id.scroll_container;
                        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll_container);
                        if (nestedScrollView != null) {
                            ConstraintLayout constraintLayout4 = (ConstraintLayout) view.findViewById(R.id.steps_container);
                            i = R.id.steps_recyclerview;
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.steps_recyclerview);
                            if (recyclerView != null) {
                                i = R.id.title;
                                TextView textView2 = (TextView) view.findViewById(R.id.title);
                                if (textView2 != null) {
                                    return new StepsBinding(constraintLayout, disableableButton, constraintLayout, findViewById2, constraintLayout2, constraintLayout3, bind, textView, nestedScrollView, constraintLayout4, recyclerView, textView2);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The button lookup comes before i is first assigned, so its id is set here for the
            // message.
            i = R.id.button;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
