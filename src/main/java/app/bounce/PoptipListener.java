package app.bounce;

import com.dalnotix.android.view.readercardui.PoptipView;

/**
 * Listeners of events relating to a poptip.
 */
public interface PoptipListener {
    /** Called when a poptip is shown. */
    public void onPoptipShown();

    /** Called when a poptip is hidden. */
    public void onPoptipHidden();

    /** Called when a poptip is attached. */
    public void onPoptipAttached(PoptipView view);

    /** Called when the poptip's size or location changes. */
    public void onPoptipLayoutChanged();

    /**
     * Called when the poptip is touched, and returns whether or not the touch was handled.
     *
     * @param x the x position of the touch
     * @param y the y position of the touch
     */
    public boolean onPoptipTouched(int x, int y);
}
