package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotix.android.R;
import com.dalnotix.s9object.Notation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * NotebookEntryView is used to display 3 types of content:
 * 1. Date headers of the format: "May 29, 2012"
 * 2. Notes that were taken on an exhibit.
 * 3. Notes whose exhibit has no name, in this case we just display the untitled label instead of the usual text.
 *
 */
public class NotebookEntryView extends RelativeLayout {

	/**
	 * Shared by every instance. SimpleDateFormat is not thread-safe, so format only from the UI
	 * thread. Locale.US keeps month names in English whatever the device locale is.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

	// defaults for the styling properties
	public static Integer backgroundGrayColor = null;
	/**
	 * These statics are shared by all instances and cached from the first view's resources. A null
	 * value means "not loaded yet", and loadDefaults fills each one only while it is null.
	 */
	public static Integer blueDividerColor = null;
	public static Integer textGrayColor = null;
	public static Integer blackColor = null;
	public static Integer transparentColor = null;
	/**
	 * This single span object is reused to highlight every note's text.
	 */
	public static BackgroundColorSpan highlightSpan = null;

	/**
	 * Both sizes are in pixels, from getDimensionPixelSize, which is why they are applied with
	 * COMPLEX_UNIT_PX.
	 */
	public static Float headerTextSize = null;
	public static Float textSize = null;

	public static String untitledText = null;

	//UI elements
	public TextView itemText;
	public TextView noteText;
	public TextView subheaderText;
	public TextView optionalSubheaderText;
	public TextView headerText;
	public ImageView blueIcon;
	public View divider;
	
	// content
	public Notation currentNote = null;

	public NotebookEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs before onFinishInflate and before any show method, so the statics are set by the
		// time they are read.
		loadDefaults();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		itemText = (TextView) findViewById(R.id.notebook_item_text);
		noteText = (TextView) findViewById(R.id.notebook_item_note);
		subheaderText = (TextView) findViewById(R.id.notebook_item_subheader);
		optionalSubheaderText = (TextView) findViewById(R.id.notebook_item_optional_subheader);
		headerText = (TextView) findViewById(R.id.notebook_item_header);
		divider = findViewById(R.id.notebook_item_divider);
		blueIcon = (ImageView) findViewById(R.id.notebook_blue_icon);
	}

	public void hideDivider() {
		divider.setVisibility(GONE);
	}

	/**
	 * Looks up resources on the first call to avoid doing it again later
	 */
	public final void loadDefaults() {
		if(headerTextSize == null) {
			headerTextSize = (float) getResources().getDimensionPixelSize(R.dimen.default_notebook_header_text_size);
		}
		if(textSize == null) {
			textSize = (float) getResources().getDimensionPixelSize(R.dimen.default_notebook_text_size);
		}
		
		if(backgroundGrayColor == null) {
			backgroundGrayColor = getResources().getColor(R.color.notebook_background_gray);
		}
		if(blueDividerColor == null) {
			blueDividerColor = getResources().getColor(R.color.notebook_blue_divider);
		}
		if(textGrayColor == null) {
			textGrayColor = getResources().getColor(R.color.notebook_text_gray);
		}
		if(blackColor == null) {
			blackColor = getResources().getColor(R.color.black);
		}
		if(transparentColor == null) {
			transparentColor = getResources().getColor(R.color.transparent);
		}
		if(highlightSpan == null) {
			highlightSpan = new BackgroundColorSpan(getResources().getColor(R.color.notebook_highlight_yellow));
		}
		if(untitledText == null) {
			untitledText = getResources().getString(R.string.untitled_exhibit);
		}
	}
	
	/**
	 * Used to display date information, as seen in the notebook. Date must not be null.
	 * 
	 * @param date The date to display.
	 * @param scale The scale to use, used to adjust the size of the view.
	 */
	public void showDate(Date date, double scale) {
		// format throws on a null date. The icon is hidden here after showHeader has made it
		// visible.
		showHeader(dateFormat.format(date), scale);
		blueIcon.setVisibility(View.INVISIBLE);
	}

	/** Used to display a note */
	public void showNote(Notation note, String optionalSubHeader, String subHeader, double scale) {
		// Runs first; the lines below override part of what it set. They make the optional
		// subheader visible again, turn the subheader black and replace the date it wrote there.
		showNoteContent(note, scale);

		optionalSubheaderText.setVisibility(View.VISIBLE);
		optionalSubheaderText.setTypeface(null, Typeface.BOLD);
		subheaderText.setTextColor(blackColor);

		//If the exhibit name is missing, display the untitled label instead
		if (subHeader == null) {
			subheaderText.setText(untitledText);
		} else {
			subheaderText.setText(Html.fromHtml(subHeader));
		}
		
		if (TextUtils.isEmpty(optionalSubHeader)) {
			optionalSubheaderText.setText("");
		} else {
			optionalSubheaderText.setText(Html.fromHtml(optionalSubHeader));
		}

		LayoutParams dotParams = (LayoutParams) blueIcon.getLayoutParams();
		// The view may be recycled between headers and notes, so each show method re-anchors the
		// dot to its own baseline.
		dotParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.notebook_item_subheader);
		blueIcon.setVisibility(View.VISIBLE);
		

		divider.setBackgroundColor(blueDividerColor);
	}

	/** Used to display a header */
	public void showHeader(String header, double scale) {
		//Reset the attributes specific to NoteView
		currentNote = null;
		// Resetting currentNote makes getNote return null for header rows.
		optionalSubheaderText.setVisibility(GONE);

		// Example: a 24 px default header size at scale 1.5 gives 36 px.
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize * (float) scale);
		subheaderText.setVisibility(GONE);
		itemText.setVisibility(GONE);
		noteText.setVisibility(GONE);

		headerText.setVisibility(View.VISIBLE);
		
		LayoutParams dotParams = (LayoutParams) blueIcon.getLayoutParams();
		dotParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.notebook_item_header);
		blueIcon.setVisibility(View.VISIBLE);
		
		//If passed a null header, show the untitled label
		if (header == null) {
			headerText.setText(untitledText);
		} else {
			headerText.setText(Html.fromHtml(header));	
		}
		
		divider.setBackgroundColor(blueDividerColor);
		divider.setVisibility(View.VISIBLE);
		
		// showNoteContent sets a drawable background, so a recycled note row needs this reset to
		// look like a header.
		setBackgroundColor(transparentColor);
	}

	/** Populates the subheader, itemText, and noteText views */
	public void showNoteContent(Notation note, double scale) {
		currentNote = note;

		subheaderText.setVisibility(View.VISIBLE);
		noteText.setVisibility(View.VISIBLE);
		optionalSubheaderText.setVisibility(View.GONE);
		headerText.setVisibility(View.GONE);
		
		// displayDate is in seconds and Date takes milliseconds. Example: 1.5 becomes 1500 ms.
		Date displayDate = new Date((long) (note.displayDate * 1000.0));
		subheaderText.setText(dateFormat.format(displayDate));
		subheaderText.setTextColor(textGrayColor);
		
		if (note.text != null) {
			itemText.setVisibility(View.VISIBLE);
			//Set a highlight on the entire text
			Spannable spannableString = Spannable.Factory.getInstance().newSpannable(note.text);
			spannableString.setSpan(highlightSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			itemText.setText(spannableString);
		} else {
			//No highlighted text, so hide its view
			itemText.setVisibility(View.GONE);
		}
		
		//If there are no note contents, hide the note view
		if (TextUtils.isEmpty(note.contents)) {
			// noteText was made visible above, so a null or empty note hides it here.
			noteText.setVisibility(View.GONE);
		} else {
			noteText.setText(note.contents);
			noteText.setTypeface(null, Typeface.BOLD);
		}

		// INVISIBLE rather than GONE, so the icon still takes up its space in the layout.
		blueIcon.setVisibility(View.INVISIBLE);
		
		divider.setBackgroundColor(backgroundGrayColor);
		divider.setVisibility(View.VISIBLE);
		

		// The optional subheader is sized here as well, so it matches when showNote shows it.
		float scaledSize = textSize * (float) scale;
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
		noteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
		subheaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
		optionalSubheaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);

		setBackground(getResources().getDrawable(R.drawable.item_background_holo_light));
	}

	public Notation getNote() {
		return currentNote;
	}
}
