/*
 * Describes one assignee row in an Epoxy list: the row's name, email, role, initials and avatar
 * color, a checked flag, a highlight flag and a checked-change listener. Callers chain the fluent
 * setters, and each setter records its attribute in the assigned-attributes bit set. addTo then
 * rejects the model if any of the five text attributes was never set. When the row is shown, bind
 * either pushes every value to an AssignAssigneesView or, given the previous model, pushes only
 * the values that differ. handlePostBind then calls useProps. equals and hashCode drive list
 * diffing, so they cover every attribute.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;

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

/**
 * The view is built in code by buildView rather than inflated from a layout, which is why both
 * layout entry points throw.
 */
public class AssignAssigneesViewModel_ extends EpoxyModel<AssignAssigneesView>
    implements GeneratedModel<AssignAssigneesView>, AssignAssigneesViewModelBuilder {
  /**
   * Nullable hook that handlePostBind calls before useProps. equals and hashCode look only at
   * whether it is null, so swapping one non-null listener for another does not make two models
   * unequal.
   */
  public OnModelBoundListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelBoundListener_epoxyGeneratedModel;
  /**
   * Nullable hook that unbind calls after the base unbind and before the view's change listener is
   * cleared.
   */
  public OnModelUnboundListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelUnboundListener_epoxyGeneratedModel;
  /**
   * Nullable hook that runs before the base class handles a visibility state change.
   */
  public OnModelVisibilityStateChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  /**
   * Nullable hook that receives the visible fractions and pixel sizes before the base class sees
   * them.
   */
  public OnModelVisibilityChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  // One bit per attribute, in declaration order, set once a value has been assigned.
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(8);

  /**
   * Bit 0, optional: addTo does not check it, so an unset row binds as unchecked.
   */
  public boolean checkedState_Boolean = false;

  public boolean highlighted_Boolean = false;

  /**
   * Holds literal text, a string resource, or a plural resource with arguments; bind resolves it
   * with the view's Context. Bit 2, required.
   */
  public StringAttributeData name_StringAttributeData = new StringAttributeData();

  public StringAttributeData email_StringAttributeData = new StringAttributeData();

  public StringAttributeData role_StringAttributeData = new StringAttributeData();

  public StringAttributeData initials_StringAttributeData = new StringAttributeData();

  public StringAttributeData avatarColor_StringAttributeData = new StringAttributeData();

  /**
   * Either the caller's listener as given or a wrapper around a model-aware listener; bit 7,
   * optional.
   */
  public CompoundButton.OnCheckedChangeListener onChangeListener_OnCheckedChangeListener = null;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for role");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(5)) {
      throw new IllegalStateException("A value is required for initials");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for name");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(6)) {
      throw new IllegalStateException("A value is required for avatarColor");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for email");
    }
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final AssignAssigneesView object,
      final int position) {
    // Fails if the model's state differs from the state recorded when it was added to the
    // controller, which catches setters called after addTo.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final AssignAssigneesView object, int position) {
    // The bound hook runs before the second validation, so a hook that mutates this model is
    // reported as a change made during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    // Called last, after bind has pushed every property, so the view can use all of them together.
    object.useProps();
  }

  @Override
  public AssignAssigneesViewModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    checkedState_Boolean = false;
    highlighted_Boolean = false;
    name_StringAttributeData = new StringAttributeData();
    email_StringAttributeData = new StringAttributeData();
    role_StringAttributeData = new StringAttributeData();
    initials_StringAttributeData = new StringAttributeData();
    avatarColor_StringAttributeData = new StringAttributeData();
    onChangeListener_OnCheckedChangeListener = null;
    super.reset();
    return this;
  }

  @Override
  public void unbind(AssignAssigneesView object) {
    // Clearing the change listener means a recycled view stops calling back into a model it no
    // longer shows.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
    object.setOnChangeListener(null);
  }

  @Override
  public int getDefaultLayout() {
    // A layout resource cannot be used here; buildView creates the view directly.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, AssignAssigneesView object) {
    // The attached hook runs before the base class handles the visibility change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, AssignAssigneesView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void bind(AssignAssigneesView object) {
    super.bind(object);
    object.setHighlighted(highlighted_Boolean);
    object.role = role_StringAttributeData.toString(object.getContext());
    object.initials = initials_StringAttributeData.toString(object.getContext());
    object.name = name_StringAttributeData.toString(object.getContext());
    object.setCheckedState(checkedState_Boolean);
    object.avatarColor = avatarColor_StringAttributeData.toString(object.getContext());
    object.email = email_StringAttributeData.toString(object.getContext());
    object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
  }

  @Override
  public void bind(AssignAssigneesView object, EpoxyModel previousModel) {
    // Diffing bind: if the previous model is another type, nothing can be compared and a full bind
    // runs. Otherwise each attribute is written only when it differs from the previous model's
    // value.
    if (!(previousModel instanceof AssignAssigneesViewModel_)) {
      bind(object);
      return;
    }
    AssignAssigneesViewModel_ that = (AssignAssigneesViewModel_) previousModel;
    // Only the base bind is called here; calling this class's single-argument bind would write
    // every attribute again.
    super.bind(object);
    if (highlighted_Boolean != that.highlighted_Boolean) {
      object.setHighlighted(highlighted_Boolean);
    }
    // Text holders are compared with equals, so a holder carrying the same resource id and
    // arguments is not re-resolved.
    if ((role_StringAttributeData != null ? !role_StringAttributeData.equals(that.role_StringAttributeData) : that.role_StringAttributeData != null)) {
      object.role = role_StringAttributeData.toString(object.getContext());
    }
    if ((initials_StringAttributeData != null ? !initials_StringAttributeData.equals(that.initials_StringAttributeData) : that.initials_StringAttributeData != null)) {
      object.initials = initials_StringAttributeData.toString(object.getContext());
    }
    if ((name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null)) {
      object.name = name_StringAttributeData.toString(object.getContext());
    }
    // For example, if the previous model was unchecked and this one is checked,
    // setCheckedState(true) runs; if both are checked, the view is left alone.
    if (checkedState_Boolean != that.checkedState_Boolean) {
      object.setCheckedState(checkedState_Boolean);
    }
    if ((avatarColor_StringAttributeData != null ? !avatarColor_StringAttributeData.equals(that.avatarColor_StringAttributeData) : that.avatarColor_StringAttributeData != null)) {
      object.avatarColor = avatarColor_StringAttributeData.toString(object.getContext());
    }
    if ((email_StringAttributeData != null ? !email_StringAttributeData.equals(that.email_StringAttributeData) : that.email_StringAttributeData != null)) {
      object.email = email_StringAttributeData.toString(object.getContext());
    }
    // setOnChangeListener runs only when the listener goes from null to non-null or back, matching
    // how equals and hashCode treat it.
    if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
      object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
    }
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Takes the full row in a grid: with 3 spans per row, every item gets all 3.
    return totalSpanCount;
  }

  @Override
  public AssignAssigneesViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  public boolean checkedState() {
    return checkedState_Boolean;
  }

  public AssignAssigneesViewModel_ checkedState(boolean checkedState) {
    // Like every setter, marks the attribute's bit and calls onMutation, which lets the Epoxy base
    // class reject changes made after the model has been added.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.checkedState_Boolean = checkedState;
    return this;
  }

  public boolean highlighted() {
    return highlighted_Boolean;
  }

  public AssignAssigneesViewModel_ highlighted(boolean highlighted) {
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  /**
   * Resolves the name through the given Context, so resource-backed names come back as text.
   */
  public CharSequence getName(Context context) {
    return name_StringAttributeData.toString(context);
  }

  /**
   * Stores a string resource id; the text is resolved only when the row binds or getName is
   * called.
   */
  public AssignAssigneesViewModel_ name(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    name_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignAssigneesViewModel_ name(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    name_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * Stores a plural resource; at resolution the quantity picks the plural form and formatArgs fill
   * its placeholders.
   */
  public AssignAssigneesViewModel_ nameQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    name_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * A null name throws IllegalArgumentException, but the name bit has already been set by then.
   */
  public AssignAssigneesViewModel_ name(CharSequence name) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    name_StringAttributeData.setValue(name);
    return this;
  }

  public CharSequence getEmail(Context context) {
    return email_StringAttributeData.toString(context);
  }

  /**
   * Email setters follow the same pattern as the name setters, using bit 3.
   */
  public AssignAssigneesViewModel_ email(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    email_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignAssigneesViewModel_ email(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    email_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public AssignAssigneesViewModel_ emailQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    email_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * A null email is rejected after bit 3 is set.
   */
  public AssignAssigneesViewModel_ email(CharSequence email) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (email == null) {
      throw new IllegalArgumentException("email cannot be null");
    }
    email_StringAttributeData.setValue(email);
    return this;
  }

  public CharSequence getRole(Context context) {
    return role_StringAttributeData.toString(context);
  }

  /**
   * Role setters use bit 4, the first bit addTo checks.
   */
  public AssignAssigneesViewModel_ role(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    role_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignAssigneesViewModel_ role(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    role_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public AssignAssigneesViewModel_ roleQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    role_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * A null role throws IllegalArgumentException.
   */
  public AssignAssigneesViewModel_ role(CharSequence role) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (role == null) {
      throw new IllegalArgumentException("role cannot be null");
    }
    role_StringAttributeData.setValue(role);
    return this;
  }

  public CharSequence getInitials(Context context) {
    return initials_StringAttributeData.toString(context);
  }

  /**
   * Initials setters use bit 5.
   */
  public AssignAssigneesViewModel_ initials(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    initials_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignAssigneesViewModel_ initials(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    initials_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public AssignAssigneesViewModel_ initialsQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    initials_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * A null initials value throws IllegalArgumentException.
   */
  public AssignAssigneesViewModel_ initials(CharSequence initials) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    if (initials == null) {
      throw new IllegalArgumentException("initials cannot be null");
    }
    initials_StringAttributeData.setValue(initials);
    return this;
  }

  public CharSequence getAvatarColor(Context context) {
    return avatarColor_StringAttributeData.toString(context);
  }

  /**
   * The avatar color is kept as text like the other attributes and assigned to the view's
   * avatarColor field as a resolved string.
   */
  public AssignAssigneesViewModel_ avatarColor(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    avatarColor_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignAssigneesViewModel_ avatarColor(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    avatarColor_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public AssignAssigneesViewModel_ avatarColorQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    avatarColor_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * A null avatarColor throws IllegalArgumentException after bit 6 is set.
   */
  public AssignAssigneesViewModel_ avatarColor(CharSequence avatarColor) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    if (avatarColor == null) {
      throw new IllegalArgumentException("avatarColor cannot be null");
    }
    avatarColor_StringAttributeData.setValue(avatarColor);
    return this;
  }

  public CompoundButton.OnCheckedChangeListener onChangeListener() {
    return onChangeListener_OnCheckedChangeListener;
  }

  /**
   * A model-aware listener is wrapped so the view receives a plain CompoundButton listener; null
   * clears the listener but still sets bit 7.
   */
  public AssignAssigneesViewModel_ onChangeListener(OnModelCheckedChangeListener<AssignAssigneesViewModel_, AssignAssigneesView> onChangeListener) {
    assignedAttributes_epoxyGeneratedModel.set(7);
    onMutation();
    if (onChangeListener == null) {
      this.onChangeListener_OnCheckedChangeListener = null;
    } else {
      this.onChangeListener_OnCheckedChangeListener = new WrappedEpoxyModelCheckedChangeListener<>(onChangeListener);
    }
    return this;
  }

  /**
   * The listener is stored as given; null is accepted.
   */
  public AssignAssigneesViewModel_ onChangeListener(CompoundButton.OnCheckedChangeListener onChangeListener) {
    assignedAttributes_epoxyGeneratedModel.set(7);
    onMutation();
    this.onChangeListener_OnCheckedChangeListener = onChangeListener;
    return this;
  }

  @Override
  public AssignAssigneesView buildView(ViewGroup parent) {
    // Builds the view in code: full parent width, height wrapped to content.
    AssignAssigneesView v = new AssignAssigneesView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public AssignAssigneesViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ layout(int layoutRes) {
    // Always throws, because this view has no layout resource.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public AssignAssigneesViewModel_ id(long id) {
    // Each id overload delegates to the base class and returns this type so chained calls keep
    // access to this model's setters.
    super.id(id);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(CharSequence key, long secondaryKey) {
    super.id(key, secondaryKey);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onBind(OnModelBoundListener<AssignAssigneesViewModel_, AssignAssigneesView> listener) {
    // Registering a hook counts as a mutation, so it must happen before the model is added.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onUnbind(OnModelUnboundListener<AssignAssigneesViewModel_, AssignAssigneesView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public String toString() {
    // The base description is appended after this model's attributes.
    return "AssignAssigneesViewModel_{"
        + "checkedState_Boolean=" + checkedState_Boolean
        + ", highlighted_Boolean=" + highlighted_Boolean
        + ", name_StringAttributeData=" + name_StringAttributeData
        + ", email_StringAttributeData=" + email_StringAttributeData
        + ", role_StringAttributeData=" + role_StringAttributeData
        + ", initials_StringAttributeData=" + initials_StringAttributeData
        + ", avatarColor_StringAttributeData=" + avatarColor_StringAttributeData
        + ", onChangeListener_OnCheckedChangeListener=" + onChangeListener_OnCheckedChangeListener
        + "}"
        + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    // The base class fields are compared first, then listener null-ness, then the booleans and the
    // text holders.
    if (this == o) return true;
    if (!(o instanceof AssignAssigneesViewModel_)) return false;
    if (!super.equals(o)) return false;
    AssignAssigneesViewModel_ that = (AssignAssigneesViewModel_) o;
    // Listeners are compared by null-ness only: a model with a bound hook never equals one
    // without, but any two non-null hooks match.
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
    if (checkedState_Boolean != that.checkedState_Boolean) {
      return false;
    }
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if (name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null) {
      return false;
    }
    if (email_StringAttributeData != null ? !email_StringAttributeData.equals(that.email_StringAttributeData) : that.email_StringAttributeData != null) {
      return false;
    }
    if (role_StringAttributeData != null ? !role_StringAttributeData.equals(that.role_StringAttributeData) : that.role_StringAttributeData != null) {
      return false;
    }
    if (initials_StringAttributeData != null ? !initials_StringAttributeData.equals(that.initials_StringAttributeData) : that.initials_StringAttributeData != null) {
      return false;
    }
    if (avatarColor_StringAttributeData != null ? !avatarColor_StringAttributeData.equals(that.avatarColor_StringAttributeData) : that.avatarColor_StringAttributeData != null) {
      return false;
    }
    if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Listener and boolean terms add 1 or 0. For example, with no listeners and both flags false,
    // each of the first six steps only multiplies by 31. Text holders contribute their own hash,
    // and overflow wraps as usual for int.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (checkedState_Boolean ? 1 : 0);
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (name_StringAttributeData != null ? name_StringAttributeData.hashCode() : 0);
    result = 31 * result + (email_StringAttributeData != null ? email_StringAttributeData.hashCode() : 0);
    result = 31 * result + (role_StringAttributeData != null ? role_StringAttributeData.hashCode() : 0);
    result = 31 * result + (initials_StringAttributeData != null ? initials_StringAttributeData.hashCode() : 0);
    result = 31 * result + (avatarColor_StringAttributeData != null ? avatarColor_StringAttributeData.hashCode() : 0);
    result = 31 * result + (onChangeListener_OnCheckedChangeListener != null ? 1 : 0);
    return result;
  }

  @Override
  public int getViewType() {
    // Overridden so the base class does not derive the view type from a layout, which
    // getDefaultLayout would reject.
    return 0;
  }
}
