/*
 * Declares the chained setters for an Epoxy list row that shows one assignee and can be checked.
 * It covers identity, lifecycle and visibility listeners, the text fields name, initials, email,
 * role and avatarColor, and a checked-change listener. Every method returns the builder, so calls
 * can be strung together in one expression inside an EpoxyController. The listener generics name
 * AssignAssigneesViewModel_ and AssignAssigneesView, so callbacks receive that model and the view
 * it is bound to.
 */
package com.dalnotix.android.axis.learning.ui;

import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelCheckedChangeListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignAssigneesViewModelBuilder {

  /**
   * The id overloads give the row its identity in Epoxy, so rows in one controller need distinct
   * ids for diffing to match old rows with new ones.
   */
  AssignAssigneesViewModelBuilder id(Number... ids);

  AssignAssigneesViewModelBuilder onBind(OnModelBoundListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

  AssignAssigneesViewModelBuilder onUnbind(OnModelUnboundListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

  AssignAssigneesViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

  AssignAssigneesViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

  /**
   * @param checkedState Set this view as checked.
   */
  AssignAssigneesViewModelBuilder checkedState(boolean checkedState);

  /**
   * @param highlighted Set this view as highlighted.
   */
  AssignAssigneesViewModelBuilder highlighted(boolean highlighted);

  /**
   * Each text field has four forms: a string resource, a resource with format arguments, a literal
   * CharSequence, and a plural resource with a quantity. These mirror the title setters of
   * AssignCourseEditViewModel_, where they feed StringAttributeData.
   */
  AssignAssigneesViewModelBuilder name(int nameRes);

  AssignAssigneesViewModelBuilder name(int nameRes, Object... nameFormatArgs);

  AssignAssigneesViewModelBuilder name(CharSequence name);

  AssignAssigneesViewModelBuilder nameQuantityRes(int nameQuantityRes, int quantity,
      Object... nameQuantityFormatArgs);

  AssignAssigneesViewModelBuilder initials(int initialsRes);

  AssignAssigneesViewModelBuilder initials(int initialsRes, Object... initialsFormatArgs);

  AssignAssigneesViewModelBuilder initials(CharSequence initials);

  AssignAssigneesViewModelBuilder initialsQuantityRes(int initialsQuantityRes,
      int quantity, Object... initialsQuantityFormatArgs);

  AssignAssigneesViewModelBuilder email(int emailRes);

  AssignAssigneesViewModelBuilder email(int emailRes, Object... emailFormatArgs);

  AssignAssigneesViewModelBuilder email(CharSequence email);

  AssignAssigneesViewModelBuilder emailQuantityRes(int emailQuantityRes, int quantity,
      Object... emailQuantityFormatArgs);

  AssignAssigneesViewModelBuilder role(int roleRes);

  AssignAssigneesViewModelBuilder role(int roleRes, Object... roleFormatArgs);

  AssignAssigneesViewModelBuilder role(CharSequence role);

  AssignAssigneesViewModelBuilder roleQuantityRes(int roleQuantityRes, int quantity,
      Object... roleQuantityFormatArgs);

  /**
   * avatarColor is passed as text in all four forms, unlike squareColor on the course rows, which
   * is an int.
   */
  AssignAssigneesViewModelBuilder avatarColor(int avatarColorRes);

  AssignAssigneesViewModelBuilder avatarColor(int avatarColorRes,
      Object... avatarColorFormatArgs);

  AssignAssigneesViewModelBuilder avatarColor(CharSequence avatarColor);

  AssignAssigneesViewModelBuilder avatarColorQuantityRes(int avatarColorQuantityRes,
      int quantity, Object... avatarColorQuantityFormatArgs);

  /**
   * Checking can be observed in two ways: through an Epoxy callback that also receives the model
   * and view, or through a plain CompoundButton listener.
   */
  AssignAssigneesViewModelBuilder onChangeListener(
      OnModelCheckedChangeListener<AssignAssigneesViewModel_, AssignAssigneesView> onChangedCallback);

  AssignAssigneesViewModelBuilder onChangeListener(
      CompoundButton.OnCheckedChangeListener onCheckedChangedListener);

  AssignAssigneesViewModelBuilder id(CharSequence id, CharSequence... assignedIds);

  AssignAssigneesViewModelBuilder id(long key, long value);

  AssignAssigneesViewModelBuilder id(CharSequence id);

  AssignAssigneesViewModelBuilder id(CharSequence id, long secondaryId);

  AssignAssigneesViewModelBuilder id(long id);

  AssignAssigneesViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
