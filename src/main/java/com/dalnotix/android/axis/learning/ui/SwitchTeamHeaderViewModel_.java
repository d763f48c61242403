/*
 * An Epoxy model for SwitchTeamHeaderView that builds the view in code and holds no display
 * attributes, only four optional listeners for bind, unbind and visibility events. The fluent
 * setters call onMutation before storing a listener, and validateStateHasNotChangedSinceAdded runs
 * at pre-bind and post-bind so that a change made after the model was added to a controller is
 * reported. equals and hashCode look only at whether each listener is set, on top of the base
 * model state. Binding ends in handlePostBind, which runs the bound listener and then has the view
 * apply its props through useProps.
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

/**
 * Generated Epoxy model for {@link SwitchTeamHeaderView}.
 */
public class SwitchTeamHeaderViewModel_
    extends EpoxyModel<SwitchTeamHeaderView>
    implements GeneratedModel<SwitchTeamHeaderView>,
        SwitchTeamHeaderViewModelBuilder {
  /**
   * Created with no initial bits, and no bit is set anywhere in this class; reset clears it along
   * with the listeners.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(0);
  /**
   * Each listener field stays null until its setter is called, and every use below checks for null
   * first, so an unset listener is skipped.
   */
  public OnModelBoundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after the base add, so the later "changed since added" checks compare against the model
    // as it stood at this point.
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SwitchTeamHeaderViewModel_)) return false;
    if (!super.equals(o)) return false;
    SwitchTeamHeaderViewModel_ that = (SwitchTeamHeaderViewModel_) o;
    // Only null-ness is compared, so two models holding different listener instances still count
    // as equal, and diffing will not rebind a view just because a listener lambda was recreated.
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
    return true;
  }

  @Override
  public int getDefaultLayout() {
    // A layout resource cannot be used because buildView constructs the view directly; layout(int)
    // throws for the same reason.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each set listener adds 1 and each unset one adds 0, matching equals. With base hash h and
    // only the bound listener set, the result is ((((h*31+1)*31)*31)*31).
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The braces stay empty because the model has no attributes of its own; the base model's
    // description follows them.
    return "SwitchTeamHeaderViewModel_{"
        + "}"
         + super.toString();
  }

  @Override
  public SwitchTeamHeaderView buildView(ViewGroup parent) {
    SwitchTeamHeaderView view = new SwitchTeamHeaderView(parent.getContext());
    // Full width with content height; MarginLayoutParams lets the parent apply margins to the row.
    view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  @Override
  public void handlePostBind(SwitchTeamHeaderView object, int position) {
    // The listener runs before validation, so a listener that changes this model fails the check
    // and useProps is never reached.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
     object.useProps();
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final SwitchTeamHeaderView object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public int getSpanSize(int spanCount, int position, int itemCount) {
    // Always takes the whole row: in a grid with spanCount 3 the header spans all 3 columns.
    return spanCount;
  }

  @Override
  public int getViewType() {
    // A fixed type keeps the type from depending on a layout id, which this model cannot provide.
    return 0;
  }

  @Override
  public SwitchTeamHeaderViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public boolean shouldSaveViewState() {
    // Returning true asks Epoxy to save and restore the view's state when the view is recycled.
    return true;
  }

  @Override
  public SwitchTeamHeaderViewModel_ layout(int layoutRes) 
     {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public SwitchTeamHeaderViewModel_ onBind(
      OnModelBoundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelBoundListener_epoxyGeneratedModel) {
    // Must come before the assignment so a change made after the model was added to a controller
    // is detected.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onUnbind(
      OnModelUnboundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelUnboundListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ reset() {
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    // Listeners and the attribute bits are cleared first, then the base reset restores the shared
    // model state.
    assignedAttributes_epoxyGeneratedModel.clear();
    super.reset();
    return this;
  }

  @Override
  public void unbind(SwitchTeamHeaderView object) {
    super.unbind(object);
    // The base unbind runs first; the listener then sees a view that is already unbound.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public void bind(SwitchTeamHeaderView view) {
    super.bind(view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, SwitchTeamHeaderView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // The listener gets the event before the base model's own handling runs.
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, SwitchTeamHeaderView object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public SwitchTeamHeaderViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public void bind(SwitchTeamHeaderView view, EpoxyModel previousModel) {
    // A previous model of another type gives no fields to compare, so a full bind is done; both
    // branches end in the base bind because this model has no attributes to diff.
    if (!(previousModel instanceof SwitchTeamHeaderViewModel_)) {
      bind(view);
      return;
    }
    SwitchTeamHeaderViewModel_ that = (SwitchTeamHeaderViewModel_) previousModel;
    super.bind(view);
  }

  @Override
  public SwitchTeamHeaderViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityChangedListener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityStateChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(long id) {
    // Every id overload delegates to the base id logic and returns this model, so calls can be
    // chained.
    super.id(id);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(CharSequence key1, CharSequence... keys)
       {
    super.id(key1, keys);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(CharSequence id, long idNumber) {
    super.id(id, idNumber);
    return this;
  }
}
