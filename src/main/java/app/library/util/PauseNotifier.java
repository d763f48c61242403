package app.library.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies registered listeners when the value of {@link PauseNotifier#isPaused} 
 * changes.
 */
public class PauseNotifier {
	public static final String TAG = PauseNotifier.class.getSimpleName();
	
	/**
	 * Callback for pause events
	 */
	public interface Listener {
		/**
		 * There was a change to the paused value 
		 * 
		 * @param isPaused True if paused, false otherwise
		 */
		public void onPausedChanged(boolean isPaused);
	}
	
	/**
	 * Do not add or remove listeners inside onPausedChanged. The iterator would throw
	 * ConcurrentModificationException outside the catch.
	 */
	public final List<Listener> listeners = new ArrayList<Listener>();
	public boolean paused;
	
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
	 * Set paused value
	 * The new value will be propagated to all listeners.
	 * 
	 * @param paused The value to set
	 */
	public void setPaused(boolean paused) {
		// Listeners are notified on every call, even when the value does not change.
		this.paused = paused;
		for (Listener l : listeners) {
			// A throwing listener is logged and skipped, so the remaining listeners are still
			// notified.
			try {
				l.onPausedChanged(paused);
			} catch (Exception e) {
				Log.w(TAG, null, e);
			}
		}
	}
	
	/**
	 * Get paused value
	 * 
	 * @return Set value
	 */
	public boolean isPaused() {
		return paused;
	}
}
