/*
 * Keeps the app update manager's current activity pointing at the foreground activity. Started and
 * resumed activities are stored. Stopped or destroyed ones are cleared only if they are still the
 * stored one. The other callbacks only enforce non-null parameters.
 */
package app.login;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalnotix.android.DalnotixApplication;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final DalnotixApplication app;
    
    public ActivityTracker(DalnotixApplication app) {
        Intrinsics.checkNotNullParameter(app, "app");
        this.app = app;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        // The identity check matters because Android stops the old activity only after the new one
        // has started and resumed. Clearing unconditionally would drop the new one.
        if (Intrinsics.areEqual(app.getAxisAppUpdateManager().getCurrentActivity(), activity)) {
            app.getAxisAppUpdateManager().setCurrentActivity(null);
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        // Needed when an activity on top never stopped this one, such as a translucent one. On
        // return, only this resume fires here, and it replaces the reference before the top
        // activity's stop would clear it.
        app.getAxisAppUpdateManager().setCurrentActivity(activity);
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        app.getAxisAppUpdateManager().setCurrentActivity(activity);
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        if (Intrinsics.areEqual(app.getAxisAppUpdateManager().getCurrentActivity(), activity)) {
            app.getAxisAppUpdateManager().setCurrentActivity(null);
        }
    }
}
