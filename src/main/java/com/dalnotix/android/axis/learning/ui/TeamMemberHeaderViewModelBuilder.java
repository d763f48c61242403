/*
 * Declares chained setters for building a header row model; each method returns the builder, so
 * calls can be strung together. The title can come from plain text, a string resource, a formatted
 * resource or a plural. The bind, unbind and visibility hooks are typed to
 * TeamMemberHeaderViewModel_ and TeamMemberHeaderView.
 */
package com.dalnotix.android.axis.learning.ui;

import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface TeamMemberHeaderViewModelBuilder {
  /**
   * Four ways to give the title: raw text, a string resource, a resource with format arguments, or
   * a plural with a quantity.
   */
  TeamMemberHeaderViewModelBuilder title(CharSequence title);

  TeamMemberHeaderViewModelBuilder title(@StringRes int titleRes);

  TeamMemberHeaderViewModelBuilder title(@StringRes int titleRes, Object... args);

  TeamMemberHeaderViewModelBuilder titleQuantityRes(@PluralsRes int titleRes, int quantity,
      Object... args);

  /**
   * Overloads for the model's id, built from numbers, text or a mix of both.
   */
  TeamMemberHeaderViewModelBuilder id(long id);

  TeamMemberHeaderViewModelBuilder id(long id1, long id2);

  TeamMemberHeaderViewModelBuilder id(CharSequence id);

  TeamMemberHeaderViewModelBuilder id(CharSequence id1, long id2);

  TeamMemberHeaderViewModelBuilder id(CharSequence id1, CharSequence... idN);

  TeamMemberHeaderViewModelBuilder id(Number... hash);

  TeamMemberHeaderViewModelBuilder spanSizeOverride(@Nullable SpanSizeOverrideCallback callback);

  TeamMemberHeaderViewModelBuilder onBind(
      OnModelBoundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener);

  TeamMemberHeaderViewModelBuilder onUnbind(
      OnModelUnboundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener);

  TeamMemberHeaderViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener);

  TeamMemberHeaderViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener);
}
