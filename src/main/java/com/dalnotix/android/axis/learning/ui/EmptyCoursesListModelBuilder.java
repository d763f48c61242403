/*
 * Lists the chainable setters for an EmptyCoursesListModel_, where each call returns the builder
 * so calls can be joined. It offers the id overloads, the four lifecycle and visibility listener
 * hooks typed to EmptyCoursesListModel_ and EmptyCoursesList, the ways to give the empty message,
 * and a span size override.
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

public interface EmptyCoursesListModelBuilder {
    EmptyCoursesListModelBuilder id(long id);

    EmptyCoursesListModelBuilder id(long id1, long id2);

    EmptyCoursesListModelBuilder id(CharSequence key);

    EmptyCoursesListModelBuilder id(CharSequence key, long id);

    EmptyCoursesListModelBuilder id(CharSequence key, CharSequence... otherKeys);

    EmptyCoursesListModelBuilder id(Number... keys);

    /**
     * Each listener receives the model and view typed as EmptyCoursesListModel_ and
     * EmptyCoursesList.
     */
    EmptyCoursesListModelBuilder onBind(
            OnModelBoundListener<EmptyCoursesListModel_, EmptyCoursesList> onModelBoundListener_epoxyGeneratedModel);

    EmptyCoursesListModelBuilder onUnbind(
            OnModelUnboundListener<EmptyCoursesListModel_, EmptyCoursesList> onModelUnboundListener_epoxyGeneratedModel);

    EmptyCoursesListModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EmptyCoursesListModel_, EmptyCoursesList> onModelVisibilityStateChangedListener_epoxyGeneratedModel);

    EmptyCoursesListModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EmptyCoursesListModel_, EmptyCoursesList> onModelVisibilityChangedListener_epoxyGeneratedModel);

    /**
     * The message comes as plain text, as a string resource with or without format arguments, or
     * as a plural resource whose quantity selects the form.
     */
    EmptyCoursesListModelBuilder emptyMessage(CharSequence emptyMessage);

    EmptyCoursesListModelBuilder emptyMessage(@StringRes int stringRes, Object... formatArgs);

    EmptyCoursesListModelBuilder emptyMessageQuantityRes(@PluralsRes int pluralRes, int quantity,
            Object... formatArgs);

    EmptyCoursesListModelBuilder emptyMessage(@StringRes int stringRes);

    /**
     * The callback may be null.
     */
    EmptyCoursesListModelBuilder spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride);
}
