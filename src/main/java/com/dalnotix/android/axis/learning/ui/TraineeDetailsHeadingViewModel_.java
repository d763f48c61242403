/*
 * An Epoxy model for TraineeDetailsHeadingView, a view built in code rather than from a layout
 * resource. Its one required attribute, title, is kept in a StringAttributeData. The title can be
 * given as plain text, a string resource with format arguments or a plural resource, and it is
 * turned into text with a Context only at bind time. Each setter calls onMutation and sets bit 0
 * of the assigned-attributes BitSet, and addTo throws if that bit is still clear. equals and
 * hashCode cover the title and whether each listener is present, and the two-argument bind uses
 * the title comparison to skip redundant view updates.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;

import java.util.BitSet;

public class TraineeDetailsHeadingViewModel_ extends EpoxyModel<TraineeDetailsHeadingView> implements GeneratedModel<TraineeDetailsHeadingView>, TraineeDetailsHeadingViewModelBuilder {
    /**
     * The four lifecycle listeners are set through onBind, onUnbind and the two visibility
     * setters, and reset clears them to null.
     */
    public OnModelBoundListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Bit 0 records that a title setter ran; the model has only one attribute, hence a size of 1.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(1);
    /**
     * Holds the title in whichever form was set last; reset swaps in a fresh, empty instance.
     */
    public StringAttributeData title_StringAttributeData = new StringAttributeData();

    public TraineeDetailsHeadingViewModel_() {
        super();
    }

    /**
     * The required-title check runs after the model has been added and validated. A model built
     * without any title call therefore fails here with IllegalStateException, not later at bind.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
            throw new IllegalStateException("A value is required for title");
        }
    }

    /**
     * A Context is needed because the resource and plural forms can only become text once
     * resolved.
     */
    public CharSequence getTitle(Context context) {
        return title_StringAttributeData.toString(context);
    }

    /**
     * onMutation comes first so Epoxy can detect changes made after the model was added to a
     * controller. A null title is rejected with IllegalArgumentException.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ title(CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        title_StringAttributeData.setValue(title);
        return this;
    }

    /**
     * Stores the resource id and its format arguments; formatting happens when the title is
     * resolved.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ title(@StringRes int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    /**
     * The quantity selects the plural form at resolve time, so a quantity of 1 and a quantity of 5
     * can give different wording from the same resource.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ titleQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ title(@StringRes int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(stringRes);
        return this;
    }

    /**
     * Every id overload forwards to EpoxyModel, which computes the model id from the keys. Each
     * one returns this typed as the subclass so that chained calls keep the builder methods.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ id(Number... keys) {
        super.id(keys);
        return this;
    }

    /**
     * This view has no layout resource, so setting one is refused outright.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ layout(@LayoutRes int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    /**
     * As with the title setters, onMutation guards against changes after the model is added.
     * Passing null removes the listener.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ onBind(
            OnModelBoundListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelBoundListener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ onUnbind(
            OnModelUnboundListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelUnboundListener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelVisibilityStateChangedListener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<TraineeDetailsHeadingViewModel_, TraineeDetailsHeadingView> onModelVisibilityChangedListener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    /**
     * Returns the model to an unset state, including the title bit, so a reused instance must be
     * given a title again before addTo will accept it.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        title_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    @Override
    public int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    public int getViewType() {
        // 0: Epoxy gives this programmatic view a view type of its own (no layout resource to use)
        return 0;
    }

    /**
     * The view is created directly with the parent's context; it fills the parent's width and
     * wraps its content's height.
     */
    @Override
    public TraineeDetailsHeadingView buildView(ViewGroup parent) {
        TraineeDetailsHeadingView traineeDetailsHeadingView = new TraineeDetailsHeadingView(parent.getContext());
        traineeDetailsHeadingView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return traineeDetailsHeadingView;
    }

    /**
     * Throws if any setter changed the model between addTo and this bind.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final TraineeDetailsHeadingView view, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The title is resolved against the view's context on every full bind.
     */
    @Override
    public void bind(TraineeDetailsHeadingView view) {
        super.bind(view);
        view.title(title_StringAttributeData.toString(view.getContext()));
    }

    /**
     * When the previous model is of another class, a full bind runs. Otherwise view.title is
     * called only if the titles differ, so rebinding the same title leaves the view untouched.
     */
    @Override
    public void bind(TraineeDetailsHeadingView view, EpoxyModel<?> previousModel) {
        if (!(previousModel instanceof TraineeDetailsHeadingViewModel_)) {
            bind(view);
            return;
        }
        TraineeDetailsHeadingViewModel_ that = (TraineeDetailsHeadingViewModel_) previousModel;
        super.bind(view);
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            view.title(title_StringAttributeData.toString(view.getContext()));
        }
    }

    /**
     * The bound listener runs before the validation, so a listener that changes this model during
     * the callback makes the validation throw.
     */
    @Override
    public void handlePostBind(final TraineeDetailsHeadingView object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(TraineeDetailsHeadingView object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    /**
     * The listener is notified before the base class handles the state change; onVisibilityChanged
     * below follows the same order.
     */
    @Override
    public void onVisibilityStateChanged(int visibilityState, TraineeDetailsHeadingView object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, TraineeDetailsHeadingView object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    /**
     * The heading always takes the whole row; in a 3-column grid it gets a span of 3.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * show, show(boolean) and hide only narrow the return type for chaining.
     */
    @Override
    public TraineeDetailsHeadingViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public TraineeDetailsHeadingViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public String toString() {
        return "TraineeDetailsHeadingViewModel_{"
                + "title_StringAttributeData=" + title_StringAttributeData
                + "}"
                + super.toString();
    }

    /**
     * Listeners are compared only as present or absent. Two models with the same title but
     * different listener instances are equal, so a diff treats them as unchanged.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TraineeDetailsHeadingViewModel_)) return false;
        if (!super.equals(o)) return false;
        TraineeDetailsHeadingViewModel_ that = (TraineeDetailsHeadingViewModel_) o;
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
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    /**
     * hashCode mirrors equals: each listener contributes 1 if set and 0 otherwise, and the title
     * contributes its own hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        return result;
    }
}
