/*
 * Forwards a CompoundButton's checked-state changes to a CheckedListener along with the position
 * fixed at construction, so one listener can serve many rows and tell them apart.
 */
package listeners;

import android.widget.CompoundButton;

public final class CheckedChangeAdapter implements CompoundButton.OnCheckedChangeListener {

    public final CheckedChangeAdapter.CheckedListener listener;
    public final int position;

    public CheckedChangeAdapter (CheckedChangeAdapter.CheckedListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.listener.onPositionChecked(this.position, buttonView, isChecked);
    }

    public interface CheckedListener {
        void onPositionChecked(int position, CompoundButton buttonView, boolean isChecked);
    }
}
