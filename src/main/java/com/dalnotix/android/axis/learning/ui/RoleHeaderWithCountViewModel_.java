/*
 * Describes an Epoxy list model for a RoleHeaderWithCountView that is built in code, carrying two
 * required text attributes: role count and role text. Each setter first calls onMutation, which is
 * Epoxy's guard against changing a model after it is added, and then records the attribute in a
 * bit set. addTo rejects a model that lacks either value. A full bind pushes both resolved strings
 * into the view, while the diff bind pushes only those that differ from the previous model. equals
 * and hashCode compare the attribute data but only whether each listener is set. reset returns the
 * instance to its empty state for reuse.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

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

/**
 * Implements the builder interface with covariant return types, so every chained setter returns
 * this concrete model and calls can continue without casts.
 */
public class RoleHeaderWithCountViewModel_ extends EpoxyModel<RoleHeaderWithCountView>
    implements GeneratedModel<RoleHeaderWithCountView>, RoleHeaderWithCountViewModelBuilder {
  /**
   * The four listener fields are optional callbacks. Only whether each one is null affects equals
   * and hashCode, so replacing one listener with another does not make two models unequal.
   */
  public OnModelBoundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  // Bit 0 tracks roleCount, bit 1 tracks roleText
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(2);
  /**
   * Each holder stores either a literal CharSequence or a string or plurals resource with its
   * arguments. The text is resolved only when a Context is available at bind time or in the
   * getters.
   */
  public StringAttributeData roleCount_StringAttributeData = new StringAttributeData();
  public StringAttributeData roleText_StringAttributeData = new StringAttributeData();

  @Override
  public void addTo(EpoxyController controller) {
    // The base add runs first, then the debug validation, then the required-attribute checks. When
    // both values are missing, the exception names roleCount because bit 0 is tested first.
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
      throw new IllegalStateException("A value is required for roleCount");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
      throw new IllegalStateException("A value is required for roleText");
    }
  }

  @Override
  public int getDefaultLayout() {
    // There is no layout resource for this model. Views come only from buildView.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  /**
   * Needs a Context because the stored value may be a resource id or a plural that must be looked
   * up and formatted.
   */
  public CharSequence getRoleCount(Context context) {
    return roleCount_StringAttributeData.toString(context);
  }

  public CharSequence getRoleText(Context context) {
    return roleText_StringAttributeData.toString(context);
  }

  @Override
  public RoleHeaderWithCountView buildView(ViewGroup parent) {
    // The view is created with the parent's context. Its layout params make it fill the parent's
    // width and wrap its content's height.
    RoleHeaderWithCountView v = new RoleHeaderWithCountView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void handlePostBind(final RoleHeaderWithCountView object, int position) {
    // The bound listener runs before the state check. If the listener changes this model, the
    // validation right after it throws.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final RoleHeaderWithCountView object,
      final int position) {
    // Catches any change made to the model between addTo and the start of binding.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public RoleHeaderWithCountViewModel_ layout(@LayoutRes int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public RoleHeaderWithCountViewModel_ onBind(
      OnModelBoundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener_) {
    // onMutation runs before the field is written, so a model that is already added fails before
    // the listener is replaced. Passing null clears the listener.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener_;
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ onUnbind(
      OnModelUnboundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener_) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener_;
    return this;
  }

  @CallSuper
  @Override
  public void onVisibilityStateChanged(int state, RoleHeaderWithCountView view) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, state);
    }
    // Runs the registered listener before the base class handles the state change.
    super.onVisibilityStateChanged(state, view);
  }

  @Override
  public RoleHeaderWithCountViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener_) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener_;
    return this;
  }

  @CallSuper
  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, RoleHeaderWithCountView view) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    // The listener receives the same percentages and pixel sizes that are then passed to the base
    // class.
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public RoleHeaderWithCountViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener_) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener_;
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCount(@NonNull CharSequence roleCount) {
    onMutation();
    // The assigned bit is set before the null check, so a call with null still marks roleCount as
    // assigned even though it then throws.
    assignedAttributes_epoxyGeneratedModel.set(0);
    if (roleCount == null) {
      throw new IllegalArgumentException("roleCount cannot be null");
    }
    roleCount_StringAttributeData.setValue(roleCount);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCount(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    // Stores only the resource id. The text is looked up when the model is bound or read with a
    // Context.
    roleCount_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCount(@StringRes int stringRes,
      @Nullable Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    // The format arguments are kept with the id and applied when the string is resolved.
    roleCount_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCountQuantityRes(@PluralsRes int pluralRes,
      int quantity, @Nullable Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    // The quantity selects the plural form for the current locale, and formatArgs fill its
    // placeholders. For example, quantity 3 can pick the plural wording and substitute 3 as an
    // argument.
    roleCount_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleText(@NonNull CharSequence roleText) {
    onMutation();
    // Marks bit 1, the same bit the addTo check for roleText reads.
    assignedAttributes_epoxyGeneratedModel.set(1);
    if (roleText == null) {
      throw new IllegalArgumentException("roleText cannot be null");
    }
    roleText_StringAttributeData.setValue(roleText);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleText(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    roleText_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleText(@StringRes int stringRes,
      @Nullable Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    roleText_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleTextQuantityRes(@PluralsRes int pluralRes, int quantity,
      @Nullable Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    roleText_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(long id) {
    // Each id overload delegates to EpoxyModel and returns this, which keeps the fluent builder
    // type.
    super.id(id);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(CharSequence key, long value) {
    super.id(key, value);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ show() {
    // Visibility changes also go through the base class and return this for chaining.
    super.show();
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    // The callback is stored by the base class. The getSpanSize override below always returns the
    // full span count.
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof RoleHeaderWithCountViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    RoleHeaderWithCountViewModel_ that = (RoleHeaderWithCountViewModel_) o;
    // Listener presence is compared, not listener identity. Setting a different listener on
    // otherwise equal models does not make them unequal.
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
    // Attribute data is compared with StringAttributeData.equals, so two models holding the same
    // text or resource setup compare equal.
    if (roleCount_StringAttributeData != null ? !roleCount_StringAttributeData.equals(that.roleCount_StringAttributeData) : that.roleCount_StringAttributeData != null) {
      return false;
    }
    if (roleText_StringAttributeData != null ? !roleText_StringAttributeData.equals(that.roleText_StringAttributeData) : that.roleText_StringAttributeData != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals by adding 1 or 0 for each listener's presence, so models that are equal
    // produce the same hash.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (roleCount_StringAttributeData != null ? roleCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (roleText_StringAttributeData != null ? roleText_StringAttributeData.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints both attribute holders and then appends the base model's string.
    return "RoleHeaderWithCountViewModel_{"
        + "roleCount_StringAttributeData=" + roleCount_StringAttributeData
        + ", roleText_StringAttributeData=" + roleText_StringAttributeData
        + "}"
        + super.toString();
  }

  @Override
  public void unbind(RoleHeaderWithCountView object) {
    // The base unbind runs before the unbound listener is notified.
    super.unbind(object);
    OnModelUnboundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> listener_ = this.onModelUnboundListener_epoxyGeneratedModel;
    if (listener_ != null) {
      listener_.onModelUnbound(this, object);
    }
  }

  @Override
  public void bind(RoleHeaderWithCountView object) {
    // A full bind resolves both strings with the view's context every time and passes them to the
    // view's setters.
    super.bind(object);
    object.roleCount(roleCount_StringAttributeData.toString(object.getContext()));
    object.roleText(roleText_StringAttributeData.toString(object.getContext()));
  }

  @Override
  public void bind(final RoleHeaderWithCountView object, EpoxyModel<?> previousModel) {
    // When the previous model is missing or of another type, nothing can be diffed, so a full bind
    // is done.
    if (!(previousModel instanceof RoleHeaderWithCountViewModel_)) {
      bind(object);
      return;
    }
    RoleHeaderWithCountViewModel_ that = (RoleHeaderWithCountViewModel_) previousModel;
    super.bind(object);

    // Only changed attributes are pushed. For example, if the previous roleCount held the same
    // value and roleText differs, only roleText is called on the view.
    if (roleCount_StringAttributeData != null ? !roleCount_StringAttributeData.equals(that.roleCount_StringAttributeData) : that.roleCount_StringAttributeData != null) {
      object.roleCount(roleCount_StringAttributeData.toString(object.getContext()));
    }
    if (roleText_StringAttributeData != null ? !roleText_StringAttributeData.equals(that.roleText_StringAttributeData) : that.roleText_StringAttributeData != null) {
      object.roleText(roleText_StringAttributeData.toString(object.getContext()));
    }
  }

  @Override
  public RoleHeaderWithCountViewModel_ reset() {
    // Clears listeners, assigned bits and attribute data, so a reused model must have both
    // attributes set again before addTo passes.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    // Fresh holders are created rather than cleared in place.
    this.roleCount_StringAttributeData = new StringAttributeData();
    this.roleText_StringAttributeData = new StringAttributeData();
    super.reset();
    return this;
  }

  @Override
  public boolean shouldSaveViewState() {
    // Returning true asks Epoxy to save and restore this view's state as it is recycled.
    return true;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always takes every span of the row in a grid layout.
    return totalSpanCount;
  }

  @Override
  public int getViewType() {
    // Returns a fixed 0 rather than a layout resource id, since this model has no layout resource.
    return 0;
  }
}
