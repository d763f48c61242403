/*
 * Turns a failed remote-config fetch into a failure call on the given callback with a fixed
 * message; the exception is only null-checked, then discarded.
 */
package app.banner;

import com.google.android.gms.tasks.OnFailureListener;
import com.dalnotix.android.axis.analytics.CallBackInterface;

import kotlin.jvm.internal.Intrinsics;

public final class BannerConfigFailureListener implements OnFailureListener {
    public final CallBackInterface callback;

    public BannerConfigFailureListener(CallBackInterface callBackInterface) {
        this.callback = callBackInterface;
    }

    @Override
    public final void onFailure(Exception exc) {
        Intrinsics.checkNotNullParameter(exc, "it");
        this.callback.onFailure("FAILED TO GET REMOTE CONFIGS FOR BANNER MESSAGE");
    }
}
