/*
 * Binds a five-control bar to an observable FilterOptions (courseState) and a TouchStateListener
 * (learnerProfile). Setters and field-change callbacks mark bits in dirtyFlags under this object's
 * lock and request a rebind. executeBindings takes and clears those bits, calls only the getters
 * whose inputs may have changed, and applies the results to the controls. Clicks reach
 * onPositionClick through ClickAdapter source ids and are forwarded to learnerProfile, with some
 * branches passing a flag read from courseState at that moment.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.login.TouchStateListener;
import app.content.download.FilterOptions;
import listeners.ClickAdapter;

public class PlayerControlsBinding extends NavigationBarBinding implements ClickAdapter.ClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x1 for the whole courseState, 0x2 for learnerProfile, and 0x4, 0x8, 0x10, 0x20 and
     * 0x40 for fields 6, 14, 4, 25 and 5. 0x80 forces everything. The constructor's closing
     * invalidateAll replaces the -1 start value.
     */
    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    public final View.OnClickListener rightButtonClickListener;
    public final View.OnClickListener leftButtonClickListener;
    public final View.OnClickListener centerButtonClickListener;
    public final View.OnClickListener centerIconClickListener;
    public final View.OnClickListener leftIconClickListener;

    public PlayerControlsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public PlayerControlsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is the root and bindings[1] to bindings[5] are the controls passed to the
        // superclass; the 1 declares one observed object, the slot-0 courseState.
        super(bindingComponent, root, 1
                , (android.widget.ImageButton) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageButton) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageButton) bindings[4]
        );
        // Removes the tags mapBindings read when locating these views.
        this.leftButton.setTag(null);
        this.leftIcon.setTag(null);
        this.centerButton.setTag(null);
        this.centerIcon.setTag(null);
        this.rightButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Associates the root view with this binding object.
        setRootTag(root);
        // listeners
        rightButtonClickListener = new ClickAdapter(this, 4);
        leftButtonClickListener = new ClickAdapter(this, 5);
        centerButtonClickListener = new ClickAdapter(this, 2);
        centerIconClickListener = new ClickAdapter(this, 3);
        leftIconClickListener = new ClickAdapter(this, 1);
        // Runs last so the 0x80 pass it schedules finds the listeners already built.
        invalidateAll();
    }

    /**
     * Each known field id gets its own bit, and true is returned so a rebind follows; other ids
     * return false and trigger nothing. Field 0 reuses the whole-object bit, forcing every getter
     * to be read. Example: field 14 sets 0x8, which the 0x89 tests catch, so only the center
     * button's enabled state is recomputed.
     */
    public final boolean onViewModelChanged(FilterOptions ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((FilterOptions) object, fieldId);
        }
        return false;
    }

    @Override
    public void setCourseState(FilterOptions CourseState) {
        // Switches observation to the new object before storing it, so the old FilterOptions stops
        // feeding dirty bits; passing null removes the registration.
        updateRegistration(0, CourseState);
        this.courseState = CourseState;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Property 17 is announced to observers of this binding, and the actual view update is
        // deferred to the scheduled executeBindings.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setLearnerProfile(TouchStateListener LearnerProfile) {
        // Only click handling uses this value, so its bit 0x2 is excluded from the 0xfd mask and
        // changing it alone touches no view.
        this.learnerProfile = LearnerProfile;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public final void onPositionClick(int sourceId, View view) {
        switch(sourceId) {
            case 2: {
                    boolean viewModelLearnerProfile = learnerProfile != null;
                    if (viewModelLearnerProfile) {
                        learnerProfile.onTouchCancel(view);
                    }
                break;
            }
            case 3: {
                    // Uses courseState as it is now, not the value from the last binding pass.
                    FilterOptions viewModelCourseState = courseState;
                    boolean viewModelLearnerProfile = learnerProfile != null;
                    boolean viewModelCourseStateLearnerProfile = (viewModelLearnerProfile) && (viewModelCourseState != null);
                    if (viewModelCourseStateLearnerProfile) {
                        boolean viewModelCourseStateIsShowAll = viewModelCourseState.isShowAll();
                        learnerProfile.onFocusChanged(view, viewModelCourseStateIsShowAll);
                    }
                break;
            }
            case 4: {
                    boolean viewModelLearnerProfile = learnerProfile != null;
                    if (viewModelLearnerProfile) {
                        learnerProfile.onTouchDown(view);
                    }
                break;
            }
            case 5: {
                    boolean viewModelLearnerProfile = learnerProfile != null;
                    if (viewModelLearnerProfile) {
                        learnerProfile.onTouchUp(view);
                    }
                break;
            }
            case 1: {
                    FilterOptions viewModelCourseState = courseState;
                    boolean viewModelLearnerProfile = learnerProfile != null;
                    boolean viewModelCourseStateLearnerProfile = (viewModelLearnerProfile) && (viewModelCourseState != null);
                    if (viewModelCourseStateLearnerProfile) {
                        boolean viewModelCourseStateIsLanguageFilter = viewModelCourseState.isLanguageFilter();
                        learnerProfile.onHoverChanged(view, viewModelCourseStateIsLanguageFilter);
                    }
                break;
            }
        }
    }

    @Override
    public void executeBindings() {

        // Snapshot and reset happen under the lock while view work runs outside it; bits set by
        // changes during the updates survive for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelIsShowAll = false;
        int viewModelIsEnabledViewGONEViewVISIBLE = 0;
        boolean viewModelIsLanguageFilter = false;
        boolean viewModelIsReplay = false;
        boolean viewModelIsEnabled = false;
        boolean viewModelIsFavorites = false;
        FilterOptions viewModel = courseState;

        // Skips all getter calls when only 0x2 is set. Each local stays false if courseState is
        // null.
        if ((dirtyFlags & 0xfdL) != 0) {


            // Masks combine 0x80, 0x1 and one field bit: 0xa1 (field 25), 0xc1 (field 5), 0x89
            // (field 14), 0x85 (field 6) and 0x91 (field 4).
            if (((dirtyFlags & 0xa1L) != 0)) {

                if (viewModel != null) {
                    // read ViewModel.isShowAll
                    viewModelIsShowAll = viewModel.isShowAll();
                }
            }
            if (((dirtyFlags & 0xc1L) != 0)) {

                if (viewModel != null) {
                    // read ViewModel.isFavorites
                    viewModelIsFavorites = viewModel.isFavorites();
                }
            }
            if (((dirtyFlags & 0x89L) != 0)) {

                if (viewModel != null) {
                    // read ViewModel.isEnabled (property 14)
                    viewModelIsReplay = viewModel.isEnabled();
                }
            }
            if (((dirtyFlags & 0x85L) != 0)) {

                if (viewModel != null) {
                    // read ViewModel.isLanguageFilter
                    viewModelIsLanguageFilter = viewModel.isLanguageFilter();
                }
            }
            if (((dirtyFlags & 0x91L) != 0)) {

                if (viewModel != null) {
                    // read ViewModel.isEnabled
                    viewModelIsEnabled = viewModel.isEnabled();
                }
                if((dirtyFlags & 0x91L) != 0) {
                    if(viewModelIsEnabled) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // An enabled state gives GONE and a disabled one VISIBLE; a null courseState
                // leaves the flag false, so the center button shows.
                viewModelIsEnabledViewGONEViewVISIBLE = viewModelIsEnabled ? View.GONE : View.VISIBLE;
            }
        }
        // The listeners are final, so they need attaching only on the forced 0x80 pass.
        if ((dirtyFlags & 0x80L) != 0) {
            this.leftButton.setOnClickListener(leftButtonClickListener);
            this.leftIcon.setOnClickListener(leftIconClickListener);
            this.centerButton.setOnClickListener(centerButtonClickListener);
            this.centerIcon.setOnClickListener(centerIconClickListener);
            this.rightButton.setOnClickListener(rightButtonClickListener);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.leftButton.setSelected(viewModelIsFavorites);
        }
        if ((dirtyFlags & 0x85L) != 0) {
            this.leftIcon.setSelected(viewModelIsLanguageFilter);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            // Field 14 maps to setEnabled here, while field 4 maps to visibility just below; both
            // read isEnabled.
            this.centerButton.setEnabled(viewModelIsReplay);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            this.centerButton.setVisibility(viewModelIsEnabledViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            this.centerIcon.setSelected(viewModelIsShowAll);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Overwrites the bits with 0x80. Every mask contains 0x80, so all controls refresh
                // on the next pass.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.courseState == variableId) {
            setCourseState((FilterOptions) variable);
        } else if (BR.learnerProfile == variableId) {
            setLearnerProfile((TouchStateListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
