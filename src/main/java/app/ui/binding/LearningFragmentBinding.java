/*
 * Binds the learning screen. Its coordinator root holds an app bar with tabs, a ViewPager2 for the
 * pages, a progress bar, a no-internet message, and two nested layouts for an API warning and an
 * assign-course button. inflate builds fragment_learning, and bind resolves each child by id,
 * binding the two nested layouts through their own bind methods as it goes. The first absent id
 * stops the lookup and is reported in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dalnotix.android.R;

/**
 * View binding for the fragment_learning layout.
 */
public final class LearningFragmentBinding implements ViewBinding {

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final ApiWarningBinding apiErrorWarning;

  @NonNull
  public final FabBinding assignCourseFab;

  @NonNull
  public final LinearLayout learningContentsDivider;

  @NonNull
  public final LinearLayout learningProgressBar;

  @NonNull
  public final TabLayout learningTabs;

  @NonNull
  public final ViewPager2 learningViewPager;

  @NonNull
  public final TextView noInternetLearningFragment;

  @NonNull
  public final AppBarLayout tabBarContainer;

  @NonNull
  public final LinearLayout tabContainer;

  /**
   * The noInternetText argument is stored as noInternetLearningFragment. tabBar is the root itself
   * and is not kept as a separate field.
   */
  public LearningFragmentBinding(@NonNull CoordinatorLayout root,
      @NonNull ApiWarningBinding apiErrorWarning, @NonNull FabBinding assignCourseFab,
      @NonNull LinearLayout learningContentsDivider, @NonNull LinearLayout learningProgressBar,
      @NonNull TabLayout learningTabs, @NonNull ViewPager2 learningViewPager,
      @NonNull TextView noInternetText, @NonNull CoordinatorLayout tabBar,
      @NonNull AppBarLayout tabBarContainer, @NonNull LinearLayout tabContainer) {
    this.root = root;
    this.apiErrorWarning = apiErrorWarning;
    this.assignCourseFab = assignCourseFab;
    this.learningContentsDivider = learningContentsDivider;
    this.learningProgressBar = learningProgressBar;
    this.learningTabs = learningTabs;
    this.learningViewPager = learningViewPager;
    this.noInternetLearningFragment = noInternetText;
    this.tabBarContainer = tabBarContainer;
    this.tabContainer = tabContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * parent is nullable here, but attachToParent true with a null parent fails at addView. With
   * false, parent only contributes layout parameters to the new root.
   */
  @NonNull
  public static LearningFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_learning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LearningFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      View apiErrorWarning = rootView.findViewById(R.id.api_error_warning);
      if (apiErrorWarning == null) {
        id = R.id.api_error_warning;
        break missingId;
      }
      // The warning include is bound as soon as it is found, so a missing child inside it is
      // reported before assign_course_fab or any later id.
      ApiWarningBinding binding_apiErrorWarning = ApiWarningBinding.bind(apiErrorWarning);

      View assignCourseFab = rootView.findViewById(R.id.assign_course_fab);
      if (assignCourseFab == null) {
        id = R.id.assign_course_fab;
        break missingId;
      }
      FabBinding binding_assignCourseFab = FabBinding.bind(assignCourseFab);

      LinearLayout learningContentsDivider = rootView.findViewById(R.id.learning_contents_divider);
      if (learningContentsDivider == null) {
        id = R.id.learning_contents_divider;
        break missingId;
      }
      LinearLayout learningProgressBar = rootView.findViewById(R.id.learning_progress_bar);
      if (learningProgressBar == null) {
        id = R.id.learning_progress_bar;
        break missingId;
      }
      TabLayout learningTabs = rootView.findViewById(R.id.learning_tabs);
      if (learningTabs == null) {
        id = R.id.learning_tabs;
        break missingId;
      }
      ViewPager2 learningViewPager = rootView.findViewById(R.id.learning_view_pager);
      if (learningViewPager == null) {
        id = R.id.learning_view_pager;
        break missingId;
      }
      TextView noInternetText = rootView.findViewById(R.id.no_internet_learning_fragment);
      if (noInternetText == null) {
        id = R.id.no_internet_learning_fragment;
        break missingId;
      }
      // The root serves as tabBar, so this step cannot report a missing id. A root that is not a
      // CoordinatorLayout throws ClassCastException here, before tab_bar_container and
      // tab_container are checked.
      CoordinatorLayout tabBar = (CoordinatorLayout) rootView;

      AppBarLayout tabBarContainer = rootView.findViewById(R.id.tab_bar_container);
      if (tabBarContainer == null) {
        id = R.id.tab_bar_container;
        break missingId;
      }
      LinearLayout tabContainer = rootView.findViewById(R.id.tab_container);
      if (tabContainer == null) {
        id = R.id.tab_container;
        break missingId;
      }

      // By this point the root has already passed the cast, so this second cast to
      // CoordinatorLayout cannot fail.
      return new LearningFragmentBinding((CoordinatorLayout) rootView, binding_apiErrorWarning,
          binding_assignCourseFab, learningContentsDivider, learningProgressBar, learningTabs,
          learningViewPager, noInternetText, tabBar, tabBarContainer, tabContainer);
    }
    // The numeric id becomes package:type/entry text, for example ending in
    // id/learning_view_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
