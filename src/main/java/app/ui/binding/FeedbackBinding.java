/*
 * View binding for the activity_feedback layout, whose root is a LinearLayout. inflate builds the
 * tree detached, optionally adds it to the parent, and calls bind. bind looks up seven required
 * children by id in a fixed order and throws a NullPointerException naming the first one missing.
 * The no_internet_course_detail and sendFeedback children are include roots, so bind wraps them in
 * OfflineTextBinding and RootViewBinding instead of keeping the raw views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalnotix.android.R;

public final class FeedbackBinding implements androidx.viewbinding.ViewBinding {
    public final LinearLayout rootView;
    public final EditText feedbackText;
    public final Toolbar feedbackToolbar;
    public final TextView highlightedText;
    public final OfflineTextBinding noInternetCourseDetail;
    public final ProgressBar progressBar;
    public final RootViewBinding sendFeedback;

    public FeedbackBinding(LinearLayout rootView, EditText feedbackText, Toolbar feedbackToolbar, TextView highlightedText, OfflineTextBinding noInternetCourseDetail, ProgressBar progressBar, RootViewBinding sendFeedback, TextView textDescription) {
        this.rootView = rootView;
        this.feedbackText = feedbackText;
        this.feedbackToolbar = feedbackToolbar;
        this.highlightedText = highlightedText;
        this.noInternetCourseDetail = noInternetCourseDetail;
        this.progressBar = progressBar;
        this.sendFeedback = sendFeedback;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the layout is inflated standalone and left unattached, and the root's layout
     * params from the XML are not resolved against any parent.
     */
    public static FeedbackBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FeedbackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the returned view is the layout root; attaching is
        // done by addView when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FeedbackBinding bind(View rootView) {
        int id;
        // Each failed lookup leaves this labelled block with id still set to that view's id, which
        // the throw below reports.
        missingId: {
            id = R.id.feedback_text;
            EditText feedbackText = rootView.findViewById(id);
            if (feedbackText != null) {
                id = R.id.feedback_toolbar;
                Toolbar feedbackToolbar = rootView.findViewById(id);
                if (feedbackToolbar != null) {
                    id = R.id.highlighted_text;
                    TextView highlightedText = rootView.findViewById(id);
                    if (highlightedText != null) {
                        id = R.id.no_internet_course_detail;
                        View noInternetCourseDetailView = rootView.findViewById(id);
                        if (noInternetCourseDetailView != null) {
                            OfflineTextBinding noInternetCourseDetail = OfflineTextBinding.bind(noInternetCourseDetailView);
                            id = R.id.progressBar;
                            ProgressBar progressBar = rootView.findViewById(id);
                            if (progressBar != null) {
                                id = R.id.sendFeedback;
                                View sendFeedbackView = rootView.findViewById(id);
                                if (sendFeedbackView != null) {
                                    // The included root must exist before RootViewBinding.bind
                                    // runs, which is why the null check comes first.
                                    RootViewBinding sendFeedback = RootViewBinding.bind(sendFeedbackView);
                                    id = R.id.text_description;
                                    TextView textDescription = rootView.findViewById(id);
                                    if (textDescription != null) {
                                        // The cast assumes the root is a LinearLayout; any other
                                        // root type throws ClassCastException here.
                                        return new FeedbackBinding((LinearLayout) rootView, feedbackText, feedbackToolbar, highlightedText, noInternetCourseDetail, progressBar, sendFeedback, textDescription);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
