/*
 * Sets the text of a suggestions header to one of two string resources, depending on a single
 * boolean. setSuggestionVisible stores the flag, marks bit 0x1 dirty and requests a rebind.
 * executeBindings then reads the flag and writes the chosen string into suggestionText. The layout
 * has no observed fields, so rebinding is driven only by this setter and invalidateAll.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;

/**
 * Data binding implementation for Inkdoc Suggestions header.
 */
public class SuggestionsHeaderBinding extends InkdocSuggestionBinding {

    public static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * No views are looked up by ID; mapBindings fills the two slots without a table, and the
     * constructor reads slot 0 as the header and slot 1 as the text.
     */
    public static final SparseIntArray viewsWithIds = null;

    /**
     * Bit 0x1 marks a new suggestionVisible and 0x2 a full rebind; -1 marks all work pending until
     * the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;

    public final LinearLayout headerLayout;

    public SuggestionsHeaderBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        boolean suggestionVisible = this.suggestionVisible;
        String suggestionTextJavaLangStringSuggestionVisibleSuggestionCollectionSuggestionsSuggestionSuggestions = null;
        // Mask 3 covers both bits, so either a changed flag or a full rebind recomputes and sets
        // the text.
        if ((dirtyFlags & 3L) != 0L) {
            if ((dirtyFlags & 3L) != 0L) {
                if (suggestionVisible) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
            Resources resources;
            int stringId;
            // For example, true selects inkdoc_collection_suggestions and false selects
            // inkdoc_suggestions, both read from the text view's own resources.
            if (suggestionVisible) {
                resources = this.suggestionText.getResources();
                stringId = R.string.inkdoc_collection_suggestions;
            } else {
                resources = this.suggestionText.getResources();
                stringId = R.string.inkdoc_suggestions;
            }
            suggestionTextJavaLangStringSuggestionVisibleSuggestionCollectionSuggestionsSuggestionSuggestions = resources.getString(stringId);
        }
        if ((dirtyFlags & 3L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.suggestionText, suggestionTextJavaLangStringSuggestionVisibleSuggestionCollectionSuggestionsSuggestionSuggestions);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every field change is ignored and returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void setSuggestionVisible(boolean suggestionVisible) {
        this.suggestionVisible = suggestionVisible;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public SuggestionsHeaderBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            );
        this.suggestionText.setTag(null);
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.suggestionVisible == variableId) {
            // Casts and unboxes the value, so a null or non-Boolean variable throws instead of
            // returning false.
            setSuggestionVisible((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }
}
