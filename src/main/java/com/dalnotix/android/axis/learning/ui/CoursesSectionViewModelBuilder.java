package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A fluent builder to build a model instance, providing a fluent interface to set its properties.
 */
public interface CoursesSectionViewModelBuilder {

  /**
   * Every id overload feeds the model's identity. Models meant to be distinct in one controller
   * need distinct ids.
   */
  CoursesSectionViewModelBuilder id(long id);

  CoursesSectionViewModelBuilder id(long id1, long id2);

  CoursesSectionViewModelBuilder id(CharSequence key);

  CoursesSectionViewModelBuilder id(CharSequence key, long id2);

  CoursesSectionViewModelBuilder id(CharSequence key1, CharSequence... key2);

  CoursesSectionViewModelBuilder id(Number... ids);

  /**
   * The title overloads all set the same value, and the last call wins.
   */
  CoursesSectionViewModelBuilder title(int titleRes);

  CoursesSectionViewModelBuilder title(int titleRes, Object... formatArgs);

  CoursesSectionViewModelBuilder title(CharSequence title);

  /**
   * Takes a plain int, so the call itself does not say whether a color value or a resource is
   * expected.
   */
  CoursesSectionViewModelBuilder backgroundColor(int backgroundColor);

  CoursesSectionViewModelBuilder hideText(boolean hideText);

  CoursesSectionViewModelBuilder padding(int padding);

  /**
   * Set an OnModelBoundListener that will be called when the Model is bound to a View.
   */
  CoursesSectionViewModelBuilder onBind(
      OnModelBoundListener<CoursesSectionViewModel_, CoursesSectionView> onModelBoundListener);

  /**
   * Set an OnModelUnboundListener that will be called when the Model is unbound from a View.
   */
  CoursesSectionViewModelBuilder onUnbind(
      OnModelUnboundListener<CoursesSectionViewModel_, CoursesSectionView> onModelUnboundListener);

  /**
   * Set an OnModelVisibilityStateChangedListener that will be called when the Model's visibility state changes.
   */
  CoursesSectionViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<CoursesSectionViewModel_, CoursesSectionView> onModelVisibilityStateChangedListener);

  /**
   * Set an OnModelVisibilityChangedListener that will be called when the Model's visibility changes.
   */
  CoursesSectionViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<CoursesSectionViewModel_, CoursesSectionView> onModelVisibilityChangedListener);

  CoursesSectionViewModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback);

  /**
   * titleQuantity selects the plural form of titleRes. The formatArgs are then applied to the
   * chosen string.
   */
  CoursesSectionViewModelBuilder titleQuantityRes(int titleRes, int titleQuantity,
      Object... formatArgs);
}
