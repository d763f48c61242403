/*
 * Epoxy model that feeds an ActiveTeamCourseView, built in code rather than from a layout, with a
 * cover colour, completion text, title, member count and click listener. Each setter marks the
 * attribute in a BitSet (0 coverColor, 1 completionText, 2 title, 3 memberCount, 4 listener),
 * calls onMutation and stores the value. addTo then requires title and memberCount. bind copies
 * every value into the view, while bind with a previous model copies only values that differ from
 * it. Callbacks and the click listener count in equals and hashCode only by whether they are set.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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

public class ActiveTeamCourseViewModel_ extends EpoxyModel<ActiveTeamCourseView>
        implements GeneratedModel<ActiveTeamCourseView>, ActiveTeamCourseViewModelBuilder {
    /**
     * Optional lifecycle callbacks; each setter replaces the previous one and null removes it.
     */
    public OnModelBoundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelBoundListener_epoxyGeneratedModel;
    public OnModelUnboundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelUnboundListener_epoxyGeneratedModel;
    public OnModelVisibilityStateChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    public OnModelVisibilityChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Records which attributes have been assigned, by the indices listed for the setters; addTo
     * reads bits 2 and 3 and reset clears them all.
     */
    public final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(5);

    /**
     * Attributes that are never set keep 0 and are still bound to the view as 0.
     */
    public int coverColor_Int = 0;
    public int completionText_Int = 0;
    /**
     * Holds either literal text or a string or plural resource with format arguments; it is turned
     * into text only against the view's context at bind time.
     */
    public StringAttributeData title_StringAttributeData = new StringAttributeData();
    public StringAttributeData memberCount_StringAttributeData = new StringAttributeData();
    /**
     * null means no click handling; unbind always clears the view's listener.
     */
    public View.OnClickListener listener_OnClickListener = null;

    /**
     * Runs before binding; throws if any setter ran after the model was added to the controller,
     * since every setter calls onMutation.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder epoxyHolder, final ActiveTeamCourseView object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);

    }

    /**
     * The bound callback runs first and the validation follows, so a setter called from inside
     * that callback is still caught. useProps runs last, after bind has assigned every prop.
     */
    @Override
    public void handlePostBind(final ActiveTeamCourseView object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);

        object.useProps();
    }

    /**
     * Two models are equal when base state, both ints and both text data match, and each callback
     * and the click listener are set on both or on neither. Replacing one non-null listener with
     * another therefore does not make models unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ActiveTeamCourseViewModel_)) return false;
        if (!super.equals(o)) return false;

        ActiveTeamCourseViewModel_ that = (ActiveTeamCourseViewModel_) o;

        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
        if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
        if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
        if (coverColor_Int != that.coverColor_Int) {
            return false;
        }
        if (completionText_Int != that.completionText_Int) {
            return false;
        }
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            return false;
        }
        if (memberCount_StringAttributeData != null ? !memberCount_StringAttributeData.equals(that.memberCount_StringAttributeData) : that.memberCount_StringAttributeData != null) {
            return false;
        }
        if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors equals: each callback and the listener add 1 if set and 0 if not, so equal models
     * hash alike. With only coverColor 5 set, the steps after super.hashCode contribute just that
     * 5 plus the text data hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + coverColor_Int;
        result = 31 * result + completionText_Int;
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        result = 31 * result + (memberCount_StringAttributeData != null ? memberCount_StringAttributeData.hashCode() : 0);
        result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ActiveTeamCourseViewModel_{" +
                "coverColor_Int=" + coverColor_Int +
                ", completionText_Int=" + completionText_Int +
                ", title_StringAttributeData=" + title_StringAttributeData +
                ", memberCount_StringAttributeData=" + memberCount_StringAttributeData +
                ", listener_OnClickListener=" + listener_OnClickListener +
                "}" + super.toString();
    }

    /**
     * The view is made in buildView, so both this method and layout(int) throw rather than
     * supplying a layout resource.
     */
    @Override
    public int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    /**
     * Each id overload delegates to EpoxyModel and returns this typed as the subclass so calls can
     * be chained.
     */
    @Override
    public ActiveTeamCourseViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
	public ActiveTeamCourseViewModel_ id(long id, long idUnhashedLength) {
        super.id(id, idUnhashedLength);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ id(CharSequence id) {
        super.id(id);
        return this;
    }

    @Override
	public ActiveTeamCourseViewModel_ id(CharSequence id, long idUnhashedLength) {
        super.id(id, idUnhashedLength);
        return this;
    }

    @Override
        public ActiveTeamCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    /**
     * show, hide and spanSizeOverride only narrow the return type for chaining.
     */
    @Override
    public ActiveTeamCourseViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * Marks bit 0 and calls onMutation before storing, so a change made after the model was added
     * is reported.
     */
    @Override
    public ActiveTeamCourseViewModel_ coverColor(int coverColor) {
        assignedAttributes_epoxyGeneratedModel.set(0);
        onMutation();
        this.coverColor_Int = coverColor;
        return this;
    }

    public int coverColor() {
        return coverColor_Int;
    }

    @Override
    public ActiveTeamCourseViewModel_ completionText(int completionText) {
        assignedAttributes_epoxyGeneratedModel.set(1);
        onMutation();
        this.completionText_Int = completionText;
        return this;
    }

    public int completionText() {
        return completionText_Int;
    }

    /**
     * The bit is set and onMutation runs before the null check, so a null title throws but leaves
     * bit 2 already marked.
     */
    @Override
    public ActiveTeamCourseViewModel_ title(CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        this.title_StringAttributeData.setValue(title);
        return this;
    }

    /**
     * quantity selects the plural form and formatArgs fill its placeholders; nothing is resolved
     * until bind supplies a context.
     */
    @Override
    public ActiveTeamCourseViewModel_ titleQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        this.title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ title(@StringRes int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        this.title_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ title(@StringRes int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(2);
        this.title_StringAttributeData.setValue(stringRes);
        return this;
    }

    /**
     * Resolves the stored text with the given context, for example turning a string resource id
     * into its text.
     */
    public CharSequence getTitle(Context context) {
        return title_StringAttributeData.toString(context);
    }

    /**
     * Same order as title: bit 3 and onMutation come before the null check that throws.
     */
    @Override
    public ActiveTeamCourseViewModel_ memberCount(CharSequence memberCount) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        if (memberCount == null) {
            throw new IllegalArgumentException("memberCount cannot be null");
        }
        this.memberCount_StringAttributeData.setValue(memberCount);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ memberCountQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.memberCount_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ memberCount(@StringRes int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.memberCount_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ memberCount(@StringRes int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.memberCount_StringAttributeData.setValue(stringRes);
        return this;
    }

    public CharSequence getMemberCount(Context context) {
        return memberCount_StringAttributeData.toString(context);
    }

    /**
     * Stored as given, and null is accepted to remove click handling.
     */
    @Override
    public ActiveTeamCourseViewModel_ listener(View.OnClickListener listener) {
        assignedAttributes_epoxyGeneratedModel.set(4);
        onMutation();
        this.listener_OnClickListener = listener;
        return this;
    }

    public android.view.View.OnClickListener listener() {
        return listener_OnClickListener;
    }

    /**
     * The model-aware listener is wrapped into a plain View.OnClickListener so the view can use
     * it; null clears the listener.
     */
    @Override
    public ActiveTeamCourseViewModel_ listener(OnModelClickListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
        assignedAttributes_epoxyGeneratedModel.set(4);
        onMutation();
        if (listener == null) {
            this.listener_OnClickListener = null;
        } else {
            this.listener_OnClickListener = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ onBind(OnModelBoundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ onUnbind(OnModelUnboundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public ActiveTeamCourseViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The registered callback runs before the base class handling; with no callback only the base
     * class runs.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, ActiveTeamCourseView object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, ActiveTeamCourseView object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    /**
     * Returns every attribute and callback to its starting value and clears all bits, so addTo
     * again requires title and memberCount. The text holders are replaced with new instances
     * instead of being cleared.
     */
    @Override
    public ActiveTeamCourseViewModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        coverColor_Int = 0;
        completionText_Int = 0;
        title_StringAttributeData = new StringAttributeData();
        memberCount_StringAttributeData = new StringAttributeData();
        listener_OnClickListener = null;
        super.reset();
        return this;
    }

    /**
     * The model is handed to the controller before the checks run. memberCount (bit 3) is tested
     * before title (bit 2), so a model missing both fails with the memberCount message.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        super.addWithDebugValidation(controller);

        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for memberCount");
        }

        if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
            throw new IllegalStateException("A value is required for title");
        }

    }

    /**
     * Always takes the full row; in a grid of 3 spans it returns 3.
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
     * completionText and coverColor go through view methods, while title and memberCount are
     * resolved with the view's context and written straight into its fields.
     */
    @Override
    public void bind(ActiveTeamCourseView object) {
        super.bind(object);
        object.completionText(completionText_Int);
        object.coverColor(coverColor_Int);
        object.memberCount = memberCount_StringAttributeData.toString(object.getContext());
        object.setListener(listener_OnClickListener);
        object.title = title_StringAttributeData.toString(object.getContext());
    }

    /**
     * A previous model of another class gets a full bind. Otherwise only values that differ are
     * pushed: with the same text but a new coverColor, only coverColor is called. The listener is
     * pushed only when one side is null and the other is not, matching equals.
     */
    @Override
    public void bind(ActiveTeamCourseView object, EpoxyModel otherModel) {
        if (!(otherModel instanceof ActiveTeamCourseViewModel_)) {
            bind(object);
            return;
        }
        ActiveTeamCourseViewModel_ that = (ActiveTeamCourseViewModel_) otherModel;
        super.bind(object);

        if (completionText_Int != that.completionText_Int) {
            object.completionText(completionText_Int);
        }
        if (coverColor_Int != that.coverColor_Int) {
            object.coverColor(coverColor_Int);
        }
        if (memberCount_StringAttributeData != null ? !memberCount_StringAttributeData.equals(that.memberCount_StringAttributeData) : that.memberCount_StringAttributeData != null) {
            object.memberCount = memberCount_StringAttributeData.toString(object.getContext());
        }
        if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
            object.setListener(listener_OnClickListener);
        }
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
            object.title = title_StringAttributeData.toString(object.getContext());
        }
    }

    /**
     * The base class runs first, then the unbind callback, and finally the click listener is
     * cleared so a recycled view does not keep it.
     */
    @Override
    public void unbind(ActiveTeamCourseView object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
        object.setListener(null);
    }

    /**
     * Built from the parent's context with full width and content height; margin layout params let
     * the parent apply margins.
     */
    @Override
    public ActiveTeamCourseView buildView(ViewGroup parent) {
        ActiveTeamCourseView v = new ActiveTeamCourseView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }
}
