/*
 * Wraps a ConstraintLayout-rooted progress-details layout and exposes only its progress bar,
 * progress text and started date. Instances come from bind, applied to a view that was already
 * inflated. bind requires five children and treats the start-details image as optional.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class CourseProgressDetailsBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    public final ConstraintLayout root;

    /**
     * @see R.id#progressBar_details
     */
    public final ContentLoadingProgressBar progressBarDetails;

    /**
     * @see R.id#progress_text
     */
    public final AppCompatTextView progressText;

    /**
     * @see R.id#started_date
     */
    public final TextView startedDate;

    /**
     * Stores the given references without checks; all presence rules live in bind.
     */
    public CourseProgressDetailsBinding(
            ConstraintLayout root,
            Guideline guideline, /*unused*/
            ContentLoadingProgressBar progressBarDetails,
            AppCompatTextView progressText,
            TextView progressTitle, /*unused*/
            TextView startDetails, /*unused*/
            ImageView startDetailsImage, /*unused*/
            TextView startedDate,
            ConstraintLayout root1) { /*unused*/
        this.root = root;
        this.progressBarDetails = progressBarDetails;
        this.progressText = progressText;
        this.startedDate = startedDate;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static CourseProgressDetailsBinding bind(View view) {
        int id = 0; // to keep track of the view that caused the exception, for debugging
        // The guideline is checked first and is required, so its absence is reported before any
        // other missing view.
        id = R.id.guideline;
        Guideline guideline = view.findViewById(R.id.guideline);
        if (guideline != null) {
            id = R.id.progressBar_details;
            ContentLoadingProgressBar progressBarDetails = view.findViewById(R.id.progressBar_details);
            if (progressBarDetails != null) {
                id = R.id.progress_text;
                AppCompatTextView progressText = view.findViewById(R.id.progress_text);
                if (progressText != null) {
                    id = R.id.progress_title;
                    TextView progressTitle = view.findViewById(R.id.progress_title);
                    if (progressTitle != null) {
                        id = R.id.start_details;
                        TextView startDetails = view.findViewById(R.id.start_details);
                        if (startDetails != null) {
                            // start_details_image is optional and may be null
                            ImageView startDetailsImage = view.findViewById(R.id.start_details_image);
                            // The optional image lookup does not update id, so the throw below
                            // never reports the image, even when it is null.
                            id = R.id.started_date;
                            TextView startedDate = view.findViewById(R.id.started_date);
                            if (startedDate != null) {
                                // The cast happens only after every required lookup succeeds, so a
                                // root that is not a ConstraintLayout gives ClassCastException
                                // only when all the children exist; otherwise the missing-view
                                // exception comes first.
                                ConstraintLayout root = (ConstraintLayout) view;
                                // The view is passed both as the root and as the last argument.
                                return new CourseProgressDetailsBinding(root, guideline, progressBarDetails, progressText, progressTitle, startDetails, startDetailsImage, startedDate, (ConstraintLayout) view);
                            }
                        }
                    }
                }
            }
        }
        // If progress_title is absent, id holds R.id.progress_title here, and the message ends
        // with that id's full resource name.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
