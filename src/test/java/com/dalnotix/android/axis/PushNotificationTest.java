/*
 * Checks push notifications end to end against the stub server. Signing in registers the shadow's
 * token for the user. Logging out, or the organization turning push off, deletes that device, and
 * turning push back on registers it again. Firebase-style intents fed straight to
 * FirebaseDeviceRegistrationService become system notifications. Every test starts with
 * signInWithPush. Server effects arrive asynchronously, so the device tests idle the harness for
 * at most ten rounds before asserting, and notifications are read back through Robolectric's
 * NotificationManager shadow.
 */
package com.dalnotix.android.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.dalnotix.android.AppHarness;
import com.dalnotix.android.AxisTestApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.ShadowFirebaseInstanceId;
import com.dalnotix.android.axis.notices.ui.NoticesActivity;
import com.dalnotix.android.utils.FirebaseDeviceRegistrationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push notifications (axis flavor). Firebase's token service can't be reached here:
 * ShadowFirebaseInstanceId hands the app a registration token, as Firebase does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AxisTestApplication.class, shadows = ShadowFirebaseInstanceId.class)
public class PushNotificationTest {

    /** Signs in to site "acme", whose organization has push notifications on. */
    static MainActivity signInWithPush() throws Exception {
        // The features are set before the site is picked and the user signs in, so sign-in already
        // sees push enabled; enableAxisPushNotifications is the feature the foreground test later
        // drops and restores.
        AppHarness.server.setOrgFeatures("org1", "enableTraining", "enableTrainingMobileBeta",
                "enableNoticesOnWebPhase1", "enableAxisPushNotifications");
        AppHarness.organization("acme");
        return AppHarness.signIn("mia", "secret1");
    }

    @Test
    public void signInRegistersTheDeviceAndLogoutDeletesIt() throws Exception {
        MainActivity main = signInWithPush();
        JsonArray devices = AppHarness.server.pushDevices();
        // Exactly one device is expected, so signing in must leave a single record carrying the
        // shadow's token and mia's user id.
        assertEquals(1, devices.size());
        JsonObject device = devices.get(0).getAsJsonObject();
        assertEquals(ShadowFirebaseInstanceId.TOKEN, device.get("token").getAsString());
        assertEquals(AppHarness.server.userId("mia"), device.get("userId").getAsString());

        // Log out as the profile tab's confirmed log-out does (ProfileFragment.restartApp).
        main.app.logout(false, main, () -> { });
        // The services that logout started are run by hand, so the deletion they send can reach
        // the stub server.
        AppHarness.runStartedServices();
        // Deletion lands asynchronously, so the harness idles while a device remains; the cap of
        // ten rounds makes a deletion that never arrives fail the assertion below instead of
        // hanging.
        for (int i = 0; i < 10 && AppHarness.server.pushDevices().size() > 0; i++) {
            AppHarness.idle();
        }
        assertEquals(0, AppHarness.server.pushDevices().size());
    }

    @Test
    public void comingToTheForegroundFollowsTheOrganizationsPushSetting() throws Exception {
        MainActivity main = signInWithPush();
        // Push turned off: coming to the foreground (ApplicationObserver, then MainActivity's receiver) deletes the device.
        AppHarness.server.setOrgFeatures("org1", "enableTraining", "enableTrainingMobileBeta", "enableNoticesOnWebPhase1");
        // Calling the process observer's onStart directly simulates the app returning to the
        // foreground with the features just changed.
        main.app.lifecycleObserver.onStart(ProcessLifecycleOwner.get());
        for (int i = 0; i < 10 && AppHarness.server.pushDevices().size() > 0; i++) {
            AppHarness.idle();
        }
        assertEquals(0, AppHarness.server.pushDevices().size());
        // On again: the next time registers it again.
        AppHarness.server.setOrgFeatures("org1", "enableTraining", "enableTrainingMobileBeta",
                "enableNoticesOnWebPhase1", "enableAxisPushNotifications");
        main.app.lifecycleObserver.onStart(ProcessLifecycleOwner.get());
        // The loop condition is reversed here: idling continues while no device is registered yet.
        for (int i = 0; i < 10 && AppHarness.server.pushDevices().size() == 0; i++) {
            AppHarness.idle();
        }
        assertEquals(1, AppHarness.server.pushDevices().size());
    }

    @Test
    public void aPushedNoticeShowsANotificationThatOpensTheNotice() throws Exception {
        signInWithPush();
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "Fire drill at noon");
        notice.addProperty("message", "Meet at the main gate.");
        notice.addProperty("organizationId", "org1");
        // The notice must exist on the server so that opening it from the notification can load
        // its text; its id travels in the push as objectId.
        String noticeId = AppHarness.server.addNotice(notice);

        // The intent takes the shape of a Firebase data message, and its extras are the payload
        // the service reads.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "Notice")
                .putExtra("title-loc-key", "New Notice")
                .putExtra("subtitle", "Fire drill at noon")
                .putExtra("body", "Meet at the main gate.")
                .putExtra("objectId", noticeId)
                .putExtra("thread-id", "notices-org1")
                .putExtra("pushNotificationId", "push-1");
        // handleIntent is called on a service built by Robolectric, standing in for Firebase
        // delivering the message.
        Robolectric.setupService(FirebaseDeviceRegistrationService.class).handleIntent(push);
        AppHarness.idle();

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the hash code of pushNotificationId, so the service is
        // expected to post it under that id.
        Notification shown = Shadows.shadowOf(manager).getNotification("push-1".hashCode());
        assertNotNull(shown);
        // The expected title differs in case from the title-loc-key extra, so the title must come
        // from the app's own text for that key rather than the raw extra; the notification text is
        // the subtitle.
        assertEquals("New notice", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Fire drill at noon", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Tapping it opens MainActivity (the last intent of its stack), which opens the notice.
        Intent[] stack = Shadows.shadowOf(shown.contentIntent).getSavedIntents();
        Activity main = AppHarness.start(MainActivity.class, stack[stack.length - 1]);
        // follow returns the activity that MainActivity started in response to the notification's
        // intent.
        Activity notices = AppHarness.follow(main);
        assertEquals(NoticesActivity.class, notices.getClass());
        String text = AppHarness.text(notices);
        assertTrue(text, text.contains("Fire drill at noon") && text.contains("Meet at the main gate."));
    }

    @Test
    public void aPushWithoutATypeIsIgnored() throws Exception {
        signInWithPush();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title-loc-key", "New Notice")
                .putExtra("subtitle", "Fire drill at noon")
                .putExtra("pushNotificationId", "push-2");
        Robolectric.setupService(FirebaseDeviceRegistrationService.class).handleIntent(push);
        AppHarness.idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification exists under that id, because without a type extra the service posts
        // nothing.
        assertNull(Shadows.shadowOf(manager).getNotification("push-2".hashCode()));
    }
}
