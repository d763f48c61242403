/*
 * Binds the notice detail screen, whose ConstraintLayout root holds a progress bar and an included
 * notice layout. bind finds the progress bar, then finds the included layout's root and wraps it
 * in its own BundleNoticeBinding, so callers reach the nested views through contentDetail; inflate
 * builds the view from fragment_notice_detail_container first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

public final class NoticeDetailBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final BundleNoticeBinding contentDetail;

    public NoticeDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar noticeDetailProgress,
                               @NonNull BundleNoticeBinding contentDetail) {
        this.rootView = rootView;
        // progressBar holds the view found under the id notice_detail_progress.
        this.progressBar = noticeDetailProgress;
        this.contentDetail = contentDetail;
    }

    @NonNull
    public static NoticeDetailBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its id.
        int id;
        missingId: {
            id = R.id.notice_detail_progress;
            ProgressBar noticeDetailProgress = (ProgressBar) rootView.findViewById(id);
            if (noticeDetailProgress == null) {
                break missingId;
            }

            View contentDetail;
            id = R.id.notice_detail_view;
            // Looked up as a plain View with no cast, since it is only handed on to the nested
            // binding.
            contentDetail = rootView.findViewById(id);
            if (contentDetail == null) {
                break missingId;
            }
            // The nested binding is built only after the included root is confirmed non-null, so
            // BundleNoticeBinding.bind never receives null from here.
            BundleNoticeBinding binding_contentDetail = BundleNoticeBinding.bind(contentDetail);

            return new NoticeDetailBinding((ConstraintLayout) rootView, noticeDetailProgress,
                    binding_contentDetail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static NoticeDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the inflated view, not the parent, as the root that bind casts.
        View root = inflater.inflate(R.layout.fragment_notice_detail_container, parent, false);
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
