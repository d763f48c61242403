/*
 * Holds the attribute values for one SwitchTeamView row in an Epoxy list and pushes them onto the
 * view when Epoxy binds it. Every setter marks a bit in a shared BitSet, calls onMutation and then
 * stores the value. addTo refuses the model unless both teamTitle and teamCount were set. The
 * diffing bind applies only the values that differ from the previous model. equals and hashCode
 * cover the same fields, which lets Epoxy detect changes, and reset returns the model to its
 * constructor state for reuse. The view is built in code, so any layout-resource path throws.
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
 * Epoxy model for {@link SwitchTeamView}. Attribute bits: 0 isSelected, 1 backgroundColor,
 * 2 padding, 3 teamTitle, 4 teamCount, 5 listener.
 */
public class SwitchTeamViewModel_ extends EpoxyModel<SwitchTeamView>
    implements GeneratedModel<SwitchTeamView>, SwitchTeamViewModelBuilder {
  /**
   * Optional callbacks stored by onBind, onUnbind, onVisibilityStateChanged and
   * onVisibilityChanged; null means none, and equals and hashCode only look at whether each one is
   * null.
   */
  public OnModelBoundListener<SwitchTeamViewModel_, SwitchTeamView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<SwitchTeamViewModel_, SwitchTeamView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<SwitchTeamViewModel_, SwitchTeamView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<SwitchTeamViewModel_, SwitchTeamView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Indexed as in the class comment; bit 0 decides between isSelected and resetSelection in bind,
   * and bits 3 and 4 are the required-attribute checks in addTo.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);
  public boolean isSelected_Boolean;
  public int backgroundColor_Int;
  public int padding_Int;
  public StringAttributeData teamTitle_StringAttributeData;
  public StringAttributeData teamCount_StringAttributeData;
  public View.OnClickListener listener_OnClickListener;

  /**
   * Both text attributes start as empty StringAttributeData objects, so bind and equals never meet
   * a null one unless it is replaced; isSelected_Boolean keeps the Java default of false.
   */
  public SwitchTeamViewModel_() {
    super();
    backgroundColor_Int = 0;
    padding_Int = 0;
    teamTitle_StringAttributeData = new StringAttributeData();
    teamCount_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    // teamCount is checked before teamTitle, so a model missing both fails with the teamCount
    // message.
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for teamCount");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for teamTitle");
    }
  }

  @Override
  public int getDefaultLayout() {
    // There is no layout resource; buildView constructs the view directly.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // The row always takes the full width: with a grid of 3 spans this returns 3.
    return totalSpanCount;
  }

  @Override
  public void handlePostBind(final SwitchTeamView object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final SwitchTeamView object,
      int position) {
    // Fails if a setter ran on this model after it was added to a controller and before this bind.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public SwitchTeamViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public SwitchTeamViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public SwitchTeamViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public void bind(SwitchTeamView object) {
    super.bind(object);
    object.padding(padding_Int);
    object.backgroundColor(backgroundColor_Int);
    if (assignedAttributes_epoxyGeneratedModel.get(0)) {
      object.isSelected(isSelected_Boolean);
    } else {
      object.resetSelection();
    }
    object.teamCount = teamCount_StringAttributeData.toString(object.getContext());
    object.setListener(listener_OnClickListener);
    object.teamTitle = teamTitle_StringAttributeData.toString(object.getContext());
  }

  @Override
  public void bind(SwitchTeamView object, EpoxyModel previousModel) {
    // A previous model of another type cannot be diffed, so the full bind runs instead.
    if (!(previousModel instanceof SwitchTeamViewModel_)) {
      bind(object);
      return;
    }
    SwitchTeamViewModel_ that = (SwitchTeamViewModel_) previousModel;
    super.bind(object);
    // Each value is compared with the previous model's; for example, a padding of 8 on both skips
    // the call, while a change of backgroundColor from 0 to another colour applies it.
    if (padding_Int != that.padding_Int) {
      object.padding(padding_Int);
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      object.backgroundColor(backgroundColor_Int);
    }
    // If this model set isSelected, the value is pushed only when it changed; if only the previous
    // model set it, the view is reset; if neither did, nothing happens.
    if (assignedAttributes_epoxyGeneratedModel.get(0)) {
      if (isSelected_Boolean != that.isSelected_Boolean) {
        object.isSelected(isSelected_Boolean);
      }
    } else if (that.assignedAttributes_epoxyGeneratedModel.get(0)) {
      object.resetSelection();
    }
    if ((teamCount_StringAttributeData != null ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null)) {
      object.teamCount = teamCount_StringAttributeData.toString(object.getContext());
    }
    // As in equals, listeners are compared only by whether they are null, so replacing one
    // non-null listener with another does not call setListener here.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    if ((teamTitle_StringAttributeData != null ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null)) {
      object.teamTitle = teamTitle_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public void unbind(SwitchTeamView object) {
    // The listener is cleared after the unbound callback, so the view keeps no click handler from
    // this model once unbound.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
    object.setListener(null);
  }

  @Override
  public SwitchTeamViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ layout(int layoutRes) {
    // Rejects layout resources, matching getDefaultLayout.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public SwitchTeamViewModel_ onBind(
      OnModelBoundListener<SwitchTeamViewModel_, SwitchTeamView> listener) {
    // onMutation runs before the listener is stored, so changing a model already added to a
    // controller is reported.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public SwitchTeamViewModel_ onUnbind(
      OnModelUnboundListener<SwitchTeamViewModel_, SwitchTeamView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public SwitchTeamViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SwitchTeamViewModel_, SwitchTeamView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public SwitchTeamViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<SwitchTeamViewModel_, SwitchTeamView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, SwitchTeamView object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, SwitchTeamView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public SwitchTeamViewModel_ isSelected(boolean isSelected) {
    // Setting bit 0 makes bind push this value instead of calling resetSelection.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.isSelected_Boolean = isSelected;
    return this;
  }

  public boolean isSelected() {
    return isSelected_Boolean;
  }

  @Override
  public SwitchTeamViewModel_ backgroundColor(int backgroundColor) {
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.backgroundColor_Int = backgroundColor;
    return this;
  }

  public int backgroundColor() {
    return backgroundColor_Int;
  }

  @Override
  public SwitchTeamViewModel_ padding(int padding) {
    assignedAttributes_epoxyGeneratedModel.set(2);
    onMutation();
    this.padding_Int = padding;
    return this;
  }

  public int padding() {
    return padding_Int;
  }

  @Override
  public SwitchTeamViewModel_ teamTitle(CharSequence teamTitle) {
    // Bit 3 is set before the null check, so a null argument throws IllegalArgumentException with
    // the bit already set and the previous text left unchanged.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (teamTitle == null) {
      throw new IllegalArgumentException("teamTitle cannot be null");
    }
    this.teamTitle_StringAttributeData.setValue(teamTitle);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ teamTitle(int teamTitleStringRes, Object... teamTitleFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    teamTitle_StringAttributeData.setValue(teamTitleStringRes, teamTitleFormatArgs);
    return this;
  }

  /**
   * Resolves the stored text with the given context, formatting a resource if one was stored.
   */
  public CharSequence getTeamTitle(Context context) {
    return teamTitle_StringAttributeData.toString(context);
  }

  @Override
  public SwitchTeamViewModel_ teamTitleQuantityRes(int teamTitleStringRes, int quantity,
      Object... teamTitleFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    teamTitle_StringAttributeData.setValue(teamTitleStringRes, quantity, teamTitleFormatArgs);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ teamTitle(int teamTitleStringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    teamTitle_StringAttributeData.setValue(teamTitleStringRes);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ teamCount(CharSequence teamCount) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (teamCount == null) {
      throw new IllegalArgumentException("teamCount cannot be null");
    }
    this.teamCount_StringAttributeData.setValue(teamCount);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ teamCount(int teamCountStringRes, Object... teamCountFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    teamCount_StringAttributeData.setValue(teamCountStringRes, teamCountFormatArgs);
    return this;
  }

  public CharSequence getTeamCount(Context context) {
    return teamCount_StringAttributeData.toString(context);
  }

  @Override
  public SwitchTeamViewModel_ teamCountQuantityRes(int teamCountStringRes, int quantity,
      Object... teamCountFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    teamCount_StringAttributeData.setValue(teamCountStringRes, quantity, teamCountFormatArgs);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ teamCount(int teamCountStringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    teamCount_StringAttributeData.setValue(teamCountStringRes);
    return this;
  }

  @Override
  public SwitchTeamViewModel_ listener(View.OnClickListener listener) {
    // A null listener is accepted and still sets bit 5; bind then passes null to the view.
    assignedAttributes_epoxyGeneratedModel.set(5);
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  @Override
  public SwitchTeamViewModel_ listener(OnModelClickListener<SwitchTeamViewModel_, SwitchTeamView> listener) {
    // Wraps the model-aware listener in WrappedEpoxyModelClickListener so the view receives a
    // plain View.OnClickListener; null stays null.
    assignedAttributes_epoxyGeneratedModel.set(5);
    onMutation();
    if (listener == null) {
      this.listener_OnClickListener = null;
    } else {
      this.listener_OnClickListener = new WrappedEpoxyModelClickListener<SwitchTeamViewModel_, SwitchTeamView>(listener);
    }
    return this;
  }

  @Override
  public SwitchTeamViewModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    isSelected_Boolean = false;
    backgroundColor_Int = 0;
    padding_Int = 0;
    teamTitle_StringAttributeData = new StringAttributeData();
    teamCount_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean shouldSaveViewState() {
    return true;
  }

  @Override
  public SwitchTeamView buildView(ViewGroup parent) {
    // The view fills its parent's width and wraps its height; MarginLayoutParams leaves room for
    // margins set later.
    SwitchTeamView v = new SwitchTeamView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public int getViewType() {
    return 0;
  }

  @Override
  public int hashCode() {
    // Listeners add only 1 or 0 for presence, which keeps hashCode consistent with equals: two
    // models that differ only in which non-null listener they hold get the same hash.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (isSelected_Boolean ? 1 : 0);
    result = 31 * result + backgroundColor_Int;
    result = 31 * result + padding_Int;
    result = 31 * result + (teamTitle_StringAttributeData != null ? teamTitle_StringAttributeData.hashCode() : 0);
    result = 31 * result + (teamCount_StringAttributeData != null ? teamCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the attribute fields and then appends the base model's string.
    return "SwitchTeamViewModel_{" +
        "isSelected_Boolean=" + isSelected_Boolean +
        ", backgroundColor_Int=" + backgroundColor_Int +
        ", padding_Int=" + padding_Int +
        ", teamTitle_StringAttributeData=" + teamTitle_StringAttributeData +
        ", teamCount_StringAttributeData=" + teamCount_StringAttributeData +
        ", listener_OnClickListener=" + listener_OnClickListener +
        "}" + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Only another SwitchTeamViewModel_ can be equal, and the base model's fields must match
    // first.
    if (!(o instanceof SwitchTeamViewModel_)) return false;
    if (!super.equals(o)) return false;

    SwitchTeamViewModel_
        that = (SwitchTeamViewModel_) o;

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
    if (isSelected_Boolean != that.isSelected_Boolean) {
      return false;
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      return false;
    }
    if (padding_Int != that.padding_Int) {
      return false;
    }
    if (teamTitle_StringAttributeData != null ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null) {
      return false;
    }
    if (teamCount_StringAttributeData != null ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null) {
      return false;
    }
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }

    return true;
  }
}
