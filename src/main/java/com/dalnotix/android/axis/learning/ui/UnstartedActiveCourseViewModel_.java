/*
 * Describes one course card as an Epoxy model for a list: callers set color, title, step count,
 * duration and an optional click listener through chained setters, and the model then builds and
 * fills an UnstartedActiveCourseView. A BitSet records which attributes were assigned, so addTo
 * can reject a model missing a required text before it reaches the controller. When binding, the
 * texts are resolved against the view's Context and written into the view's fields, and
 * handlePostBind then calls useProps so the view can apply them. When a view is rebound from an
 * earlier model of this type, only the values that differ are pushed again.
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

public class UnstartedActiveCourseViewModel_ extends EpoxyModel<UnstartedActiveCourseView> implements GeneratedModel<UnstartedActiveCourseView>, UnstartedActiveCourseViewModelBuilder {

  public OnModelBoundListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * One bit per attribute, set by its setters: 0 color, 1 title, 2 stepCount, 3 duration, 4
   * listener; reset clears it. Only bits 1 to 3 are checked, in addTo.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(5);
  /**
   * Stays 0 unless color(int) is called; color is not required by addTo.
   */
  public int color_Int = 0;
  /**
   * Holds a plain CharSequence, a string resource or a plural resource until bind turns it into
   * text with the view's Context.
   */
  public StringAttributeData title_StringAttributeData = new StringAttributeData();
  public StringAttributeData stepCount_StringAttributeData = new StringAttributeData();
  public StringAttributeData duration_StringAttributeData = new StringAttributeData();
  /**
   * Null means no click handling; unbind also sets the view's listener to null.
   */
  public View.OnClickListener listener_OnClickListener = null;

  @Override
  public void addTo(EpoxyController controller) {
    // Runs the base class's add before the required-attribute checks below, so a model missing a
    // required value throws from this call.
    super.addTo(controller);
    addWithDebugValidation(controller);
    // The checks run in the order duration, title, stepCount, so when several are missing the
    // exception names duration first.
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for duration");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
      throw new IllegalStateException("A value is required for title");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for stepCount");
    }
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final UnstartedActiveCourseView object, final int position) {
    // Epoxy's debug check that the model was not changed after it was added to the controller; it
    // runs before any binding.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final UnstartedActiveCourseView object, int position) {
    // The bound listener sees the view after bind has copied the values but before useProps, and
    // the second validation then catches a listener that changes the model during the callback.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    // The bind methods only write the view's fields and call its setters; this call, made after
    // each bind, lets the view apply them.
    object.useProps();
  }

  @Override
  public UnstartedActiveCourseViewModel_ color(int color) {
    // Marks color as assigned and then calls onMutation, the Epoxy hook that rejects changes made
    // after the model was added to a controller.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.color_Int = color;
    return this;
  }

  public int color() {
    return color_Int;
  }

  @Override
  public UnstartedActiveCourseViewModel_ title(CharSequence title) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    // A null CharSequence is rejected here, while the int overloads accept any resource id and
    // leave resolving it to bind.
    if (title == null) {
      throw new IllegalArgumentException("title cannot be null");
    }
    // The title is kept unresolved; getTitle and bind produce the final text once a Context is
    // available.
    this.title_StringAttributeData.setValue(title);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ title(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    title_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ title(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    title_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ titleQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * Resolves the title the same way bind does, so callers can read the display text without a
   * view.
   */
  public CharSequence getTitle(Context context) {
    return title_StringAttributeData.toString(context);
  }

  @Override
  public UnstartedActiveCourseViewModel_ stepCount(CharSequence stepCount) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    if (stepCount == null) {
      throw new IllegalArgumentException("stepCount cannot be null");
    }
    this.stepCount_StringAttributeData.setValue(stepCount);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ stepCount(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    stepCount_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ stepCount(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    stepCount_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ stepCountQuantityRes(int pluralRes,
      int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    stepCount_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * Resolves the step count with the given Context the same way bind does.
   */
  public CharSequence getStepCount(Context context) {
    return stepCount_StringAttributeData.toString(context);
  }

  @Override
  public UnstartedActiveCourseViewModel_ duration(CharSequence duration) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (duration == null) {
      throw new IllegalArgumentException("duration cannot be null");
    }
    this.duration_StringAttributeData.setValue(duration);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ duration(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    duration_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ duration(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    duration_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ durationQuantityRes(int pluralRes,
      int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    duration_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * Resolves the duration with the given Context the same way bind does.
   */
  public CharSequence getDuration(Context context) {
    return duration_StringAttributeData.toString(context);
  }

  @Override
  public UnstartedActiveCourseViewModel_ listener(
      OnModelClickListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener) {
    assignedAttributes_epoxyGeneratedModel.set(4);
    onMutation();
    if (listener == null) {
      this.listener_OnClickListener = null;
    } else {
      // WrappedEpoxyModelClickListener is the Epoxy wrapper that hands the model, view and
      // position to the given listener when the view is clicked.
      this.listener_OnClickListener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ listener(View.OnClickListener listener) {
    assignedAttributes_epoxyGeneratedModel.set(4);
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  @Override
  public UnstartedActiveCourseViewModel_ onBind(
      OnModelBoundListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ onUnbind(
      OnModelUnboundListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<UnstartedActiveCourseViewModel_, UnstartedActiveCourseView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, UnstartedActiveCourseView object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, UnstartedActiveCourseView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public UnstartedActiveCourseViewModel_ reset() {
    // Returns the model to its starting state: callbacks, assigned bits, color 0, new empty text
    // holders and no click listener, then the base class state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    color_Int = 0;
    this.title_StringAttributeData = new StringAttributeData();
    this.stepCount_StringAttributeData = new StringAttributeData();
    this.duration_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    super.reset();
    return this;
  }

  @Override
  public void bind(UnstartedActiveCourseView object) {
    super.bind(object);
    object.duration = duration_StringAttributeData.toString(object.getContext());
    object.color(color_Int);
    object.setListener(listener_OnClickListener);
    object.title = title_StringAttributeData.toString(object.getContext());
    object.stepCount = stepCount_StringAttributeData.toString(object.getContext());
  }

  @Override
  public void bind(UnstartedActiveCourseView object, EpoxyModel previousModel) {
    // Without an earlier model of this type there is nothing to compare against, so the full bind
    // is used.
    if (!(previousModel instanceof UnstartedActiveCourseViewModel_)) {
      bind(object);
      return;
    }
    UnstartedActiveCourseViewModel_ that = (UnstartedActiveCourseViewModel_) previousModel;
    super.bind(object);
    // Each attribute is written only if it differs from the earlier model; with the same duration
    // and a new title, only the title field is rewritten.
    if (this.duration_StringAttributeData != null ? !this.duration_StringAttributeData.equals(that.duration_StringAttributeData) : that.duration_StringAttributeData != null) {
      object.duration = duration_StringAttributeData.toString(object.getContext());
    }
    // Example: if the earlier model had color 5 and this one has color 5, color() is not called
    // again on the view.
    if (color_Int != that.color_Int) {
      object.color(color_Int);
    }
    // Listeners are compared only by whether one is set, matching equals, so a change from one
    // listener to another is not written here.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    if (this.title_StringAttributeData != null ? !this.title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      object.title = title_StringAttributeData.toString(object.getContext());
    }
    if (this.stepCount_StringAttributeData != null ? !this.stepCount_StringAttributeData.equals(that.stepCount_StringAttributeData) : that.stepCount_StringAttributeData != null) {
      object.stepCount = stepCount_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public void unbind(UnstartedActiveCourseView object) {
    // The base class unbind runs first, then the unbound callback, and finally the click listener
    // is removed so a recycled view does not keep it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
    object.setListener(null);
  }

  @Override
  public UnstartedActiveCourseViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public UnstartedActiveCourseViewModel_ layout(int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof UnstartedActiveCourseViewModel_)) {
      return false;
    }
    // The base class comparison comes first, so models that differ in base class state are unequal
    // whatever their attributes.
    if (!super.equals(o)) {
      return false;
    }
    UnstartedActiveCourseViewModel_ that = (UnstartedActiveCourseViewModel_) o;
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
    if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      return false;
    }
    if (stepCount_StringAttributeData != null ? !stepCount_StringAttributeData.equals(that.stepCount_StringAttributeData) : that.stepCount_StringAttributeData != null) {
      return false;
    }
    if (duration_StringAttributeData != null ? !duration_StringAttributeData.equals(that.duration_StringAttributeData) : that.duration_StringAttributeData != null) {
      return false;
    }
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same values equals compares, each step multiplying by 31; each callback and the
    // listener adds 1 if set and 0 if not, so models that equals treats as equal get the same
    // hash.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + color_Int;
    result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    result = 31 * result + (stepCount_StringAttributeData != null ? stepCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (duration_StringAttributeData != null ? duration_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the attribute values, then appends the base class text.
    return "UnstartedActiveCourseViewModel_{" +
        "color_Int=" + color_Int +
        ", title_StringAttributeData=" + title_StringAttributeData +
        ", stepCount_StringAttributeData=" + stepCount_StringAttributeData +
        ", duration_StringAttributeData=" + duration_StringAttributeData +
        ", listener_OnClickListener=" + listener_OnClickListener +
        "}" + super.toString();
  }

  @Override
  public int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public int getViewType() {
    // Returns 0 for this model's view type.
    return 0;
  }

  @Override
  public UnstartedActiveCourseView buildView(ViewGroup parent) {
    // The view is built from the parent's Context and gets full width and height fitted to its
    // content; margin layout parameters leave room for margins.
    UnstartedActiveCourseView v =     new UnstartedActiveCourseView(parent.getContext());
    ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT);
    v.setLayoutParams(layoutParams);
    return v;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Returning the full span count makes each card fill a whole row; in a grid of 3 spans the
    // card takes all 3.
    return totalSpanCount;
  }
}
