/*
 * Declares the data-binding base for the inkdoc_suggestion layout. It exposes the suggestion text
 * view and a visibility flag that a subclass sets. The static inflate methods create the layout
 * through ViewDataBinding.inflateInternal with either the default component or one the caller
 * gives.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;

public abstract class InkdocSuggestionBinding extends ViewDataBinding {
    /**
     * Holds the last value that setSuggestionVisible stored. It defaults to false until that
     * method runs.
     */
    public boolean suggestionVisible;

    public final TextView suggestionText;

    public InkdocSuggestionBinding(Object obj, View view, int localFieldCount, TextView textView) {
        super(obj, view, localFieldCount);
        this.suggestionText = textView;
    }

    public abstract void setSuggestionVisible(boolean suggestionVisible);

    public static InkdocSuggestionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Uses the default DataBindingComponent from DataBindingUtil.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static InkdocSuggestionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object obj) {
        // The cast holds only if the binding class registered for inkdoc_suggestion is this type
        // or one of its subclasses.
        return (InkdocSuggestionBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.inkdoc_suggestion, viewGroup, attachToParent, obj);
    }
}
