/*
 * Callbacks for a view's touch down, up and cancel events and its hover and focus changes.
 */
package app.login;

import android.view.View;

public interface TouchStateListener {
	public void onTouchDown(View v);

	public void onTouchUp(View v);

	public void onTouchCancel(View v);

	public void onHoverChanged(View v, boolean hasFocus);

	public void onFocusChanged(View v, boolean hasFocus);
}
