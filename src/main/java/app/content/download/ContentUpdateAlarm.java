package app.content.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.library.ContentUpdateCheckReceiver;

import app.library.util.DebugLog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Schedules periodic content update checks.
 */

public class ContentUpdateAlarm {
    public static final String TAG = "h";

    public static String getAlarmAction(Context context) {
        return context.getPackageName() +  ".action.CONTENT_UPDATE_ALARM";
    }

    public AlarmManager mAlarmManager;
    public String mAlarmAction;
    public PendingIntent mPendingIntent;

    /**
     * The PendingIntent is built exactly as in scheduleAlarm, so AlarmManager matches and cancels
     * the same alarm.
     */
    public void cancelAlarm(Context context) {
        if (mAlarmAction == null)
            mAlarmAction = getAlarmAction(context);
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mPendingIntent == null) {
            Intent ci = new Intent(context, ContentUpdateCheckReceiver.class);
            ci.setAction(mAlarmAction);
            mPendingIntent = PendingIntent.getBroadcast(context, 0, ci, 0);
        }

        DebugLog.logVerbose(TAG, "Alarm canceled");
        mAlarmManager.cancel(mPendingIntent);

        // Turn off listening to alarms
        PackageManager pm = context.getPackageManager();
        // Disabling the receiver also stops any alarm that is already in flight from reaching it.
        ComponentName componentName = new ComponentName(context, ContentUpdateCheckReceiver.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Schedule recurring periodic check for content updates.
     * @param context The Context.
     * @param periodMinutes The update period in minutes, or -1 for a daily check at a random time before 6am.
     */
    public void scheduleAlarm(Context context, int periodMinutes) {
        if (mAlarmAction == null)
            mAlarmAction = getAlarmAction(context);
        if (mAlarmManager == null)
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mPendingIntent == null) {
            Intent ci = new Intent(context, ContentUpdateCheckReceiver.class);
            ci.setAction(mAlarmAction);
            mPendingIntent = PendingIntent.getBroadcast(context, 0, ci, 0);
        }

        // Schedule the alarm
        if (periodMinutes == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Hour is 0 to 5 and minute 0 to 58. Seconds and milliseconds are kept from the
            // current time, and a time that is already past moves to the same time tomorrow.
            int hour = (int)Math.floor(Math.random() * 6f);
            int minutes = (int)Math.floor(Math.random() * 59f);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            String timeStr = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minutes);
            DebugLog.logVerbose(TAG, "Daily alarm set for: " + timeStr);
            // The chosen time is recorded as a custom key so crash reports show when the check
            // runs.
            FirebaseCrashlytics.getInstance().setCustomKey("content_update_auto_check_time", timeStr);
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, mPendingIntent);
        }
        else {
            // not daily - set inexact alarm for specified interval
            long interval = periodMinutes * 60 * 1000;
            // The product is int arithmetic, so periodMinutes must stay at or below 35,791; 15
            // minutes gives 900,000 ms. ELAPSED_REALTIME does not wake the device, and the first
            // check comes one interval from now.
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + interval, interval, mPendingIntent);
            DebugLog.logVerbose(TAG, "Alarm set for every: " + periodMinutes + " minute(s)");
        }

        // Turn on the listener for alarms
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, ContentUpdateCheckReceiver.class);
        // DONT_KILL_APP keeps the running process alive while the receiver is switched.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
