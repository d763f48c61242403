/*
 * Binds a step screen that shows a WebView inside a scroll view, together with a progress bar, a
 * custom frame and four nested layouts: link item, mark-complete button, completed badge and step
 * title. bind finds each child by id. For a nested layout it immediately calls that layout's own
 * bind on the found view, so a missing view inside a nested layout also aborts this bind. inflate
 * creates fragment_inkdoc_step and feeds its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

/**
 * View binding for the fragment_inkdoc_step layout.
 */
public final class InkdocStepBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout customLayout;

  @NonNull
  public final LinkItemBinding linkLayout;

  @NonNull
  public final MarkCompleteButtonBinding markCompleteButtonLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final StepCompletedBadgeBinding stepCompletedBadge;

  @NonNull
  public final StepTitlePartBinding stepTitlePart;

  @NonNull
  public final WebView webView;

  public InkdocStepBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout customLayout,
      @NonNull LinkItemBinding linkLayout, @NonNull MarkCompleteButtonBinding
      markCompleteButtonLayout, @NonNull ConstraintLayout parentContainer,
      @NonNull ProgressBar progressBar, @NonNull ScrollView scrollView,
      @NonNull StepCompletedBadgeBinding stepCompletedBadge,
      @NonNull StepTitlePartBinding stepTitlePart, @NonNull WebView webView) {
    this.root = root;
    this.customLayout = customLayout;
    this.linkLayout = linkLayout;
    this.markCompleteButtonLayout = markCompleteButtonLayout;
    this.progressBar = progressBar;
    this.scrollview = scrollView;
    this.stepCompletedBadge = stepCompletedBadge;
    this.stepTitlePart = stepTitlePart;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * parent may be null only when attachToParent is false; the root then gets no layout parameters
   * from a parent. Passing true with a null parent fails at addView.
   */
  @NonNull
  public static InkdocStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inkdoc_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order decides which error appears. A missing view inside a nested layout, such as the badge's
   * completedText, throws from the nested bind before later ids here, such as webView, are
   * checked.
   */
  @NonNull
  public static InkdocStepBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      FrameLayout customLayout = rootView.findViewById(R.id.customLayout);
      if (customLayout == null) {
        id = R.id.customLayout;
        break missingId;
      }
      View linkLayout = rootView.findViewById(R.id.link_layout);
      if (linkLayout == null) {
        id = R.id.link_layout;
        break missingId;
      }
      // The include is bound right after it is found, so its children are validated before
      // mark_complete_button_layout and the ids after it are looked up.
      LinkItemBinding binding_linkLayout = LinkItemBinding.bind(linkLayout);

      View markCompleteButtonLayout = rootView.findViewById(R.id.mark_complete_button_layout);
      if (markCompleteButtonLayout == null) {
        id = R.id.mark_complete_button_layout;
        break missingId;
      }
      MarkCompleteButtonBinding binding_markCompleteButtonLayout = MarkCompleteButtonBinding.bind(markCompleteButtonLayout);

      // parent_container must exist for bind to succeed, but the constructor does not keep it in
      // any field.
      ConstraintLayout parentContainer = rootView.findViewById(R.id.parent_container);
      if (parentContainer == null) {
        id = R.id.parent_container;
        break missingId;
      }
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }
      // The id and the field are both spelled scrollview; only the local variable and the
      // parameter use scrollView.
      ScrollView scrollView = rootView.findViewById(R.id.scrollview);
      if (scrollView == null) {
        id = R.id.scrollview;
        break missingId;
      }
      View stepCompletedBadge = rootView.findViewById(R.id.stepCompletedBadge);
      if (stepCompletedBadge == null) {
        id = R.id.stepCompletedBadge;
        break missingId;
      }
      StepCompletedBadgeBinding binding_stepCompletedBadge = StepCompletedBadgeBinding.bind(stepCompletedBadge);

      View stepTitlePart = rootView.findViewById(R.id.step_title_part);
      if (stepTitlePart == null) {
        id = R.id.step_title_part;
        break missingId;
      }
      StepTitlePartBinding binding_stepTitlePart = StepTitlePartBinding.bind(stepTitlePart);

      WebView webView = rootView.findViewById(R.id.webView);
      if (webView == null) {
        id = R.id.webView;
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup has succeeded. A root
      // of another type therefore fails with ClassCastException, not with the missing-view error.
      return new InkdocStepBinding((ConstraintLayout) rootView, customLayout,
          binding_linkLayout, binding_markCompleteButtonLayout, parentContainer, progressBar,
          scrollView, binding_stepCompletedBadge, binding_stepTitlePart, webView);
    }
    // The message carries the id in package:type/entry form, for example ending in id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
