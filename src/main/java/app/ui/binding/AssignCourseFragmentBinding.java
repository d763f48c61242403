/*
 * Holds typed references to the views of the assign_course_fragment layout, so callers use fields
 * instead of id lookups. inflate builds the hierarchy without attaching it, adds it to the parent
 * only if asked, and then calls bind. bind looks up each required child in a fixed order and wraps
 * the included banner in its own AssignCourseStepsBinding. It either builds the binding or throws
 * an exception that names the first id it could not find. Every field is final and set once, so a
 * binding reflects the views that existed when bind ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

/**
 * Binding for assign_course_fragment.xml.
 */
public final class AssignCourseFragmentBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#content_banner_search
     */
    public final AssignCourseStepsBinding contentBannerSearch;

    /**
     * @see R.id#continueToAddAssignees
     */
    public final OpaqueDisableableButton continueButton;

    /**
     * @see R.id#courses_selected
     */
    public final TextView coursesSelected;

    /**
     * @see R.id#progress_assign_courses
     */
    public final ProgressBar progressAssignCourses;

    /**
     * @see R.id#recycler_view_add_courses
     */
    public final EpoxyRecyclerView recyclerViewAddCourses;

    /**
     * @see R.id#recycler_view_add_courses_refresh
     */
    public final SwipeRefreshLayout recyclerViewAddCoursesRefresh;

    /**
     * Stores whatever it receives without checking for null; the presence checks happen only in
     * bind.
     */
    public AssignCourseFragmentBinding(
            ConstraintLayout root,
            ConstraintLayout findUserContainer, /*unused*/
            AssignCourseStepsBinding contentBannerSearch,
            OpaqueDisableableButton continueButton,
            TextView coursesSelected,
            TextView labelAddCourses, /*unused*/
            ProgressBar progressBar,
            EpoxyRecyclerView recyclerViewAddCourses,
            SwipeRefreshLayout recyclerViewRefresh) {

        this.root = root;
        this.contentBannerSearch = contentBannerSearch;
        this.continueButton = continueButton;
        this.coursesSelected = coursesSelected;
        this.progressAssignCourses = progressBar;
        this.recyclerViewAddCourses = recyclerViewAddCourses;
        this.recyclerViewAddCoursesRefresh = recyclerViewRefresh;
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
     * @return The new {@link AssignCourseFragmentBinding} object.
     * @throws NullPointerException if one of the views in the layout was un-bindable.
     */
    public static AssignCourseFragmentBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException before any missing-view check runs.
        ConstraintLayout root = (ConstraintLayout) view;
        id = R.id.content_banner_search;
        // The banner is an included layout, so it is found as a plain View and then bound
        // separately; AssignCourseStepsBinding.bind can throw for its own missing children.
        View contentBannerSearchView = view.findViewById(R.id.content_banner_search);
        if (contentBannerSearchView != null) {
            AssignCourseStepsBinding contentBannerSearch = AssignCourseStepsBinding.bind(contentBannerSearchView);
            id = R.id.continueToAddAssignees;
            OpaqueDisableableButton continueButton = view.findViewById(R.id.continueToAddAssignees);
            if (continueButton != null) {
                id = R.id.courses_selected;
                TextView coursesSelected = view.findViewById(R.id.courses_selected);
                if (coursesSelected != null) {
                    // label_add_courses must be present or bind throws, even though the binding
                    // keeps no field for it.
                    id = R.id.label_add_courses;
                    TextView labelAddCourses = view.findViewById(R.id.label_add_courses);
                    if (labelAddCourses != null) {
                        id = R.id.progress_assign_courses;
                        ProgressBar progressBarAddCourses = view.findViewById(R.id.progress_assign_courses);
                        if (progressBarAddCourses != null) {
                            id = R.id.recycler_view_add_courses;
                            EpoxyRecyclerView recyclerViewAddCourses = view.findViewById(R.id.recycler_view_add_courses);
                            if (recyclerViewAddCourses != null) {
                                id = R.id.recycler_view_add_courses_refresh;
                                SwipeRefreshLayout recyclerViewRefresh = view.findViewById(R.id.recycler_view_add_courses_refresh);
                                if (recyclerViewRefresh != null) {
                                    // The root view is passed twice, once as the root and once as
                                    // the container argument.
                                    return new AssignCourseFragmentBinding(root, root, contentBannerSearch, continueButton, coursesSelected, labelAddCourses, progressBarAddCourses, recyclerViewAddCourses, recyclerViewRefresh);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when a lookup returned null, and id still holds that lookup's id; if
        // courses_selected is absent, for example, id equals R.id.courses_selected and the message
        // ends with its full resource name.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Inflates a new view hierarchy from the given layout resource and binds
     * it, making optional the attachment to the root view.
     */
    public static AssignCourseFragmentBinding inflate(LayoutInflater inflater,
                                                      ViewGroup root,
                                                      boolean attachToRoot) {

        // The parent is passed with attach set to false, so the parent's layout params apply but
        // the parent does not take the view yet; when attachToRoot is true, root must be non-null
        // for the addView below.
        final View view = inflater.inflate(R.layout.assign_course_fragment, root, false);
        if (attachToRoot)
            root.addView(view);

        // bind runs after the optional addView, so a missing child throws while the view is
        // already attached to the parent.
        return bind(view);
    }
}
