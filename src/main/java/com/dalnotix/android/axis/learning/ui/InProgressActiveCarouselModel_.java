/*
 * Describes the in-progress carousel row as an Epoxy model that inflates R.layout.model_carousel
 * into a CarouselHolder and has one settable field, the CarouselController inherited from
 * InProgressActiveCarouselModel. Each setter calls onMutation and returns this for chaining, and
 * the listeners and controller count only by presence in equals and hashCode. As a result, the
 * diff treats two models with different non-null controllers as the same. No bind is defined here,
 * so binding comes from the parent class, and this class wraps it with bind, unbind and visibility
 * callbacks plus the add-time and bind-time validation.
 */
package com.dalnotix.android.axis.learning.ui;

import com.dalnotix.android.R;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public class InProgressActiveCarouselModel_ extends InProgressActiveCarouselModel implements GeneratedModel<InProgressActiveCarouselModel.CarouselHolder>, InProgressActiveCarouselModelBuilder {
    /**
     * Optional callbacks, null unless set, invoked from the matching lifecycle methods below.
     */
    public OnModelBoundListener<InProgressActiveCarouselModel_, CarouselHolder> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<InProgressActiveCarouselModel_, CarouselHolder> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<InProgressActiveCarouselModel_, CarouselHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<InProgressActiveCarouselModel_, CarouselHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    public InProgressActiveCarouselModel_() {
        super();
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the model's state at add time so that handlePreBind and handlePostBind can
        // detect later changes; nothing is required here, so no attribute check follows.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InProgressActiveCarouselModel_)) return false;
        // Base fields are compared first, then the presence of each listener and of the
        // controller.
        if (!super.equals(o)) return false;
        InProgressActiveCarouselModel_ that = (InProgressActiveCarouselModel_) o;
        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // Only null versus non-null matters, so replacing one controller with another leaves the
        // models equal and the diff does not rebind the carousel for that change.
        if ((controller == null) != (that.controller == null)) {
            return false;
        }
        return true;
    }

    @Override
    public CarouselHolder createNewHolder(ViewParent parent) {
        // Returns a fresh, empty holder, which Epoxy hands the inflated view to before binding.
        return new CarouselHolder();
    }

    @Override
    public int getDefaultLayout() {
        // Used unless layout(int) has set another resource.
        return R.layout.model_carousel;
    }

    @Override
    public int hashCode() {
        // Matches equals, adding 1 or 0 per listener and for the controller; with all four
        // listeners unset and a controller set, the steps add 0, 0, 0, 0 and then 1.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (controller != null ? 1 : 0);
        return result;
    }

    @Override
    public void handlePostBind(CarouselHolder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // The listener runs before the check, so any change it makes to the model is reported.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, CarouselHolder object, int position) {
        // Fails if the model's hash changed between addTo and this bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public InProgressActiveCarouselModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ layout(int layoutRes) {
        // Unlike a view built in code, this model accepts another layout resource, which the base
        // class stores.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ onBind(OnModelBoundListener<InProgressActiveCarouselModel_, CarouselHolder> onModelBoundListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ onUnbind(OnModelUnboundListener<InProgressActiveCarouselModel_, CarouselHolder> onModelUnboundListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ reset() {
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        // The controller is cleared along with the listeners, so a reset model binds with no
        // controller until one is set again.
        this.controller = null;
        super.reset();
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ show() {
        super.show();
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeCallback_) {
        super.spanSizeOverride(spanSizeCallback_);
        return this;
    }

    @Override
    public void unbind(CarouselHolder object) {
        // The base unbind runs before the caller's listener.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    /**
     * A plain read of the inherited field, so it needs no onMutation check.
     */
    public CarouselController controller() {
        return this.controller;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, CarouselHolder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            // The caller's listener sees the visibility values before the base class handles them.
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, CarouselHolder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public InProgressActiveCarouselModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ controller(CarouselController controller) {
        // Fails if the model was already added to a controller; the new controller enters equality
        // only as non-null.
        onMutation();
        this.controller = controller;
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ onVisibilityChanged(OnModelVisibilityChangedListener<InProgressActiveCarouselModel_, CarouselHolder> onModelVisibilityChangedListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<InProgressActiveCarouselModel_, CarouselHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ id(long id) {
        // The id overloads pass through to the base class and narrow the return type for chaining.
        super.id(id);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ id(CharSequence key1, CharSequence... others) {
        super.id(key1, others);
        return this;
    }

    @Override
    public InProgressActiveCarouselModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public String toString() {
        // Prints the controller, followed by the base model's text.
        return "InProgressActiveCarouselModel_{" +
                "controller=" + controller +
                "}" + super.toString();
    }
}
