/*
 * Binds a trainer sign-off block whose ConstraintLayout root holds a divider, a sign-off text, a
 * description, a trainer label and a trainer EditText. bind requires all five children in order
 * and throws naming the first missing id. The constructor then keeps only the EditText, the
 * trainer label and the root. The caller passes an already inflated view to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class TrainerSignOffRequiredBinding implements ViewBinding {
    public final EditText trainerEditText;

    public final TextView trainerTextView;

    public final ConstraintLayout rootView;

    /**
     * The divider, the signOffText and description views, and the second copy of the root are
     * received but not stored.
     */
    public TrainerSignOffRequiredBinding(ConstraintLayout constraintLayout, View view, TextView textView, EditText editText, TextView textView2, ConstraintLayout constraintLayout2, TextView textView3) {
        this.rootView = constraintLayout;
        this.trainerEditText = editText;
        // Holds the trainer_textView label, which is the third text view, not the signOffText
        // view.
        this.trainerTextView = textView3;
    }

    public static TrainerSignOffRequiredBinding bind(View view) {
        int id = R.id.divider_1;
        View findViewById = view.findViewById(R.id.divider_1);
        if (findViewById != null) {
            id = R.id.signOffText;
            TextView textView = (TextView) view.findViewById(R.id.signOffText);
            if (textView != null) {
                id = R.id.trainer_editText;
                EditText editText = (EditText) view.findViewById(R.id.trainer_editText);
                if (editText != null) {
                    id = R.id.trainer_signOff_description;
                    TextView textView2 = (TextView) view.findViewById(R.id.trainer_signOff_description);
                    if (textView2 != null) {
                        // The cast happens only after four lookups succeed. A root of the wrong
                        // type therefore fails with ClassCastException only when those views
                        // exist, and otherwise fails earlier with the missing-view message.
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                        id = R.id.trainer_textView;
                        TextView textView3 = (TextView) view.findViewById(R.id.trainer_textView);
                        if (textView3 != null) {
                            return new TrainerSignOffRequiredBinding(constraintLayout, findViewById, textView, editText, textView2, constraintLayout, textView3);
                        }
                    }
                }
            }
        }
        // Reached only when one of the five required lookups returned null, and id names that
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
