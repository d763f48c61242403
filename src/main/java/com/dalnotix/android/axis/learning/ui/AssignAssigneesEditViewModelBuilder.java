/*
 * Declares the chained setter calls used to build a list model for an AssignAssigneesEditView,
 * each returning the builder so calls can follow one another. Besides ids, span size, highlighting
 * and four bound, unbound and visibility callbacks, it sets five text attributes: name, role,
 * initials, avatar color and email. Each text attribute accepts a string resource, a string
 * resource with format arguments, a direct CharSequence, or a plural resource chosen by quantity.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignAssigneesEditViewModelBuilder {
    /**
     * The id overloads accept a number, two numbers, a text key, a key with a number, several
     * keys, or several numbers, so callers can build a stable id from whatever they have.
     */
    AssignAssigneesEditViewModelBuilder id(long id);

    AssignAssigneesEditViewModelBuilder id(long id1, long id2);

    AssignAssigneesEditViewModelBuilder id(CharSequence key);

    AssignAssigneesEditViewModelBuilder id(CharSequence key, long id);

    AssignAssigneesEditViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AssignAssigneesEditViewModelBuilder id(Number... ids);

    AssignAssigneesEditViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * highlighted is the only boolean attribute; all other attributes are text.
     */
    AssignAssigneesEditViewModelBuilder highlighted(boolean highlighted);

    AssignAssigneesEditViewModelBuilder onBind(OnModelBoundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    AssignAssigneesEditViewModelBuilder onUnbind(OnModelUnboundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    AssignAssigneesEditViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    AssignAssigneesEditViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    /**
     * The int form takes a string resource id, not a number to display.
     */
    AssignAssigneesEditViewModelBuilder name(int stringRes);

    AssignAssigneesEditViewModelBuilder name(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder name(CharSequence name);

    /**
     * Selects the plural form from pluralRes by quantity and then applies formatArgs.
     */
    AssignAssigneesEditViewModelBuilder nameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder role(int stringRes);

    AssignAssigneesEditViewModelBuilder role(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder role(CharSequence role);

    AssignAssigneesEditViewModelBuilder roleQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder initials(int stringRes);

    AssignAssigneesEditViewModelBuilder initials(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder initials(CharSequence initials);

    AssignAssigneesEditViewModelBuilder initialsQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /**
     * The avatar color is passed as text, from a string resource or a CharSequence, not as a color
     * int.
     */
    AssignAssigneesEditViewModelBuilder avatarColor(int stringRes);

    AssignAssigneesEditViewModelBuilder avatarColor(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder avatarColor(CharSequence avatarColor);

    AssignAssigneesEditViewModelBuilder avatarColorQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder email(int stringRes);

    AssignAssigneesEditViewModelBuilder email(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder email(CharSequence email);

    AssignAssigneesEditViewModelBuilder emailQuantityRes(int pluralRes, int quantity, Object... formatArgs);
}
