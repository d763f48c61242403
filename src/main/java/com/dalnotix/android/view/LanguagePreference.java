/*
 * Preference whose row is painted with an orange drawable while selected and white otherwise.
 * getView tags the row layout with this preference, and applyBackground paints only a row whose
 * tag still points here, so a row reused for another preference is left to that one.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnotix.android.R;

public class LanguagePreference extends Preference {
	
	public Context context;
	public boolean selected;
	public RelativeLayout rowLayout;
	public Drawable selectedBackground;
	
	public LanguagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public LanguagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LanguagePreference(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * rowLayout exists only after getView, so before that only the flag is kept. Deselecting
	 * paints the background white, as applyBackground does.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		applyBackground();
	}
	
	public void applyBackground() {
		// Rows can be handed back as convertView for another preference, which retags them; this
		// one's stale rowLayout then fails the check and is not repainted.
		if(rowLayout != null && rowLayout.getTag(R.id.preference_with_summary_item_layout) == this) {
			if(selected)
				rowLayout.setBackground(selectedBackground);
			else
				rowLayout.setBackgroundColor(Color.WHITE);
		}
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		
		rowLayout = (RelativeLayout)view.findViewById(R.id.preference_with_summary_item_layout);
		if(rowLayout != null)
			rowLayout.setTag(R.id.preference_with_summary_item_layout, this);
		applyBackground();
		
		return view;
	}

	public final void initialize(Context context) {
		this.context = context;
		// The drawable is loaded once per instance and reused for every repaint.
		selectedBackground = context.getResources().getDrawable(R.drawable.orange_rectangle);
	}
}
