/*
 * Describes one Epoxy list row as a model that builds a TeamMemberEditView in code and copies its
 * properties onto it. Callers chain setters, and each setter records its property in a bit set and
 * calls onMutation. addTo requires both names to be set before the model joins a controller. On
 * display, bind pushes every value to the view, or, when given the previous model, only the values
 * that differ. handlePostBind then runs the bound listener and useProps, and unbind detaches the
 * click listener.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.BitSet;

public class TeamMemberEditViewModel_ extends EpoxyModel<TeamMemberEditView>
    implements GeneratedModel<TeamMemberEditView>,
        TeamMemberEditViewModelBuilder {

  public OnModelBoundListener<TeamMemberEditViewModel_, TeamMemberEditView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<TeamMemberEditViewModel_, TeamMemberEditView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * One bit per property, set by that property's setter: 0 highlighted, 1 hideDividerLine, 2
   * backgroundColor, 3 tint, 4 icon, 5 teamMemberName, 6 userName, 7 listener. Only bits 4, 5 and
   * 6 are read: bind uses bit 4 to choose between the given icon and the default one, and addTo
   * checks bits 5 and 6. reset clears all of them.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(8);
  public boolean highlighted_Boolean = false;
  public boolean hideDividerLine_Boolean = false;
  /**
   * Colors are packed ARGB ints, and 0 is the default when the color is never set. bind still
   * passes 0 to the view unconditionally.
   */
  @ColorInt
  public int backgroundColor_Int = 0;
  @ColorInt
  public int tint_Int = 0;
  public int icon_Int = 0;
  /**
   * Each name holds either text or a resource id with optional format arguments. It is resolved
   * against a Context only when the model is bound or read through its getter.
   */
  public StringAttributeData teamMemberName_StringAttributeData = new StringAttributeData();
  public StringAttributeData userName_StringAttributeData = new StringAttributeData();
  /**
   * May be null, and a null listener is passed to the view as is.
   */
  public View.OnClickListener listener_OnClickListener = null;

  /**
   * Registers with the controller first, then rejects the model if either required name was never
   * set. Example: a model given only teamMemberName has bit 5 but not bit 6, so it throws the
   * userName message. With neither name set, userName is checked first, so its message is the one
   * reported.
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);

    if (!assignedAttributes_epoxyGeneratedModel.get(6)) {
      throw new IllegalStateException("A value is required for userName");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(5)) {
      throw new IllegalStateException("A value is required for teamMemberName");
    }
  }

  /**
   * Equality drives Epoxy's diffing, so two models are equal only when the base state, every plain
   * value and both names match. Listeners count only by whether they are null, so replacing one
   * non-null listener with another does not make the models differ.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TeamMemberEditViewModel_)) return false;
    if (!super.equals(o)) return false;

    TeamMemberEditViewModel_ that = (TeamMemberEditViewModel_) o;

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
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if (hideDividerLine_Boolean != that.hideDividerLine_Boolean) {
      return false;
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      return false;
    }
    if (tint_Int != that.tint_Int) {
      return false;
    }
    if (icon_Int != that.icon_Int) {
      return false;
    }
    if (teamMemberName_StringAttributeData != null ? !teamMemberName_StringAttributeData.equals(that.teamMemberName_StringAttributeData) : that.teamMemberName_StringAttributeData != null) {
      return false;
    }
    if (userName_StringAttributeData != null ? !userName_StringAttributeData.equals(that.userName_StringAttributeData) : that.userName_StringAttributeData != null) {
      return false;
    }
    return (listener_OnClickListener == null) == (that.listener_OnClickListener == null);
  }

  /**
   * Kept consistent with equals: each listener adds only 1 or 0, so swapping one non-null listener
   * for another leaves the hash unchanged. Each step multiplies by 31 and then adds. Example:
   * starting from base hash h with all four model listeners null, the result is h times 31 to the
   * fourth. If highlighted is true, the next step gives that value times 31 plus 1.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (hideDividerLine_Boolean ? 1 : 0);
    result = 31 * result + backgroundColor_Int;
    result = 31 * result + tint_Int;
    result = 31 * result + icon_Int;
    result = 31 * result + (teamMemberName_StringAttributeData != null ? teamMemberName_StringAttributeData.hashCode() : 0);
    result = 31 * result + (userName_StringAttributeData != null ? userName_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  /**
   * Lists the property values but not the four model listeners.
   */
  @Override
  public String toString() {
    return "TeamMemberEditViewModel_{" +
        "highlighted_Boolean=" + highlighted_Boolean +
        ", hideDividerLine_Boolean=" + hideDividerLine_Boolean +
        ", backgroundColor_Int=" + backgroundColor_Int +
        ", tint_Int=" + tint_Int +
        ", icon_Int=" + icon_Int +
        ", teamMemberName_StringAttributeData=" + teamMemberName_StringAttributeData +
        ", userName_StringAttributeData=" + userName_StringAttributeData +
        ", listener_OnClickListener=" + listener_OnClickListener +
        "}" + super.toString();
  }

  /**
   * Full bind, used for a fresh view or one last bound to a different model type. Every property
   * is pushed, and both names are resolved to text with the view's own Context.
   */
  @Override
  public void bind(TeamMemberEditView object) {
    super.bind(object);
    object.setHighlighted(highlighted_Boolean);
    object.backgroundColor(backgroundColor_Int);
    // Without an explicit icon, the view's no-argument icon() is called instead of passing the
    // default value 0.
    if (assignedAttributes_epoxyGeneratedModel.get(4)) {
      object.icon(icon_Int);
    } else {
      object.icon();
    }
    object.setHideDividerLine(hideDividerLine_Boolean);
    object.setListener(listener_OnClickListener);
    object.userName = userName_StringAttributeData.toString(object.getContext());
    object.tint(tint_Int);
    object.teamMemberName = teamMemberName_StringAttributeData.toString(object.getContext());
  }

  /**
   * Partial bind, used when the view already shows previousModel: only properties whose values
   * differ are pushed to the view. A previous model of another type gives no basis for comparison,
   * so the full bind runs instead.
   */
  @Override
  public void bind(TeamMemberEditView object, EpoxyModel previousModel) {
    if (!(previousModel instanceof TeamMemberEditViewModel_)) {
      bind(object);
      return;
    }
    TeamMemberEditViewModel_ that = (TeamMemberEditViewModel_) previousModel;
    super.bind(object);
    if (highlighted_Boolean != that.highlighted_Boolean) {
      object.setHighlighted(highlighted_Boolean);
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      object.backgroundColor(backgroundColor_Int);
    }
    // If this model sets an icon, it is pushed only when the value changed. If this model sets
    // none but the previous one did, icon() restores the default. Example: previous icon 7 set and
    // current unset gives icon(); both unset gives no call.
    if (assignedAttributes_epoxyGeneratedModel.get(4)) {
      if (icon_Int != that.icon_Int) {
        object.icon(icon_Int);
      }
    } else if (that.assignedAttributes_epoxyGeneratedModel.get(4)) {
      object.icon();
    }
    if (hideDividerLine_Boolean != that.hideDividerLine_Boolean) {
      object.setHideDividerLine(hideDividerLine_Boolean);
    }
    // Matches equals: only a change between null and non-null reaches the view, so a different
    // non-null listener is not pushed here.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    // Names are compared as unresolved data and are resolved with the view's Context only when
    // they differ.
    if (userName_StringAttributeData != null ? !userName_StringAttributeData.equals(that.userName_StringAttributeData) : that.userName_StringAttributeData != null) {
      object.userName = userName_StringAttributeData.toString(object.getContext());
    }
    if (tint_Int != that.tint_Int) {
      object.tint(tint_Int);
    }
    if (teamMemberName_StringAttributeData != null ? !teamMemberName_StringAttributeData.equals(that.teamMemberName_StringAttributeData) : that.teamMemberName_StringAttributeData != null) {
      object.teamMemberName = teamMemberName_StringAttributeData.toString(object.getContext());
    }
  }

  /**
   * Runs before binding. It throws with this message if the model's state no longer matches what
   * it was when the model was added to the controller.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder holder, TeamMemberEditView object, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The order matters. The bound listener sees the view with all properties already set. The
   * second check then catches a listener or bind that changed the model, and useProps runs last on
   * the view.
   */
  @Override
  public void handlePostBind(TeamMemberEditView object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  /**
   * The unbound listener runs first. The click listener is then cleared so a recycled view keeps
   * no reference to this model's handler.
   */
  @Override
  public void unbind(TeamMemberEditView object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
    object.setListener(null);
  }

  /**
   * Creates the view in code with the parent's Context, using MarginLayoutParams for full width
   * and content height.
   */
  @Override
  public TeamMemberEditView buildView(ViewGroup parent) {
    TeamMemberEditView v = new TeamMemberEditView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  /**
   * Always spans the full row of a grid, whatever the position or item count.
   */
  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }

  @Override
  public int getViewType() {
    return 0;
  }

  /**
   * No layout resource backs this view, so both this method and layout(int) throw, and buildView
   * is the only way the view is created.
   */
  @Override
  public int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public TeamMemberEditViewModel_ layout(
      @LayoutRes
      int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  /**
   * Each listener setter calls onMutation before assigning, so the base model can flag changes
   * made after the model was added to a controller.
   */
  @Override
  public TeamMemberEditViewModel_ onBind(
      OnModelBoundListener<TeamMemberEditViewModel_, TeamMemberEditView> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ onUnbind(
      OnModelUnboundListener<TeamMemberEditViewModel_, TeamMemberEditView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * Returns every property to its field default and clears the assigned bits. Both names get fresh
   * empty data so no earlier value is shared. The base reset runs last.
   */
  @Override
  public TeamMemberEditViewModel_ reset() {
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    this.highlighted_Boolean = false;
    this.hideDividerLine_Boolean = false;
    this.backgroundColor_Int = 0;
    this.tint_Int = 0;
    this.icon_Int = 0;
    this.teamMemberName_StringAttributeData = new StringAttributeData();
    this.userName_StringAttributeData = new StringAttributeData();
    this.listener_OnClickListener = null;
    super.reset();
    return this;
  }

  /**
   * Calls the registered listener first, then the base handling.
   */
  @Override
  public void onVisibilityStateChanged(int visibilityState, TeamMemberEditView view) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, TeamMemberEditView view) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  /**
   * Each property setter marks its bit and calls onMutation before storing the value, then returns
   * this for chaining. The getter beside it returns the stored value without checking the bit.
   */
  public TeamMemberEditViewModel_ highlighted(boolean highlighted) {
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  public boolean highlighted() {
    return highlighted_Boolean;
  }

  public TeamMemberEditViewModel_ hideDividerLine(boolean hideDividerLine) {
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.hideDividerLine_Boolean = hideDividerLine;
    return this;
  }

  public boolean hideDividerLine() {
    return hideDividerLine_Boolean;
  }

  public TeamMemberEditViewModel_ backgroundColor(@ColorInt int backgroundColor) {
    assignedAttributes_epoxyGeneratedModel.set(2);
    onMutation();
    this.backgroundColor_Int = backgroundColor;
    return this;
  }

  @ColorInt
  public int backgroundColor() {
    return backgroundColor_Int;
  }

  public TeamMemberEditViewModel_ tint(@ColorInt int tint) {
    assignedAttributes_epoxyGeneratedModel.set(3);
    onMutation();
    this.tint_Int = tint;
    return this;
  }

  @ColorInt
  public int tint() {
    return tint_Int;
  }

  /**
   * Resource ID of the icon; when not set, the view's default icon is used.
   */
  public TeamMemberEditViewModel_ icon(int icon) {
    assignedAttributes_epoxyGeneratedModel.set(4);
    onMutation();
    this.icon_Int = icon;
    return this;
  }

  public int icon() {
    return icon_Int;
  }

  /**
   * Rejects null with IllegalArgumentException. The text, string resource, formatted resource and
   * plural forms all mark bit 5, so any one of them satisfies the check in addTo, and each later
   * call replaces the earlier value.
   */
  public TeamMemberEditViewModel_ teamMemberName(CharSequence teamMemberName) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    if (teamMemberName == null) {
      throw new IllegalArgumentException("teamMemberName cannot be null");
    }
    this.teamMemberName_StringAttributeData.setValue(teamMemberName);
    return this;
  }

  /**
   * Resolves the stored text, string resource or plural against the given Context.
   */
  public CharSequence getTeamMemberName(Context context) {
    return this.teamMemberName_StringAttributeData.toString(context);
  }

  /**
   * Id of resource holding the value of teamMemberName
   */
  public TeamMemberEditViewModel_ teamMemberName(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.teamMemberName_StringAttributeData.setValue(stringRes);
    return this;
  }

  /**
   * Id of resource holding the value of teamMemberName
   */
  public TeamMemberEditViewModel_ teamMemberName(@StringRes int stringRes, Object... formatArgs) {
    // The format arguments are stored with the resource id and applied when the string is
    // resolved, not here.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.teamMemberName_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * plurals id for teamMemberName
   */
  public TeamMemberEditViewModel_ teamMemberNameQuantityRes(@PluralsRes int pluralRes,
      int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.teamMemberName_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * Same rules as teamMemberName, tracked in bit 6 and checked first by addTo.
   */
  public TeamMemberEditViewModel_ userName(CharSequence userName) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    if (userName == null) {
      throw new IllegalArgumentException("userName cannot be null");
    }
    this.userName_StringAttributeData.setValue(userName);
    return this;
  }

  public CharSequence getUserName(Context context) {
    return this.userName_StringAttributeData.toString(context);
  }

  /**
   * Id of resource holding the value of userName
   */
  public TeamMemberEditViewModel_ userName(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.userName_StringAttributeData.setValue(stringRes);
    return this;
  }

  /**
   * Id of resource holding the value of userName
   */
  public TeamMemberEditViewModel_ userName(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.userName_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * plurals id for userName
   */
  public TeamMemberEditViewModel_ userNameQuantityRes(@PluralsRes int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.userName_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * Stores the plain listener. Null is allowed and clears it.
   */
  public TeamMemberEditViewModel_ listener(@Nullable View.OnClickListener listener) {
    assignedAttributes_epoxyGeneratedModel.set(7);
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  /**
   * Wraps a model-aware click listener in WrappedEpoxyModelClickListener, while null clears the
   * stored listener. Either way, bit 7 is set.
   */
  public TeamMemberEditViewModel_ listener(OnModelClickListener<TeamMemberEditViewModel_, TeamMemberEditView> onClickListener) {
    assignedAttributes_epoxyGeneratedModel.set(7);
    onMutation();
    if (onClickListener == null) {
      listener_OnClickListener = null;
    } else {
      listener_OnClickListener = new WrappedEpoxyModelClickListener<>(onClickListener);
    }
    return this;
  }

  /**
   * The id, span and visibility overrides only delegate to the base model. They narrow the return
   * type so a chain keeps access to this model's setters.
   */
  @Override
  public TeamMemberEditViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ id(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ id(CharSequence id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ id(CharSequence id1, CharSequence... idN) {
    super.id(id1, idN);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ id(Number... hash) {
    super.id(hash);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ spanSizeOverride(
      @Nullable SpanSizeOverrideCallback callback) {
    super.spanSizeOverride(callback);
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public TeamMemberEditViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  /**
   * Returns true, so Epoxy saves and restores this view's state across recycling.
   */
  @Override
  public boolean shouldSaveViewState() {
    return true;
  }

  @Override
  public TeamMemberEditViewModel_ hide() {
    super.hide();
    return this;
  }
}
