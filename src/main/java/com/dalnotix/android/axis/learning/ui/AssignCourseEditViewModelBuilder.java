/*
 * Declares the chained setters for an Epoxy row that shows a course being edited: id overloads,
 * lifecycle and visibility listeners, highlighted, the text fields title and version, and
 * squareColor. AssignCourseEditViewModel_ implements it, and each setter there marks an attribute
 * as assigned, so that addTo can reject a model missing title or version.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignCourseEditViewModelBuilder {

  AssignCourseEditViewModelBuilder id(Number... ids);

  AssignCourseEditViewModelBuilder onBind(OnModelBoundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  AssignCourseEditViewModelBuilder onUnbind(OnModelUnboundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  AssignCourseEditViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  AssignCourseEditViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  /**
   * @param highlighted Set this view as highlighted.
   */
  AssignCourseEditViewModelBuilder highlighted(boolean highlighted);

  /**
   * title and version each accept a string resource, a resource with format arguments, a
   * CharSequence, or a plural resource with a quantity; the model keeps whichever form was given
   * and resolves it to text at bind time.
   */
  AssignCourseEditViewModelBuilder title(int titleRes);

  AssignCourseEditViewModelBuilder title(int titleRes, Object... titleFormatArgs);

  AssignCourseEditViewModelBuilder title(CharSequence title);

  AssignCourseEditViewModelBuilder titleQuantityRes(int titleQuantityRes, int quantity,
      Object... titleQuantityFormatArgs);

  AssignCourseEditViewModelBuilder version(int versionRes);

  AssignCourseEditViewModelBuilder version(int versionRes, Object... versionFormatArgs);

  AssignCourseEditViewModelBuilder version(CharSequence version);

  AssignCourseEditViewModelBuilder versionQuantityRes(int versionQuantityRes,
      int quantity, Object... versionQuantityFormatArgs);

  /**
   * Unlike the text fields, squareColor is a plain int and is optional.
   */
  AssignCourseEditViewModelBuilder squareColor(int squareColor);

  /**
   * Any of the id forms works; the chosen id keys the row when Epoxy diffs the list.
   */
  AssignCourseEditViewModelBuilder id(CharSequence id, CharSequence... assignedIds);

  AssignCourseEditViewModelBuilder id(long key, long value);

  AssignCourseEditViewModelBuilder id(CharSequence id);

  AssignCourseEditViewModelBuilder id(CharSequence id, long secondaryId);

  AssignCourseEditViewModelBuilder id(long id);

  AssignCourseEditViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
