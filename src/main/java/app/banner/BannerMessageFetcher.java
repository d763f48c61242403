/*
 * Starts a fetch-and-activate on the application's Firebase Remote Config instance and attaches
 * the success and failure listeners, which report to the given callback later. The method itself
 * returns at once.
 */
package app.banner;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.axis.analytics.CallBackInterface;

import kotlin.jvm.internal.Intrinsics;

public final class BannerMessageFetcher {
    public final void fetchBannerMessage(Context context, CallBackInterface<BannerMessageDetails> callBackInterface) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callBackInterface, "callback");

        DalnotixApplication application = DalnotixApplication.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(application, "DalnotixApplication.getInstance(context)");
        FirebaseRemoteConfig remoteConfig = application.getRemoteConfig();

        // If the application has no remote config instance, or the fetch yields no task, no
        // listener is attached and the callback is never called.
        if (remoteConfig != null) {
            Task<Boolean> task = remoteConfig.fetchAndActivate();
            if (task != null) {
                task.addOnSuccessListener(new BannerConfigSuccessListener<>(remoteConfig, callBackInterface));
                if (task != null) {
                    task.addOnFailureListener(new BannerConfigFailureListener(callBackInterface));
                }
            }
        }
    }
}
