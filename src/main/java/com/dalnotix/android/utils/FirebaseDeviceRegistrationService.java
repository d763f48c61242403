/*
 * Posts a local notification for each Firebase data message whose "type" is "Notice" and ignores
 * every other message. onMessageReceived hands the payload map to showNoticeNotification, which
 * picks title and group-summary strings from "title-loc-key" and refreshes unread-notice state
 * through SetUpNoticeState. It then builds a single notification from buildNotification and
 * createContentIntent. On Android N and later it first posts a group summary keyed by "thread-id",
 * so notices that share a thread stack under one summary.
 */
package com.dalnotix.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.SetUpNoticeState;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.library.util.DebugLog;

import java.util.Map;

/**
 * This class receives incoming messages and is where behavior for handling them should be specified.
 * Only responds to "Notice"s
 */
public class FirebaseDeviceRegistrationService extends FirebaseMessagingService {

    public static final String LOG_TAG = FirebaseDeviceRegistrationService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A message with no data payload gives an empty map, so it is only logged and no
        // notification appears.
        if(data.size() > 0) {
            String type = data.get("type");
            // A switch on a null String throws, so a missing "type" is mapped to "". That value,
            // like any unknown type, falls to the default branch and is ignored.
            switch(type != null ? type : "") {
                case "Notice":
                    showNoticeNotification(data);
                    break;
                default:
                    break;
            }
        } else {
            DebugLog.logVerbose(LOG_TAG, "Missing data payload - cannot send notification!");
        }
    }

    /**
     * Shared base for both the single and the summary notification. setGroup(threadId) puts both
     * in the same group, and auto-cancel removes the entry once it is tapped.
     */
    public final NotificationCompat.Builder buildNotification(String channelId, String threadId, Bundle extras) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_axis_notification_icon)
                        .setColor(ContextCompat.getColor(this, R.color.dalnotix_4_viridian))
                        .setGroup(threadId)
                        .addExtras(extras)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return mBuilder;
    }

    /**
     * Builds the tap action that opens MainActivity with the notice's objectId. The payload must
     * hold "pushNotificationId", because its hash is the request code. Distinct ids give distinct
     * PendingIntents, so one notice's extras do not overwrite another's. FLAG_ONE_SHOT lets each
     * intent fire once.
     */
    public final PendingIntent createContentIntent(Map<String, String> data) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String noticeAction = "com.dalnotix.android.axis.PUSH_NOTICE_DETAIL";
        resultIntent.setAction(noticeAction);
        resultIntent.putExtra("objectId", data.get("objectId")); // so that we can open the correct notice
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities declared for MainActivity ahead of it, so Back navigates up
        // through them rather than leaving the app.
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        data.get("pushNotificationId").hashCode(),
                        PendingIntent.FLAG_ONE_SHOT
                );
        return pendingIntent;
    }

    /**
     * Sets up and shows notice notification with appropriate text, title, and custom content view depending on
     * the type of notice - new notice or urgent notice. Also sets up the group (summary) notification to group
     * subsequent notices.
     * @param data Data payload for the notification - contains all information for the notifications
     */
    public final void showNoticeNotification(Map<String, String> data) {
        String titleLocKey = data.get("title-loc-key");
        int notificationTitleId;
        int groupSummaryTextId;
        // A missing "title-loc-key" becomes "", which falls to the default branch and posts
        // nothing.
        switch(titleLocKey != null ? titleLocKey : "") {
            case "New Notice":
                // getIdentifier resolves the string resource by name at runtime and returns 0 when
                // no resource has that name.
                notificationTitleId = getResources().getIdentifier(
                        "axis_new_notice_notification_title",
                        "string",
                        getPackageName()
                );
                groupSummaryTextId = getResources().getIdentifier(
                        "axis_grouped_new_notices_summary_text",
                        "string",
                        getPackageName()
                );
                break;
            case "Urgent Notice":
                notificationTitleId = getResources().getIdentifier(
                        "axis_urgent_notice_notification_title",
                        "string",
                        getPackageName()
                );
                groupSummaryTextId = getResources().getIdentifier(
                        "axis_grouped_urgent_notices_summary_text",
                        "string",
                        getPackageName()
                );
                break;
            // Any other key returns before unread state is touched or a notification is built.
            default:
                return;
        }

        // An exception while refreshing unread-notice state is recorded to Crashlytics, and the
        // notification is still shown.
        try {
            final SetUpNoticeState setUpNoticeState = new SetUpNoticeState(this);
            setUpNoticeState.checkForUnreadNotices(
                    () -> setUpNoticeState.updateUnreadNoticesState()
            );
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Make the custom view
        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.notification_small);
        // The custom view repeats the title and subtitle that are also set as the builder's
        // content title and text below.
        customView.setTextViewText(R.id.axis_notification_title, getResources().getString(notificationTitleId));
        customView.setTextViewText(R.id.axis_notification_subtitle, data.get("subtitle"));
        customView.setTextViewText(R.id.axis_notification_body, data.get("body"));

        // Set alert tone
        Uri alarmTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Content intent
        PendingIntent pendingIntent = createContentIntent(data);

        // Extras
        Bundle extras = new Bundle(1);
        // The same one-entry bundle is attached to both the single and the summary notification.
        extras.putString("noticeStylePushNotification", data.get("objectId"));

        // Make single notifications and group
        NotificationCompat.Builder singleBuilder =
                buildNotification("Axis_notices_channel", data.get("thread-id"), extras)
                        .setContentTitle(getResources().getString(notificationTitleId))
                        .setContentText(data.get("subtitle"))
                        .setCustomContentView(customView)
                        .setSound(alarmTone)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Group summaries are only posted from Android N on. Older versions show just the single
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder summaryNotification =
                    buildNotification("Axis_notices_channel", data.get("thread-id"), extras)
                            .setGroupSummary(true);
            // Add summary notification style
            NotificationCompat.InboxStyle groupStyle =
                    new NotificationCompat.InboxStyle()
                            .setSummaryText(getResources().getString(groupSummaryTextId));
            summaryNotification.setStyle(groupStyle);
            // The summary id comes from the thread-id hash, so each new notice in a thread
            // replaces the one summary for that thread instead of adding another.
            notificationManager.notify(
                    data.get("thread-id").hashCode(),
                    summaryNotification.build()
            );
        }

        // The single notification's id comes from pushNotificationId, so a repeated id replaces
        // its earlier entry, while new ids add entries to the group.
        notificationManager.notify(
                data.get("pushNotificationId").hashCode(),
                singleBuilder.build());

    }

}
