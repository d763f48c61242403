package com.dalnotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotix.stubserver.StubServer;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

import app.library.util.Flavor;

/** Test support: the stub server that each test's application talks to, and the app's screens. */
public final class AppHarness {

    /** The stub server of the running test, started before the application is created. */
    public static StubServer server;

    private AppHarness() {
    }

    /** Chooses the flavor and points the endpoint setting at a fresh stub server on a free port. */
    static void beforeStart(Context context, String flavor) {
        Flavor.flavorIds.put("public", "axis".equals(flavor) ? 0 : 2);
        if (server != null) {
            server.stop();
        }
        try {
            server = new StubServer(new File(System.getProperty("user.dir"), "stubs/content"));
            server.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("EndpointTag", "local:" + server.url()).commit();
        // On a device Firebase's content provider does this before the application's onCreate;
        // Robolectric starts no providers.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    /** Starts an activity, lets its work on the main looper run, and returns it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, or returns null. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    /** Runs what is queued on the main looper, waiting a little for the stub server's answers. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of the shown views of a screen, one line each. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
