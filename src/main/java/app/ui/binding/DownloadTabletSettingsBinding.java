/*
 * Binds a tablet settings panel with a downloaded-content switch and a language row to a
 * LibraryOptions model and a ContentListener presenter. Setters and observed option changes only
 * OR bits into dirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock and refreshes just the views whose inputs changed. The switch and icon report
 * user input through adapter listeners that call into whichever presenter is set at that moment.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.library.LibraryOptions;

import listeners.CheckedChangeAdapter;
import listeners.ClickAdapter;
import app.content.download.ContentListener;
import app.library.util.ViewBindings;

import java.util.Set;

/**
 * Data binding implementation of settings view.
 */
public class DownloadTabletSettingsBinding extends TabletSettingsBinding implements CheckedChangeAdapter.CheckedListener, ClickAdapter.ClickListener {

    public static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps layout IDs to slots 5 to 12 of the 13-slot bindings array; slots 0 to 4, which the
     * constructor also reads, hold views not listed here.
     */
    public static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.language_image, 5);
        viewsWithIds.put(R.id.language_text_block, 6);
        viewsWithIds.put(R.id.language_text, 7);
        viewsWithIds.put(R.id.download_tablet_settings_view, 8);
        viewsWithIds.put(R.id.downloaded_image, 9);
        viewsWithIds.put(R.id.downloaded_text_block, 10);
        viewsWithIds.put(R.id.downloaded_text, 11);
        viewsWithIds.put(R.id.downloaded_summary, 12);
    }

    /**
     * Bit set of pending work. 0x1 means options was replaced or its field 0 changed, 0x2 the
     * presenter was set, 0x4, 0x8 and 0x10 option fields 1, 12 and 22 changed, and 0x20 a full
     * rebind. Starting at -1 marks everything pending until the constructor's invalidateAll
     * overwrites it.
     */
    public long dirtyFlags = -1L;

    public DownloadTabletSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return hasOptionChanged((LibraryOptions) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setOptions(LibraryOptions libraryOptions) {
        updateRegistration(0, libraryOptions);
        this.libraryOptions = libraryOptions;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setPresenter(ContentListener presenter) {
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Maps a field change on the options object to its dirty bit and returns true so a rebind
     * follows; any other field ID returns false and is ignored. For example, fieldId 12 sets 0x8,
     * which executeBindings matches through mask 0x29 to refresh the language summary.
     */
    public final boolean hasOptionChanged(LibraryOptions options, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPositionClick(int _internalCallbackPosition, View view) {
        // presenter
        ContentListener presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.onRefresh();
        }
    }

    @Override
    public final void onPositionChecked(int _internalCallbackPosition, CompoundButton switch_,
            boolean toggleSwitchOnCheckedLangObject) {
        // presenter
        ContentListener presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.onEnabledChanged(toggleSwitchOnCheckedLangObject);
        }
    }

    @Override
    protected void executeBindings() {
        // Taking the flags and clearing them in one locked step means a setter that runs during
        // this pass sets fresh bits for the next pass rather than being lost.
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // options
        LibraryOptions options = this.libraryOptions;
        // options.isShowDownloaded()
        boolean optionsIsShowDownloaded = false;
        // options.getAvailableLanguages()
        Set optionsGetAvailableLanguages = null;
        // options.getLanguagePreferences()
        Set optionsGetLanguagePreferences = null;
        // Each mask is 0x20 and 0x1 plus the bit for one options field: 0x25 for available
        // languages, 0x29 for language preferences and 0x31 for show-downloaded, with 0x3d their
        // union. The presenter bit 0x2 is in none of them because the callbacks read the presenter
        // directly.
        if ((dirtyFlags & 0x3dL) != 0L) {
            if ((dirtyFlags & 0x25L) != 0L) {
                // With null options the values keep their defaults, false and null, and those are
                // still pushed to the views below.
                if (options != null) {
                    // read options.getAvailableLanguages()
                    optionsGetAvailableLanguages = options.getAvailableLanguages();
                }
            }
            if ((dirtyFlags & 0x29L) != 0L) {
                if (options != null) {
                    // read options.getLanguagePreferences()
                    optionsGetLanguagePreferences = options.getLanguagePreferences();
                }
            }
            if ((dirtyFlags & 0x31L) != 0L) {
                if (options != null) {
                    // read options.isShowDownloaded()
                    optionsIsShowDownloaded = options.isShowDownloaded();
                }
            }
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            ViewBindings.setSwitchChecked(this.toggleSwitch, optionsIsShowDownloaded);
        }
        // Listeners are attached only on a full rebind, which the constructor's invalidateAll
        // guarantees for the first pass.
        if ((dirtyFlags & 0x20L) != 0L) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.toggleSwitch, this.checkedChangeListener, null);
            this.iconView.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x29L) != 0L) {
            ViewBindings.setLanguageSummary(this.titleView, optionsGetLanguagePreferences);
        }
        if ((dirtyFlags & 0x25L) != 0L) {
            ViewBindings.setLanguageVisibility(this.contentLayout, optionsGetAvailableLanguages);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending bits with the full-rebind bit,
                // which every mask in executeBindings includes.
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public DownloadTabletSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Passes 1 as the local field count, matching the single observed slot 0 used for options.
        // Slots map to fields by position: bindings[4] becomes toggleSwitch, bindings[3] iconView,
        // bindings[2] titleView, bindings[1] contentLayout and bindings[0] rootLayout.
        super(bindingComponent, root, 1
            , (Switch) bindings[4]
            , (LinearLayout) bindings[8]
            , (ImageView) bindings[9]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[10]
            , (ImageView) bindings[3]
            , (ImageView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[0]
            );
        this.toggleSwitch.setTag(null);
        this.iconView.setTag(null);
        this.titleView.setTag(null);
        this.contentLayout.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Both adapters are given this binding, which implements their listener interfaces through
        // onPositionChecked and onPositionClick. They are created before invalidateAll so the
        // first pass attaches non-null listeners.
        this.checkedChangeListener = new CheckedChangeAdapter(this, 2);
        this.clickListener = new ClickAdapter(this, 1);
        invalidateAll();
    }

    public final View.OnClickListener clickListener;

    public final CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.options == variableId) {
            setOptions((LibraryOptions) variable);
        } else if (BR.presenter == variableId) {
            setPresenter((ContentListener) variable);
        } else {
            return false;
        }
        return true;
    }
}
