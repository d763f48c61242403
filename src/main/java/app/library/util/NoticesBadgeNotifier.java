package app.library.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies registered listeners when the value of {@link NoticesBadgeNotifier#isBadgeShown} 
 * changes.
 */
public class NoticesBadgeNotifier {
	public static final String TAG = NoticesBadgeNotifier.class.getSimpleName();
	
	/**
	 * Callback for badge changes
	 */
	public interface Listener {
		/**
		 * There was a change to the show badge value 
		 * 
		 * @param showBadge True if the badge is shown, false otherwise
		 */
		public void onBadgeChanged(boolean showBadge);
	}
	
	/**
	 * Do not add or remove listeners inside onBadgeChanged. The iterator would throw
	 * ConcurrentModificationException outside the catch.
	 */
	public final List<Listener> listeners = new ArrayList<Listener>();
	public boolean showBadge;
	
	/**
	 * Add listener to notify when value changes
	 * 
	 * @param listener Listener to notify
	 */
	public void addListener(Listener listener) {
		if (null == listener)
			return;
		
		// Duplicates are allowed and are notified once per addition. Null is ignored.
		listeners.add(listener);
	}
	
	/**
	 * Remove listener from notification
	 * 
	 * @param listener Listener to remove
	 */
	public void removeListener(Listener listener) {
		if (null == listener)
			return;
		
		listeners.remove(listener);
	}
	
	/**
	 * Set show badge value
	 * The new value will be propagated to all listeners.
	 * 
	 * @param showBadge The value to set
	 */
	public void setShowBadge(boolean showBadge) {
		// Listeners are notified on every call, even when the value does not change.
		this.showBadge = showBadge;
		for (Listener l : listeners) {
			// A throwing listener is logged and skipped, so the remaining listeners are still
			// notified.
			try {
				l.onBadgeChanged(showBadge);
			} catch (Exception e) {
				Log.w(TAG, null, e);
			}
		}
	}
	
	/**
	 * Get show badge value
	 * 
	 * @return Set value
	 */
	public boolean isBadgeShown() {
		return showBadge;
	}
}
