/*
 * Binds the activity_course_detail layout: inflate creates the views, and bind looks up the
 * toolbar and the offline notice by id, wrapping the notice in OfflineTextBinding. Lookups run
 * toolbar first, and the first missing view ends bind with an exception that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.R;

public final class CourseDetailBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final Toolbar courseDetailsToolbar;

  public final OfflineTextBinding noInternetCourseDetail;

  public CourseDetailBinding(ConstraintLayout rootView, Toolbar toolbar,
      OfflineTextBinding noInternetCourseDetail) {
    this.rootView = rootView;
    this.courseDetailsToolbar = toolbar;
    this.noInternetCourseDetail = noInternetCourseDetail;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CourseDetailBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so the returned binding's root is not attached anywhere yet.
    return inflate(inflater, null, false);
  }

  public static CourseDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached makes the inflater return the layout root that bind expects; the
    // optional attach step follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_course_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CourseDetailBinding bind(View rootView) {
    // The id of the view being looked up is kept for the error message.
    int id;
    // Each step stores the id before searching, so when a lookup fails the shared message code
    // after the block knows which view was absent.
    missingId: {
      id = R.id.courseDetails_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.no_internet_course_detail;
      View noInternetCourseDetail = rootView.findViewById(id);
      if (noInternetCourseDetail == null) {
        break missingId;
      }
      OfflineTextBinding bindingNoInternetCourseDetail = OfflineTextBinding.bind(noInternetCourseDetail);

      // Casting the root assumes the layout's top view is a ConstraintLayout.
      return new CourseDetailBinding((ConstraintLayout) rootView, toolbar,
          bindingNoInternetCourseDetail);
    }
    // Only a failed lookup gets here; the resource name of the stored id is appended to the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
