/*
 * Declares the chained setters a caller uses to configure an in-progress carousel row before
 * adding it to an Epoxy controller, each returning the builder so that calls can be strung
 * together. The listener and controller types tie it to InProgressActiveCarouselModel_ and its
 * CarouselHolder.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface implemented by the generated {@link com.airbnb.epoxy.EpoxyModel}.
 * It can be used for chaining method calls when building models in a controller, ie:
 * example(model).id("an id").addTo(controller);
 */
public interface InProgressActiveCarouselModelBuilder {
    /**
     * Each id overload sets the stable id used to match this row across rebuilds.
     */
    InProgressActiveCarouselModelBuilder id(long id);

    InProgressActiveCarouselModelBuilder id(long id1, long id2);

    InProgressActiveCarouselModelBuilder id(CharSequence key);

    InProgressActiveCarouselModelBuilder id(CharSequence key1, CharSequence... others);

    InProgressActiveCarouselModelBuilder id(CharSequence key, long id);

    InProgressActiveCarouselModelBuilder id(Number... ids);

    /**
     * Replaces the default layout resource for the row.
     */
    InProgressActiveCarouselModelBuilder layout(int res);

    InProgressActiveCarouselModelBuilder onBind(OnModelBoundListener<InProgressActiveCarouselModel_, InProgressActiveCarouselModel.CarouselHolder> listener);

    InProgressActiveCarouselModelBuilder onUnbind(OnModelUnboundListener<InProgressActiveCarouselModel_, InProgressActiveCarouselModel.CarouselHolder> listener);

    InProgressActiveCarouselModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<InProgressActiveCarouselModel_, InProgressActiveCarouselModel.CarouselHolder> listener);

    InProgressActiveCarouselModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<InProgressActiveCarouselModel_, InProgressActiveCarouselModel.CarouselHolder> listener);

    InProgressActiveCarouselModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * Sets the CarouselController for the row; the implementation counts only its presence, not
     * its identity, in equality.
     */
    InProgressActiveCarouselModelBuilder controller(InProgressActiveCarouselModel.CarouselController controller);
}
