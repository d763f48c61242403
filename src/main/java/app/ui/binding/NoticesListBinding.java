/*
 * Binds the notices list screen: a FrameLayout root holding an empty-state layout, a progress bar,
 * a RecyclerView and a SwipeRefreshLayout. inflate creates the view from fragment_notices_list,
 * optionally adds it to the parent and hands it to bind, which looks the four children up in turn
 * and either returns a binding with all of them or throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnotix.android.R;

public final class NoticesListBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    /**
     * The empty-state container is a LinearLayout, so the cast in bind needs a view of that type
     * under no_notices_image.
     */
    @NonNull
    public final LinearLayout noNoticesImage;
    @NonNull
    public final ProgressBar noticesListProgress;
    @NonNull
    public final RecyclerView noticesListRecycler;
    @NonNull
    public final SwipeRefreshLayout noticesRefresh;

    public NoticesListBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout noNoticesImage,
                              @NonNull ProgressBar noticesListProgress, @NonNull RecyclerView noticesListRecycler,
                              @NonNull SwipeRefreshLayout noticesRefresh) {
        this.rootView = rootView;
        this.noNoticesImage = noNoticesImage;
        this.noticesListProgress = noticesListProgress;
        this.noticesListRecycler = noticesListRecycler;
        this.noticesRefresh = noticesRefresh;
    }

    @NonNull
    public static NoticesListBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        // Lookups run in this order; e.g. with both the recycler and the refresh layout missing,
        // the message names notices_list_recycler, since that check breaks first.
        missingId: {
            id = R.id.no_notices_image;
            LinearLayout noNoticesImage = (LinearLayout) rootView.findViewById(id);
            if (noNoticesImage == null) {
                break missingId;
            }

            id = R.id.notices_list_progress;
            ProgressBar noticesListProgress = (ProgressBar) rootView.findViewById(id);
            if (noticesListProgress == null) {
                break missingId;
            }

            id = R.id.notices_list_recycler;
            RecyclerView noticesListRecycler = (RecyclerView) rootView.findViewById(id);
            if (noticesListRecycler == null) {
                break missingId;
            }

            id = R.id.notices_refresh;
            SwipeRefreshLayout noticesRefresh = (SwipeRefreshLayout) rootView.findViewById(id);
            if (noticesRefresh == null) {
                break missingId;
            }

            // The root must be a FrameLayout here, unlike the ConstraintLayout roots of the other
            // bindings, and getRoot returns that type.
            return new NoticesListBinding((FrameLayout) rootView, noNoticesImage, noticesListProgress,
                    noticesListRecycler, noticesRefresh);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static NoticesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the list layout itself rather
        // than the parent, which bind then casts to FrameLayout.
        View root = inflater.inflate(R.layout.fragment_notices_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
