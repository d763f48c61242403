/*
 * Forwards view clicks to a ClickListener with the integer given at construction, which is passed
 * in as id and stored as position, letting one listener handle many items.
 */
package listeners;

import android.view.View;

/**
 * A click listener with an integer position.
 */
public final class ClickAdapter implements View.OnClickListener {

    public final ClickListener listener;
    public final int position;

    public ClickAdapter(ClickListener listener, int id) {
        this.listener = listener;
        position = id;
    }

    @Override
    public void onClick(View view) {
        listener.onPositionClick(position, view);
    }

    public interface ClickListener {

        void onPositionClick(final int position, View view);
    }
}
