/*
 * Describes a full-width list item for an ApiErrorMessage view that is built in code, never from a
 * layout resource, and has no attributes of its own. It can hold four optional callbacks, for
 * bound, unbound, visibility state and visibility changes. Each callback setter calls onMutation
 * before storing its callback, so the base class can check changes against the state recorded when
 * the model was added. The model is then checked again before binding and after the bound callback
 * runs. Equality and hashing depend only on whether each callback is set.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import java.util.BitSet;

public class ApiErrorMessageModel_ extends EpoxyModel<ApiErrorMessage> implements GeneratedModel<ApiErrorMessage>, ApiErrorMessageModelBuilder {
    public OnModelBoundListener<ApiErrorMessageModel_, ApiErrorMessage> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<ApiErrorMessageModel_, ApiErrorMessage> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<ApiErrorMessageModel_, ApiErrorMessage> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<ApiErrorMessageModel_, ApiErrorMessage> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Sized for zero bits because the model has no attributes to track as assigned; reset still
     * clears it.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(0);

    public ApiErrorMessageModel_() {
    }

    public void addTo(EpoxyController controller) {
        // The debug validation call runs after the base add so it records the model's state once
        // it belongs to the controller; the later validateStateHasNotChangedSinceAdded calls
        // compare against that state.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ApiErrorMessageModel_)) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            ApiErrorMessageModel_ that = (ApiErrorMessageModel_) o;
            // Only whether each callback is set matters, not which callback object it is, so
            // replacing one lambda with another does not make two models unequal.
            if ((this.onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
                return false;
            } else if ((this.onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
                return false;
            } else if ((this.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
                return false;
            } else {
                return (this.onModelVisibilityChangedListener_epoxyGeneratedModel == null) == (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null);
            }
        }
    }

    public int getDefaultLayout() {
        // Views come from buildView, so asking for a layout id is rejected.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    public int hashCode() {
        // Matches equals by folding in 1 or 0 per set callback; for example, with base hash h and
        // only the bound callback set, the result is ((h*31+1)*31+0)*31*31+0.
        int result = super.hashCode();
        result = 31 * result + (this.onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (this.onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        return result;
    }

    public String toString() {
        return "ApiErrorMessageModel_{}" + super.toString();
    }

    public ApiErrorMessage buildView(ViewGroup parent) {
        ApiErrorMessage v = new ApiErrorMessage(parent.getContext());
        // The view fills the parent's width and wraps its content's height; margin-capable params
        // let margins be applied later.
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    public void handlePostBind(ApiErrorMessage object, int position) {
        if (this.onModelBoundListener_epoxyGeneratedModel != null) {
            // The callback runs before the validation so that a callback which changes this model
            // is reported as a change during the bind call.
            this.onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }

        this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public void handlePreBind(EpoxyViewHolder holder, ApiErrorMessage object, int position) {
        this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    public ApiErrorMessageModel_ hide() {
        super.hide();
        return this;
    }

    public ApiErrorMessageModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    public ApiErrorMessageModel_ onBind(OnModelBoundListener<ApiErrorMessageModel_, ApiErrorMessage> onModelBoundListener) {
        // onMutation runs before the field changes so the base class sees the change while the old
        // value is still in place.
        this.onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
        return this;
    }

    public ApiErrorMessageModel_ onUnbind(OnModelUnboundListener<ApiErrorMessageModel_, ApiErrorMessage> onModelUnboundListener) {
        this.onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
        return this;
    }

    public ApiErrorMessageModel_ reset() {
        // Clears every callback and the attribute bits before the base reset, returning the model
        // to its just-constructed state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.assignedAttributes_epoxyGeneratedModel.clear();
        super.reset();
        return this;
    }

    public boolean shouldSaveViewState() {
        // Returning true makes the base model save and restore this view's state across recycling.
        return true;
    }

    public void unbind(ApiErrorMessage object) {
        // The base unbind runs first and the unbound callback is notified afterwards, the reverse
        // of the bind path.
        super.unbind(object);
        if (this.onModelUnboundListener_epoxyGeneratedModel != null) {
            this.onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }

    }

    public void bind(ApiErrorMessage object) {
        super.bind(object);
    }

    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, ApiErrorMessage object) {
        // The caller's callback hears about the change before the base class handles it.
        if (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            this.onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }

        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    public void onVisibilityStateChanged(int visibilityState, ApiErrorMessage object) {
        if (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            this.onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }

        super.onVisibilityStateChanged(visibilityState, object);
    }

    public int getViewType() {
        return 0;
    }

    public ApiErrorMessageModel_ show() {
        super.show();
        return this;
    }

    public ApiErrorMessageModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Always takes every span, so in a grid of 3 columns the item gets 3 and fills its row.
        return totalSpanCount;
    }

    public void bind(ApiErrorMessage object, EpoxyModel previousModel) {
        // There are no attributes to compare with the previous model, so both branches end in a
        // plain bind of the view.
        if (!(previousModel instanceof ApiErrorMessageModel_)) {
            this.bind(object);
        } else {
            ApiErrorMessageModel_ that = (ApiErrorMessageModel_) previousModel;
            super.bind(object);
        }
    }

    public ApiErrorMessageModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    public ApiErrorMessageModel_ onVisibilityChanged(OnModelVisibilityChangedListener<ApiErrorMessageModel_, ApiErrorMessage> onVisibilityChanged) {
        this.onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onVisibilityChanged;
        return this;
    }

    public ApiErrorMessageModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ApiErrorMessageModel_, ApiErrorMessage> onVisibilityStateChanged) {
        this.onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onVisibilityStateChanged;
        return this;
    }

    public ApiErrorMessageModel_ id(long id) {
        // Each id overload forwards to the base and returns this typed model so chained calls keep
        // their type.
        super.id(id);
        return this;
    }

    public ApiErrorMessageModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    public ApiErrorMessageModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    public ApiErrorMessageModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    public ApiErrorMessageModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    public ApiErrorMessageModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }
}
