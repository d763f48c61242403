/*
 * Holds the state of one course-edit row in an Epoxy list and pushes it onto an
 * AssignCourseEditView. Setters store values in fields and mark bits in
 * assignedAttributes_epoxyGeneratedModel, and addTo refuses the model unless title and version
 * were set. When Epoxy binds, buildView creates the view in code, and bind copies either every
 * prop or only those that differ from the previously bound model. handlePostBind then fires the
 * bound listener and calls useProps on the view. equals and hashCode cover every prop, so Epoxy's
 * diffing can tell when a row needs rebinding.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;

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

public class AssignCourseEditViewModel_ extends EpoxyModel<AssignCourseEditView> implements GeneratedModel<AssignCourseEditView>, AssignCourseEditViewModelBuilder {
  public OnModelBoundListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelBoundListener_epoxyGeneratedModel;

  public OnModelUnboundListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelUnboundListener_epoxyGeneratedModel;

  public OnModelVisibilityStateChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  public OnModelVisibilityChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * bind applies this color only when bit 0 is set; otherwise it calls the view's no-argument
   * squareColor(), so an unset color is not sent as 0.
   */
  public int squareColor_Int;

  /**
   * highlighted defaults to false, and a full bind always passes it on to the view.
   */
  public boolean highlighted_Boolean = false;

  /**
   * Tracks which setters have run: bit 0 is squareColor, bit 1 highlighted, bit 2 title and bit 3
   * version.
   */
  public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(4);

  /**
   * These hold the text in whatever form was set (literal, resource, formatted or plural) until
   * bind resolves it with the view's Context.
   */
  public StringAttributeData title_StringAttributeData = new StringAttributeData();

  public StringAttributeData version_StringAttributeData = new StringAttributeData();

  @Override
  public void addTo(EpoxyController controller) {
    // super.addTo and the debug check run first; then a missing title or version throws
    // IllegalStateException, so a row cannot enter the controller without both.
    super.addTo(controller);
    addWithDebugValidation(controller);

    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for title");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for version");
    }
  }

  @Override
  public AssignCourseEditView buildView(ViewGroup parent) {
    // The view is built in code and fills the parent's width while wrapping its content height.
    AssignCourseEditView v = new AssignCourseEditView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public void handlePreBind(EpoxyViewHolder holder, AssignCourseEditView object, int position) {
    // Throws if a setter changed the model after it was added, because the bound row would then no
    // longer match the model Epoxy diffed.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void bind(AssignCourseEditView object) {
    super.bind(object);
    // A full bind writes every prop, including highlighted when it is false.
    object.setHighlighted(highlighted_Boolean);
    if (assignedAttributes_epoxyGeneratedModel.get(0)) {
      object.squareColor(squareColor_Int);
    } else {
      object.squareColor();
    }
    // Text is resolved against the view's Context here, so resource and plural forms become a
    // string only at bind time.
    object.title = title_StringAttributeData.toString(object.getContext());
    object.version = version_StringAttributeData.toString(object.getContext());
  }

  @Override
  public void bind(AssignCourseEditView object, EpoxyModel other) {
    // This is the partial rebind, used when Epoxy passes the previously bound model. A model of
    // another type gets a full bind; otherwise only props that differ are written.
    if (!(other instanceof AssignCourseEditViewModel_)) {
      bind(object);
      return;
    }
    AssignCourseEditViewModel_ that = (AssignCourseEditViewModel_) other;
    super.bind(object);
    if (highlighted_Boolean != that.highlighted_Boolean) {
      object.setHighlighted(highlighted_Boolean);
    }
    if (assignedAttributes_epoxyGeneratedModel.get(0)) {
      if (squareColor_Int != that.squareColor_Int) {
        object.squareColor(squareColor_Int);
      }
    } else if (that.assignedAttributes_epoxyGeneratedModel.get(0)) {
      object.squareColor();
    }
    // Text is compared as StringAttributeData, not as resolved text, so switching from a resource
    // to an equal literal still rewrites the field.
    if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      object.title = title_StringAttributeData.toString(object.getContext());
    }
    if (version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null) {
      object.version = version_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public void handlePostBind(AssignCourseEditView object, int position) {
    // The bound listener runs first. The state check then catches a bind or listener that changed
    // the model, and useProps runs last, once every field has been written.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  @Override
  public AssignCourseEditViewModel_ reset() {
    // Returns the model to its initial state for reuse: listeners are cleared, all assigned bits
    // are cleared so addTo again requires title and version, and the text holders are replaced
    // with fresh ones.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    squareColor_Int = 0;
    highlighted_Boolean = false;
    title_StringAttributeData = new StringAttributeData();
    version_StringAttributeData = new StringAttributeData();
    super.reset();
    return this;
  }

  /**
   * This row has no layout resource because buildView creates the view, so both layout hooks throw
   * UnsupportedOperationException.
   */
  @Override
  public int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public AssignCourseEditViewModel_ layout(int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public AssignCourseEditViewModel_ onBind(OnModelBoundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    // onMutation throws if the model is changed after being added to a controller, so listeners
    // must be set while the model is being built.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ onUnbind(OnModelUnboundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(AssignCourseEditView object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public AssignCourseEditViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, AssignCourseEditView object) {
    // The listener sees the change before the base class handles it.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public AssignCourseEditViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, AssignCourseEditView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Returns the stored value; it does not show whether highlighted was ever set.
   */
  public boolean highlighted() {
    return highlighted_Boolean;
  }

  @Override
  public AssignCourseEditViewModel_ highlighted(boolean highlighted) {
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ title(int titleRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    this.title_StringAttributeData.setValue(titleRes);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ title(int titleRes, Object... titleFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    this.title_StringAttributeData.setValue(titleRes, titleFormatArgs);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ title(CharSequence title) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    if (title == null) {
      throw new IllegalArgumentException("title cannot be null");
    }
    this.title_StringAttributeData.setValue(title);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ titleQuantityRes(int titleQuantityRes, int quantity,
      Object... titleQuantityFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    this.title_StringAttributeData.setValue(titleQuantityRes, quantity, titleQuantityFormatArgs);
    return this;
  }

  /**
   * Resolves the stored title against the caller's Context, the same way bind does.
   */
  public CharSequence getTitle(Context context) {
    return title_StringAttributeData.toString(context);
  }

  @Override
  public AssignCourseEditViewModel_ version(int versionRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.version_StringAttributeData.setValue(versionRes);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ version(int versionRes, Object... versionFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.version_StringAttributeData.setValue(versionRes, versionFormatArgs);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ version(CharSequence version) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (version == null) {
      throw new IllegalArgumentException("version cannot be null");
    }
    this.version_StringAttributeData.setValue(version);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ versionQuantityRes(int versionQuantityRes,
      int quantity, Object... versionQuantityFormatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.version_StringAttributeData.setValue(versionQuantityRes, quantity, versionQuantityFormatArgs);
    return this;
  }

  public CharSequence getVersion(Context context) {
    return version_StringAttributeData.toString(context);
  }

  /**
   * Returns 0 when squareColor was never set; check bit 0 to tell that case apart from an explicit
   * 0.
   */
  public int squareColor() {
    return squareColor_Int;
  }

  @Override
  public AssignCourseEditViewModel_ squareColor(int squareColor) {
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.squareColor_Int = squareColor;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AssignCourseEditViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AssignCourseEditViewModel_ that = (AssignCourseEditViewModel_) o;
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
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      return false;
    }
    if (version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals field by field, with each listener contributing 1 when it is set and 0 when
    // it is not.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + squareColor_Int;
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AssignCourseEditViewModel_{" +
        "squareColor_Int=" + squareColor_Int +
        ", highlighted_Boolean=" + highlighted_Boolean +
        ", title_StringAttributeData=" + title_StringAttributeData +
        ", version_StringAttributeData=" + version_StringAttributeData +
        "}" + super.toString();
  }

  @Override
  public AssignCourseEditViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(long key, long value) {
    super.id(key, value);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(CharSequence id) {
    super.id(id);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(CharSequence key, long value) {
    super.id(key, value);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public int getViewType() {
    return 0;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }
}
