/*
 * Abstract base for the tablet settings data binding. It holds the five views and the two
 * variables that a concrete subclass reads and writes, and declares the setters for those
 * variables. The inflate methods inflate tablet_settings_view through the data binding library and
 * cast the resulting binding to this type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.R;
import com.dalnotix.android.library.LibraryOptions;

import app.content.download.ContentListener;

/**
 * Data binding implementation of settings view.
 */
public abstract class TabletSettingsBinding extends ViewDataBinding {

    public final Switch toggleSwitch;

    public final ImageView iconView;

    public final TextView titleView;

    public final LinearLayout contentLayout;

    public final LinearLayout rootLayout;


    /**
     * Written by the concrete setOptions and read when bindings are executed; it may be null until
     * set.
     */
    public LibraryOptions libraryOptions;

    public ContentListener presenter;

    /**
     * Eight of the thirteen views are accepted but not kept; the switch, icon, title, content
     * layout and root layout become fields.
     */
    public TabletSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Switch toggleSwitch, LinearLayout downloadSettingsView, ImageView downloadedImage,
            TextView downloadedSummary, TextView downloadedText, LinearLayout downloadedTextBlock,
            ImageView iconView, ImageView languageImage, TextView titleView, TextView languageText,
            LinearLayout languageTextBlock, LinearLayout contentLayout, LinearLayout rootLayout) {
        super( _bindingComponent, _root, _localFieldCount);
        this.toggleSwitch = toggleSwitch;
        this.iconView = iconView;
        this.titleView = titleView;
        this.contentLayout = contentLayout;
        this.rootLayout = rootLayout;
    }

    public abstract void setOptions(LibraryOptions libraryOptions);

    public abstract void setPresenter(ContentListener contentListener);

    public static TabletSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Uses the data binding library's default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TabletSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The binding returned is whatever the library creates for tablet_settings_view, cast to
        // this type.
        return (TabletSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.tablet_settings_view,
            root, attachToRoot, bindingComponent);
    }
}
