package com.dalnotix.android.axis.learning.ui;

import e.a.a.j0;
import e.a.a.o0;
import e.a.a.p0;
import e.a.a.q0;
import e.a.a.s;

/**
 * These are chained setters for a team member row. Every one returns the builder, so calls can be
 * joined in one expression.
 */
public interface TeamMemberViewModelBuilder {
    TeamMemberViewModelBuilder backgroundColor(int backgroundColor);

    TeamMemberViewModelBuilder id(long id);

    TeamMemberViewModelBuilder id(long id1, long id2);

    TeamMemberViewModelBuilder id(CharSequence key);

    TeamMemberViewModelBuilder id(CharSequence key, long id);

    TeamMemberViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    TeamMemberViewModelBuilder id(Number... ids);

    TeamMemberViewModelBuilder onBind(j0<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onUnbind(o0<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onVisibilityChanged(p0<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onVisibilityStateChanged(q0<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder padding(int padding);

    TeamMemberViewModelBuilder showDividers(boolean showDividers);

    TeamMemberViewModelBuilder spanSizeOverride(s.c_2 spanSizeCallback);

    /**
     * Each name can be given as a string resource, a resource with format arguments, literal text,
     * or a plural resource picked by quantity.
     */
    TeamMemberViewModelBuilder teamMemberName(int stringRes);

    TeamMemberViewModelBuilder teamMemberName(int stringRes, Object... formatArgs);

    TeamMemberViewModelBuilder teamMemberName(CharSequence teamMemberName);

    TeamMemberViewModelBuilder teamMemberNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    TeamMemberViewModelBuilder userName(int stringRes);

    TeamMemberViewModelBuilder userName(int stringRes, Object... formatArgs);

    TeamMemberViewModelBuilder userName(CharSequence userName);

    TeamMemberViewModelBuilder userNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);
}
