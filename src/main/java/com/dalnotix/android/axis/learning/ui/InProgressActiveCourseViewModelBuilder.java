package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for one in-progress course row. Title and stepProgressText must be set through
 * some overload before the model is added. Color, progress values and listeners may be left at 0
 * or null.
 */
public interface InProgressActiveCourseViewModelBuilder {

    /**
     * The id identifies the row across rebuilds. It must stay the same for the same course and
     * differ between rows in one controller.
     */
    InProgressActiveCourseViewModelBuilder id(long id);

    InProgressActiveCourseViewModelBuilder id(long id1, long id2);

    InProgressActiveCourseViewModelBuilder id(CharSequence id);

    InProgressActiveCourseViewModelBuilder id(CharSequence id, long id2);

    /**
     * Any of these id forms replaces the id set before.
     */
    InProgressActiveCourseViewModelBuilder id(CharSequence id, CharSequence... id2);

    InProgressActiveCourseViewModelBuilder id(Number... identifiers);

    /**
     * Sets a listener that will be called just after the model is bound to a view.
     */
    InProgressActiveCourseViewModelBuilder onBind(
            OnModelBoundListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> listener);

    /**
     * Sets a listener that will be called when the model is unbound from its view.
     */
    InProgressActiveCourseViewModelBuilder onUnbind(
            OnModelUnboundListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> listener);

    /**
     * Sets a listener that will be called when this model view's visibility state changes.
     */
    InProgressActiveCourseViewModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<
                            InProgressActiveCourseViewModel_, InProgressActiveCourseView>
                    visibilityStateChangedListener);

    /**
     * Sets a listener that will be called when this model view's visibility to the user changes.
     */
    InProgressActiveCourseViewModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView>
                    visibilityChangedListener);

    /** Value to be passed to {@link InProgressActiveCourseView#color(int)} when this model is bound */
    InProgressActiveCourseViewModelBuilder color(int color);

    /**
     * Value to be passed to {@link InProgressActiveCourseView#progressValue(int)} when this model is
     * bound
     */
    InProgressActiveCourseViewModelBuilder progressValue(int progressValue);

    /**
     * Value to be passed to {@link InProgressActiveCourseView#progressMax(int)} when this model is
     * bound
     */
    InProgressActiveCourseViewModelBuilder progressMax(int progressMax);

    /** Value to be passed to {@link InProgressActiveCourseView#title} when this model is bound */
    InProgressActiveCourseViewModelBuilder title(CharSequence title);

    /**
     * The int is a string resource id, not a number to display. It is resolved with the view's
     * context at bind time.
     */
    InProgressActiveCourseViewModelBuilder title(int title);

    InProgressActiveCourseViewModelBuilder title(int title, Object... formatArgs);

    /**
     * Picks the plural form for quantity. formatArgs fill the chosen string, so a count shown in
     * the text must also be passed as an argument.
     */
    InProgressActiveCourseViewModelBuilder titleQuantityRes(
            int pluralRes, int quantity, Object... formatArgs);

    /**
     * Value to be passed to {@link InProgressActiveCourseView#stepProgressText} when this model is
     * bound
     */
    InProgressActiveCourseViewModelBuilder stepProgressText(CharSequence stepProgressText);

    InProgressActiveCourseViewModelBuilder stepProgressText(int stepProgressText);

    InProgressActiveCourseViewModelBuilder stepProgressText(int stepProgressText, Object... formatArgs);

    InProgressActiveCourseViewModelBuilder stepProgressTextQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /**
     * @param recentCourseClickListener Wrapped and passed to {@link InProgressActiveCourseView#
     * setRecentCourseClickListener(View.OnClickListener)} when this model is bound
     */
    InProgressActiveCourseViewModelBuilder recentCourseClickListener(
            OnModelClickListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView>
                    recentCourseClickListener);

    /**
     * @param recentCourseClickListener Value to be passed to {@link InProgressActiveCourseView#
     * setRecentCourseClickListener(View.OnClickListener)} when this model is bound
     */
    InProgressActiveCourseViewModelBuilder recentCourseClickListener(
            View.OnClickListener recentCourseClickListener);

    /**
     * Sets a callback that overrides the number of spans this model uses in a grid layout.
     */
    InProgressActiveCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
