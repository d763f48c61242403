package com.dalnotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnotix.stubserver.StubServer;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.library.util.Flavor;
import app.login.SignInFragment;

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
        installPlayServices(context);
        // One process on a device runs one application; Robolectric keeps the app's statics from test to
        // test: start each application with a fresh container and service locator.
        app.login.AppContainer.instance = null;
        // Nor any JobIntentService work enqueuers (they hold an earlier application's JobScheduler), nor
        // LocalBroadcastManager's instance (it hands its receivers an earlier application).
        try {
            java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.dalnotix.android.axis.serviceLocator.ServiceLocator.Companion.swap(
                new com.dalnotix.android.axis.serviceLocator.DefaultServiceLocator(app.login.AppContainer.getInstance()));
    }

    /**
     * A device has Google Play services and the Play Store installed; Robolectric's has neither, so
     * GoogleApiAvailability (BaseActivity's check in the axis flavor) would report them missing.
     * Installs both packages, signed with the Google certificate that play-services-basement
     * itself checks against, at the version it requires.
     */
    private static void installPlayServices(Context context) {
        Signature google;
        try {
            // play-services-basement 18.3.0: GoogleSignatureVerifier checks against zzm.zza (certificates, zzj.zzf() = bytes).
            Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            certificates.setAccessible(true);
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("play-services-basement changed; update the Play services stand-in", e);
        }
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Signs in as a user does: LoginActivity, its sign-in form (SignInFragment, which calls
     * SessionManager.login), and returns the MainActivity it opens. In the axis flavor choose the
     * organization first ({@link #organization}).
     */
    public static MainActivity signIn(String email, String password) throws ClassNotFoundException {
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        SignInFragment form = signInForm(login);
        form.usernameField.setText(email);
        form.passwordField.setText(password);
        form.loginButton.performClick();
        for (int i = 0; i < 20 && !login.isFinishing() && Shadows.shadowOf(login).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Activity next = follow(login);
        if (!(next instanceof MainActivity)) {
            throw new AssertionError("sign-in of " + email + " reached " + next + ", screen:\n" + text(login));
        }
        return (MainActivity) next;
    }

    /** The sign-in form of a LoginActivity, opened through the sheet's sign-in button where there is one. */
    public static SignInFragment signInForm(LoginActivity login) {
        if (Flavor.getPublicFlavorId() != 0) {
            login.findViewById(R.id.login_button_sign_in).performClick();
            idle();
        }
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignInFragment && fragment.isResumed()) {
                return (SignInFragment) fragment;
            }
        }
        throw new AssertionError("no sign-in form on " + text(login));
    }

    /** Axis flavor: types the organization's slug on OrganizationActivity and returns the screen it opens. */
    public static Activity organization(String slug) throws ClassNotFoundException {
        Activity org = start(com.dalnotix.android.axis.OrganizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalnotix.android.axis.OrganizationActivity.class));
        ((TextView) org.findViewById(R.id.organization_slug)).setText(slug);
        org.findViewById(R.id.get_started_button).performClick();
        idle();
        return follow(org);
    }

    /** The controllers of the activities that start() started, to pause, stop and resume them as a device does. */
    public static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.WeakHashMap<>();

    /** Starts an activity, lets its work on the main looper run, and returns it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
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

    /**
     * Runs the services the app started (a device starts them; Robolectric only records the intents),
     * each start command on a new service instance, then idles.
     */
    public static void runStartedServices() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent started;
        for (int id = 1; (started = Shadows.shadowOf(app).getNextStartedService()) != null; id++) {
            if (started.getComponent() == null) {
                continue; // an implicit intent (e.g. Firebase's own), which no service of the app answers
            }
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(type, started).create().startCommand(0, id);
            idle();
        }
    }

    /**
     * Downloads a book of the signed-in user's library as the library's download button does
     * (LibraryManager.downloadBundle, then ContentDownloadService, which Robolectric does not start
     * itself), and waits until its table of contents and chapters are in.
     */
    public static void downloadBook(String bundleHistoryId) {
        android.app.Application application = RuntimeEnvironment.getApplication();
        com.dalnotix.android.library.Library library = app.login.AppContainer.getInstance().getLibrary();
        for (int i = 0; i < 40 && library.getCurrentBundleSynced(bundleHistoryId) == null; i++) {
            idle();
        }
        // A device has free space; Robolectric's StatFs reports none until told.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        app.login.AppContainer.getInstance().getLibraryManager().downloadBundle(application, bundleHistoryId, false);
        Intent started;
        do {
            started = Shadows.shadowOf(application).getNextStartedService();
        } while (started.getComponent() == null || !com.dalnotix.android.library.ContentDownloadService.class
                .getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(com.dalnotix.android.library.ContentDownloadService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 80 && (library.getDownloadState(library.getGlobalAsset(bundleHistoryId)) != 1000
                || library.getDownloadingChapters(bundleHistoryId).getCount() > 0); i++) {
            idle();
        }
    }

    /**
     * Plays a success switcher's in-animation to its end as drawn frames would (Robolectric draws none,
     * so its end listener never runs), then lets the screen's delay pass.
     */
    public static void playAnimation(android.widget.ViewSwitcher switcher) {
        android.view.animation.Animation animation = switcher.getInAnimation();
        long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        animation.getTransformation(now, new android.view.animation.Transformation());
        animation.getTransformation(now + animation.computeDurationHint() + 1, new android.view.animation.Transformation());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        idle();
    }

    /**
     * Runs what is queued on the main looper until the app's other threads (the stub server's
     * answers, downloads, background tasks) have been quiet for half a second, at most 20 s.
     */
    public static void idle() {
        long deadline = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < deadline; ) {
            ShadowLooper.idleMainLooper();
            quiet = otherThreadBusy() ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Whether a thread other than this one runs Java code (not waiting, nor blocked in native I/O). */
    private static boolean otherThreadBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !stack[0].isNativeMethod()) {
                return true;
            }
        }
        return false;
    }

    /** The text of the dialog shown last (title, message, buttons), one line each; null if none. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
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
