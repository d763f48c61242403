/*
 * Epoxy model that builds a CompletedCourseView in code and binds four text attributes and an
 * optional click listener to it. Each setter calls onMutation, stores its value in a
 * StringAttributeData or field, and sets a bit in assignedAttributes_epoxyGeneratedModel. addTo
 * then uses those bits to insist that title, completed, coverColor and version were all given.
 * bind copies the resolved strings onto the view, and the two-argument bind copies only what
 * differs from the previous model. equals and hashCode compare the listeners only by whether they
 * are set, so replacing one non-null listener with another does not count as a change.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.BitSet;

public class CompletedCourseViewModel_
        extends EpoxyModel<CompletedCourseView>
        implements GeneratedModel<CompletedCourseView>, CompletedCourseViewModelBuilder {
    public OnModelBoundListener<CompletedCourseViewModel_, CompletedCourseView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<CompletedCourseViewModel_, CompletedCourseView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<CompletedCourseViewModel_, CompletedCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<CompletedCourseViewModel_, CompletedCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Bit indices are 0 title, 1 completed, 2 coverColor, 3 version and 4 listener. The setters
     * set them and only reset clears them; addTo requires bits 0 to 3, while bit 4 is never
     * checked.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(5);
    /**
     * A StringAttributeData holds either a literal CharSequence or a string resource id with
     * format args or a quantity, and resolves to text only when given a Context, at bind or in a
     * getter.
     */
    public StringAttributeData title_StringAttributeData = new StringAttributeData();
    public StringAttributeData completed_StringAttributeData = new StringAttributeData();
    public StringAttributeData coverColor_StringAttributeData = new StringAttributeData();
    public StringAttributeData version_StringAttributeData = new StringAttributeData();
    /**
     * Optional, unlike the four strings; null means the view gets no click listener.
     */
    public View.OnClickListener listener_OnClickListener = null;

    @Override
    public int getDefaultLayout() {
        // The view comes from buildView rather than from inflation, so there is no layout id to
        // return; layout(int) throws for the same reason.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final CompletedCourseView object,
                              final int position) {
        // Throws with this message if the model no longer matches the state it had when it was
        // added to the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final CompletedCourseView object,
                               int position) {
        // The bound listener runs after bind has pushed every attribute, so it sees the view fully
        // set up.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        // Checked again after the listener, so a bound listener that changes this model fails
        // here.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        // Called last, once bind has assigned title, completed, coverColor and version on the
        // view.
        object.useProps();
    }

    @Override
    public CompletedCourseViewModel_ version(CharSequence version) {
        // onMutation comes before the write so the base class can see a change made after the
        // model was added.
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        if (version == null) {
            throw new IllegalArgumentException("version cannot be null");
        }
        version_StringAttributeData.setValue(version);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ version(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        version_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ version(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        version_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ versionQuantityRes(int stringRes, int quantity,
                                                        Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        version_StringAttributeData.setValue(stringRes, quantity, formatArgs);
        return this;
    }

    /**
     * Takes a Context because a resource-backed value has no text until it is resolved.
     */
    public CharSequence getVersion(Context context) {
        return version_StringAttributeData.toString(context);
    }

    @Override
    public CompletedCourseViewModel_ title(CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        title_StringAttributeData.setValue(title);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ title(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ title(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ titleQuantityRes(int stringRes, int quantity,
                                                      Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(stringRes, quantity, formatArgs);
        return this;
    }

    public CharSequence getTitle(Context context) {
        return title_StringAttributeData.toString(context);
    }

    @Override
    public CompletedCourseViewModel_ completed(CharSequence completed) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        if (completed == null) {
            throw new IllegalArgumentException("completed cannot be null");
        }
        completed_StringAttributeData.setValue(completed);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ completed(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        completed_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ completed(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        completed_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ completedQuantityRes(int stringRes, int quantity,
                                                          Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        completed_StringAttributeData.setValue(stringRes, quantity, formatArgs);
        return this;
    }

    public CharSequence getCompleted(Context context) {
        return completed_StringAttributeData.toString(context);
    }

    @Override
    public CompletedCourseViewModel_ coverColor(CharSequence coverColor) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        if (coverColor == null) {
            throw new IllegalArgumentException("coverColor cannot be null");
        }
        coverColor_StringAttributeData.setValue(coverColor);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ coverColor(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        coverColor_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ coverColor(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        coverColor_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ coverColorQuantityRes(int stringRes, int quantity,
                                                           Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        coverColor_StringAttributeData.setValue(stringRes, quantity, formatArgs);
        return this;
    }

    public CharSequence getCoverColor(Context context) {
        return coverColor_StringAttributeData.toString(context);
    }

    @Override
    public CompletedCourseViewModel_ listener(View.OnClickListener listener) {
        // A null listener still sets bit 4 and clears any listener held before.
        assignedAttributes_epoxyGeneratedModel.set(4);
        onMutation();
        this.listener_OnClickListener = listener;
        return this;
    }

    /**
     * For the OnModelClickListener overload this returns the wrapper, not the listener that was
     * passed in.
     */
    public View.OnClickListener listener() {
        return listener_OnClickListener;
    }

    @Override
    public CompletedCourseViewModel_ listener(
            OnModelClickListener<CompletedCourseViewModel_, CompletedCourseView> listener) {
        assignedAttributes_epoxyGeneratedModel.set(4);
        onMutation();
        // Null maps to no listener rather than to a wrapper around null.
        if (listener == null) {
            this.listener_OnClickListener = null;
        } else {
            // The wrapper lets the callback receive this model and its view along with the click.
            this.listener_OnClickListener = new WrappedEpoxyModelClickListener<CompletedCourseViewModel_, CompletedCourseView>(listener);
        }
        return this;
    }

    @Override
    public CompletedCourseViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ id(long key1, long key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ id(CharSequence key1, CharSequence... key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ id(CharSequence key1, long key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public CompletedCourseViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public CompletedCourseViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public CompletedCourseViewModel_ onBind(
            OnModelBoundListener<CompletedCourseViewModel_, CompletedCourseView> onModelBoundListener) {
        // Stored for handlePostBind; equals and hashCode look only at whether it is set.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
        return this;
    }

    @Override
    public CompletedCourseViewModel_ onUnbind(
            OnModelUnboundListener<CompletedCourseViewModel_, CompletedCourseView> onModelUnboundListener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
        return this;
    }

    @Override
    public CompletedCourseViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<CompletedCourseViewModel_, CompletedCourseView> onModelVisibilityStateChangedListener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
        return this;
    }

    @Override
    public CompletedCourseViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<CompletedCourseViewModel_, CompletedCourseView> onModelVisibilityChangedListener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
        return this;
    }

    @Override
    public CompletedCourseViewModel_ layout(int layoutRes) {
        // Always throws, because this model's view is built in code and never inflated from a
        // resource.
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public void unbind(CompletedCourseView object) {
        // The unbound listener runs before the view's click listener is cleared, so a recycled
        // view does not keep this model's click handler.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
        object.setListener(null);
    }

    @Override
    public int getSpanSize(int spanCount, int position, int itemCount) {
        // Returns the whole span count, so the card fills a row; in a grid of 3 spans this returns
        // 3.
        return spanCount;
    }

    @Override
    public CompletedCourseViewModel_ reset() {
        // Returns the model to its initial state: no listeners, no assigned bits and empty string
        // holders. After reset, addTo throws until all four strings are set again.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        title_StringAttributeData = new StringAttributeData();
        completed_StringAttributeData = new StringAttributeData();
        coverColor_StringAttributeData = new StringAttributeData();
        version_StringAttributeData = new StringAttributeData();
        listener_OnClickListener = null;
        super.reset();
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, CompletedCourseView object) {
        // The user callback gets the event before the base class handles it.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
                                    int visibleHeight, int visibleWidth, CompletedCourseView object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public CompletedCourseView buildView(ViewGroup parent) {
        final CompletedCourseView view = new CompletedCourseView(parent.getContext());
        // The card takes the parent's full width and its own content height; MarginLayoutParams
        // lets margins be applied to it.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void bind(CompletedCourseView object) {
        // Each string is resolved with the view's own Context and written straight into the view's
        // fields, which useProps reads in handlePostBind.
        super.bind(object);
        object.coverColor = coverColor_StringAttributeData.toString(object.getContext());
        object.setListener(listener_OnClickListener);
        object.completed = completed_StringAttributeData.toString(object.getContext());
        object.title = title_StringAttributeData.toString(object.getContext());
        object.version = version_StringAttributeData.toString(object.getContext());
    }

    // Only pushes the attributes that differ from the previously bound model.
    @Override
    public void bind(CompletedCourseView object, EpoxyModel previousModel) {
        // A previous model of another type gives no basis for comparison, so everything is bound.
        if (!(previousModel instanceof CompletedCourseViewModel_)) {
            bind(object);
            return;
        }
        CompletedCourseViewModel_ that = (CompletedCourseViewModel_) previousModel;
        super.bind(object);
        // Each string is reassigned only if it differs; for example, if only the title changed
        // from "A" to "B", only object.title is written.
        if ((coverColor_StringAttributeData != null ? !coverColor_StringAttributeData.equals(that.coverColor_StringAttributeData) : that.coverColor_StringAttributeData != null)) {
            object.coverColor = coverColor_StringAttributeData.toString(object.getContext());
        }
        // The listener is pushed only when it goes from null to set or back; two different
        // non-null listeners count as equal here, as they do in equals.
        if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
            object.setListener(listener_OnClickListener);
        }
        if ((completed_StringAttributeData != null ? !completed_StringAttributeData.equals(that.completed_StringAttributeData) : that.completed_StringAttributeData != null)) {
            object.completed = completed_StringAttributeData.toString(object.getContext());
        }
        if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
            object.title = title_StringAttributeData.toString(object.getContext());
        }
        if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
            object.version = version_StringAttributeData.toString(object.getContext());
        }
    }

    @Override
    public String toString() {
        // Lists the four string holders and the listener, then appends the base class's own text.
        return "CompletedCourseViewModel_{" +
                "title_StringAttributeData=" + title_StringAttributeData +
                ", completed_StringAttributeData=" + completed_StringAttributeData +
                ", coverColor_StringAttributeData=" + coverColor_StringAttributeData +
                ", version_StringAttributeData=" + version_StringAttributeData +
                ", listener_OnClickListener=" + listener_OnClickListener +
                "}" + super.toString();
    }

    @Override
    public int getViewType() {
        // Returns 0 rather than a layout id, since this model has no layout resource.
        return 0;
    }

    @Override
    public void addTo(EpoxyController controller) {
        // The required checks run after super.addTo and addWithDebugValidation, in the order
        // coverColor, completed, title, version, and the first one missing throws. With only title
        // and version set, this fails with "A value is required for coverColor"; the listener is
        // not checked.
        super.addTo(controller);
        addWithDebugValidation(controller);
        if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
            throw new IllegalStateException("A value is required for coverColor");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
            throw new IllegalStateException("A value is required for completed");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
            throw new IllegalStateException("A value is required for title");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for version");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Strings are compared by value and the five listeners only by presence, so two models
        // with equal text and different non-null handlers are equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompletedCourseViewModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CompletedCourseViewModel_ that = (CompletedCourseViewModel_) o;
        if (this.onModelBoundListener_epoxyGeneratedModel == null != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if (this.onModelUnboundListener_epoxyGeneratedModel == null != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if (this.onModelVisibilityChangedListener_epoxyGeneratedModel == null != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            return false;
        }
        if (completed_StringAttributeData != null ? !completed_StringAttributeData.equals(that.completed_StringAttributeData) : that.completed_StringAttributeData != null) {
            return false;
        }
        if (coverColor_StringAttributeData != null ? !coverColor_StringAttributeData.equals(that.coverColor_StringAttributeData) : that.coverColor_StringAttributeData != null) {
            return false;
        }
        if (version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null) {
            return false;
        }
        if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 if set and 0 if not, each string adds its own hash,
        // and the total is multiplied by 31 before each term. Setting only a previously null
        // listener changes the result.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        result = 31 * result + (completed_StringAttributeData != null ? completed_StringAttributeData.hashCode() : 0);
        result = 31 * result + (coverColor_StringAttributeData != null ? coverColor_StringAttributeData.hashCode() : 0);
        result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
        result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
        return result;
    }
}
