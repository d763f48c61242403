/*
 * Holds the settings for one programmatically built TeamSelectorView row in an Epoxy list and
 * pushes them onto that view when it is bound. Each setter records its attribute in a bit set and
 * calls onMutation before storing the value. addTo rejects the model unless teamTitle and
 * teamCount were set. bind either applies every value, or applies only those that differ from the
 * previous model. equals and hashCode compare the stored values, but compare listeners only by
 * whether they are null. handlePreBind and handlePostBind check that nothing changed between
 * adding and binding, and useProps runs last.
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

public class TeamSelectorViewModel_ extends EpoxyModel<TeamSelectorView>
    implements GeneratedModel<TeamSelectorView>, TeamSelectorViewModelBuilder {
  public OnModelBoundListener<TeamSelectorViewModel_, TeamSelectorView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<TeamSelectorViewModel_, TeamSelectorView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<TeamSelectorViewModel_, TeamSelectorView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<TeamSelectorViewModel_, TeamSelectorView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Bit index per attribute: 0 maybeDisplayEmptyList, 1 backgroundColor, 2 padding, 3 teamTitle, 4
   * teamCount, 5 listener; only bits 3 and 4 are checked, in addTo.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);

  /**
   * Unset attributes keep these values (false, 0, 0, empty text, no listener), and bind still
   * pushes them to the view.
   */
  public boolean maybeDisplayEmptyList_Boolean = false;
  public int backgroundColor_Int = 0;
  public int padding_Int = 0;
  public StringAttributeData teamTitle_StringAttributeData = new StringAttributeData();
  public StringAttributeData teamCount_StringAttributeData = new StringAttributeData();
  public View.OnClickListener listener_OnClickListener = null;

  @Override
  public void addTo(EpoxyController controller) {
    // The base class registers the model first; the required-attribute checks then run. When both
    // are missing, the teamCount error is thrown because it is checked first.
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for teamCount");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for teamTitle");
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ maybeDisplayEmptyList(boolean maybeDisplayEmptyList) {
    // onMutation gives the base model the chance to detect a change made after the model was added
    // to a controller.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.maybeDisplayEmptyList_Boolean = maybeDisplayEmptyList;
    return this;
  }

  public boolean maybeDisplayEmptyList() {
    return maybeDisplayEmptyList_Boolean;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ backgroundColor(int backgroundColor) {
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.backgroundColor_Int = backgroundColor;
    return this;
  }

  public int backgroundColor() {
    return backgroundColor_Int;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ padding(int padding) {
    assignedAttributes_epoxyGeneratedModel.set(2);
    onMutation();
    this.padding_Int = padding;
    return this;
  }

  public int padding() {
    return padding_Int;
  }

  /**
   * The text is resolved against the given context, so a string resource or a formatted resource
   * becomes the actual characters here rather than at the setter.
   */
  public CharSequence getTeamTitle(Context context) {
    return teamTitle_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamTitle(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.teamTitle_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamTitle(CharSequence teamTitle) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    // Bit 3 and onMutation are already done before this check, so the bit stays set even when a
    // null title is rejected.
    if (teamTitle == null) {
      throw new IllegalArgumentException("teamTitle cannot be null");
    }
    this.teamTitle_StringAttributeData.setValue(teamTitle);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamTitle(int res, Object... args) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.teamTitle_StringAttributeData.setValue(res, args);
    return this;
  }

  /**
   * The plural resource is resolved later, with quantity choosing the plural form and args filling
   * the format placeholders.
   */
  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamTitleQuantityRes(int pluralRes, int quantity,
      Object... args) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.teamTitle_StringAttributeData.setValue(pluralRes, quantity, args);
    return this;
  }

  public CharSequence getTeamCount(Context context) {
    return teamCount_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamCount(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.teamCount_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamCount(CharSequence teamCount) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    // As with teamTitle, bit 4 is set before a null teamCount is rejected.
    if (teamCount == null) {
      throw new IllegalArgumentException("teamCount cannot be null");
    }
    this.teamCount_StringAttributeData.setValue(teamCount);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamCount(int res, Object... args) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.teamCount_StringAttributeData.setValue(res, args);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ teamCountQuantityRes(int pluralRes, int quantity,
      Object... args) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.teamCount_StringAttributeData.setValue(pluralRes, quantity, args);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ listener(View.OnClickListener listener) {
    assignedAttributes_epoxyGeneratedModel.set(5);
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  @SuppressWarnings("unchecked")
  @Override
  public TeamSelectorViewModel_ listener(OnModelClickListener<TeamSelectorViewModel_, TeamSelectorView> listener) {
    assignedAttributes_epoxyGeneratedModel.set(5);
    onMutation();
    if (listener == null) {
      listener_OnClickListener = null;
    } else {
      listener_OnClickListener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public int getDefaultLayout() {
    // The view is always created in buildView, so a layout resource has no meaning here and both
    // layout paths throw.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public TeamSelectorViewModel_ layout(int totallyIgnoredLayoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public TeamSelectorViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback) {
    super.spanSizeOverride(callback);
    return this;
  }

  @Override
  public TeamSelectorView buildView(ViewGroup parent) {
    TeamSelectorView teamSelectorView = new TeamSelectorView(parent.getContext());
    teamSelectorView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return teamSelectorView;
  }

  @Override
  public void bind(final TeamSelectorView view) {
    // Full bind: every attribute is applied. The title and count texts are written straight into
    // view fields, resolved with the view's own context, and the view reads them when useProps
    // runs after binding.
    super.bind(view);
    view.padding(padding_Int);
    view.backgroundColor(backgroundColor_Int);
    view.maybeDisplayEmptyList(maybeDisplayEmptyList_Boolean);
    view.teamCount =  teamCount_StringAttributeData.toString(view.getContext());
    view.setListener(listener_OnClickListener);
    view.teamTitle =  teamTitle_StringAttributeData.toString(view.getContext());
  }

  @Override
  @SuppressWarnings("unchecked")
  public void bind(TeamSelectorView view, EpoxyModel previousModel) {
    if (!(previousModel instanceof TeamSelectorViewModel_)) {
      bind(view);
      return;
    }
    TeamSelectorViewModel_ that = (TeamSelectorViewModel_) previousModel;
    super.bind(view);
    if (padding_Int != that.padding_Int) {
      view.padding(padding_Int);
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      view.backgroundColor(backgroundColor_Int);
    }
    if (maybeDisplayEmptyList_Boolean != that.maybeDisplayEmptyList_Boolean) {
      view.maybeDisplayEmptyList(maybeDisplayEmptyList_Boolean);
    }
    // StringAttributeData is compared by content, so the text is resolved again only when the
    // resource, format arguments or literal text differ.
    if ((teamCount_StringAttributeData != null ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null)) {
       view.teamCount =  teamCount_StringAttributeData.toString(view.getContext());
    }
    // The listener is pushed only when it changes between null and non-null, which matches how
    // equals compares it. One non-null listener replacing another is not applied here.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      view.setListener(listener_OnClickListener);
    }
    if ((teamTitle_StringAttributeData != null ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null)) {
       view.teamTitle =  teamTitle_StringAttributeData.toString(view.getContext());
    }
  }

  @Override
  public void unbind(TeamSelectorView view) {
    super.unbind(view);
    // The unbound callback runs before the click listener is removed, so a recycled view does not
    // keep this model's listener.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, view);
    }
    view.setListener(null);
  }

  @Override
  public TeamSelectorViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public TeamSelectorViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public TeamSelectorViewModel_ onBind(
      OnModelBoundListener<TeamSelectorViewModel_, TeamSelectorView> onModelBoundListener) {
    // Only the nullness of each callback takes part in equals and hashCode, so replacing one
    // callback with another does not make the model differ.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
    return this;
  }

  @Override
  public TeamSelectorViewModel_ onUnbind(
      OnModelUnboundListener<TeamSelectorViewModel_, TeamSelectorView> onModelUnboundListener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
    return this;
  }

  @Override
  public TeamSelectorViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<TeamSelectorViewModel_, TeamSelectorView> onModelVisibilityStateChangedListener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
    return this;
  }

  @Override
  public TeamSelectorViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<TeamSelectorViewModel_, TeamSelectorView> onModelVisibilityChangedListener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, TeamSelectorView view) {
    // The model's own listener is notified before the base class handles the same event.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, TeamSelectorView view) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, view);
  }

  @Override
  public TeamSelectorViewModel_ reset() {
    // Fresh StringAttributeData instances replace the old ones, and the bits are cleared, so addTo
    // again requires teamTitle and teamCount.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    maybeDisplayEmptyList_Boolean = false;
    backgroundColor_Int = 0;
    padding_Int = 0;
    teamTitle_StringAttributeData = new StringAttributeData();
    teamCount_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    super.reset();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final TeamSelectorView view,
      final int position) {
    // Compares the model with its state when it was added; the position is included in the error.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(TeamSelectorView view, int position) {
    // The bound callback runs first; the second check then catches changes made during bind or by
    // that callback. useProps runs last, after all values are in place.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, view, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    view.useProps();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TeamSelectorViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    TeamSelectorViewModel_ that = (TeamSelectorViewModel_) o;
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
    if (maybeDisplayEmptyList_Boolean != that.maybeDisplayEmptyList_Boolean) {
      return false;
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      return false;
    }
    if (padding_Int != that.padding_Int) {
      return false;
    }
    if ((teamTitle_StringAttributeData != null ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null)) {
      return false;
    }
    if ((teamCount_StringAttributeData != null ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null)) {
      return false;
    }
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals with the usual 31 multiplier. Each listener adds 1 when set and 0 when null.
    // For example, two models that differ only in listener presence hash differently.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (maybeDisplayEmptyList_Boolean ? 1 : 0);
    result = 31 * result + backgroundColor_Int;
    result = 31 * result + padding_Int;
    result = 31 * result + (teamTitle_StringAttributeData != null ? teamTitle_StringAttributeData.hashCode() : 0);
    result = 31 * result + (teamCount_StringAttributeData != null ? teamCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TeamSelectorViewModel_{"
        + "maybeDisplayEmptyList_Boolean=" + maybeDisplayEmptyList_Boolean
        + ", backgroundColor_Int=" + backgroundColor_Int
        + ", padding_Int=" + padding_Int
        + ", teamTitle_StringAttributeData=" + teamTitle_StringAttributeData
        + ", teamCount_StringAttributeData=" + teamCount_StringAttributeData
        + ", listener_OnClickListener=" + listener_OnClickListener
        + "}"
        + super.toString();
  }

  @Override
  public int getViewType() {
    return 0;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Returning the full span count makes the row fill the width; in a 3-column grid it takes all
    // 3 columns.
    return totalSpanCount;
  }

  @Override
  public boolean shouldSaveViewState() {
    // Tells Epoxy to save and restore this view's state when it is recycled and bound again.
    return true;
  }
}
