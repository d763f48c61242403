package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalnotix.android.R;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Notation;

import app.login.AppContainer;

/**
 * The note editor shown in the reader's note popup (layout note_editor, built by
 * ReaderPopups.createNoteEditorPopup): a text field for the notation's note and Save / Cancel
 * buttons, with an arrow pointing at the highlighted text. Orientation 1 puts the popup above the
 * selection (arrow at the bottom edge), 2 below it (arrow at the top edge).
 */
public class NoteEditorView extends FrameLayout {

    public static final int ORIENTATION_ABOVE = 1;
    public static final int ORIENTATION_BELOW = 2;

    public EditText editText;
    public ReaderWebView webView;
    public Notation notation;
    public PopupWindow popup;
    public boolean removeOnCancel;
    public boolean saveOnDismiss;
    public int orientation = ORIENTATION_ABOVE;
    public int arrowX;
    public final int arrowSize;
    public final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path arrowPath = new Path();

    public NoteEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        arrowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        arrowPaint.setColor(Color.parseColor("#FFFFF8E1"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        editText = new EditText(getContext());
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setHint(R.string.note_editor_hint);
        column.addView(editText, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(getContext());
        cancel.setText(R.string.note_editor_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button save = new Button(getContext());
        save.setText(R.string.note_editor_save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOnDismiss = true;
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(save);
        column.addView(buttons);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = arrowSize;
        params.bottomMargin = arrowSize;
        addView(column, params);
    }

    public void setWebView(ReaderWebView webView) {
        this.webView = webView;
    }

    /** When true, cancelling the editor also removes the highlight the note was started on. */
    public void setRemoveOnCancel(boolean removeOnCancel) {
        this.removeOnCancel = removeOnCancel;
    }

    public void bindNotation(Notation notation, PopupWindow popup) {
        this.notation = notation;
        this.popup = popup;
        saveOnDismiss = false;
        editText.setText(notation != null ? notation.contents : null);
        editText.requestFocus();
    }

    /** Puts back the text that was being typed before the activity was recreated. */
    public void setRestoredText(String text) {
        editText.setText(text);
    }

    public String getNoteId() {
        return notation != null ? notation.clientId : null;
    }

    public String getEditorContents() {
        return editText.getText().toString();
    }

    /**
     * Places the arrow under (or over) the given screen x. popupLeft is where the popup is meant to
     * start; it is kept between 0 and maxLeft, as the window manager keeps the popup on screen.
     */
    public void positionArrow(int screenX, int popupLeft, int maxLeft) {
        int left = Math.max(0, Math.min(popupLeft, Math.max(0, maxLeft)));
        arrowX = screenX - left;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = Math.max(arrowSize, Math.min(arrowX, getWidth() - arrowSize));
        arrowPath.reset();
        if (orientation == ORIENTATION_BELOW) {
            arrowPath.moveTo(x - arrowSize, arrowSize);
            arrowPath.lineTo(x, 0);
            arrowPath.lineTo(x + arrowSize, arrowSize);
        } else {
            int bottom = getHeight();
            arrowPath.moveTo(x - arrowSize, bottom - arrowSize);
            arrowPath.lineTo(x, bottom);
            arrowPath.lineTo(x + arrowSize, bottom - arrowSize);
        }
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }

    public final void cancel() {
        saveOnDismiss = false;
        if (removeOnCancel && webView != null) {
            webView.deleteHighlight(false);
        }
        dismiss();
    }

    public final void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            onEditorDismissed();
        }
    }

    /**
     * Called whenever the popup goes away. A save stores the edited note text on the notation and
     * refreshes the page's notations; an empty text keeps the highlight without a note.
     */
    public void onEditorDismissed() {
        if (saveOnDismiss && notation != null) {
            String contents = getEditorContents();
            notation.contents = TextUtils.isEmpty(contents) ? null : contents;
            notation.displayDate = System.currentTimeMillis() / 1000.0;
            AppContainer.getInstance().getNotationStore().saveNotation(notation);
            if (webView != null) {
                webView.refreshNotations();
            }
        }
        saveOnDismiss = false;
        if (webView != null) {
            webView.setCreatingNote(false);
        }
    }
}
