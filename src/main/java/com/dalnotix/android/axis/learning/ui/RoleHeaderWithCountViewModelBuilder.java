/*
 * Declares the chainable setters for an Epoxy model that shows a RoleHeaderWithCountView. These
 * cover bind, unbind and visibility listeners typed to that model and view, a grid span callback
 * and id overloads. There are also two text properties, roleText and roleCount. Each can be set as
 * literal text, a string resource, a formatted string resource or a plurals resource.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for RoleHeaderWithCountViewModel_.
 */
public interface RoleHeaderWithCountViewModelBuilder {

    /** Listener for model bind events.  */
    RoleHeaderWithCountViewModelBuilder onBind(OnModelBoundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener);

    /** Listener for model unbind events.  */
    RoleHeaderWithCountViewModelBuilder onUnbind(OnModelUnboundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener);

    /**
     * Listens for changes of the visible area of this model on screen.
     *
     * @see #onVisibilityStateChanged(OnModelVisibilityStateChangedListener)
     */
    RoleHeaderWithCountViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener
    );

    /**
     * Listens for changes of this model's visibility state.
     *
     * @see #onVisibilityChanged(OnModelVisibilityChangedListener)
     */
    RoleHeaderWithCountViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener
    );

    /**
     * Sets a callback that decides how many grid spans this model takes.
     */
    RoleHeaderWithCountViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * The id overloads set the identity Epoxy uses to match this header between builds of a list.
     * Each returns the builder for chaining.
     */
    RoleHeaderWithCountViewModelBuilder id(long id);

    RoleHeaderWithCountViewModelBuilder id(long id1, long id2);

    RoleHeaderWithCountViewModelBuilder id(CharSequence key);

    RoleHeaderWithCountViewModelBuilder id(CharSequence key, long id);

    RoleHeaderWithCountViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    RoleHeaderWithCountViewModelBuilder id(Number... ids);

    RoleHeaderWithCountViewModelBuilder roleText(CharSequence roleText);

    RoleHeaderWithCountViewModelBuilder roleText(@androidx.annotation.StringRes int roleTextStringRes);

    RoleHeaderWithCountViewModelBuilder roleText(@androidx.annotation.StringRes int roleTextStringRes, Object... formatArgs);

    RoleHeaderWithCountViewModelBuilder roleTextQuantityRes(@androidx.annotation.PluralsRes int roleTextStringRes, int quantity,
            Object... formatArgs);

    /**
     * roleCount is text, not a number. The caller either formats the count itself or passes it
     * through a resource with format arguments.
     */
    RoleHeaderWithCountViewModelBuilder roleCount(CharSequence roleCount);

    RoleHeaderWithCountViewModelBuilder roleCount(@androidx.annotation.StringRes int roleCountStringRes);

    RoleHeaderWithCountViewModelBuilder roleCount(@androidx.annotation.StringRes int roleCountStringRes, Object... formatArgs);

    /**
     * Quantity picks which plural form of the resource applies, for example 1 versus 5 in English.
     * formatArgs fill that form's placeholders.
     */
    RoleHeaderWithCountViewModelBuilder roleCountQuantityRes(@androidx.annotation.PluralsRes int roleCountStringRes, int quantity,
            Object... formatArgs);

}
