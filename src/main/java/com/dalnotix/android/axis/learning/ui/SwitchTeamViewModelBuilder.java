/*
 * Declares the chainable setters for building a SwitchTeamViewModel_, each returning the builder
 * so calls can be strung together before the model is added. It covers ids, two text fields,
 * background color, selection state, padding, a click listener, lifecycle and visibility
 * listeners, and a span size override.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A generated interface used to build a model using a fluent syntax.
 */
public interface SwitchTeamViewModelBuilder {
  SwitchTeamViewModelBuilder id(long id);

  SwitchTeamViewModelBuilder id(long id1, long id2);

  SwitchTeamViewModelBuilder id(CharSequence id);

  SwitchTeamViewModelBuilder id(CharSequence key1, CharSequence... keys);

  SwitchTeamViewModelBuilder id(CharSequence id, long idNumber);

  SwitchTeamViewModelBuilder id(Number... ids);

  /**
   * The title and count fields each take four forms: a string resource id, a resource id with
   * format arguments, a literal CharSequence, or a quantity resource with a count.
   */
  SwitchTeamViewModelBuilder teamTitle(int stringRes);

  SwitchTeamViewModelBuilder teamTitle(int stringRes, Object... objects);

  SwitchTeamViewModelBuilder teamTitle(CharSequence string);

  /**
   * Takes a quantity resource id, the count to use with it, and any format arguments.
   */
  SwitchTeamViewModelBuilder teamTitleQuantityRes(int quantityRes, int quantity, Object... objects);

  SwitchTeamViewModelBuilder teamCount(int stringRes);

  SwitchTeamViewModelBuilder teamCount(int stringRes, Object... objects);

  SwitchTeamViewModelBuilder teamCount(CharSequence string);

  SwitchTeamViewModelBuilder teamCountQuantityRes(int quantityRes, int quantity, Object... objects);

  SwitchTeamViewModelBuilder backgroundColor(int backgroundColor);

  SwitchTeamViewModelBuilder isSelected(boolean isSelected);

  SwitchTeamViewModelBuilder padding(int padding);

  /**
   * Either a plain view click listener, or the overload below whose callback receives the model as
   * well as the view.
   */
  SwitchTeamViewModelBuilder listener(View.OnClickListener listener);

  SwitchTeamViewModelBuilder listener(
      OnModelClickListener<SwitchTeamViewModel_, SwitchTeamView> listener);

  SwitchTeamViewModelBuilder onBind(
      OnModelBoundListener<SwitchTeamViewModel_, SwitchTeamView> onModelBoundListener);

  SwitchTeamViewModelBuilder onUnbind(
      OnModelUnboundListener<SwitchTeamViewModel_, SwitchTeamView> onModelUnboundListener);

  SwitchTeamViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SwitchTeamViewModel_, SwitchTeamView> onModelVisibilityStateChangedListener);

  SwitchTeamViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<SwitchTeamViewModel_, SwitchTeamView> onModelVisibilityChangedListener);

  /**
   * Lets the caller choose the row's span size through a callback instead of a fixed value.
   */
  SwitchTeamViewModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback);
}
