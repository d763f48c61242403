/*
 * Executor that runs tasks on an activity's UI thread through runOnUiThread, holding the activity
 * only by weak reference. It starts disabled; tasks submitted while it is disabled, or after the
 * activity is collected, are dropped rather than queued.
 */
package app.library.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class UiThreadExecutor implements Executor {

    public WeakReference<Activity> activityRef;
    public boolean enabled;

    public UiThreadExecutor(Activity activity) {
        activityRef = new WeakReference<>(activity);
        enabled = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void execute(Runnable r) {
        if(!enabled) return;
        Activity activity = activityRef.get();
        if(activity != null) {
            activity.runOnUiThread(r);
        }
    }
}
