package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * Binding for fragment_find_user.xml.
 */
public final class FragmentFindUserBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#find_user_no_result_found
     */
    public final TextView findUserNoResultFound;

    /**
     * @see R.id#find_user_progress_loader
     */
    public final ProgressBar findUserProgressLoader;


    /**
     * @see R.id#find_user_result
     */
    public final TextView findUserResult;

    /**
     * @see R.id#search_user_cancel
     */
    public final ImageView searchUserCancel;

    /**
     * @see R.id#search_user_filter
     */
    public final EditText searchUserFilter;

    /**
     * Six of the nine arguments are stored; findUserContainer, lineDivider and searchBanner are
     * dropped. The progressBar argument is stored as progressLoader.
     */
    public FragmentFindUserBinding(
            ConstraintLayout root,
            ConstraintLayout findUserContainer, /*unused*/
            TextView noResultFound,
            ProgressBar progressBar,
            TextView result,
            View lineDivider, /*unused*/
            LinearLayout searchBanner, /*unused*/
            ImageView searchUserCancel,
            EditText searchUserFilter) {

        this.root = root;
        this.findUserNoResultFound = noResultFound;
        this.findUserProgressLoader = progressBar;
        this.findUserResult = result;
        this.searchUserCancel = searchUserCancel;
        this.searchUserFilter = searchUserFilter;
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
     * @return The new {@link FragmentFindUserBinding} object.
     * @throws NullPointerException if one of the views in the layout was un-bindable.
     */
    public static FragmentFindUserBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        // find_user_container is looked up and required even though no field keeps it.
        id = R.id.find_user_container;
        ConstraintLayout findUserContainer = view.findViewById(R.id.find_user_container);
        if (findUserContainer != null) {
            id = R.id.find_user_no_result_found;
            TextView noResultFound = view.findViewById(R.id.find_user_no_result_found);
            if (noResultFound != null) {
                id = R.id.find_user_progress_loader;
                ProgressBar progressLoader = view.findViewById(R.id.find_user_progress_loader);
                if (progressLoader != null) {
                    id = R.id.find_user_result;
                    TextView result = view.findViewById(R.id.find_user_result);
                    if (result != null) {
                        // line_divider and search_banner are also required without being kept. Any
                        // layout variant that lacks them makes bind throw.
                        id = R.id.line_divider;
                        View lineDivider = view.findViewById(R.id.line_divider);
                        if (lineDivider != null) {
                            id = R.id.search_banner;
                            LinearLayout searchBanner = view.findViewById(R.id.search_banner);
                            if (searchBanner != null) {
                                id = R.id.search_user_cancel;
                                ImageView searchUserCancel = view.findViewById(R.id.search_user_cancel);
                                if (searchUserCancel != null) {
                                    id = R.id.search_user_filter;
                                    EditText searchUserFilter = view.findViewById(R.id.search_user_filter);
                                    if (searchUserFilter != null) {
                                        // Here findUserContainer is the looked-up child, not the
                                        // root view. The root cast happens only after every lookup
                                        // succeeds.
                                        return new FragmentFindUserBinding((ConstraintLayout) view, findUserContainer, noResultFound, progressLoader, result, lineDivider, searchBanner, searchUserCancel, searchUserFilter);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the first missing id in lookup order.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Inflates a new view hierarchy from the given layout resource and binds
     * it, making optional the attachment to the root view.
     */
    public static FragmentFindUserBinding inflate(LayoutInflater inflater,
                                                  ViewGroup root,
                                                  boolean attachToRoot) {

        // Inflating with attachToRoot false makes inflate return the new view, which bind needs.
        // Attaching to root is done below.
        final View view = inflater.inflate(R.layout.fragment_find_user, root, false);
        // root must be non-null when attachToRoot is true.
        if (attachToRoot)
            root.addView(view);

        return bind(view);
    }
}
