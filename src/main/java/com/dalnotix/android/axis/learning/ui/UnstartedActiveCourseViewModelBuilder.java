/*
 * Declares the chainable setters of UnstartedActiveCourseViewModel_, each returning this builder
 * so calls can be strung together. It sets the model's id, its lifecycle and click listeners, an
 * int color, its span size, and three text attributes: title, step count and duration. Each text
 * attribute accepts four forms: plain text, a string resource, a string resource with format
 * arguments, and a plural resource chosen by quantity.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface UnstartedActiveCourseViewModelBuilder {
  /**
   * The id overloads derive the model's id from numbers, text keys or both.
   */
  UnstartedActiveCourseViewModelBuilder id(long id);

  UnstartedActiveCourseViewModelBuilder id(long id1, long id2);

  UnstartedActiveCourseViewModelBuilder id(CharSequence key);

  UnstartedActiveCourseViewModelBuilder id(CharSequence key1, long key2);

  UnstartedActiveCourseViewModelBuilder id(CharSequence key1, CharSequence... key2);

  UnstartedActiveCourseViewModelBuilder id(Number... ids);

  UnstartedActiveCourseViewModelBuilder onBind(
      OnModelBoundListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener);

  UnstartedActiveCourseViewModelBuilder onUnbind(
      OnModelUnboundListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener);

  UnstartedActiveCourseViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener);

  UnstartedActiveCourseViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener);

  /**
   * A plain int; its meaning is set by the implementing model.
   */
  UnstartedActiveCourseViewModelBuilder color(int color);

  UnstartedActiveCourseViewModelBuilder title(CharSequence title);

  UnstartedActiveCourseViewModelBuilder title(int stringRes);

  UnstartedActiveCourseViewModelBuilder title(int stringRes, Object... formatArgs);

  UnstartedActiveCourseViewModelBuilder titleQuantityRes(int pluralRes, int quantity,
      Object... formatArgs);

  UnstartedActiveCourseViewModelBuilder stepCount(CharSequence stepCount);

  UnstartedActiveCourseViewModelBuilder stepCount(int stringRes);

  UnstartedActiveCourseViewModelBuilder stepCount(int stringRes, Object... formatArgs);

  UnstartedActiveCourseViewModelBuilder stepCountQuantityRes(int pluralRes, int quantity,
      Object... formatArgs);

  UnstartedActiveCourseViewModelBuilder duration(CharSequence duration);

  UnstartedActiveCourseViewModelBuilder duration(int stringRes);

  UnstartedActiveCourseViewModelBuilder duration(int stringRes, Object... formatArgs);

  UnstartedActiveCourseViewModelBuilder durationQuantityRes(int pluralRes, int quantity,
      Object... formatArgs);

  /**
   * The model form passes the clicked model and its view to the callback, while the
   * View.OnClickListener form receives only the view.
   */
  UnstartedActiveCourseViewModelBuilder listener(
      OnModelClickListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener);

  UnstartedActiveCourseViewModelBuilder listener(View.OnClickListener listener);

  UnstartedActiveCourseViewModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
