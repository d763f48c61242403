package com.dalnotix.android.axis.learning.ui;

import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder for {@link ActiveTeamCourseViewModel_}.
 */
public interface ActiveTeamCourseViewModelBuilder {
  /**
   * Register a callback that will be invoked after the model is bound to a view.
   */
  ActiveTeamCourseViewModelBuilder onBind(OnModelBoundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener);

  /**
   * Register a callback that will be invoked after the model is unbound from its previous view.
   */
  ActiveTeamCourseViewModelBuilder onUnbind(OnModelUnboundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener);

  /**
   * Register a callback that will be invoked when the model's visibility on screen changes.
   */
  ActiveTeamCourseViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener);

  /**
   * Register a callback that will be invoked when the visibility state of the view changes.
   */
  ActiveTeamCourseViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener);

  /**
   * Set a stable ID for this model
   */
  ActiveTeamCourseViewModelBuilder id(long id);

  /**
   * Set a stable ID for this model
   */
  ActiveTeamCourseViewModelBuilder id(long id, long idUnhashedLength);

  /**
   * Set a stable ID for this model
   */
  ActiveTeamCourseViewModelBuilder id(CharSequence id);

  /**
   * Set a stable ID for this model
   */
  ActiveTeamCourseViewModelBuilder id(CharSequence id, long idUnhashedLength);

  /**
   * Set a stable ID for this model
   */
  ActiveTeamCourseViewModelBuilder id(CharSequence key, CharSequence... keys);

  /**
   * Set a stable ID for this model
   */
  ActiveTeamCourseViewModelBuilder id(Number... ids);

  /**
   * Set a span size override callback.
   */
  ActiveTeamCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * A plain int, compared by value. It is 0 when never set.
   */
  ActiveTeamCourseViewModelBuilder coverColor(int coverColor);

  /**
   * Takes an int, not a string resource. The value is passed to the view unchanged.
   */
  ActiveTeamCourseViewModelBuilder completionText(int completionText);

  /**
   * Either title or memberCount left unset makes adding the model to a controller throw. A null
   * CharSequence throws IllegalArgumentException.
   */
  ActiveTeamCourseViewModelBuilder title(CharSequence title);

  /**
   * The plural is resolved against the view's context at bind time, not when set.
   */
  ActiveTeamCourseViewModelBuilder titleQuantityRes(@PluralsRes int quantityRes, int quantity, Object... formatArgs);

  /**
   * Despite the parameter name, this takes a string resource plus its format arguments.
   */
  ActiveTeamCourseViewModelBuilder title(@StringRes int quantityRes, Object... formatArgs);

  ActiveTeamCourseViewModelBuilder title(@StringRes int quantityRes);

  ActiveTeamCourseViewModelBuilder memberCount(CharSequence memberCount);

  ActiveTeamCourseViewModelBuilder memberCountQuantityRes(@PluralsRes int quantityRes, int quantity, Object... formatArgs);

  ActiveTeamCourseViewModelBuilder memberCount(@StringRes int quantityRes, Object... formatArgs);

  ActiveTeamCourseViewModelBuilder memberCount(@StringRes int quantityRes);

  /**
   * Equality compares only whether a listener is set. Replacing one non-null listener with another
   * does not count as a change.
   */
  ActiveTeamCourseViewModelBuilder listener(OnModelClickListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener);

  ActiveTeamCourseViewModelBuilder listener(android.view.View.OnClickListener listener);

}
