/*
 * Holds the views of the course search screen: the filter field, its cancel button, a progress
 * loader, the result list, and the no-result headings and container. inflate inflates the layout
 * without attaching and optionally adds it to the parent before calling bind. bind resolves eleven
 * ids in a fixed order and returns the holder. It throws NullPointerException naming the first id
 * it cannot find.
 */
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
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.R;

public final class FragmentSearchCoursesBinding implements androidx.viewbinding.ViewBinding {
    public final ConstraintLayout rootView;

    public final ProgressBar searchAssignProgressLoader;

    public final ImageView searchCourseCancel;

    public final EditText searchCourseFilter;

    public final RecyclerView searchCourseRecycler;

    public final TextView searchNoCourseResultFoundSubtext;

    public final TextView searchNoCoursesResultFoundHeading;

    public final TextView searchNoMembersResultFoundHeading;

    public final ConstraintLayout searchNoResultFound;

    /**
     * The constructor takes the divider, the no-results heading layout and the search banner, but
     * none of them is kept. The other arguments are stored under the search-prefixed field names.
     */
    public FragmentSearchCoursesBinding(ConstraintLayout rootView, View lineDivider,
            ConstraintLayout noSearchResultsHeading, ProgressBar progressLoader,
            LinearLayout searchBanner, ImageView searchCancelButton,
            EditText searchFilter, RecyclerView courseRecycler,
            TextView noCourseSubtext, TextView noCoursesHeading,
            TextView noMembersHeading, ConstraintLayout noResultFound) {
        this.rootView = rootView;
        this.searchAssignProgressLoader = progressLoader;
        this.searchCourseCancel = searchCancelButton;
        this.searchCourseFilter = searchFilter;
        this.searchCourseRecycler = courseRecycler;
        this.searchNoCourseResultFoundSubtext = noCourseSubtext;
        this.searchNoCoursesResultFoundHeading = noCoursesHeading;
        this.searchNoMembersResultFoundHeading = noMembersHeading;
        this.searchNoResultFound = noResultFound;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with attach set to false, then calling addView, lets bind work on the inflated
     * root itself. The parent must be non-null when attachToParent is true.
     */
    public static FragmentSearchCoursesBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_search_courses, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * All eleven lookups must succeed, including the views the holder does not keep. The first
     * failure stops the search, so later ids are never checked.
     */
    public static FragmentSearchCoursesBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The divider is only checked for presence and is never cast.
            id = R.id.line_divider_search_courses;
            View lineDivider = rootView.findViewById(id);
            if (lineDivider == null) {
                break missingId;
            }

            id = R.id.no_search_results_heading;
            ConstraintLayout noSearchResultsHeading = (ConstraintLayout) rootView.findViewById(id);
            if (noSearchResultsHeading == null) {
                break missingId;
            }

            id = R.id.search_assign_progress_loader;
            ProgressBar progressLoader = (ProgressBar) rootView.findViewById(id);
            if (progressLoader == null) {
                break missingId;
            }

            id = R.id.search_banner;
            LinearLayout searchBanner = (LinearLayout) rootView.findViewById(id);
            if (searchBanner == null) {
                break missingId;
            }

            id = R.id.search_course_cancel;
            ImageView searchCancelButton = (ImageView) rootView.findViewById(id);
            if (searchCancelButton == null) {
                break missingId;
            }

            id = R.id.search_course_filter;
            EditText searchFilter = (EditText) rootView.findViewById(id);
            if (searchFilter == null) {
                break missingId;
            }

            // The result list must be a RecyclerView, or the cast fails with ClassCastException
            // rather than the missing-view error.
            id = R.id.search_course_recycler;
            RecyclerView courseRecycler = (RecyclerView) rootView.findViewById(id);
            if (courseRecycler == null) {
                break missingId;
            }

            id = R.id.search_no_course_result_found_subtext;
            TextView noCourseSubtext = (TextView) rootView.findViewById(id);
            if (noCourseSubtext == null) {
                break missingId;
            }

            id = R.id.search_no_courses_result_found_heading;
            TextView noCoursesHeading = (TextView) rootView.findViewById(id);
            if (noCoursesHeading == null) {
                break missingId;
            }

            id = R.id.search_no_members_result_found_heading;
            TextView noMembersHeading = (TextView) rootView.findViewById(id);
            if (noMembersHeading == null) {
                break missingId;
            }

            id = R.id.search_no_result_found;
            ConstraintLayout noResultFound = (ConstraintLayout) rootView.findViewById(id);
            if (noResultFound == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so the layout's top view must be one.
            return new FragmentSearchCoursesBinding((ConstraintLayout) rootView, lineDivider,
                    noSearchResultsHeading, progressLoader, searchBanner, searchCancelButton, searchFilter,
                    courseRecycler, noCourseSubtext, noCoursesHeading, noMembersHeading, noResultFound);
        }
        // id still holds the lookup that failed, so its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
