/*
 * Binds a five-control bar to an observable FilterOptions (courseState) and a TouchStateListener
 * (learnerProfile) using androidx data binding. Setters and property-change callbacks only set
 * bits in dirtyFlags and request a rebind. executeBindings later snapshots and clears those bits,
 * calls just the FilterOptions getters whose bits are set, and pushes the results into the
 * controls' selected, enabled and visibility states. Clicks go through ClickAdapter instances,
 * which carry a source id back into onPositionClick; that method forwards to learnerProfile and
 * reads courseState at click time. Every change to dirtyFlags outside executeBindings' local copy
 * happens under this object's lock.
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

public class PlayerControlsAltBinding extends NavigationBarBinding implements ClickAdapter.ClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit map: 0x1 is a new courseState or a field-0 change, 0x2 a new learnerProfile, and 0x4,
     * 0x8, 0x10, 0x20 and 0x40 are FilterOptions fields 6, 4, 14, 25 and 5. 0x80 means a full
     * refresh. The -1 start value is overwritten by invalidateAll at the end of the constructor.
     */
    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    public final View.OnClickListener leftButtonClickListener;
    public final View.OnClickListener rightButtonClickListener;
    public final View.OnClickListener centerButtonClickListener;
    public final View.OnClickListener centerIconClickListener;
    public final View.OnClickListener leftIconClickListener;

    public PlayerControlsAltBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public PlayerControlsAltBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 of bindings is the root layout and slots 1 to 5 are the controls handed to the
        // superclass. The 1 is the number of observed objects, matching the single slot 0 that
        // setCourseState registers.
        super(bindingComponent, root, 1
                , (android.widget.ImageButton) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageButton) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageButton) bindings[4]
        );
        // Clears the tags that mapBindings used to locate these views.
        this.leftButton.setTag(null);
        this.leftIcon.setTag(null);
        this.centerButton.setTag(null);
        this.centerIcon.setTag(null);
        this.rightButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // listeners
        leftButtonClickListener = new ClickAdapter(this, 5);
        rightButtonClickListener = new ClickAdapter(this, 4);
        centerButtonClickListener = new ClickAdapter(this, 2);
        centerIconClickListener = new ClickAdapter(this, 3);
        leftIconClickListener = new ClickAdapter(this, 1);
        // Must come after the listeners are created, because the 0x80 pass it schedules attaches
        // them to the controls.
        invalidateAll();
    }

    /**
     * Maps each observed property id to its own dirty bit and returns true so a rebind is
     * scheduled; an unlisted id returns false and causes no work. Field 0 sets the same bit as
     * replacing the whole object, so every getter is read again. Example: a change to field 25
     * sets 0x20, which only the 0xa1 test sees, so only the center icon's selected state is
     * refreshed.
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
        else if (fieldId == 4) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 14) {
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
        // Moves observation from the old object to the new one before storing it, so later changes
        // on the previous FilterOptions no longer mark this binding dirty; a null argument just
        // drops the registration.
        updateRegistration(0, CourseState);
        this.courseState = CourseState;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that property 17 changed; requestRebind then
        // schedules executeBindings rather than running it immediately.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setLearnerProfile(TouchStateListener LearnerProfile) {
        // The listener is read only during click handling, never in executeBindings, so 0x2 is
        // left out of the 0xfd mask and a new listener by itself updates no view.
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
                    // Reads the current courseState rather than the last bound value, so the flag
                    // passed on is current even while a rebind is still pending.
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

        // Copies and clears the bits under the lock so the view updates below run without holding
        // it; a change arriving meanwhile sets fresh bits for the next pass instead of being lost.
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

        // 0xfd is every bit except 0x2, so the getters are read only when courseState or one of
        // its fields may have changed. With courseState null, every flag stays false.
        if ((dirtyFlags & 0xfdL) != 0) {


            // Each mask is 0x80 and 0x1 plus one field bit: 0xa1 adds 0x20 (field 25), 0xc1 adds
            // 0x40 (field 5), 0x91 adds 0x10 (field 14), 0x85 adds 0x4 (field 6) and 0x89 adds 0x8
            // (field 4).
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
            if (((dirtyFlags & 0x91L) != 0)) {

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
            if (((dirtyFlags & 0x89L) != 0)) {

                if (viewModel != null) {
                    // read ViewModel.isEnabled
                    viewModelIsEnabled = viewModel.isEnabled();
                }
                if((dirtyFlags & 0x89L) != 0) {
                    if(viewModelIsEnabled) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // When enabled the center button is hidden, and when not enabled it is shown; with
                // courseState null the flag stays false, so the button is VISIBLE.
                viewModelIsEnabledViewGONEViewVISIBLE = viewModelIsEnabled ? View.GONE : View.VISIBLE;
            }
        }
        // Listeners are attached only on a full refresh, because the listener objects are final
        // and never change after construction.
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
            // Here field 4 drives visibility and field 14 drives setEnabled below, though both
            // values come from isEnabled.
            this.centerButton.setVisibility(viewModelIsEnabledViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            this.centerButton.setEnabled(viewModelIsReplay);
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
                // Replaces the bits rather than adding to them. Every mask includes 0x80, so the
                // next pass still reads all getters and refreshes every control.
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
