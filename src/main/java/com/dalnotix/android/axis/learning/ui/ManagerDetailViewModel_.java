/*
 * Describes one full-width ManagerDetailView row for an Epoxy list. Callers chain setters to fill
 * a progress value and maximum, a CourseCompletionStatus, five text properties and an optional
 * click listener, then add the model to an EpoxyController. Each setter marks a bit in one shared
 * BitSet, and addTo rejects the model unless the six required properties were set. At bind time
 * the values are copied onto the view, either all of them or only those that differ from the
 * previously bound model, and handlePostBind then calls useProps on the view. equals and hashCode
 * drive Epoxy's diffing, so they compare the same fields that bind copies.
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
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.BitSet;

/**
 * Every setter returns this with the concrete type, so calls chain without casts, for example
 * model.id(1).name("A").progressMax(10).
 */
public class ManagerDetailViewModel_ extends EpoxyModel<ManagerDetailView>
    implements GeneratedModel<ManagerDetailView>, ManagerDetailViewModelBuilder {
  /**
   * Optional lifecycle callbacks. Each one is only called when it is non-null, and equals and
   * hashCode look only at whether it is set, not at which instance it is.
   */
  public OnModelBoundListener<ManagerDetailViewModel_, ManagerDetailView> onModelBoundListener_epoxyGeneratedModel;
  public OnModelUnboundListener<ManagerDetailViewModel_, ManagerDetailView> onModelUnboundListener_epoxyGeneratedModel;
  public OnModelVisibilityStateChangedListener<ManagerDetailViewModel_, ManagerDetailView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  public OnModelVisibilityChangedListener<ManagerDetailViewModel_, ManagerDetailView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Tracks which properties were assigned. Bits are 0 progressValue, 1 progressMax, 2
   * completionStatus, 3 name, 4 username, 5 version, 6 stepProgressText, 7 completed, 8 listener.
   * addTo checks only bits 2 to 7, so both ints and the listener are optional.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(9);
  /**
   * If never set, this stays 0, which is then what bind passes to the view. progressMax_Int below
   * behaves the same way.
   */
  public int progressValue_Int;
  public int progressMax_Int;
  /**
   * Stays null until set; addTo requires bit 2, so a model added to a controller always carries a
   * non-null status.
   */
  public CourseCompletionStatus completionStatus_CourseCompletionStatus;
  /**
   * Each StringAttributeData holds either a literal CharSequence or a string resource with
   * optional format arguments or quantity. It is resolved to text only when a Context is
   * available, at bind time or through the get methods.
   */
  public StringAttributeData name_StringAttributeData = new StringAttributeData();
  public StringAttributeData username_StringAttributeData = new StringAttributeData();
  public StringAttributeData version_StringAttributeData = new StringAttributeData();
  public StringAttributeData stepProgressText_StringAttributeData = new StringAttributeData();
  public StringAttributeData completed_StringAttributeData = new StringAttributeData();
  /**
   * May be null; unbind sets the view's listener back to null, so a recycled view does not keep a
   * click handler from an earlier model.
   */
  public View.OnClickListener listener_OnClickListener;

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo and the debug validation run before the required checks, so a missing
    // property is reported only after the model has been handed to the controller.
    super.addTo(controller);
    addWithDebugValidation(controller);
    // Checks run in this fixed order, so the first missing property in the list is the one named.
    // If both name and username are missing, the message mentions name, because bit 3 is checked
    // before bit 4.
    if (!assignedAttributes_epoxyGeneratedModel.get(6)) {
      throw new IllegalStateException("A value is required for stepProgressText");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for name");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for completionStatus");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(7)) {
      throw new IllegalStateException("A value is required for completed");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(5)) {
      throw new IllegalStateException("A value is required for version");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for username");
    }
  }

  @Override
  public ManagerDetailView buildView(ViewGroup parent) {
    // The view is built in code from the parent's Context. It takes full width and wraps its
    // height, which matches the full span returned by getSpanSize.
    ManagerDetailView v = new ManagerDetailView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public int getDefaultLayout() {
    // No layout resource backs this model, because buildView creates the view directly;
    // layout(int) throws for the same reason.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final ManagerDetailView object, final int position) {
    // Throws if any property was changed after addTo, since the view would otherwise show values
    // that differ from what the diff saw.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ManagerDetailView object, int position) {
    // The bound callback runs after all properties are on the view, so it sees the new values.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    // Checking again after the callback catches a callback that changed the model while it was
    // being bound.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    // useProps is called last, after bind has set every property, so the view receives the
    // complete set of values in one step.
    object.useProps();
  }

  @Override
  public void bind(ManagerDetailView view) {
    super.bind(view);
    // Text properties are assigned straight to view fields, resolved against the view's Context so
    // resource ids and plural quantities become strings here. The ints, the status and the
    // listener go through view methods.
    view.stepProgressText = stepProgressText_StringAttributeData.toString(view.getContext());
    view.progressMax(progressMax_Int);
    view.name = name_StringAttributeData.toString(view.getContext());
    view.setListener(listener_OnClickListener);
    view.completionStatus(completionStatus_CourseCompletionStatus);
    view.completed = completed_StringAttributeData.toString(view.getContext());
    view.progressValue(progressValue_Int);
    view.version = version_StringAttributeData.toString(view.getContext());
    view.username = username_StringAttributeData.toString(view.getContext());
  }

  @Override
  public void bind(ManagerDetailView view, EpoxyModel previousModel) {
    // Without a previous model of this class there is nothing to compare against, so every
    // property is set through the full bind.
    if (!(previousModel instanceof ManagerDetailViewModel_)) {
      bind(view);
      return;
    }
    ManagerDetailViewModel_ that = (ManagerDetailViewModel_) previousModel;
    // Only the properties that differ from the previously bound model are written to the view. For
    // example, if only progressValue went from 3 to 4, just progressValue(4) is called, and
    // handlePostBind still calls useProps afterwards.
    super.bind(view);
    if ((stepProgressText_StringAttributeData == null) ? that.stepProgressText_StringAttributeData != null : !stepProgressText_StringAttributeData.equals(that.stepProgressText_StringAttributeData)) {
      view.stepProgressText = stepProgressText_StringAttributeData.toString(view.getContext());
    }
    if (progressMax_Int != that.progressMax_Int) {
      view.progressMax(progressMax_Int);
    }
    if ((name_StringAttributeData == null) ? that.name_StringAttributeData != null : !name_StringAttributeData.equals(that.name_StringAttributeData)) {
      view.name = name_StringAttributeData.toString(view.getContext());
    }
    // Listeners are compared only by whether they are null, as in equals, so replacing one
    // non-null listener with another leaves the view holding the listener it already had.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      view.setListener(listener_OnClickListener);
    }
    if ((completionStatus_CourseCompletionStatus == null) ? that.completionStatus_CourseCompletionStatus != null : !completionStatus_CourseCompletionStatus.equals(that.completionStatus_CourseCompletionStatus)) {
      view.completionStatus(completionStatus_CourseCompletionStatus);
    }
    if ((completed_StringAttributeData == null) ? that.completed_StringAttributeData != null : !completed_StringAttributeData.equals(that.completed_StringAttributeData)) {
      view.completed = completed_StringAttributeData.toString(view.getContext());
    }
    if (progressValue_Int != that.progressValue_Int) {
      view.progressValue(progressValue_Int);
    }
    if ((version_StringAttributeData == null) ? that.version_StringAttributeData != null : !version_StringAttributeData.equals(that.version_StringAttributeData)) {
      view.version = version_StringAttributeData.toString(view.getContext());
    }
    if ((username_StringAttributeData == null) ? that.username_StringAttributeData != null : !username_StringAttributeData.equals(that.username_StringAttributeData)) {
      view.username = username_StringAttributeData.toString(view.getContext());
    }
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, ManagerDetailView view) {
    // The model's callback is told first, then the base class handles the state change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, ManagerDetailView view) {
    // The same ordering applies to the visible-area callback: this model's listener, then the base
    // class.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public void unbind(ManagerDetailView view) {
    // After the base unbind and the optional unbound callback, clearing the listener keeps the
    // recycled view from sending clicks to this model.
    super.unbind(view);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, view);
    }
    view.setListener(null);
  }

  @Override
  public ManagerDetailViewModel_ onBind(
      OnModelBoundListener<ManagerDetailViewModel_, ManagerDetailView> onModelBoundListener_epoxyGeneratedModel) {
    // onMutation lets Epoxy reject a change made after the model was added to a controller, so
    // callbacks must be set before addTo. The three callback setters that follow use the same
    // guard.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public ManagerDetailViewModel_ onUnbind(
      OnModelUnboundListener<ManagerDetailViewModel_, ManagerDetailView> onModelUnboundListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public ManagerDetailViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ManagerDetailViewModel_, ManagerDetailView> onModelVisibilityStateChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public ManagerDetailViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ManagerDetailViewModel_, ManagerDetailView> onModelVisibilityChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener_epoxyGeneratedModel;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ id(long id) {
    // The id overloads only narrow the return type for chaining; the id itself is stored by the
    // base class and takes part in super.equals.
    super.id(id);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ id(CharSequence key1) {
    super.id(key1);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ id(CharSequence key1, long id1) {
    super.id(key1, id1);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Returns the full span count, so in a grid the row always takes a whole line; with 3 spans it
    // takes all 3.
    return totalSpanCount;
  }

  @Override
  public int getViewType() {
    return 0;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ completionStatus(CourseCompletionStatus completionStatus) {
    // The null check runs before the bit is set, so a rejected null leaves bit 2 unset and addTo
    // will still report completionStatus as missing.
    if (completionStatus == null) {
      throw new IllegalArgumentException("completionStatus cannot be null");
    }
    assignedAttributes_epoxyGeneratedModel.set(2);
    onMutation();
    this.completionStatus_CourseCompletionStatus = completionStatus;
    return this;
  }

  public CourseCompletionStatus completionStatus() {
    return completionStatus_CourseCompletionStatus;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ progressValue(int progressValue) {
    // No range check is made here or against progressMax, so any int is stored and passed to the
    // view unchanged, including negatives or a value above the maximum.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.progressValue_Int = progressValue;
    return this;
  }

  public int progressValue() {
    return progressValue_Int;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ progressMax(int progressMax) {
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.progressMax_Int = progressMax;
    return this;
  }

  public int progressMax() {
    return progressMax_Int;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ username(CharSequence username) {
    // onMutation runs before anything is stored, so calling this after addTo fails without
    // changing the model.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (username == null) {
      throw new IllegalArgumentException("username cannot be null");
    }
    this.username_StringAttributeData.setValue(username);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ username(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.username_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * Resolves the current value with the given Context, literal or resource, the same way bind
   * does.
   */
  public CharSequence getUsername(Context context) {
    return this.username_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ username(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    username_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ usernameQuantityRes(int stringRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.username_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ name(CharSequence name) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    this.name_StringAttributeData.setValue(name);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ name(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.name_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public CharSequence getName(Context context) {
    return this.name_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ name(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    name_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ nameQuantityRes(int stringRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.name_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ listener(View.OnClickListener listener) {
    // Setting this marks bit 8, but addTo never checks it, so the listener may be left unset or
    // set to null.
    assignedAttributes_epoxyGeneratedModel.set(8);
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ listener(
      OnModelClickListener<ManagerDetailViewModel_, ManagerDetailView> callback) {
    assignedAttributes_epoxyGeneratedModel.set(8);
    onMutation();
    // A null callback clears the listener instead of wrapping null, so the view ends up with no
    // click handler.
    if (callback == null) {
      this.listener_OnClickListener = null;
    } else {
      // The wrapper adapts a model-aware callback to a plain View.OnClickListener so the view can
      // use it like any other click listener.
      this.listener_OnClickListener = new WrappedEpoxyModelClickListener<>(callback);
    }
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ stepProgressText(CharSequence stepProgressText) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    if (stepProgressText == null) {
      throw new IllegalArgumentException("stepProgressText cannot be null");
    }
    this.stepProgressText_StringAttributeData.setValue(stepProgressText);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ stepProgressText(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.stepProgressText_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public CharSequence getStepProgressText(Context context) {
    return this.stepProgressText_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ stepProgressText(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    stepProgressText_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ stepProgressTextQuantityRes(int stringRes,
      int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.stepProgressText_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ version(CharSequence version) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    if (version == null) {
      throw new IllegalArgumentException("version cannot be null");
    }
    this.version_StringAttributeData.setValue(version);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ version(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.version_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public CharSequence getVersion(Context context) {
    return this.version_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ version(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    version_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ versionQuantityRes(int stringRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.version_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ completed(CharSequence completed) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    if (completed == null) {
      throw new IllegalArgumentException("completed cannot be null");
    }
    this.completed_StringAttributeData.setValue(completed);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ completed(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    this.completed_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public CharSequence getCompleted(Context context) {
    return this.completed_StringAttributeData.toString(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ completed(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    completed_StringAttributeData.setValue(stringRes);
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ManagerDetailViewModel_ completedQuantityRes(int stringRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    this.completed_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ layout(int layoutRes) {
    // Any layout id is rejected, because the view is always built in code by buildView.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public ManagerDetailViewModel_ reset() {
    // Returns the model to its freshly constructed state: callbacks cleared, all bits cleared so
    // addTo would again demand the required properties, ints back to 0, and new empty text
    // holders.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    progressValue_Int = 0;
    progressMax_Int = 0;
    completionStatus_CourseCompletionStatus = null;
    name_StringAttributeData = new StringAttributeData();
    username_StringAttributeData = new StringAttributeData();
    version_StringAttributeData = new StringAttributeData();
    stepProgressText_StringAttributeData = new StringAttributeData();
    completed_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    // The base reset runs last, after this class's fields are cleared.
    super.reset();
    return this;
  }

  @Override
  public ManagerDetailViewModel_ hide() {
    // hide, show and spanSizeOverride only narrow the return type; visibility and span overrides
    // are kept by the base class.
    super.hide();
    return this;
  }

  @Override
  public ManagerDetailViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ManagerDetailViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public String toString() {
    // Lists each property value followed by the base class description; callbacks are left out.
    return "ManagerDetailViewModel_{" +
        "progressValue_Int=" + progressValue_Int +
        ", progressMax_Int=" + progressMax_Int +
        ", completionStatus_CourseCompletionStatus=" + completionStatus_CourseCompletionStatus +
        ", name_StringAttributeData=" + name_StringAttributeData +
        ", username_StringAttributeData=" + username_StringAttributeData +
        ", version_StringAttributeData=" + version_StringAttributeData +
        ", stepProgressText_StringAttributeData=" + stepProgressText_StringAttributeData +
        ", completed_StringAttributeData=" + completed_StringAttributeData +
        ", listener_OnClickListener=" + listener_OnClickListener +
        "}" + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ManagerDetailViewModel_)) {
      return false;
    }
    // super.equals compares the base class state, such as the id, before any field of this class
    // is checked.
    if (!super.equals(o)) {
      return false;
    }
    ManagerDetailViewModel_ that = (ManagerDetailViewModel_) o;
    // Callbacks and the click listener are compared only by being set or not, so two models that
    // differ only in which non-null callback they hold are equal and Epoxy will not rebind for
    // that change.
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
    if (progressValue_Int != that.progressValue_Int) {
      return false;
    }
    if (progressMax_Int != that.progressMax_Int) {
      return false;
    }
    // Status and text holders are compared by value, so two models built from the same string
    // resource and arguments are equal even when their StringAttributeData instances differ.
    if ((completionStatus_CourseCompletionStatus == null) ? that.completionStatus_CourseCompletionStatus != null : !completionStatus_CourseCompletionStatus.equals(that.completionStatus_CourseCompletionStatus)) {
      return false;
    }
    if ((name_StringAttributeData == null) ? that.name_StringAttributeData != null : !name_StringAttributeData.equals(that.name_StringAttributeData)) {
      return false;
    }
    if ((username_StringAttributeData == null) ? that.username_StringAttributeData != null : !username_StringAttributeData.equals(that.username_StringAttributeData)) {
      return false;
    }
    if ((version_StringAttributeData == null) ? that.version_StringAttributeData != null : !version_StringAttributeData.equals(that.version_StringAttributeData)) {
      return false;
    }
    if ((stepProgressText_StringAttributeData == null) ? that.stepProgressText_StringAttributeData != null : !stepProgressText_StringAttributeData.equals(that.stepProgressText_StringAttributeData)) {
      return false;
    }
    if ((completed_StringAttributeData == null) ? that.completed_StringAttributeData != null : !completed_StringAttributeData.equals(that.completed_StringAttributeData)) {
      return false;
    }
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds fields in the same order as equals with the usual multiplier 31. Each callback adds 1
    // if set and 0 if not, so equal models always hash equally: two models differing only in which
    // non-null listener they hold get the same hash.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    // The raw int is added, so a progressValue of 7 contributes 7 at this step before later
    // multiplications; overflow simply wraps.
    result = 31 * result + progressValue_Int;
    result = 31 * result + progressMax_Int;
    result = 31 * result + (completionStatus_CourseCompletionStatus != null ? completionStatus_CourseCompletionStatus.hashCode() : 0);
    result = 31 * result + (name_StringAttributeData != null ? name_StringAttributeData.hashCode() : 0);
    result = 31 * result + (username_StringAttributeData != null ? username_StringAttributeData.hashCode() : 0);
    result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
    result = 31 * result + (stepProgressText_StringAttributeData != null ? stepProgressText_StringAttributeData.hashCode() : 0);
    result = 31 * result + (completed_StringAttributeData != null ? completed_StringAttributeData.hashCode() : 0);
    // The listener counts as 1 or 0, matching the nullness check in equals.
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }
}
