/*
 * Binds the course review screen: its ConstraintLayout root holds an assign button, a progress
 * bar, three section containers with their item text views, and an included steps banner that gets
 * its own AssignCourseStepsBinding. bind looks every view up in a fixed order and throws
 * NullPointerException naming the first id not found, so a returned binding has every field set.
 * inflate builds the view from fragment_review_course and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

public final class ReviewCourseBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * A custom button type; the cast in bind requires the assign_course view to be this class or a
     * subclass.
     */
    @NonNull
    public final OpaqueDisableableButton assignCourse;
    /**
     * Nested binding over the included banner, reached through its root view with id
     * content_banner_search.
     */
    @NonNull
    public final AssignCourseStepsBinding contentBannerSearch;
    @NonNull
    public final ProgressBar progressAssignment;
    @NonNull
    public final TextView reviewAssigneesItems;
    /**
     * Set from the view with id review_content_assignees; the constructor takes it as
     * reviewContentAssignees.
     */
    @NonNull
    public final ConstraintLayout assigneesContainer;
    /**
     * Set from the view with id review_content_courses.
     */
    @NonNull
    public final ConstraintLayout coursesContainer;
    @NonNull
    public final ConstraintLayout reviewContentSupervisor;
    /**
     * Refers to the root itself when built by bind, so it is the same object as rootView.
     */
    @NonNull
    public final ConstraintLayout reviewCourseContent;
    @NonNull
    public final TextView reviewCourseItems;
    @NonNull
    public final TextView reviewSupervisorItems;

    public ReviewCourseBinding(@NonNull ConstraintLayout rootView, @NonNull OpaqueDisableableButton assignCourse,
                               @NonNull AssignCourseStepsBinding contentBannerSearch, @NonNull ProgressBar progressAssignment,
                               @NonNull TextView reviewAssigneesItems, @NonNull ConstraintLayout reviewContentAssignees,
                               @NonNull ConstraintLayout reviewContentCourses, @NonNull ConstraintLayout reviewContentSupervisor,
                               @NonNull ConstraintLayout reviewCourseContainer, @NonNull TextView reviewCourseItems,
                               @NonNull TextView reviewSupervisorItems) {
        this.rootView = rootView;
        this.assignCourse = assignCourse;
        this.contentBannerSearch = contentBannerSearch;
        this.progressAssignment = progressAssignment;
        this.reviewAssigneesItems = reviewAssigneesItems;
        this.assigneesContainer = reviewContentAssignees;
        this.coursesContainer = reviewContentCourses;
        this.reviewContentSupervisor = reviewContentSupervisor;
        this.reviewCourseContent = reviewCourseContainer;
        this.reviewCourseItems = reviewCourseItems;
        this.reviewSupervisorItems = reviewSupervisorItems;
    }

    @NonNull
    public static ReviewCourseBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        // id tracks the current lookup; for example, if every view before
        // review_content_supervisor is found but that one is not, the break leaves id at
        // review_content_supervisor and the message names it.
        missingId: {
            id = R.id.assign_course;
            OpaqueDisableableButton assignCourse = (OpaqueDisableableButton) rootView.findViewById(id);
            if (assignCourse == null) {
                break missingId;
            }

            id = R.id.content_banner_search;
            // Looked up as a plain View because only the nested binding needs it; the nested bind
            // runs before the progress bar is checked.
            View contentBannerSearch = rootView.findViewById(id);
            if (contentBannerSearch == null) {
                break missingId;
            }
            AssignCourseStepsBinding binding_contentBannerSearch = AssignCourseStepsBinding.bind(contentBannerSearch);

            id = R.id.progress_assignment;
            ProgressBar progressAssignment = (ProgressBar) rootView.findViewById(id);
            if (progressAssignment == null) {
                break missingId;
            }

            id = R.id.review_assignees_items;
            TextView reviewAssigneesItems = (TextView) rootView.findViewById(id);
            if (reviewAssigneesItems == null) {
                break missingId;
            }

            id = R.id.review_content_assignees;
            ConstraintLayout reviewContentAssignees = (ConstraintLayout) rootView.findViewById(id);
            if (reviewContentAssignees == null) {
                break missingId;
            }

            id = R.id.review_content_courses;
            ConstraintLayout reviewContentCourses = (ConstraintLayout) rootView.findViewById(id);
            if (reviewContentCourses == null) {
                break missingId;
            }

            id = R.id.review_content_supervisor;
            ConstraintLayout reviewContentSupervisor = (ConstraintLayout) rootView.findViewById(id);
            if (reviewContentSupervisor == null) {
                break missingId;
            }

            // Not a lookup: the root doubles as the course content container, and the cast fails
            // with ClassCastException if the root is another type.
            ConstraintLayout reviewCourseContainer = (ConstraintLayout) rootView;

            id = R.id.review_course_items;
            TextView reviewCourseItems = (TextView) rootView.findViewById(id);
            if (reviewCourseItems == null) {
                break missingId;
            }

            id = R.id.review_supervisor_items;
            TextView reviewSupervisorItems = (TextView) rootView.findViewById(id);
            if (reviewSupervisorItems == null) {
                break missingId;
            }

            // Arguments are positional: the three ConstraintLayout children and the root container
            // share a type, so swapping them would mix up the fields without any error.
            return new ReviewCourseBinding((ConstraintLayout) rootView, assignCourse,
                    binding_contentBannerSearch, progressAssignment, reviewAssigneesItems,
                    reviewContentAssignees, reviewContentCourses, reviewContentSupervisor,
                    reviewCourseContainer, reviewCourseItems, reviewSupervisorItems);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ReviewCourseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false so the returned view is the inflated root that bind casts; attaching
        // is done manually when asked.
        View root = inflater.inflate(R.layout.fragment_review_course, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
