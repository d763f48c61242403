/*
 * Declares the chained setters for a checkable Epoxy row that shows a course to assign. It has the
 * same title, version and squareColor setters as the course-edit row, plus checkedState and a
 * checked-change listener. The listener generics name AssignCourseViewModel_ and AssignCourseView,
 * so callbacks receive that model and the bound view.
 */
package com.dalnotix.android.axis.learning.ui;

import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelCheckedChangeListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignCourseViewModelBuilder {

  AssignCourseViewModelBuilder id(Number... ids);

  AssignCourseViewModelBuilder onBind(OnModelBoundListener<AssignCourseViewModel_, AssignCourseView> listener);

  AssignCourseViewModelBuilder onUnbind(OnModelUnboundListener<AssignCourseViewModel_, AssignCourseView> listener);

  AssignCourseViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignCourseViewModel_, AssignCourseView> listener);

  AssignCourseViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignCourseViewModel_, AssignCourseView> listener);

  /**
   * @param checkedState Set this view as checked.
   */
  AssignCourseViewModelBuilder checkedState(boolean checkedState);

  /**
   * @param highlighted Set this view as highlighted.
   */
  AssignCourseViewModelBuilder highlighted(boolean highlighted);

  /**
   * title and version each accept a string resource, a resource with format arguments, a
   * CharSequence, or a plural resource with a quantity.
   */
  AssignCourseViewModelBuilder title(int titleRes);

  AssignCourseViewModelBuilder title(int titleRes, Object... titleFormatArgs);

  AssignCourseViewModelBuilder title(CharSequence title);

  AssignCourseViewModelBuilder titleQuantityRes(int titleQuantityRes, int quantity,
      Object... titleQuantityFormatArgs);

  AssignCourseViewModelBuilder version(int versionRes);

  AssignCourseViewModelBuilder version(int versionRes, Object... versionFormatArgs);

  AssignCourseViewModelBuilder version(CharSequence version);

  AssignCourseViewModelBuilder versionQuantityRes(int versionQuantityRes, int quantity,
      Object... versionQuantityFormatArgs);

  /**
   * squareColor takes a color int rather than text.
   */
  AssignCourseViewModelBuilder squareColor(int squareColor);

  /**
   * Checking can be observed through an Epoxy callback that also receives the model and view, or
   * through a plain CompoundButton listener.
   */
  AssignCourseViewModelBuilder onChangeListener(
      OnModelCheckedChangeListener<AssignCourseViewModel_, AssignCourseView> onChangedCallback);

  AssignCourseViewModelBuilder onChangeListener(
      CompoundButton.OnCheckedChangeListener onCheckedChangedListener);

  /**
   * The id overloads give the row its identity for diffing, and each returns the builder.
   */
  AssignCourseViewModelBuilder id(CharSequence id, CharSequence... assignedIds);

  AssignCourseViewModelBuilder id(long key, long value);

  AssignCourseViewModelBuilder id(CharSequence id);

  AssignCourseViewModelBuilder id(CharSequence id, long secondaryId);

  AssignCourseViewModelBuilder id(long id);

  AssignCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
