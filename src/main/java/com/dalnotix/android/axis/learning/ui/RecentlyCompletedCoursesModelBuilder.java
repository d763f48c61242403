package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for RecentlyCompletedCoursesModel_.
 */
public interface RecentlyCompletedCoursesModelBuilder {

    /** Listener for model bind events.  */
    RecentlyCompletedCoursesModelBuilder onBind(
            OnModelBoundListener<RecentlyCompletedCoursesModel_, RecentlyCompletedCoursesModel.RecentHolder>
                    listener);

    /** Listener for model unbind events.  */
    RecentlyCompletedCoursesModelBuilder onUnbind(
            OnModelUnboundListener<RecentlyCompletedCoursesModel_, RecentlyCompletedCoursesModel.RecentHolder>
                    listener);

    /**
     * Listens for changes of the visible area of this model on screen.
     *
     * @see #onVisibilityStateChanged(OnModelVisibilityStateChangedListener)
     */
    RecentlyCompletedCoursesModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<RecentlyCompletedCoursesModel_, RecentlyCompletedCoursesModel.RecentHolder> listener
    );

    /**
     * Listens for changes of this model's visibility state.
     *
     * @see #onVisibilityChanged(OnModelVisibilityChangedListener)
     */
    RecentlyCompletedCoursesModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<RecentlyCompletedCoursesModel_, RecentlyCompletedCoursesModel.RecentHolder> listener
    );

    /**
     * Sets a callback that decides how many grid spans this model takes.
     */
    RecentlyCompletedCoursesModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * Ids must stay stable and unique within one build, or diffing treats the row as removed and
     * re-added.
     */
    RecentlyCompletedCoursesModelBuilder id(long id);

    RecentlyCompletedCoursesModelBuilder id(long id1, long id2);

    RecentlyCompletedCoursesModelBuilder id(CharSequence key);

    RecentlyCompletedCoursesModelBuilder id(CharSequence key, long id);

    RecentlyCompletedCoursesModelBuilder id(CharSequence key, CharSequence... otherKeys);

    RecentlyCompletedCoursesModelBuilder id(Number... ids);

    /**
     * Replaces the default layout that the generated model returns from getDefaultLayout.
     */
    RecentlyCompletedCoursesModelBuilder layout(int layoutRes);

    /**
     * Diffing only checks whether a controller is set. Passing a different non-null controller is
     * not seen as a change and does not by itself cause a rebind.
     */
    RecentlyCompletedCoursesModelBuilder controller(RecentlyCompletedCoursesModel.RecentlyCompletedController controller);

}
