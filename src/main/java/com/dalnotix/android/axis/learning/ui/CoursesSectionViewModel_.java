/*
 * Describes one CoursesSectionView row for an Epoxy controller. Each setter records its value and
 * sets a bit in a shared BitSet, and the setters must run before addTo, which rejects a model with
 * no title. After the model is added, the validation calls check that nothing changed it before or
 * during binding. buildView creates the view in code, and bind pushes the stored values onto it,
 * either all of them or only those that differ from the previously bound model. The equals and
 * hashCode pair lets Epoxy tell when a row needs rebinding, and the listener fields are called
 * around bind, unbind and visibility changes.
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

public class CoursesSectionViewModel_ extends EpoxyModel<CoursesSectionView> implements GeneratedModel<CoursesSectionView>, CoursesSectionViewModelBuilder {
    public OnModelBoundListener<CoursesSectionViewModel_, CoursesSectionView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<CoursesSectionViewModel_, CoursesSectionView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<CoursesSectionViewModel_, CoursesSectionView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<CoursesSectionViewModel_, CoursesSectionView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Bit 0 is backgroundColor, bit 1 is padding, bit 2 is hideText and bit 3 is title, whichever
     * title overload set it; addTo reads bit 3 and bind reads bit 2.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(4);
    /**
     * backgroundColor and padding default to 0, and bind always passes them to the view, so a
     * model that never sets them still sends 0.
     */
    public int backgroundColor_Int = 0;
    public int padding_Int = 0;
    public boolean hideText_Boolean = false;
    public StringAttributeData title_StringAttributeData = new StringAttributeData();

    public CoursesSectionViewModel_() {
        super();
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        // Title is the only required attribute; if none of the four title setters ran since
        // construction or reset, adding the model throws.
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for title");
        }
    }

    public int backgroundColor() {
        return backgroundColor_Int;
    }

    @Override
    public CoursesSectionViewModel_ backgroundColor(int backgroundColor) {
        assignedAttributes_epoxyGeneratedModel.set(0);
        // onMutation comes before each assignment so Epoxy can flag a change made after the model
        // was added.
        onMutation();
        this.backgroundColor_Int = backgroundColor;
        return this;
    }

    public int padding() {
        return padding_Int;
    }

    @Override
    public CoursesSectionViewModel_ padding(int padding) {
        assignedAttributes_epoxyGeneratedModel.set(1);
        onMutation();
        this.padding_Int = padding;
        return this;
    }

    public boolean hideText() {
        return hideText_Boolean;
    }

    @Override
    public CoursesSectionViewModel_ hideText(boolean hideText) {
        assignedAttributes_epoxyGeneratedModel.set(2);
        onMutation();
        this.hideText_Boolean = hideText;
        return this;
    }

    public CharSequence getTitle(Context context) {
        return title_StringAttributeData.toString(context);
    }

    @Override
    public CoursesSectionViewModel_ title(CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        // Null text is rejected, but bit 3 is already set by the time the exception is thrown.
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        title_StringAttributeData.setValue(title);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ title(@StringRes int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        title_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ titleQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ title(@StringRes int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        title_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ id(Number... keys) {
        super.id(keys);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ layout(@LayoutRes int layoutRes) {
        // The view is always built in buildView, so a layout resource can't be set here or
        // returned from getDefaultLayout.
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public CoursesSectionViewModel_ onBind(
            OnModelBoundListener<CoursesSectionViewModel_, CoursesSectionView> onModelBoundListener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
        return this;
    }

    @Override
    public CoursesSectionViewModel_ onUnbind(
            OnModelUnboundListener<CoursesSectionViewModel_, CoursesSectionView> onModelUnboundListener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
        return this;
    }

    @Override
    public CoursesSectionViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<CoursesSectionViewModel_, CoursesSectionView> onModelVisibilityStateChangedListener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
        return this;
    }

    @Override
    public CoursesSectionViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<CoursesSectionViewModel_, CoursesSectionView> onModelVisibilityChangedListener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
        return this;
    }

    @Override
    public CoursesSectionViewModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        backgroundColor_Int = 0;
        padding_Int = 0;
        hideText_Boolean = false;
        title_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    @Override
    public int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    public CoursesSectionView buildView(ViewGroup parent) {
        CoursesSectionView coursesSectionView = new CoursesSectionView(parent.getContext());
        // Rows fill the parent's width and wrap their content's height; margin params let the
        // parent apply margins.
        coursesSectionView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return coursesSectionView;
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final CoursesSectionView view, final int position) {
        // Compares the model with its state when it was added, and fails if a setter ran in
        // between.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void bind(CoursesSectionView view) {
        super.bind(view);
        view.padding(padding_Int);
        view.backgroundColor(backgroundColor_Int);
        // When hideText was never set, the view's no-argument hideText is called instead of
        // passing the false default.
        if (assignedAttributes_epoxyGeneratedModel.get(2)) {
            view.hideText(hideText_Boolean);
        } else {
            view.hideText();
        }
        // Title text is resolved here with the view's Context, so resource-based titles follow
        // that context's configuration.
        view.title(title_StringAttributeData.toString(view.getContext()));
    }

    /**
     * Binds only the attributes that differ from the previously bound model.
     */
    @Override
    public void bind(CoursesSectionView view, EpoxyModel<?> previousModel) {
        // A previous model of another class can't be diffed field by field, so everything is
        // bound.
        if (!(previousModel instanceof CoursesSectionViewModel_)) {
            bind(view);
            return;
        }
        CoursesSectionViewModel_ that = (CoursesSectionViewModel_) previousModel;
        // Only values that changed are pushed; for example, previous padding 8 and new padding 8
        // skip the call, while new padding 16 calls view.padding(16).
        super.bind(view);
        if (padding_Int != that.padding_Int) {
            view.padding(padding_Int);
        }
        if (backgroundColor_Int != that.backgroundColor_Int) {
            view.backgroundColor(backgroundColor_Int);
        }
        // If hideText is set now, it is pushed only when it differs from the previous value; if
        // only the previous model set it, the no-argument call restores the view; if neither set
        // it, nothing is done.
        if (assignedAttributes_epoxyGeneratedModel.get(2)) {
            if (hideText_Boolean != that.hideText_Boolean) {
                view.hideText(hideText_Boolean);
            }
        } else if (that.assignedAttributes_epoxyGeneratedModel.get(2)) {
            view.hideText();
        }
        // StringAttributeData equality decides whether the title changed; only then is it resolved
        // and set.
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            view.title(title_StringAttributeData.toString(view.getContext()));
        }
    }

    @Override
    public void handlePostBind(final CoursesSectionView object, int position) {
        // The bound listener runs after binding, and the second validation catches any change the
        // listener or bind made to the model.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(CoursesSectionView object) {
        super.unbind(object);
        // The unbound listener runs after the base class has unbound the view.
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, CoursesSectionView object) {
        // Each visibility listener runs before the base class handles the same event.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, CoursesSectionView object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // The row always takes the whole width of a grid; with totalSpanCount 3 it returns 3.
        return totalSpanCount;
    }

    @Override
    public boolean shouldSaveViewState() {
        // Asks Epoxy to save the view's state when it is unbound and restore it on the next bind
        // for this model.
        return true;
    }

    @Override
    public CoursesSectionViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public CoursesSectionViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public CoursesSectionViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public String toString() {
        // Uses the getters for the scalar fields and adds the base class's text after the closing
        // brace.
        return "CoursesSectionViewModel_{"
                + "backgroundColor_Int=" + backgroundColor()
                + ", padding_Int=" + padding()
                + ", hideText_Boolean=" + hideText()
                + ", title_StringAttributeData=" + title_StringAttributeData
                + "}"
                + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CoursesSectionViewModel_)) return false;
        if (!super.equals(o)) return false;
        CoursesSectionViewModel_ that = (CoursesSectionViewModel_) o;
        // Listeners are compared only by whether they are present, so replacing one listener with
        // another keeps models equal and causes no rebind.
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
        // Unlike bind, equals compares hideText_Boolean even when it was never set, and it ignores
        // the assigned bits.
        if (backgroundColor_Int != that.backgroundColor_Int) {
            return false;
        }
        if (padding_Int != that.padding_Int) {
            return false;
        }
        if (hideText_Boolean != that.hideText_Boolean) {
            return false;
        }
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals: each listener adds 1 if present and 0 if absent, so two models that are
        // equal under equals always hash alike; for example, all four listeners present feed 1, 1,
        // 1, 1 into the running 31 * result sum.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + backgroundColor_Int;
        result = 31 * result + padding_Int;
        result = 31 * result + (hideText_Boolean ? 1 : 0);
        // The title field is initialized at construction and on reset, so its own hashCode
        // normally supplies this term.
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        return result;
    }
}
