/*
 * Describes one list row for the Epoxy library and binds it to an AssignCourseView that is created
 * in code. Each setter records its value, marks a bit in assignedAttributes_epoxyGeneratedModel
 * and calls onMutation. When the model is added to a controller, addTo checks that title and
 * version were set. bind pushes every value to the view, while bind(view, previousModel) pushes
 * only the values that differ from the previous model. equals and hashCode compare the values and
 * whether each listener is set, and the Epoxy diff and the change-since-added checks rely on them.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelCheckedChangeListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelCheckedChangeListener;

import java.util.BitSet;

public class AssignCourseViewModel_ extends EpoxyModel<AssignCourseView>
    implements GeneratedModel<AssignCourseView>, AssignCourseViewModelBuilder {
  public OnModelBoundListener<AssignCourseViewModel_, AssignCourseView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<AssignCourseViewModel_, AssignCourseView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<AssignCourseViewModel_, AssignCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<AssignCourseViewModel_, AssignCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Bit index per attribute: 0 squareColor, 1 checkedState, 2 highlighted, 3 title, 4 version, 5
   * onChangeListener. In this class only bits 0, 3 and 4 are read. Bit 0 picks the squareColor
   * call in bind, and bits 3 and 4 are required by addTo.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);
  public int squareColor_Int;
  public boolean checkedState_Boolean;
  public boolean highlighted_Boolean;
  /**
   * Holds a literal CharSequence, a string resource with optional format arguments, or a plural
   * resource. The text is only resolved against a Context when it is read, in bind or getTitle.
   */
  public StringAttributeData title_StringAttributeData = new StringAttributeData();
  public StringAttributeData version_StringAttributeData = new StringAttributeData();
  public CompoundButton.OnCheckedChangeListener onChangeListener_OnCheckedChangeListener;

  @Override
  public void addTo(EpoxyController controller) {
    // Both checks run after the model has been added, so a missing title or version throws
    // IllegalStateException at add time. Setting only title, for example, fails with "A value is
    // required for version".
    super.addTo(controller);
    addWithDebugValidation(controller);
    if(!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for title");
    }
    if(!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for version");
    }

  }

  @Override
  public AssignCourseView buildView(ViewGroup parent) {
    // The view takes the full parent width and wraps its content height. Because no layout
    // resource is involved, getDefaultLayout and layout() throw.
    AssignCourseView v = new AssignCourseView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(
        ViewGroup.MarginLayoutParams.MATCH_PARENT,
        ViewGroup.MarginLayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final AssignCourseView object,
      final int position) {
    // Before binding, compares the model's state with its state when it was added to the
    // controller. If the model was changed in between, the call reports the change with the given
    // message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void bind(AssignCourseView object) {
    super.bind(object);
    object.setHighlighted(highlighted_Boolean);
    // When squareColor was never set, the no-argument squareColor() is called rather than passing
    // the field's default of 0.
    if (assignedAttributes_epoxyGeneratedModel.get(0)) {
      object.squareColor(squareColor_Int);
    } else {
      object.squareColor();
    }
    object.setCheckedState(checkedState_Boolean);
    // title and version are written straight into the view's fields. They are resolved with the
    // view's own Context, so resource-based values follow the view's configuration.
    object.title = title_StringAttributeData.toString(object.getContext());
    object.version = version_StringAttributeData.toString(object.getContext());
    object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Returning the full span count makes the row fill a whole line in a grid layout.
    return totalSpanCount;
  }

  @Override
  public void handlePostBind(AssignCourseView object, int position) {
    // The bound listener runs first. The state check that follows then catches any change that the
    // listener made to this model during binding. useProps on the view is called last, after all
    // values are set.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  /**
   * Register a listener that will be called when this model is bound to a view. <p> You may clear
   * the listener by passing null or by calling {@link #reset()} or {@link #onBind(OnModelBoundListener)}
   *
   * @param listener The new listener, or null to clear the current listener
   */
  @Override
  public AssignCourseViewModel_ onBind(
      OnModelBoundListener<AssignCourseViewModel_, AssignCourseView> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(AssignCourseView object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
    // Clears the change listener so that a recycled view does not keep calling back into this
    // model after it is unbound.
    object.setOnChangeListener(null);
  }

  /**
   * Register a listener that will be called when this model is unbound from a view. <p> You may
   * clear the listener by passing null or by calling {@link #reset()} or {@link #onUnbind(OnModelUnboundListener)}
   *
   * @param listener The new listener, or null to clear the current listener
   */
  @Override
  public AssignCourseViewModel_ onUnbind(
      OnModelUnboundListener<AssignCourseViewModel_, AssignCourseView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      AssignCourseView object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      // The registered listener is told of the change before the base class handles it.
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  /**
   * Register a listener that will be called when the visibility state of this model has changed.
   */
  @Override
  public AssignCourseViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AssignCourseViewModel_, AssignCourseView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The registered listener receives the visible percentages and sizes first, and the base class
   * runs afterwards.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, AssignCourseView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Register a listener that will be called when the visibility of this model has changed.
   */
  @Override
  public AssignCourseViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<AssignCourseViewModel_, AssignCourseView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  @LayoutRes
  public int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public AssignCourseViewModel_ squareColor(@ColorInt int squareColor) {
    // Setting bit 0 is what makes bind pass this colour instead of calling the no-argument
    // squareColor(). onMutation lets the base class check that the model is not being changed
    // while it is in use.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.squareColor_Int = squareColor;
    return this;
  }

  @ColorInt
  public int squareColor() {
    return squareColor_Int;
  }

  @Override
  public AssignCourseViewModel_ checkedState(boolean checkedState) {
    // Bit 1 is recorded, but bind and the diff always pass checkedState_Boolean to the view either
    // way.
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.checkedState_Boolean = checkedState;
    return this;
  }

  public boolean checkedState() {
    return checkedState_Boolean;
  }

  @Override
  public AssignCourseViewModel_ highlighted(boolean highlighted) {
    assignedAttributes_epoxyGeneratedModel.set(2);
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  public boolean highlighted() {
    return highlighted_Boolean;
  }

  @Override
  public AssignCourseViewModel_ title(@StringRes int stringRes) {
    // Every title overload sets bit 3 and replaces the stored text, so whichever overload is
    // called last decides the value.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.title_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignCourseViewModel_ title(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.title_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignCourseViewModel_ titleQuantityRes(@PluralsRes int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignCourseViewModel_ title(CharSequence title) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    // A null literal is rejected with IllegalArgumentException. To clear the title, pass a
    // resource or an empty sequence.
    if (title == null) {
      throw new IllegalArgumentException("title cannot be null");
    }
    this.title_StringAttributeData.setValue(title);
    return this;
  }

  /**
   * Resolves the stored title with the given Context. A resource-based title therefore depends on
   * which Context is passed in.
   */
  public CharSequence getTitle(Context context) {
    return title_StringAttributeData.toString(context);
  }

  @Override
  public AssignCourseViewModel_ version(@StringRes int stringRes) {
    onMutation();
    // Every version overload sets bit 4, which addTo requires, in the same way as title.
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.version_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignCourseViewModel_ version(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.version_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignCourseViewModel_ versionQuantityRes(@PluralsRes int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.version_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignCourseViewModel_ version(CharSequence version) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (version == null) {
      throw new IllegalArgumentException("version cannot be null");
    }
    this.version_StringAttributeData.setValue(version);
    return this;
  }

  public CharSequence getVersion(Context context) {
    return version_StringAttributeData.toString(context);
  }

  @Override
  public AssignCourseViewModel_ onChangeListener(CompoundButton.OnCheckedChangeListener onChangeListener) {
    // Stores the listener unchanged. A null value leaves bit 5 set but clears the listener.
    assignedAttributes_epoxyGeneratedModel.set(5);
    onMutation();
    this.onChangeListener_OnCheckedChangeListener = onChangeListener;
    return this;
  }

  public CompoundButton.OnCheckedChangeListener onChangeListener() {
    return onChangeListener_OnCheckedChangeListener;
  }

  @Override
  public AssignCourseViewModel_ onChangeListener(
      OnModelCheckedChangeListener<AssignCourseViewModel_, AssignCourseView> listener) {
    assignedAttributes_epoxyGeneratedModel.set(5);
    onMutation();
    // A model-aware listener is wrapped so that it can be installed as a plain CompoundButton
    // listener. Passing null clears the listener rather than wrapping it.
    if (listener == null) {
      this.onChangeListener_OnCheckedChangeListener = null;
    } else {
      this.onChangeListener_OnCheckedChangeListener = new WrappedEpoxyModelCheckedChangeListener<AssignCourseViewModel_, AssignCourseView>(listener);
    }
    return this;
  }

  @Override
  public AssignCourseViewModel_ reset() {
    // Clears all listeners and bits and returns the values to their Java defaults. The two text
    // holders are replaced with new objects instead of being cleared, and the base-class state is
    // reset last.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    squareColor_Int = 0;
    checkedState_Boolean = false;
    highlighted_Boolean = false;
    title_StringAttributeData = new StringAttributeData();
    version_StringAttributeData = new StringAttributeData();
    onChangeListener_OnCheckedChangeListener = null;
    super.reset();
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ id(long id) {
    // Every id overload delegates to the base class and returns this concrete type so that chained
    // calls keep the builder methods.
    super.id(id);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ id(CharSequence key1, CharSequence... otherKeys) {
    super.id(key1, otherKeys);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ id(CharSequence key1, long id1) {
    super.id(key1, id1);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ id(Number... ids) {
    super.id((Number[]) ids);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ layout(@LayoutRes int layoutRes) {
    // This model always builds its view in code, so a layout resource cannot be used.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public AssignCourseViewModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AssignCourseViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public String toString() {
    // The listener appears as its own toString output, and the base-class description is appended
    // at the end.
    return "AssignCourseViewModel_{" +
        "squareColor_Int=" + squareColor_Int +
        ", checkedState_Boolean=" + checkedState_Boolean +
        ", highlighted_Boolean=" + highlighted_Boolean +
        ", title_StringAttributeData=" + title_StringAttributeData +
        ", version_StringAttributeData=" + version_StringAttributeData +
        ", onChangeListener_OnCheckedChangeListener=" + onChangeListener_OnCheckedChangeListener +
        "}" + super.toString();
  }

  @Override
  public int getViewType() {
    return 0;
  }

  @Override
  public void bind(final AssignCourseView object, EpoxyModel previousModel) {
    // If the previous model is of another type, a full bind is done. Otherwise only changed values
    // are pushed. For example, highlighted true→true is skipped, and when the colour is unset now
    // but was set before, squareColor() is called. When both models leave the colour unset,
    // nothing is called.
    if (!(previousModel instanceof AssignCourseViewModel_)) {
      bind(object);
      return;
    }
    AssignCourseViewModel_ that = (AssignCourseViewModel_) previousModel;
    super.bind(object);
    if ((highlighted_Boolean != that.highlighted_Boolean)) {
      object.setHighlighted(highlighted_Boolean);
    }
    if (assignedAttributes_epoxyGeneratedModel.get(0)) {
      if ((squareColor_Int != that.squareColor_Int)) {
        object.squareColor(squareColor_Int);
      }
    } else if (that.assignedAttributes_epoxyGeneratedModel.get(0)) {
      object.squareColor();
    }
    if ((checkedState_Boolean != that.checkedState_Boolean)) {
      object.setCheckedState(checkedState_Boolean);
    }
    // The text is compared through StringAttributeData.equals and is resolved again only when it
    // differs from the previous model's text.
    if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
      object.title = title_StringAttributeData.toString(object.getContext());
    }
    if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
      object.version = version_StringAttributeData.toString(object.getContext());
    }
    // Only a change between null and non-null re-installs the listener. Two different non-null
    // listeners count as the same here.
    if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
      object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AssignCourseViewModel_)) return false;
    if (!super.equals(o)) return false;
    AssignCourseViewModel_ that = (AssignCourseViewModel_) o;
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
    if (squareColor_Int != that.squareColor_Int) {
      return false;
    }
    if (checkedState_Boolean != that.checkedState_Boolean) {
      return false;
    }
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
      return false;
    }
    if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
      return false;
    }
    if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: each listener adds 1 or 0 for its presence, so models that equals treats as
    // equal always hash the same. For example, two models that differ only in which non-null
    // listener they hold give equal results.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + squareColor_Int;
    result = 31 * result + (checkedState_Boolean ? 1 : 0);
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
    result = 31 * result + (onChangeListener_OnCheckedChangeListener != null ? 1 : 0);
    return result;
  }
}
