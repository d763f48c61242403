/*
 * Declares the chainable setters that Epoxy controller code uses to configure a
 * TeamMemberEditViewModel_ row. Every method returns the builder, so ids, lifecycle callbacks and
 * attributes can be set in one expression. The text attributes come in four forms: a literal
 * CharSequence, a string resource, a resource with format arguments, or a plural resource chosen
 * by quantity.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface TeamMemberEditViewModelBuilder {
  TeamMemberEditViewModelBuilder id(long id);

  TeamMemberEditViewModelBuilder id(long id1, long id2);

  TeamMemberEditViewModelBuilder id(CharSequence key);

  TeamMemberEditViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  TeamMemberEditViewModelBuilder id(CharSequence key, long id);

  TeamMemberEditViewModelBuilder id(Number... ids);

  /**
   * The callbacks are typed to TeamMemberEditViewModel_ and TeamMemberEditView, so they receive
   * the concrete model and view.
   */
  TeamMemberEditViewModelBuilder onBind(
      OnModelBoundListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

  TeamMemberEditViewModelBuilder onUnbind(
      OnModelUnboundListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

  TeamMemberEditViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

  TeamMemberEditViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

  TeamMemberEditViewModelBuilder icon(int icon);

  TeamMemberEditViewModelBuilder tint(int tint);

  TeamMemberEditViewModelBuilder backgroundColor(int backgroundColor);

  TeamMemberEditViewModelBuilder highlighted(boolean highlighted);

  TeamMemberEditViewModelBuilder hideDividerLine(boolean hideDividerLine);

  /**
   * The resource overloads take an id and optional format arguments rather than resolved text.
   */
  TeamMemberEditViewModelBuilder userName(CharSequence userName);

  TeamMemberEditViewModelBuilder userName(int userNameStringRes, Object... userNameFormatArgs);

  TeamMemberEditViewModelBuilder userName(int userNameStringRes);

  /**
   * quantity selects the plural form, and the format arguments fill it.
   */
  TeamMemberEditViewModelBuilder userNameQuantityRes(int userNameStringRes, int quantity,
      Object... userNameFormatArgs);

  TeamMemberEditViewModelBuilder teamMemberName(CharSequence teamMemberName);

  TeamMemberEditViewModelBuilder teamMemberName(int teamMemberNameStringRes,
      Object... teamMemberNameFormatArgs);

  TeamMemberEditViewModelBuilder teamMemberName(int teamMemberNameStringRes);

  TeamMemberEditViewModelBuilder teamMemberNameQuantityRes(int teamMemberNameStringRes,
      int quantity, Object... teamMemberNameFormatArgs);

  /**
   * Two listener forms are offered: a plain click listener, or one that also receives the model
   * and view.
   */
  TeamMemberEditViewModelBuilder listener(View.OnClickListener listener);

  TeamMemberEditViewModelBuilder listener(
      OnModelClickListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

  /**
   * Lets the caller compute the row's span instead of relying on the model's default.
   */
  TeamMemberEditViewModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
