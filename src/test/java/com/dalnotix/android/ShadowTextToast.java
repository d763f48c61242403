package com.dalnotix.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host-side stand-in for the platform's text toast: on a device, an app that targets Q (29) or
 * lower gets a text toast with its view (the platform's transient_notification layout), which the
 * app reads and styles; Robolectric's ShadowToast gives text toasts no view at any target. Set for
 * every test in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getString(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
            View view = LayoutInflater.from(context).inflate(
                    Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
        }
        return toast;
    }
}
