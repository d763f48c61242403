package com.dalnotix.android.view;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.R;

import app.library.util.DebugLog;

/**
 * Extension of {@link android.preference.TwoStatePreference} that displays a 2 state selector and whose value represents
 * whether or not grid view is enabled.
 */
public class CellViewPreference extends TwoStatePreference {
    public static final String LOG_TAG = CellViewPreference.class.getSimpleName();

    /**
     * The stored boolean means grid when checked and list when unchecked.
     */
    public ConstraintLayout preferenceLayout;

    public RadioGroup cellViewSelector;

    /**
     * Constructs a preference from an Activity Context
     *
     * @param context The Context that this preference will inflate into
     */
    public CellViewPreference(Context context) {
        super(context);
        // Persistent, so the grid or list choice is saved under this preference's key.
        setPersistent(true);
    }

    /**
     * Constructs a preference from a {@link Context} and retrieves any custom XML attributes provided in XML
     *
     * @param context The Context that this preference will inflate into
     * @param attrs Custom XML attributes provided in XML
     */
    public CellViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);
    }

    /**
     * Constructs a preference from a {@link Context}, custom XML attributes provided in XML and a default style
     * attribute.
     *
     * @param context The Context that this preference will inflate into
     * @param attrs Custom XML attributes provided in XML
     * @param defStyleAttr The theme style that defines the style of this preference
     */
    public CellViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPersistent(true);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);

        // The bound layout must hold preference_with_list_selector containing cell_view_selector,
        // or the lookups below fail with a null.
        preferenceLayout = view.findViewById(R.id.preference_with_list_selector);
        cellViewSelector = preferenceLayout.findViewById(R.id.cell_view_selector);

        //Set the initial state
        cellViewSelector.check(isChecked() ? R.id.grid_selector : R.id.list_selector);

        // The listener is attached after the initial check, so restoring the state does not call
        // setChecked. Each bind replaces the previous listener.
        cellViewSelector.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            DebugLog.logVerbose(LOG_TAG, String.format("Grid selected %s", (R.id.grid_selector == checkedId)));
            setChecked(R.id.grid_selector == checkedId);
        });

        return view;
    }
}
