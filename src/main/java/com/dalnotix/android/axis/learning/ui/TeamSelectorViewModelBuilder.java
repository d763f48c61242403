/*
 * Lists the chained setters for building a TeamSelectorViewModel_: listeners for binding,
 * visibility and clicks, ids, two text values, padding, background color, an empty-list flag and
 * span size. Each setter returns the builder so calls can be strung together.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.EpoxyModel;

public interface TeamSelectorViewModelBuilder {

    TeamSelectorViewModelBuilder onBind(OnModelBoundListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder onUnbind(OnModelUnboundListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder id(long id);

    TeamSelectorViewModelBuilder id(CharSequence key);

    TeamSelectorViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    TeamSelectorViewModelBuilder id(CharSequence key, long groupId);

    TeamSelectorViewModelBuilder id(Number... ids);

    TeamSelectorViewModelBuilder id(long id1, long id2);

    /**
     * A click listener can be given either with access to the model and view or as a plain view
     * click listener.
     */
    TeamSelectorViewModelBuilder listener(OnModelClickListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder listener(View.OnClickListener listener);

    /**
     * Each of the two text values can be set from a string resource, from a resource with format
     * arguments, as plain text, or from a plural resource chosen by quantity.
     */
    TeamSelectorViewModelBuilder teamCount(int teamCountStringRes);

    TeamSelectorViewModelBuilder teamCount(int teamCountStringRes,
            Object... teamCountFormatArgs);

    TeamSelectorViewModelBuilder teamCount(CharSequence teamCount);

    TeamSelectorViewModelBuilder teamCountQuantityRes(int teamCountPluralRes, int quantity,
            Object... teamCountFormatArgs);

    TeamSelectorViewModelBuilder teamTitle(int teamTitleStringRes);

    TeamSelectorViewModelBuilder teamTitle(int teamTitleStringRes,
            Object... teamTitleFormatArgs);

    TeamSelectorViewModelBuilder teamTitle(CharSequence teamTitle);

    TeamSelectorViewModelBuilder teamTitleQuantityRes(int teamTitlePluralRes, int quantity,
            Object... teamTitleFormatArgs);

    TeamSelectorViewModelBuilder maybeDisplayEmptyList(boolean maybeDisplayEmptyList);

    TeamSelectorViewModelBuilder padding(int padding);

    TeamSelectorViewModelBuilder backgroundColor(int backgroundColor);

    /**
     * Lets the caller decide how many grid spans the item takes instead of the model's own choice.
     */
    TeamSelectorViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
