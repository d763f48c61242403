/*
 * Describes one full-width header row in an Epoxy list. It builds a TeamMemberHeaderView in code,
 * keeps a required title that may be literal text, a string resource, a formatted resource or a
 * plural resource, and pushes that title to the view on bind. Every setter calls onMutation, and
 * each title setter also marks bit 0 of the assigned-attributes set, which addTo checks, so a
 * title must be set before the model is added to a controller. The pre- and post-bind hooks check
 * that the model was not changed after it was added. Optional bind, unbind and visibility
 * listeners are stored here and called from the matching lifecycle callbacks.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

import java.util.BitSet;

/**
 * Equality and hashing look at the title and at whether each listener is present, so diffing
 * rebinds the view only when those change.
 */
public class TeamMemberHeaderViewModel_ extends EpoxyModel<TeamMemberHeaderView>
        implements GeneratedModel<TeamMemberHeaderView>, TeamMemberHeaderViewModelBuilder {
    public OnModelBoundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Holds one bit per attribute. Bit 0 is set by every title setter and cleared by reset, and
     * addTo reads it to insist on a title.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(1);

    /**
     * Keeps the title in whichever form was last set. It is resolved against a Context only when
     * it is read, through toString(context).
     */
    public StringAttributeData title_StringAttributeData = new StringAttributeData();

    @Override
    public void addTo(EpoxyController controller) {
        // The model is added and validated first, so a missing title throws only after super.addTo
        // and the debug validation have run.
        super.addTo(controller);
        addWithDebugValidation(controller);
        if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
            throw new IllegalStateException("A value is required for title");
        }
    }

    @Override
    public boolean shouldSaveViewState() {
        // Returning true lets Epoxy save this view's state when it is unbound and restore it when
        // the model is bound again.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TeamMemberHeaderViewModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TeamMemberHeaderViewModel_ that = (TeamMemberHeaderViewModel_) o;
        // Listeners are compared only by presence. Two models with different non-null listeners
        // still count as equal, so replacing one lambda with another does not by itself cause a
        // rebind.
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
        // Title forms are compared through StringAttributeData.equals, so resolved text is never
        // compared here.
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each listener adds only 1 or 0, which keeps hashCode consistent with the presence-only
        // comparison in equals.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TeamMemberHeaderViewModel_{" +
                "title_StringAttributeData=" + title_StringAttributeData +
                "}" + super.toString();
    }

    @Override
    public TeamMemberHeaderView buildView(ViewGroup parent) {
        // The view is created from the parent's context. MATCH_PARENT width with WRAP_CONTENT
        // height makes the header span the row and size its height to its content.
        TeamMemberHeaderView v = new TeamMemberHeaderView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public void handlePostBind(final TeamMemberHeaderView object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // The listener runs before the check, so a listener that changes the model during bind
            // is reported by the validation that follows.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final TeamMemberHeaderView object,
            final int position) {
        // Fails if any setter changed the model after addTo and before this bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the "
                + "controller and being bound.", position);
    }

    @Override
    public TeamMemberHeaderViewModel_ spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Ignores the span arguments and returns the full count, so in a grid the header always
        // fills a whole row.
        return totalSpanCount;
    }

    @Override
    public TeamMemberHeaderViewModel_ title(
            final CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // A null CharSequence is rejected with IllegalArgumentException. Title text can also be
        // supplied by resource id through the other overloads.
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        this.title_StringAttributeData.setValue(title);
        return this;
    }

    public CharSequence getTitle(Context context) {
        // Returns the literal text, or the resource string looked up with the given context.
        return title_StringAttributeData.toString(context);
    }

    @Override
    public TeamMemberHeaderViewModel_ title(
            int titleStringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // Only the resource id is stored, and the string is looked up with the view's context at
        // bind time.
        title_StringAttributeData.setValue(titleStringRes);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ title(
            int titleStringRes,
            Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // The format arguments are kept with the id and applied when the string is resolved.
        title_StringAttributeData.setValue(titleStringRes, formatArgs);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ titleQuantityRes(
            int quantityRes,
            int quantity,
            Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // The quantity selects the plural form of quantityRes, and formatArgs fill its
        // placeholders when the title is resolved.
        title_StringAttributeData.setValue(quantityRes, quantity, formatArgs);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ onBind(
            OnModelBoundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        // Listener setters also call onMutation, so setting a listener after the model was added
        // is caught by the bind validation.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ onUnbind(
            OnModelUnboundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, TeamMemberHeaderView view) {
        // The model's own listener is notified before the superclass handling runs.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, TeamMemberHeaderView view) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, view);
    }

    @Override
    public int getDefaultLayout() {
        // This model has no layout resource, because its view comes from buildView. Asking for a
        // layout, or setting one below, therefore fails.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created "
                + "programmatically.");
    }

    @Override
    public TeamMemberHeaderViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with "
                + "programmatic views.");
    }

    @Override
    public TeamMemberHeaderViewModel_ reset() {
        // Returns the model to its constructed state. Listeners are cleared, bit 0 is cleared so
        // addTo demands a title again, and the title gets a fresh empty holder.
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
    public void unbind(TeamMemberHeaderView object) {
        // The superclass unbind runs first, and the unbound listener is called afterwards.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public TeamMemberHeaderViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public int getViewType() {
        // A fixed type is returned because Epoxy's default view type comes from the layout, which
        // this model cannot provide.
        return 0;
    }

    @Override
    public void bind(TeamMemberHeaderView object) {
        super.bind(object);
        // The title is resolved with the view's own context, so resource ids become text under the
        // view's configuration.
        object.title(title_StringAttributeData.toString(object.getContext()));
    }

    @Override
    @SuppressWarnings({"unchecked", "StatementWithEmptyBody"})
    public void bind(TeamMemberHeaderView object,
            EpoxyModel previousModel) {
        // Without a previous model of this class there is nothing to diff against, so a full bind
        // runs.
        if (!(previousModel instanceof TeamMemberHeaderViewModel_)) {
            bind(object);
            return;
        }
        TeamMemberHeaderViewModel_ that = (TeamMemberHeaderViewModel_) previousModel;
        super.bind(object);
        // The title is pushed only when its stored form differs from the previous model's. For
        // example, rebinding with the same string resource id and arguments skips the view call.
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            object.title(title_StringAttributeData.toString(object.getContext()));
        }
    }
}
