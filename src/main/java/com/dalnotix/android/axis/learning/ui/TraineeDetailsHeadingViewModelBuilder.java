/*
 * Declares the chainable setters for a heading model: ids, span size, the title, and bind, unbind
 * and visibility callbacks. Each returns the builder so calls can be chained before the model is
 * added.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface TraineeDetailsHeadingViewModelBuilder {
  TraineeDetailsHeadingViewModelBuilder id(long id);

  TraineeDetailsHeadingViewModelBuilder id(long id1, long id2);

  TraineeDetailsHeadingViewModelBuilder id(CharSequence key);

  TraineeDetailsHeadingViewModelBuilder id(CharSequence key1, long key2);

  TraineeDetailsHeadingViewModelBuilder id(CharSequence key1, CharSequence... key2);

  TraineeDetailsHeadingViewModelBuilder id(Number... ids);

  TraineeDetailsHeadingViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback arg0);

  /**
   * The title can be given as a string resource, a formatted resource, plain text, or a plural
   * resource whose quantity picks the form.
   */
  TraineeDetailsHeadingViewModelBuilder title(int id);

  TraineeDetailsHeadingViewModelBuilder title(int id, Object... formatArgs);

  TraineeDetailsHeadingViewModelBuilder title(CharSequence text);

  TraineeDetailsHeadingViewModelBuilder titleQuantityRes(int id, int quantity,
      Object... formatArgs);

  /**
   * Callbacks receive the concrete model and view types, so no casts are needed inside them.
   */
  TraineeDetailsHeadingViewModelBuilder onBind(
      OnModelBoundListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> listener);

  TraineeDetailsHeadingViewModelBuilder onUnbind(
      OnModelUnboundListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> listener);

  TraineeDetailsHeadingViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> listener);

  TraineeDetailsHeadingViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> listener);
}
