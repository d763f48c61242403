package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder for {@link ApiErrorMessageModel_}.
 */
public interface ApiErrorMessageModelBuilder {
  /**
   * Register a callback that will be invoked after the model is bound to a view.
   */
  ApiErrorMessageModelBuilder onBind(OnModelBoundListener<ApiErrorMessageModel_, ApiErrorMessage> listener);

  /**
   * Register a callback that will be invoked after the model is unbound from its previous view.
   */
  ApiErrorMessageModelBuilder onUnbind(OnModelUnboundListener<ApiErrorMessageModel_, ApiErrorMessage> listener);

  /**
   * Register a callback that will be invoked when the model's visibility on screen changes.
   */
  ApiErrorMessageModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<ApiErrorMessageModel_, ApiErrorMessage> listener);

  /**
   * Register a callback that will be invoked when the visibility state of the view changes.
   */
  ApiErrorMessageModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ApiErrorMessageModel_, ApiErrorMessage> listener);

  /**
   * Set a stable ID for this model
   */
  ApiErrorMessageModelBuilder id(long id);

  /**
   * Set a stable ID for this model
   */
  ApiErrorMessageModelBuilder id(long id, long idUnhashedLength);

  /**
   * Set a stable ID for this model
   */
  ApiErrorMessageModelBuilder id(CharSequence id);

  /**
   * Set a stable ID for this model
   */
  ApiErrorMessageModelBuilder id(CharSequence id, long idUnhashedLength);

  /**
   * Set a stable ID for this model
   */
  ApiErrorMessageModelBuilder id(CharSequence key, CharSequence... keys);

  /**
   * Set a stable ID for this model
   */
  ApiErrorMessageModelBuilder id(Number... ids);

  /**
   * Set a span size override callback.
   */
  ApiErrorMessageModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

}
