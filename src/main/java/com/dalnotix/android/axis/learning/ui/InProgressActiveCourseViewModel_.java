/*
 * Holds the values for one InProgressActiveCourseView row in an Epoxy list and pushes them into
 * that view when Epoxy binds it. The builder methods store each value, call onMutation first, and
 * set a bit in assignedAttributes_epoxyGeneratedModel, so addTo can insist on a title and a step
 * text before the model joins a controller. bind(view) copies every value into the view, while
 * bind(view, previousModel) compares against the model that was bound before and updates only what
 * differs. equals and hashCode feed Epoxy's diffing, and listeners count there only by being set
 * or not. The view is created in code, so layout resources are refused.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.BitSet;

/**
 * Epoxy model for a programmatically built {@link InProgressActiveCourseView}.
 */
public class InProgressActiveCourseViewModel_ extends EpoxyModel<InProgressActiveCourseView>
        implements GeneratedModel<InProgressActiveCourseView>, InProgressActiveCourseViewModelBuilder {
    /**
     * Each listener field stays null until its builder method sets it, and every callback that
     * uses one checks for null first.
     */
    public OnModelBoundListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Bit positions are 0 color, 1 progressValue, 2 progressMax, 3 title, 4 stepProgressText and 5
     * recentCourseClickListener; only bits 3 and 4 are ever read, in addTo.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);
    public int color_Int = 0;
    public int progressValue_Int = 0;
    public int progressMax_Int = 0;
    /**
     * A StringAttributeData can hold a plain CharSequence or a string or plural resource with
     * format args, and it turns that into text only when toString(context) is called, at bind time
     * or from the getters below.
     */
    public StringAttributeData title_StringAttributeData = new StringAttributeData();
    public StringAttributeData stepProgressText_StringAttributeData = new StringAttributeData();
    public View.OnClickListener recentCourseClickListener_OnClickListener = null;

    /**
     * The base add and Epoxy's debug validation run first, and then the required text fields are
     * checked. A model with no stepProgressText or title set throws IllegalStateException here.
     * Color, progress values and the click listener are optional and keep their 0 or null
     * defaults.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
            throw new IllegalStateException("A value is required for stepProgressText");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for title");
        }
    }

    /**
     * Listeners are compared only by whether they are set, so two models whose listeners are
     * different non-null instances still count as equal. The ints are compared by value, and the
     * text data is compared through StringAttributeData.equals. Epoxy uses this result to decide
     * whether a row needs rebinding.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InProgressActiveCourseViewModel_)) return false;
        if (!super.equals(o)) return false;
        InProgressActiveCourseViewModel_ that = (InProgressActiveCourseViewModel_) o;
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
        if (color_Int != that.color_Int) {
            return false;
        }
        if (progressValue_Int != that.progressValue_Int) {
            return false;
        }
        if (progressMax_Int != that.progressMax_Int) {
            return false;
        }
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            return false;
        }
        if (stepProgressText_StringAttributeData != null ? !stepProgressText_StringAttributeData.equals(that.stepProgressText_StringAttributeData) : that.stepProgressText_StringAttributeData != null) {
            return false;
        }
        if ((recentCourseClickListener_OnClickListener == null) != (that.recentCourseClickListener_OnClickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int getDefaultLayout() {
        // The view comes from buildView, so this model has no layout resource to report.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    /**
     * The text is resolved against the Context passed in, the same way bind resolves it against
     * the view's context.
     */
    public CharSequence getStepProgressText(Context context) {
        return stepProgressText_StringAttributeData.toString(context);
    }

    public CharSequence getTitle(Context context) {
        return title_StringAttributeData.toString(context);
    }

    /**
     * The same fields as equals are hashed, and each listener adds 1 when set and 0 when null, so
     * models that compare equal also hash equal. For example, a model whose only listener is a
     * bound listener differs from one with no listeners by the 1 folded into the second step.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + color_Int;
        result = 31 * result + progressValue_Int;
        result = 31 * result + progressMax_Int;
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        result = 31 * result + (stepProgressText_StringAttributeData != null ? stepProgressText_StringAttributeData.hashCode() : 0);
        result = 31 * result + (recentCourseClickListener_OnClickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InProgressActiveCourseViewModel_{" +
                "color_Int=" + color_Int +
                ", progressValue_Int=" + progressValue_Int +
                ", progressMax_Int=" + progressMax_Int +
                ", title_StringAttributeData=" + title_StringAttributeData +
                ", stepProgressText_StringAttributeData=" + stepProgressText_StringAttributeData +
                ", recentCourseClickListener_OnClickListener=" + recentCourseClickListener_OnClickListener +
                "}" + super.toString();
    }

    /**
     * The model always takes the full row width in a grid. With totalSpanCount 3, for example, it
     * returns 3 whatever the position or item count.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * The view is created with the parent's context and given wrap-content MarginLayoutParams in
     * both directions, so margins can be set on it later.
     */
    @Override
    public InProgressActiveCourseView buildView(ViewGroup parent) {
        InProgressActiveCourseView v = new InProgressActiveCourseView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    /**
     * onMutation runs before the field changes, so Epoxy's check for changes made after the model
     * was added sees this call. Bit 0 records that color was set, though addTo does not require
     * it.
     */
    @Override
    public InProgressActiveCourseViewModel_ color(int color) {
        assignedAttributes_epoxyGeneratedModel.set(0);
        onMutation();
        this.color_Int = color;
        return this;
    }

    /**
     * The bound listener runs first. The following validation then catches a listener that changed
     * this model during the bind. useProps runs last, after bind has written every prop onto the
     * view.
     */
    @Override
    public void handlePostBind(final InProgressActiveCourseView object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        object.useProps();
    }

    /**
     * Checks that the model's state still matches what it was when added to the controller, before
     * any view gets its values.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final InProgressActiveCourseView object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public InProgressActiveCourseViewModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * Always throws, because this model's view is built programmatically in buildView.
     */
    @Override
    public InProgressActiveCourseViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    /**
     * Replacing the listener only changes equality when it goes from null to set or back.
     */
    @Override
    public InProgressActiveCourseViewModel_ onBind(OnModelBoundListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ onUnbind(OnModelUnboundListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ progressMax(int progressMax) {
        assignedAttributes_epoxyGeneratedModel.set(2);
        onMutation();
        this.progressMax_Int = progressMax;
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ progressValue(int progressValue) {
        assignedAttributes_epoxyGeneratedModel.set(1);
        onMutation();
        this.progressValue_Int = progressValue;
        return this;
    }

    /**
     * Every field goes back to the defaults it was declared with, and both text holders become new
     * empty objects. Clearing the bits means addTo will again demand a title and a
     * stepProgressText.
     */
    @Override
    public InProgressActiveCourseViewModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        color_Int = 0;
        progressValue_Int = 0;
        progressMax_Int = 0;
        title_StringAttributeData = new StringAttributeData();
        stepProgressText_StringAttributeData = new StringAttributeData();
        recentCourseClickListener_OnClickListener = null;
        super.reset();
        return this;
    }

    /**
     * The plural resource form is picked by quantity when the text is resolved, for example the
     * one form for quantity 1 and the other form for 3, with formatArgs filled in.
     */
    @Override
    public InProgressActiveCourseViewModel_ stepProgressTextQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        stepProgressText_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ titleQuantityRes(int pluralRes, int quantity,
                                                             Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    /**
     * The unbound listener is told about the view before its click listener is set to null, so a
     * recycled view does not keep calling this model's callback.
     */
    @Override
    public void unbind(InProgressActiveCourseView object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
        // Clear the click listener
        object.setRecentCourseClickListener(null);
    }

    /**
     * A full bind pushes every value into the view without comparing. The two text values are
     * resolved with the view's own context and assigned straight to the view's fields, not through
     * a setter.
     */
    @Override
    public void bind(InProgressActiveCourseView object) {
        super.bind(object);
        object.setRecentCourseClickListener(recentCourseClickListener_OnClickListener);
        object.stepProgressText = stepProgressText_StringAttributeData.toString(object.getContext());

        object.color(color_Int);
        object.progressMax(progressMax_Int);
        object.progressValue(progressValue_Int);
        object.title = title_StringAttributeData.toString(object.getContext());
    }

    /**
     * The model's own listener is notified before the base class handles the visibility change.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleTop, int visibleBottom, InProgressActiveCourseView object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleTop, visibleBottom);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleTop, visibleBottom, object);
    }

    /**
     * The state listener, if set, is called before the base class gets the new visibility state.
     */
    @Override
    public void onVisibilityStateChanged(int visibilityState, InProgressActiveCourseView object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    /**
     * A non-null OnModelClickListener is wrapped in WrappedEpoxyModelClickListener, which hands
     * the callback the model and view along with the click. Passing null clears the stored
     * listener, but bit 5 is still set.
     */
    @Override
    public InProgressActiveCourseViewModel_ recentCourseClickListener(
            OnModelClickListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> recentCourseClickListener) {
        assignedAttributes_epoxyGeneratedModel.set(5);
        onMutation();
        if (recentCourseClickListener == null) {
            this.recentCourseClickListener_OnClickListener = null;
        } else {
            this.recentCourseClickListener_OnClickListener = new WrappedEpoxyModelClickListener<>(recentCourseClickListener);
        }
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    /**
     * A null title is rejected with IllegalArgumentException; use one of the resource overloads
     * for text that comes from resources.
     */
    @Override
    public InProgressActiveCourseViewModel_ stepProgressText(CharSequence stepProgressText) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        if (stepProgressText == null) {
            throw new IllegalArgumentException("stepProgressText cannot be null");
        }
        this.stepProgressText_StringAttributeData.setValue(stepProgressText);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ title(CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        this.title_StringAttributeData.setValue(title);
        return this;
    }

    /**
     * These getters return the stored ints unchanged, including the default 0 when nothing was
     * set.
     */
    public int color() {
        return color_Int;
    }

    public int progressMax() {
        return progressMax_Int;
    }

    public int progressValue() {
        return progressValue_Int;
    }

    @Override
    public InProgressActiveCourseViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> visibilityChangedListener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = visibilityChangedListener;
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<InProgressActiveCourseViewModel_, InProgressActiveCourseView> visibilityStateChangedListener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = visibilityStateChangedListener;
        return this;
    }

    /**
     * The plain View.OnClickListener is stored as given, with no wrapping, and the view gets it
     * unchanged when bound.
     */
    @Override
    public InProgressActiveCourseViewModel_ recentCourseClickListener(
            android.view.View.OnClickListener recentCourseClickListener) {
        assignedAttributes_epoxyGeneratedModel.set(5);
        onMutation();
        this.recentCourseClickListener_OnClickListener = recentCourseClickListener;
        return this;
    }

    public View.OnClickListener recentCourseClickListener() {
        return recentCourseClickListener_OnClickListener;
    }

    /**
     * Only the resource id is stored here; the string is looked up when the view is bound.
     */
    @Override
    public InProgressActiveCourseViewModel_ stepProgressText(int stepProgressText) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        this.stepProgressText_StringAttributeData.setValue(stepProgressText);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ title(int title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.setValue(title);
        return this;
    }

    /**
     * When the previous model was a different type, a full bind is done instead. Otherwise each
     * value is pushed only if it differs from the previous model's. The click listener is passed
     * to the view only when it goes from set to null or back, so swapping one non-null listener
     * for another leaves the view's current one in place. For example, a previous color of 5 and a
     * new color of 5 skip the color call, while a title change from one text to another resolves
     * and assigns the new title.
     */
    @Override
    public void bind(InProgressActiveCourseView object,
                     EpoxyModel previousModel) {
        if (!(previousModel instanceof InProgressActiveCourseViewModel_)) {
            bind(object);
            return;
        }
        InProgressActiveCourseViewModel_ that = (InProgressActiveCourseViewModel_) previousModel;
        super.bind(object);
        if ((recentCourseClickListener_OnClickListener == null) != (that.recentCourseClickListener_OnClickListener == null)) {
            object.setRecentCourseClickListener(recentCourseClickListener_OnClickListener);
        }
        if (stepProgressText_StringAttributeData != null ? !stepProgressText_StringAttributeData.equals(that.stepProgressText_StringAttributeData) : that.stepProgressText_StringAttributeData != null) {
            object.stepProgressText = stepProgressText_StringAttributeData.toString(object.getContext());
        }
        if (color_Int != that.color_Int) {
            object.color(color_Int);
        }
        if (progressMax_Int != that.progressMax_Int) {
            object.progressMax(progressMax_Int);
        }
        if (progressValue_Int != that.progressValue_Int) {
            object.progressValue(progressValue_Int);
        }
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            object.title = title_StringAttributeData.toString(object.getContext());
        }
    }

    /**
     * The formatArgs are kept with the resource id and applied when the text is resolved at bind
     * time.
     */
    @Override
    public InProgressActiveCourseViewModel_ stepProgressText(int stepProgressText,
                                                             Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        this.stepProgressText_StringAttributeData.setValue(stepProgressText, formatArgs);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ title(int title, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.setValue(title, formatArgs);
        return this;
    }

    /**
     * Each id overload passes its arguments to EpoxyModel.id and returns this model's own type, so
     * builder calls can be chained.
     */
    @Override
    public InProgressActiveCourseViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public InProgressActiveCourseViewModel_ id(CharSequence key, long secondaryKey) {
        super.id(key, secondaryKey);
        return this;
    }

    /**
     * Returns 0 for every instance of this model.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
