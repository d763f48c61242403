/*
 * Provides a concrete Epoxy model for the recently completed courses list. It adds optional bind,
 * unbind and visibility listeners and a chainable controller setter on top of
 * RecentlyCompletedCoursesModel. Every listener and controller setter calls onMutation before
 * writing its field. addTo records the model's state so the pre-bind and post-bind checks can
 * detect changes made after adding. equals and hashCode look at listeners and the controller only
 * by whether they are null, so replacing one non-null controller with another is not seen as a
 * change. Holders are bare RecentHolder instances, and the default layout is model_list.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.learning.ui.RecentlyCompletedCoursesModel.RecentHolder;
import com.dalnotix.android.axis.learning.ui.RecentlyCompletedCoursesModel.RecentlyCompletedController;

/**
 * Implements GeneratedModel, which supplies the pre-bind and post-bind hooks below. Also
 * implements the builder interface, and narrows each setter's return type to this class so
 * chaining keeps the concrete type.
 */
public class RecentlyCompletedCoursesModel_ extends RecentlyCompletedCoursesModel
        implements GeneratedModel<RecentHolder>, RecentlyCompletedCoursesModelBuilder {
    /**
     * Each listener field is null until set. Every place that calls one checks for null first, so
     * leaving any of them unset is allowed.
     */
    public OnModelBoundListener<RecentlyCompletedCoursesModel_, RecentHolder> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<RecentlyCompletedCoursesModel_, RecentHolder> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<RecentlyCompletedCoursesModel_, RecentHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<RecentlyCompletedCoursesModel_, RecentHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // The base addTo runs first. addWithDebugValidation then records the model as added, which
        // the validateStateHasNotChangedSinceAdded calls in the bind hooks later compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecentlyCompletedCoursesModel_)) return false;
        // The class check and the base comparison come before the cast, so the cast below cannot
        // fail.
        if (!super.equals(o)) return false;
        RecentlyCompletedCoursesModel_ that = (RecentlyCompletedCoursesModel_) o;
        // Listeners are compared only by presence. Two models with different non-null listeners
        // are equal, so setting a new lambda on each rebuild does not by itself mark the row as
        // changed.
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
        // The controller is also compared only by nullness, which keeps equals consistent with
        // hashCode below.
        if ((controller == null) != (that.controller == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, take h as super.hashCode(), all four listeners null and the controller set.
        // The result is then 31^5·h + 1. Setting only the bound listener as well adds 31^4 =
        // 923521 to that value.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (controller == null ? 0 : 1);
        return result;
    }

    @Override
    public String toString() {
        // Only the controller appears here, before the base class's own string is appended. The
        // listeners are left out.
        return "RecentlyCompletedCoursesModel_{"
                + "controller=" + controller
                + "}"
                + super.toString();
    }

    @Override
    public void unbind(RecentHolder object) {
        // The base unbind runs before the listener, so the listener sees the holder after the base
        // class's cleanup.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public RecentlyCompletedCoursesModel_ onBind(
            OnModelBoundListener<RecentlyCompletedCoursesModel_, RecentHolder> listener) {
        // onMutation runs before the assignment. If Epoxy rejects changing a model that has
        // already been added, the field stays untouched. The other setters follow the same order.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ onUnbind(
            OnModelUnboundListener<RecentlyCompletedCoursesModel_, RecentHolder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<RecentlyCompletedCoursesModel_, RecentHolder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<RecentlyCompletedCoursesModel_, RecentHolder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, RecentHolder object) {
        // The listener is notified before the base class here, the reverse of the order in unbind.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, RecentHolder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public RecentlyCompletedCoursesModel_ controller(
            RecentlyCompletedController controller) {
        onMutation();
        // Replacing one non-null controller with another leaves hashCode unchanged, so the
        // bind-time state checks will not report it.
        this.controller = controller;
        return this;
    }

    public RecentlyCompletedController controller() {
        return controller;
    }

    @Override
    public RecentlyCompletedCoursesModel_ reset() {
        // Clears all five fields without calling onMutation, then lets the base reset its own
        // state. All listeners and the controller are null afterwards.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.controller = null;
        super.reset();
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ layout(int layoutRes) {
        // This and the following show, hide, span and id overrides only delegate to the base and
        // return this for chaining.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ show() {
        super.show();
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public int getDefaultLayout() {
        // Epoxy uses this layout when no layout(int) call has set one.
        return R.layout.model_list;
    }

    @Override
    public RecentlyCompletedCoursesModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ id(CharSequence key,
            CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public RecentlyCompletedCoursesModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public RecentHolder createNewHolder(ViewParent parent) {
        // The parent is not used. A new empty RecentHolder is made for each view holder Epoxy
        // creates.
        return new RecentHolder();
    }

    @Override
    public void handlePostBind(final RecentHolder holder, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // The bound listener gets the model, the holder and the adapter position.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
        }
        // Validation runs after the listener, so a listener that changes the model during binding
        // is caught with this message.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, RecentHolder object, final int position) {
        // Before binding, the check compares the model against the state recorded at addTo. This
        // catches changes made between adding the model and binding it.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }
}
