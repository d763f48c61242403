/*
 * Declares the chainable setters for a team member row model, each returning the builder so calls
 * can be chained. The setters cover ids, bind and visibility listeners, span size, background
 * color, padding, divider visibility, and two text attributes, teamMemberName and userName. Each
 * text attribute can be given as literal text, a string resource, a formatted resource or a plural
 * resource with a quantity.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.EpoxyModel;

public interface TeamMemberViewModelBuilder {
    TeamMemberViewModelBuilder backgroundColor(int backgroundColor);

    TeamMemberViewModelBuilder id(long id);

    TeamMemberViewModelBuilder id(long id1, long id2);

    TeamMemberViewModelBuilder id(CharSequence key);

    TeamMemberViewModelBuilder id(CharSequence key, long id);

    TeamMemberViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    /**
     * The varargs id combines all the given numbers into a single model id.
     */
    TeamMemberViewModelBuilder id(Number... ids);

    TeamMemberViewModelBuilder onBind(OnModelBoundListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onUnbind(OnModelUnboundListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder padding(int padding);

    TeamMemberViewModelBuilder showDividers(boolean showDividers);

    TeamMemberViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    TeamMemberViewModelBuilder teamMemberName(int stringRes);

    TeamMemberViewModelBuilder teamMemberName(int stringRes, Object... formatArgs);

    TeamMemberViewModelBuilder teamMemberName(CharSequence teamMemberName);

    /**
     * The quantity picks the plural form of pluralRes, and formatArgs fill that form's
     * placeholders.
     */
    TeamMemberViewModelBuilder teamMemberNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    TeamMemberViewModelBuilder userName(int stringRes);

    TeamMemberViewModelBuilder userName(int stringRes, Object... formatArgs);

    TeamMemberViewModelBuilder userName(CharSequence userName);

    TeamMemberViewModelBuilder userNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);
}
