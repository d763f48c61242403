/*
 * Gives typed access to the views of the edit-courses fragment layout. inflate builds the layout
 * and hands its root to bind. bind looks up each required view by id, binds the included banner
 * through its own binding class, and returns an object holding final references. If a required
 * view is absent, bind throws a NullPointerException naming the first missing id, so a layout that
 * drops or renames one of these ids fails when it is bound rather than later on use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

/**
 * Fields are set once by the constructor and point into one inflated view tree, so holding a
 * binding keeps that tree reachable.
 */
public final class EditCoursesBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final AssignCourseStepsBinding contentBannerSearch;

    public final ConstraintLayout contentNoSelected;

    public final TextView coursesSelected;

    public final ProgressBar progressAssignCourses;

    public final EpoxyRecyclerView recyclerViewEditCourses;

    public final OpaqueDisableableButton saveEditCourse;

    /**
     * Receives every view bind checked but keeps only seven of them: the root arrives twice, as
     * the first two arguments, and the image and two extra text views are checked for presence
     * only.
     */
    public EditCoursesBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, AssignCourseStepsBinding assignCourseStepsBinding, ConstraintLayout constraintLayout3, TextView textView, ImageView imageView, TextView textView2, TextView textView3, ProgressBar progressBar, EpoxyRecyclerView epoxyRecyclerView, OpaqueDisableableButton opaqueDisableableButton) {
        this.rootView = constraintLayout;
        this.contentBannerSearch = assignCourseStepsBinding;
        this.contentNoSelected = constraintLayout3;
        this.coursesSelected = textView;
        this.progressAssignCourses = progressBar;
        this.recyclerViewEditCourses = epoxyRecyclerView;
        this.saveEditCourse = opaqueDisableableButton;
    }

    /**
     * Before each lookup, i is set to the id being sought, so when a lookup returns null the
     * nested ifs fall through to the throw with i still naming that view. For example, a layout
     * without courses_selected reaches the throw with i equal to R.id.courses_selected.
     */
    public static EditCoursesBinding bind(View view) {
        int i;
        View findViewById = view.findViewById(R.id.content_banner_search);
        if (findViewById != null) {
            // The banner is an included layout, so its children are bound by its own binding class
            // from the found subtree; that call can itself throw for views missing inside the
            // banner.
            AssignCourseStepsBinding bind = AssignCourseStepsBinding.bind(findViewById);
            // The view passed in must itself be the ConstraintLayout root; a root of any other
            // type fails this cast with a ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            i = R.id.content_no_selected;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.content_no_selected);
            if (constraintLayout2 != null) {
                i = R.id.courses_selected;
                TextView textView = (TextView) view.findViewById(R.id.courses_selected);
                if (textView != null) {
                    i = R.id.edit_courses_ic_no_items;
                    ImageView imageView = (ImageView) view.findViewById(R.id.edit_courses_ic_no_items);
                    if (imageView != null) {
                        i = R.id.label_add_courses;
                        TextView textView2 = (TextView) view.findViewById(R.id.label_add_courses);
                        if (textView2 != null) {
                            i = R.id.no_courses_selected;
                            TextView textView3 = (TextView) view.findViewById(R.id.no_courses_selected);
                            if (textView3 != null) {
                                i = R.id.progress_assign_courses;
                                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_assign_courses);
                                if (progressBar != null) {
                                    i = R.id.recycler_view_edit_courses;
                                    EpoxyRecyclerView epoxyRecyclerView = (EpoxyRecyclerView) view.findViewById(R.id.recycler_view_edit_courses);
                                    if (epoxyRecyclerView != null) {
                                        i = R.id.save_edit_course;
                                        OpaqueDisableableButton opaqueDisableableButton = (OpaqueDisableableButton) view.findViewById(R.id.save_edit_course);
                                        if (opaqueDisableableButton != null) {
                                            return new EditCoursesBinding(constraintLayout, constraintLayout, bind, constraintLayout2, textView, imageView, textView2, textView3, progressBar, epoxyRecyclerView, opaqueDisableableButton);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The banner lookup happens before i is first assigned, so this branch sets it for the
            // error message.
            i = R.id.content_banner_search;
        }
        // Reached only after a lookup returned null; getResourceName turns the numeric id into its
        // readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates with attachToRoot false so the returned view is the layout root itself, which bind
     * needs, while the parent still supplies layout params. When z is true the view is added by
     * hand, and viewGroup must then be non-null.
     */
    public static EditCoursesBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_edit_courses, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
