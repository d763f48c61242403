/*
 * Declares the chainable setter contract for a completed team course model, and every method
 * returns the builder so calls can be chained. It covers ids, bind, unbind and visibility
 * callbacks, span override, the title and coverColor text attributes, and a click listener. The
 * generic listener types name CompletedTeamCourseViewModel_ and CompletedTeamCourseView, so
 * callbacks receive that concrete model and view.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.EpoxyModel;

public interface CompletedTeamCourseViewModelBuilder {
    /**
     * The six id overloads take a number, several numbers, a pair of numbers, a text key or mixed
     * text and number keys.
     */
    CompletedTeamCourseViewModelBuilder id(long id);

    CompletedTeamCourseViewModelBuilder id(Number... ids);

    CompletedTeamCourseViewModelBuilder id(long id1, long id2);

    CompletedTeamCourseViewModelBuilder id(CharSequence key);

    CompletedTeamCourseViewModelBuilder id(CharSequence key1, CharSequence... key2);

    CompletedTeamCourseViewModelBuilder id(CharSequence key1, long id2);

    CompletedTeamCourseViewModelBuilder onBind(OnModelBoundListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> onModelBoundListener);

    CompletedTeamCourseViewModelBuilder onUnbind(OnModelUnboundListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> onModelUnboundListener);

    CompletedTeamCourseViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> onModelVisibilityStateChangedListener);

    CompletedTeamCourseViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> onModelVisibilityChangedListener);

    CompletedTeamCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * Each text attribute takes four forms: a literal, a string resource, a resource with format
     * args, or a plural resource chosen by quantity.
     */
    CompletedTeamCourseViewModelBuilder title(CharSequence title);

    CompletedTeamCourseViewModelBuilder title(int titleStringRes);

    CompletedTeamCourseViewModelBuilder title(int titleStringRes, Object... formatArgs);

    CompletedTeamCourseViewModelBuilder titleQuantityRes(int titleStringRes, int quantity, Object... formatArgs);

    /**
     * coverColor is declared as text, in the same four forms as title.
     */
    CompletedTeamCourseViewModelBuilder coverColor(CharSequence coverColor);

    CompletedTeamCourseViewModelBuilder coverColor(int coverColorStringRes);

    CompletedTeamCourseViewModelBuilder coverColor(int coverColorStringRes,
                                                   Object... formatArgs);

    CompletedTeamCourseViewModelBuilder coverColorQuantityRes(int coverColorStringRes,
                                                              int quantity, Object... formatArgs);

    /**
     * Accepts either a plain View.OnClickListener or a listener that also receives the model and
     * its view.
     */
    CompletedTeamCourseViewModelBuilder listener(View.OnClickListener listener);

    CompletedTeamCourseViewModelBuilder listener(OnModelClickListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener);
}
