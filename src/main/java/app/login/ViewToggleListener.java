/*
 * Callback reporting that a view was switched on or off.
 */
package app.login;

import android.view.View;

public interface ViewToggleListener {
    public void onToggle(View view, boolean isOn);
}
