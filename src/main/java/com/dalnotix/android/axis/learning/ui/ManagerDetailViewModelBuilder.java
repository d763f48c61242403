/*
 * Declares the chainable setters for an Epoxy model that shows a ManagerDetailView. These cover
 * bind, unbind and visibility listeners typed to ManagerDetailViewModel_ and ManagerDetailView, a
 * grid span callback, id overloads and click listeners. They also cover five text properties and
 * the progress value, progress maximum and completion status. Each text property can be given as
 * literal text, a string resource, a formatted string resource or a plurals resource. Every method
 * returns the builder type, so a controller can set a whole row in one chained expression.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for ManagerDetailViewModel_.
 */
public interface ManagerDetailViewModelBuilder {

    /** Listener for model bind events.  */
    ManagerDetailViewModelBuilder onBind(OnModelBoundListener<ManagerDetailViewModel_, ManagerDetailView> listener);

    /** Listener for model unbind events.  */
    ManagerDetailViewModelBuilder onUnbind(OnModelUnboundListener<ManagerDetailViewModel_, ManagerDetailView> listener);

    /**
     * Listens for changes of the visible area of this model on screen.
     *
     * @see #onVisibilityStateChanged(OnModelVisibilityStateChangedListener)
     */
    ManagerDetailViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<ManagerDetailViewModel_, ManagerDetailView> listener
    );

    /**
     * Listens for changes of this model's visibility state.
     *
     * @see #onVisibilityChanged(OnModelVisibilityChangedListener)
     */
    ManagerDetailViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ManagerDetailViewModel_, ManagerDetailView> listener
    );

    /**
     * Sets a callback that decides how many grid spans this model takes.
     */
    ManagerDetailViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * The id overloads give the model the identity Epoxy uses to match models between builds of a
     * list. Callers can key a model by one or two longs, by strings, by a string plus a long, or
     * by numbers.
     */
    ManagerDetailViewModelBuilder id(long id);

    ManagerDetailViewModelBuilder id(long id1, long id2);

    ManagerDetailViewModelBuilder id(CharSequence key);

    ManagerDetailViewModelBuilder id(CharSequence key, long id);

    /**
     * The signature forces at least one key, so this overload always receives a CharSequence even
     * when otherKeys is empty.
     */
    ManagerDetailViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    ManagerDetailViewModelBuilder id(Number... ids);

    /**
     * There are two click overloads. This one takes a plain View.OnClickListener. The next one
     * takes an OnModelClickListener typed to this model and view, so the callback also gets the
     * model it was set on.
     */
    ManagerDetailViewModelBuilder listener(android.view.View.OnClickListener listener);

    ManagerDetailViewModelBuilder listener(OnModelClickListener<ManagerDetailViewModel_, ManagerDetailView> listener);

    /**
     * Each text property has four forms. They are a literal CharSequence, a string resource id, a
     * string resource with format arguments, and a plurals resource picked by quantity and then
     * formatted. The same pattern repeats for version, username, completed and stepProgressText.
     */
    ManagerDetailViewModelBuilder name(CharSequence name);

    ManagerDetailViewModelBuilder name(@androidx.annotation.StringRes int nameStringRes);

    ManagerDetailViewModelBuilder name(@androidx.annotation.StringRes int nameStringRes, Object... formatArgs);

    /**
     * Quantity picks which plural form of the resource applies, for example 1 versus 5 in English.
     * formatArgs fill that form's placeholders.
     */
    ManagerDetailViewModelBuilder nameQuantityRes(@androidx.annotation.PluralsRes int nameStringRes, int quantity,
            Object... formatArgs);

    ManagerDetailViewModelBuilder version(CharSequence version);

    ManagerDetailViewModelBuilder version(@androidx.annotation.StringRes int versionStringRes);

    ManagerDetailViewModelBuilder version(@androidx.annotation.StringRes int versionStringRes, Object... formatArgs);

    ManagerDetailViewModelBuilder versionQuantityRes(@androidx.annotation.PluralsRes int versionStringRes, int quantity,
            Object... formatArgs);

    ManagerDetailViewModelBuilder username(CharSequence username);

    ManagerDetailViewModelBuilder username(@androidx.annotation.StringRes int usernameStringRes);

    ManagerDetailViewModelBuilder username(@androidx.annotation.StringRes int usernameStringRes, Object... formatArgs);

    ManagerDetailViewModelBuilder usernameQuantityRes(@androidx.annotation.PluralsRes int usernameStringRes, int quantity,
            Object... formatArgs);

    ManagerDetailViewModelBuilder completed(CharSequence completed);

    ManagerDetailViewModelBuilder completed(@androidx.annotation.StringRes int completedStringRes);

    ManagerDetailViewModelBuilder completed(@androidx.annotation.StringRes int completedStringRes, Object... formatArgs);

    ManagerDetailViewModelBuilder completedQuantityRes(@androidx.annotation.PluralsRes int completedStringRes, int quantity,
            Object... formatArgs);

    ManagerDetailViewModelBuilder stepProgressText(CharSequence stepProgressText);

    ManagerDetailViewModelBuilder stepProgressText(@androidx.annotation.StringRes int stepProgressTextStringRes);

    ManagerDetailViewModelBuilder stepProgressText(@androidx.annotation.StringRes int stepProgressTextStringRes,
            Object... formatArgs);

    ManagerDetailViewModelBuilder stepProgressTextQuantityRes(@androidx.annotation.PluralsRes int stepProgressTextStringRes, int quantity,
            Object... formatArgs);

    /**
     * progressValue and progressMax are separate plain ints, and this interface states no range or
     * ordering between them.
     */
    ManagerDetailViewModelBuilder progressValue(int progressValue);

    ManagerDetailViewModelBuilder progressMax(int progressMax);

    ManagerDetailViewModelBuilder completionStatus(CourseCompletionStatus completionStatus);

}
