package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * Binding for assign_assignee_item_list.xml.
 */
public final class AssignAssigneeItemBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#assignee_color_circle
     */
    public final ConstraintLayout assigneeColorCircle;

    /**
     * @see R.id#assignee_initials_name
     */
    public final TextView assigneeInitialsName;

    /**
     * @see R.id#assignee_item_checkbox
     */
    public final CheckBox assigneeItemCheckbox;

    /**
     * The root view of the layout, held a second time.
     */
    public final ConstraintLayout itemLayout;

    /**
     * @see R.id#assignee_mail_item
     */
    public final TextView assigneeMailItem;

    /**
     * @see R.id#assignee_name_item_title
     */
    public final TextView assigneeNameItemTitle;

    /**
     * @see R.id#assignee_role_item
     */
    public final TextView assigneeRoleItem;

    /**
     * bind passes the same view for root and itemLayout. All eight arguments are stored as given.
     */
    public AssignAssigneeItemBinding(
            ConstraintLayout root,
            ConstraintLayout colorCircle,
            TextView initialsName,
            CheckBox itemCheckbox,
            ConstraintLayout itemLayout,
            TextView mailItem,
            TextView nameTitle,
            TextView roleItem) {
        this.root = root;
        this.assigneeColorCircle = colorCircle;
        this.assigneeInitialsName = initialsName;
        this.assigneeItemCheckbox = itemCheckbox;
        this.itemLayout = itemLayout;
        this.assigneeMailItem = mailItem;
        this.assigneeNameItemTitle = nameTitle;
        this.assigneeRoleItem = roleItem;
    }

    /**
     * Returns the bound root view.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Binds each view in the layout to its respective object
     * in the given view.
     *
     * @param view The view to bind to
     * @return The new {@link AssignAssigneeItemBinding} object.
     * @throws NullPointerException if one of the views in the layout was un-bindable.
     */
    public static AssignAssigneeItemBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        id = R.id.assignee_color_circle;
        ConstraintLayout colorCircle = view.findViewById(R.id.assignee_color_circle);
        if (colorCircle != null) {
            id = R.id.assignee_initials_name;
            TextView initialsName = view.findViewById(R.id.assignee_initials_name);
            if (initialsName != null) {
                id = R.id.assignee_item_checkbox;
                CheckBox itemCheckbox = view.findViewById(R.id.assignee_item_checkbox);
                if (itemCheckbox != null) {
                    // The root is reused as itemLayout rather than looked up. The cast comes after
                    // three lookups, so a root that is not a ConstraintLayout throws
                    // ClassCastException only once those views are found.
                    ConstraintLayout itemLayout = (ConstraintLayout) view;
                    id = R.id.assignee_mail_item;
                    TextView mailItem = view.findViewById(R.id.assignee_mail_item);
                    if (mailItem != null) {
                        id = R.id.assignee_name_item_title;
                        TextView nameTitle = view.findViewById(R.id.assignee_name_item_title);
                        if (nameTitle != null) {
                            id = R.id.assignee_role_item;
                            TextView roleItem = view.findViewById(R.id.assignee_role_item);
                            if (roleItem != null) {
                                return new AssignAssigneeItemBinding((ConstraintLayout) view, colorCircle, initialsName, itemCheckbox, itemLayout, mailItem, nameTitle, roleItem);
                            }
                        }
                    }
                }
            }
        }
        // id holds the first missing id in lookup order. Every view listed above is required.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Inflates a new view hierarchy from the given layout resource and binds
     * it, making optional the attachment to the root view.
     */
    public static AssignAssigneeItemBinding inflate(LayoutInflater inflater,
                                                    ViewGroup root,
                                                    boolean attachToRoot) {

        // Inflating with attachToRoot false makes inflate return the new row, not the parent, and
        // bind needs that row. The parent only supplies LayoutParams here.
        final View view = inflater.inflate(R.layout.assign_assignee_item_list, root, false);
        // root must be non-null when attachToRoot is true, or addView throws.
        if (attachToRoot)
            root.addView(view);

        return bind(view);
    }
}
