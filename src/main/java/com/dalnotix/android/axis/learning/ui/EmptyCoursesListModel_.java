/*
 * Describes one full-width Epoxy row whose view, an EmptyCoursesList, is built in code, with a
 * single required attribute: the empty message. The message is held in a StringAttributeData, so
 * it can be set as literal text, as a string resource with format arguments, or as a plural
 * resource with a quantity. It becomes text only when resolved against a Context, at bind or in
 * getEmptyMessage. Every message setter calls onMutation and marks bit 0 of the assigned-attribute
 * set, and addTo rejects the model while that bit is clear. equals and hashCode drive Epoxy's
 * diffing, which decides whether the two-argument bind has to rewrite the message.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;

import java.util.BitSet;

public class EmptyCoursesListModel_ extends EpoxyModel<EmptyCoursesList> implements GeneratedModel<EmptyCoursesList>, EmptyCoursesListModelBuilder {
    /**
     * Optional callbacks, null unless set; each is invoked from its matching lifecycle method
     * below, and equals and hashCode look only at whether each one is null, never at which
     * instance it is.
     */
    public OnModelBoundListener<EmptyCoursesListModel_, EmptyCoursesList> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<EmptyCoursesListModel_, EmptyCoursesList> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<EmptyCoursesListModel_, EmptyCoursesList> onModelVisibilityChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<EmptyCoursesListModel_, EmptyCoursesList> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    /**
     * Bit 0 records that some emptyMessage setter has run; addTo checks it and reset clears it.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(1);
    /**
     * Holds the message in whichever form was last set; reset replaces it with a fresh empty
     * holder, and equals, hashCode and the diffing bind compare it by value.
     */
    public StringAttributeData emptyMessage_StringAttributeData = new StringAttributeData();

    public EmptyCoursesListModel_() {
        super();
    }

    @Override
    public void addTo(EpoxyController controller) {
        // The base addTo adds the model; addWithDebugValidation then records the model's state as
        // of adding, which handlePreBind and handlePostBind later check against.
        super.addTo(controller);
        addWithDebugValidation(controller);
        // Rejects a model on which none of the four message setters was called, e.g. one built
        // with only id(1).
        if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
            throw new IllegalStateException("A value is required for emptyMessage");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EmptyCoursesListModel_)) return false;
        // Base fields are compared first, then listener presence and the message.
        if (!super.equals(o)) return false;
        EmptyCoursesListModel_ that = (EmptyCoursesListModel_) o;
        // Listeners count only by presence: two models with different non-null bind listeners
        // compare equal, so swapping a listener alone does not make the diff rebind the view.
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
        // The message decides equality by stored value, so two models each given the same resource
        // id compare equal and the view is not rebound for it.
        if (emptyMessage_StringAttributeData != null ? !emptyMessage_StringAttributeData.equals(that.emptyMessage_StringAttributeData) : that.emptyMessage_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    @Override
    public EmptyCoursesList buildView(ViewGroup parent) {
        // The view is created from the parent's Context; it fills the parent's width and wraps its
        // content's height, and MarginLayoutParams lets margins be set on it.
        EmptyCoursesList v = new EmptyCoursesList(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public int getDefaultLayout() {
        // This model has no layout resource, so any request for one fails at once.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    public CharSequence getEmptyMessage(Context context) {
        // Resolves the stored text, string resource or plural against the given Context, the same
        // resolution bind applies with the view's Context.
        return emptyMessage_StringAttributeData.toString(context);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 or 0 for presence and the message adds its own
        // hash, so equal models hash alike; the bind-time validation also compares this hash with
        // the value recorded at add time.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (emptyMessage_StringAttributeData != null ? emptyMessage_StringAttributeData.hashCode() : 0);
        return result;
    }

    @Override
    public int getSpanSize(int spanCount, int position, int totalSpanCount) {
        // Returns the full span count, so in a grid this row takes the whole width, e.g. 3 of 3
        // columns.
        return spanCount;
    }

    @Override
    public int getViewType() {
        // With getDefaultLayout throwing, the view type cannot come from a layout id, so every
        // instance reports a fixed 0.
        return 0;
    }

    @Override
    public void handlePostBind(EmptyCoursesList object, int position) {
        // The bind listener runs before the validation, so a listener that changes the model is
        // caught by the check that follows.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        // Called last, after bind has written emptyMessage onto the view, so it runs with the
        // value bind set.
        object.useProps();
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, EmptyCoursesList object, int position) {
        // Fails when the model's hash differs from the one recorded in addTo, meaning a setter ran
        // after the model was added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public EmptyCoursesListModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public EmptyCoursesListModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public EmptyCoursesListModel_ onBind(OnModelBoundListener<EmptyCoursesListModel_, EmptyCoursesList> onModelBoundListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public EmptyCoursesListModel_ onUnbind(OnModelUnboundListener<EmptyCoursesListModel_, EmptyCoursesList> onModelUnboundListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public EmptyCoursesListModel_ reset() {
        // Returns the model to its freshly built state: listeners are dropped, the required bit is
        // cleared so addTo would throw again, and the message holder is new and empty.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.assignedAttributes_epoxyGeneratedModel.clear();
        emptyMessage_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    @Override
    public void unbind(EmptyCoursesList object) {
        // The base unbind runs first, then the caller's unbind listener.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public void bind(EmptyCoursesList object) {
        super.bind(object);
        // The message is resolved here with the view's Context, so a resource id becomes a string
        // for the current configuration.
        object.emptyMessage = emptyMessage_StringAttributeData.toString(object.getContext());
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, EmptyCoursesList object) {
        // The caller's listener sees the visibility values before the base class handles them.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EmptyCoursesList object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EmptyCoursesListModel_ show() {
        super.show();
        return this;
    }

    @Override
    public boolean shouldSaveViewState() {
        // Epoxy saves this view's state when it is unbound and restores it when a model with the
        // same id binds again.
        return true;
    }

    @Override
    public EmptyCoursesListModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeCallback_) {
        super.spanSizeOverride(spanSizeCallback_);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ emptyMessage(CharSequence emptyMessage) {
        // onMutation fails if the model is changed after being added to a controller; setting the
        // bit lets addTo accept the model.
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // Null text is refused with an exception, while the resource setters take an int id and
        // cannot receive null.
        if (emptyMessage == null) {
            throw new IllegalArgumentException("emptyMessage cannot be null");
        }
        emptyMessage_StringAttributeData.setValue(emptyMessage);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ emptyMessageQuantityRes(int emptyMessageStringRes, int quantity, Object... emptyMessageFormatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // Stores the plural id, quantity and format arguments; the plural form is chosen only when
        // resolved, so quantity 1 and quantity 5 can give different strings.
        emptyMessage_StringAttributeData.setValue(emptyMessageStringRes, quantity, emptyMessageFormatArgs);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public void bind(EmptyCoursesList object, EpoxyModel previousModel) {
        // A previous model of another type gives nothing to diff against, so the full bind runs.
        if (!(previousModel instanceof EmptyCoursesListModel_)) {
            bind(object);
            return;
        }
        EmptyCoursesListModel_ that = (EmptyCoursesListModel_) previousModel;
        // Calls the base bind directly rather than this class's one-argument bind, so the message
        // is not resolved again unconditionally.
        super.bind(object);
        // Only a changed message is written; if both models hold the same resource id, the view
        // keeps its current text.
        if (this.emptyMessage_StringAttributeData != null ? !this.emptyMessage_StringAttributeData.equals(that.emptyMessage_StringAttributeData) : that.emptyMessage_StringAttributeData != null) {
            object.emptyMessage = emptyMessage_StringAttributeData.toString(object.getContext());
        }
    }

    @Override
    public EmptyCoursesListModel_ onVisibilityChanged(OnModelVisibilityChangedListener<EmptyCoursesListModel_, EmptyCoursesList> onModelVisibilityChangedListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public EmptyCoursesListModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EmptyCoursesListModel_, EmptyCoursesList> onModelVisibilityStateChangedListener_epoxyGeneratedModel) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
        return this;
    }

    @Override
    public EmptyCoursesListModel_ emptyMessage(int emptyMessageId) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // A plain string resource, resolved with the view's Context at bind.
        emptyMessage_StringAttributeData.setValue(emptyMessageId);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ emptyMessage(int emptyMessageStringId, Object... emptyMessageFormatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // A string resource whose format arguments are applied when it is resolved.
        emptyMessage_StringAttributeData.setValue(emptyMessageStringId, emptyMessageFormatArgs);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ id(long id) {
        // The id overloads pass through to the base class and only narrow the return type for
        // chaining.
        super.id(id);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ id(CharSequence key1, CharSequence... others) {
        super.id(key1, others);
        return this;
    }

    @Override
    public EmptyCoursesListModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public String toString() {
        // Prints the message holder, followed by the base model's text.
        return "EmptyCoursesListModel_{" +
                "emptyMessage_StringAttributeData=" + emptyMessage_StringAttributeData +
                "}" + super.toString();
    }
}
