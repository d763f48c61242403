package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.content.download.FilterOptions;
import app.login.ViewToggleListener;
import app.ui.binding.LibrarySwitchBinding;

/**
 * The language-filter switch row of the library settings (layout library_switch). The library
 * settings binding hands it the filter state and the toggle listener through the static setters
 * below; the row's own binding colours the label and sets the switch icon from the filter state.
 */
public class LibrarySwitch extends FrameLayout {

    public final LibrarySwitchBinding binding;

    public LibrarySwitch(Context context) {
        this(context, null);
    }

    public LibrarySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LibrarySwitchBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /** Gives the row the library's filter state (the binding's "listener" variable). */
    public static void setFilterOptions(LibrarySwitch view, FilterOptions filterOptions) {
        view.binding.setListener(filterOptions);
    }

    /** Gives the row the listener told about taps on the label (off) and the switch (on). */
    public static void setSettings(LibrarySwitch view, ViewToggleListener settings) {
        view.binding.setItem(settings);
    }

    public static Drawable colorToDrawable(int color) {
        return new ColorDrawable(color);
    }

    /** Shows the switch icon as on (selected) or off. */
    public static void setSwitchState(ImageView switchIcon, boolean on) {
        switchIcon.setSelected(on);
        switchIcon.setActivated(on);
    }
}
