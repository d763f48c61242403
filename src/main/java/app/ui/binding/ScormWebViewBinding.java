/*
 * Gives typed access to the progress bar, toolbar and web view of a web-content activity layout.
 * inflate builds the layout detached, optionally adds it to the parent, and passes the root to
 * bind. bind checks all three ids and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class ScormWebViewBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ProgressBar progressBar;

    public final Toolbar toolbar;

    public final WebView webView;

    public ScormWebViewBinding(ConstraintLayout constraintLayout, ProgressBar progressBar2, Toolbar toolbar2, WebView webView2) {
        this.rootView = constraintLayout;
        this.progressBar = progressBar2;
        this.toolbar = toolbar2;
        this.webView = webView2;
    }

    /**
     * The web view's id is assigned to i inside the condition, just before its lookup. Because &&
     * short-circuits, a missing toolbar skips that lookup and leaves i naming the toolbar, while a
     * missing web view leaves i naming the web view.
     */
    public static ScormWebViewBinding bind(View view) {
        View findViewById;
        int i = R.id.progressBar;
        ProgressBar progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar);
        if (progressBar2 != null) {
            i = R.id.toolbar;
            Toolbar toolbar2 = (Toolbar) view.findViewById(R.id.toolbar);
            if (toolbar2 != null && (findViewById = view.findViewById((i = R.id.webView))) != null) {
                // The root must be a ConstraintLayout, and the web view is cast only after its
                // null check.
                return new ScormWebViewBinding((ConstraintLayout) view, progressBar2, toolbar2, (WebView) findViewById);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates without a parent and without attaching.
     */
    public static ScormWebViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ScormWebViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_scorm_web_view, viewGroup, false);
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
