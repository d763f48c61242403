/*
 * A list-item model that carries a team member's name, user name, padding, background color and
 * divider flag and applies them to a TeamMemberView that it builds in code. Chained setters record
 * each value, mark its bit in the assigned-attributes set and call onMutation so changes made
 * after the model is added can be caught. addTo rejects the model unless both name fields were
 * set. The bind methods copy the values onto the view, either all at once or only those that
 * differ from the previously bound model. The optional listeners are called around bind, unbind
 * and visibility changes.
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

@SuppressWarnings("unchecked")
public class TeamMemberViewModel_ extends EpoxyModel<TeamMemberView> implements GeneratedModel<TeamMemberView>, TeamMemberViewModelBuilder {

    /**
     * Each optional listener is null until its setter runs, and reset sets it back to null; equals
     * and hashCode look only at whether a listener is null, not at which one it is.
     */
    public OnModelBoundListener<TeamMemberViewModel_, TeamMemberView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<TeamMemberViewModel_, TeamMemberView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<TeamMemberViewModel_, TeamMemberView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<TeamMemberViewModel_, TeamMemberView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    // Bits: 0 showDividers, 1 backgroundColor, 2 padding, 3 teamMemberName, 4 userName
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(5);
    public boolean showDividers_Boolean;
    public int backgroundColor_Int;
    public int padding_Int;
    /**
     * Holds either plain text or a string, format or plural resource, which is resolved against a
     * Context only when read or bound.
     */
    public StringAttributeData teamMemberName_StringAttributeData = new StringAttributeData();
    public StringAttributeData userName_StringAttributeData = new StringAttributeData();

    @Override
    public void addTo(EpoxyController controller) {
        // The base registration and debug checks run first, so a model missing a required name has
        // still been passed to the controller when the exception below is thrown.
        super.addTo(controller);
        addWithDebugValidation(controller);
        // Bit 4 is checked before bit 3, so a model missing both names reports userName.
        if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
            throw new IllegalStateException("A value is required for userName");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for teamMemberName");
        }
    }

    @Override
    public TeamMemberViewModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        showDividers_Boolean = false;
        backgroundColor_Int = 0;
        padding_Int = 0;
        // Fresh holders are created rather than cleared, so a holder taken from this model before
        // the reset keeps its old value.
        teamMemberName_StringAttributeData = new StringAttributeData();
        userName_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    public int backgroundColor() {
        return backgroundColor_Int;
    }

    public int padding() {
        return padding_Int;
    }

    public boolean showDividers() {
        return showDividers_Boolean;
    }

    /**
     * Resolves the stored text with the given context, so a resource-based name turns into its
     * string here.
     */
    public CharSequence getTeamMemberName(Context context) {
        return teamMemberName_StringAttributeData.toString(context);
    }

    public CharSequence getUserName(Context context) {
        return userName_StringAttributeData.toString(context);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final TeamMemberView view, final int position) {
        // Runs before the values are applied and fails if any setter changed the model after it
        // was added to the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final TeamMemberView view, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, view, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        // useProps is called last, after the bound listener and the validation, so the view sees
        // every value set by bind.
        view.useProps();
    }

    @Override
    public int getDefaultLayout() {
        // The view is created by buildView rather than inflated, so any request for a layout
        // resource is refused.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    public TeamMemberViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public TeamMemberViewModel_ onBind(OnModelBoundListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public TeamMemberViewModel_ onUnbind(OnModelUnboundListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public TeamMemberViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public TeamMemberViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(TeamMemberView view) {
        super.unbind(view);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, view);
        }
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Always takes the whole row: with a grid of 3 spans this returns 3, whatever the position
        // or item count.
        return totalSpanCount;
    }

    @Override
    public TeamMemberViewModel_ showDividers(boolean showDividers) {
        // The bit is set before onMutation, while the text setters below call onMutation first;
        // either way the value is stored last.
        assignedAttributes_epoxyGeneratedModel.set(0);
        onMutation();
        this.showDividers_Boolean = showDividers;
        return this;
    }

    @Override
    public TeamMemberViewModel_ backgroundColor(int backgroundColor) {
        assignedAttributes_epoxyGeneratedModel.set(1);
        onMutation();
        this.backgroundColor_Int = backgroundColor;
        return this;
    }

    @Override
    public TeamMemberViewModel_ padding(int padding) {
        assignedAttributes_epoxyGeneratedModel.set(2);
        onMutation();
        this.padding_Int = padding;
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberName(CharSequence teamMemberName) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        // A null name is rejected here, after the bit has been set and onMutation has run.
        if (teamMemberName == null) {
            throw new IllegalArgumentException("teamMemberName cannot be null");
        }
        this.teamMemberName_StringAttributeData.setValue(teamMemberName);
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberName(int teamMemberNameStringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        // Stores only the resource id; the text is looked up when it is read or bound with a
        // context.
        teamMemberName_StringAttributeData.setValue(teamMemberNameStringRes);
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberName(int teamMemberNameStringRes, Object... teamMemberNameFormatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        teamMemberName_StringAttributeData.setValue(teamMemberNameStringRes, teamMemberNameFormatArgs);
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberNameQuantityRes(int teamMemberNamePluralRes, int quantity, Object... teamMemberNameFormatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        // Stores the plural resource, quantity and format arguments together, so the choice of
        // plural form waits until binding.
        teamMemberName_StringAttributeData.setValue(teamMemberNamePluralRes, quantity, teamMemberNameFormatArgs);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userName(CharSequence userName) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        if (userName == null) {
            throw new IllegalArgumentException("userName cannot be null");
        }
        this.userName_StringAttributeData.setValue(userName);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userName(int userNameStringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        userName_StringAttributeData.setValue(userNameStringRes);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userName(int userNameStringRes, Object... userNameFormatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        userName_StringAttributeData.setValue(userNameStringRes, userNameFormatArgs);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userNameQuantityRes(int userNamePluralRes, int quantity, Object... userNameFormatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        userName_StringAttributeData.setValue(userNamePluralRes, quantity, userNameFormatArgs);
        return this;
    }

    @Override
    public boolean shouldSaveViewState() {
        return true;
    }

    @Override
    public void bind(final TeamMemberView view) {
        // Every value is pushed to the view on a full bind; the two names are resolved with the
        // view's own context.
        super.bind(view);
        view.padding(padding_Int);
        view.backgroundColor(backgroundColor_Int);
        view.showDividers(showDividers_Boolean);
        // The names are assigned straight to view fields rather than through setters, so the view
        // reads them later, in useProps.
        view.userName = userName_StringAttributeData.toString(view.getContext());
        view.teamMemberName = teamMemberName_StringAttributeData.toString(view.getContext());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bind(final TeamMemberView view, EpoxyModel previousModel) {
        // Without a previous model of this class there is nothing to diff against, so a full bind
        // is done instead.
        if (!(previousModel instanceof TeamMemberViewModel_)) {
            bind(view);
            return;
        }
        TeamMemberViewModel_ that = (TeamMemberViewModel_) previousModel;
        super.bind(view);
        // Each value is pushed only if it differs from the previous model; for example, if only
        // backgroundColor changed from 0 to a color, only backgroundColor is called on the view.
        if (padding_Int != that.padding_Int) {
            view.padding(padding_Int);
        }
        if (backgroundColor_Int != that.backgroundColor_Int) {
            view.backgroundColor(backgroundColor_Int);
        }
        if (showDividers_Boolean != that.showDividers_Boolean) {
            view.showDividers(showDividers_Boolean);
        }
        // The names are compared as stored holders, not as resolved strings, so the same text
        // given once as a resource and once as plain text counts as a change and is written again.
        if ((userName_StringAttributeData != null ? !userName_StringAttributeData.equals(that.userName_StringAttributeData) : that.userName_StringAttributeData != null)) {
            view.userName = userName_StringAttributeData.toString(view.getContext());
        }
        if ((teamMemberName_StringAttributeData != null ? !teamMemberName_StringAttributeData.equals(that.teamMemberName_StringAttributeData) : that.teamMemberName_StringAttributeData != null)) {
            view.teamMemberName = teamMemberName_StringAttributeData.toString(view.getContext());
        }
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, TeamMemberView view) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // The listener is told before the base class handles the change.
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, view);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleTop, int visibleBottom, TeamMemberView view) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleTop, visibleBottom);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleTop, visibleBottom, view);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public TeamMemberViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public TeamMemberView buildView(ViewGroup parent) {
        TeamMemberView view = new TeamMemberView(parent.getContext());
        // Width fills the parent and height wraps the content; margin params are used so margins
        // can be applied to the item.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public TeamMemberViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public TeamMemberViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public TeamMemberViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(CharSequence key1, long key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public String toString() {
        // The fields of this model come first, followed by the base model's own description.
        return "TeamMemberViewModel_{" +
                "showDividers_Boolean=" + showDividers_Boolean +
                ", backgroundColor_Int=" + backgroundColor_Int +
                ", padding_Int=" + padding_Int +
                ", teamMemberName_StringAttributeData=" + teamMemberName_StringAttributeData +
                ", userName_StringAttributeData=" + userName_StringAttributeData +
                "}" + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TeamMemberViewModel_)) return false;
        // The base class comparison comes first, so models that differ in what it compares are
        // unequal before any field here is checked.
        if (!super.equals(o)) return false;

        TeamMemberViewModel_ that = (TeamMemberViewModel_) o;

        // Listeners are compared only by being set or not, so swapping one non-null listener for
        // another keeps the models equal.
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
        if (showDividers_Boolean != that.showDividers_Boolean) {
            return false;
        }
        if (backgroundColor_Int != that.backgroundColor_Int) {
            return false;
        }
        if (padding_Int != that.padding_Int) {
            return false;
        }
        // The names are compared by their holders, which match only when they hold the same kind
        // of value and the same content.
        if (teamMemberName_StringAttributeData != null ? !teamMemberName_StringAttributeData.equals(that.teamMemberName_StringAttributeData) : that.teamMemberName_StringAttributeData != null) {
            return false;
        }
        if (userName_StringAttributeData != null ? !userName_StringAttributeData.equals(that.userName_StringAttributeData) : that.userName_StringAttributeData != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each listener adds 1 or 0 by presence alone, matching equals so that equal models share
        // a hash code.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (showDividers_Boolean ? 1 : 0);
        result = 31 * result + backgroundColor_Int;
        result = 31 * result + padding_Int;
        result = 31 * result + (teamMemberName_StringAttributeData != null ? teamMemberName_StringAttributeData.hashCode() : 0);
        result = 31 * result + (userName_StringAttributeData != null ? userName_StringAttributeData.hashCode() : 0);
        return result;
    }
}
