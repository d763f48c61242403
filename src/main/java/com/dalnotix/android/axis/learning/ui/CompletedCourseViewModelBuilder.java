/*
 * Sets the attributes of a CompletedCourseViewModel_ row through chained calls that each return
 * the builder. The completed, coverColor, title and version texts each accept a string resource, a
 * formatted resource, a plural resource with a quantity, or a literal CharSequence. The builder
 * also takes the row id, a click listener, a span size override, and bind, unbind and visibility
 * listeners.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface CompletedCourseViewModelBuilder {
  /**
   * The overloads build the row id from longs, character keys or numbers. The id lets the list
   * tell rows apart between updates.
   */
  @NonNull CompletedCourseViewModelBuilder id(long id);

  @NonNull CompletedCourseViewModelBuilder id(long id1, long id2);

  @NonNull CompletedCourseViewModelBuilder id(@Nullable CharSequence key);

  @NonNull CompletedCourseViewModelBuilder id(@Nullable CharSequence key1,
      @Nullable CharSequence... otherKeys);

  @NonNull CompletedCourseViewModelBuilder id(@Nullable CharSequence key1, long id1);

  @NonNull CompletedCourseViewModelBuilder id(@Nullable Number... ids);

  /**
   * The forms of the completed text, used like the title and version forms.
   */
  @NonNull CompletedCourseViewModelBuilder completed(@StringRes int completedStringRes);

  @NonNull CompletedCourseViewModelBuilder completed(@StringRes int completedStringRes,
      Object... formatArgs);

  @NonNull CompletedCourseViewModelBuilder completed(@Nullable CharSequence completed);

  @NonNull CompletedCourseViewModelBuilder completedQuantityRes(@PluralsRes int pluralRes,
      int quantity, Object... formatArgs);

  /**
   * The cover colour is given as text, either a string resource or a CharSequence, not as a colour
   * integer.
   */
  @NonNull CompletedCourseViewModelBuilder coverColor(@StringRes int coverColorStringRes);

  @NonNull CompletedCourseViewModelBuilder coverColor(@StringRes int coverColorStringRes,
      Object... formatArgs);

  @NonNull CompletedCourseViewModelBuilder coverColor(@Nullable CharSequence coverColor);

  @NonNull CompletedCourseViewModelBuilder coverColorQuantityRes(@PluralsRes int pluralRes,
      int quantity, Object... formatArgs);

  @NonNull CompletedCourseViewModelBuilder title(@StringRes int titleStringRes);

  @NonNull CompletedCourseViewModelBuilder title(@StringRes int titleStringRes,
      Object... formatArgs);

  @NonNull CompletedCourseViewModelBuilder title(@Nullable CharSequence title);

  @NonNull CompletedCourseViewModelBuilder titleQuantityRes(@PluralsRes int pluralRes, int quantity,
      Object... formatArgs);

  @NonNull CompletedCourseViewModelBuilder version(@StringRes int versionStringRes);

  @NonNull CompletedCourseViewModelBuilder version(@StringRes int versionStringRes,
      Object... formatArgs);

  @NonNull CompletedCourseViewModelBuilder version(@Nullable CharSequence version);

  @NonNull CompletedCourseViewModelBuilder versionQuantityRes(@PluralsRes int pluralRes,
      int quantity, Object... formatArgs);

  /**
   * Takes a plain click listener, or a model-aware listener that is also passed the model and its
   * view.
   */
  @NonNull CompletedCourseViewModelBuilder listener(
      View.OnClickListener listener);

  @NonNull CompletedCourseViewModelBuilder listener(
      OnModelClickListener<CompletedCourseViewModel_, CompletedCourseView> listener);

  /**
   * Nullable, so passing null leaves the span size with no override callback.
   */
  @NonNull CompletedCourseViewModelBuilder spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * Registers callbacks for when the model is bound to or unbound from a view.
   */
  @NonNull CompletedCourseViewModelBuilder onBind(
      OnModelBoundListener<CompletedCourseViewModel_, CompletedCourseView> listener);

  @NonNull CompletedCourseViewModelBuilder onUnbind(
      OnModelUnboundListener<CompletedCourseViewModel_, CompletedCourseView> listener);

  /**
   * Registers callbacks for changes in the row's visible size and in its visibility state.
   */
  @NonNull CompletedCourseViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<CompletedCourseViewModel_, CompletedCourseView> listener);

  @NonNull CompletedCourseViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<CompletedCourseViewModel_, CompletedCourseView> listener);
}
