package app.login;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Notation;

import app.library.ui.SelectionListener;

/**
 * Popup overlay container for the BookView.
 */
public interface ReaderOverlay {

    /**
     * Returns the overlay's root view. getOverlayLayout returns the FrameLayout that hosts the web
     * view.
     */
    View getRootView();

    /**
     * Attaches the {@link com.dalnotix.android.view.readercardui.ReaderWebView}.
     *
     * @param webView the web view to attach
     */
    void attachWebView(ReaderWebView webView);

    /**
     * Gets the FrameLayout which hosts the ReaderWebView and acts as a container for overlaying
     * views/bubbles.
     *
     * @return the overlay layout
     */
    FrameLayout getOverlayLayout();

    /**
     * @return true if the overlay is currently visible, false otherwise
     */
    boolean isVisible();

    /**
     * Sets the bounds of the overlay.
     *
     * @param topBarHeight the height of the book view's top bar
     */
    void setBounds(int left, int top, int width, int height, int topBarHeight);

    /**
     * Displays a notation (highlight or note) in the host book view.
     *
     * @param notation the notation to display
     * @param target   the web view showing the notation
     */
    void showNotation(Notation notation, ReaderWebView target,
        float xPadding, float yPadding, float lineHeightInWeb, float textBaselineInWeb, int cardWidthInWeb);

    /**
     * Displays a highlight for the given notation.
     *
     * @param notation the notation to display
     * @param target   the web view showing the notation
     * @param animated whether to animate
     */
    void showHighlight(
        Notation notation,
        ReaderWebView target,
        float xPadding,
        float yPadding,
        float cardWidthInWeb,
        int topbarHeight, boolean animated);

    /**
     * Shows the appropriate popup window(s) for the given selection.
     *
     * @param selectionListener Listener for the selected text.
     */
    void showPopup(SelectionListener selectionListener);

    /**
     * @return Return the {@link PopupWindow} for the Info dialog for notations
     */
    PopupWindow getNotePopup();

    /**
     * @return Return the {@link PopupWindow} for the Popup menu when selecting text
     */
    PopupWindow getActionPopup();

    /**
     * @return The notation id for text recently selected in the book content
     */
    String getNotationId();

    /**
     * Returns the colour as an int, the form Android views and spans take.
     */
    int getColor();

    /**
     * Sets the overlay's status text to the given string.
     */
    void setStatusText(String natural);

    /**
     * Sets the active note/selection text.
     *
     * @param text the note or selection text
     */
    void setNoteText(String text);

    /**
     * @return the note text last set by {@link #setNoteText}, or null
     */
    String getNoteText();

    /**
     * @return the {@link ReaderWebView} zoom factor
     */
    float getZoom();
}
