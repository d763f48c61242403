package com.dalnotix.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.content.download.ContentUpdateAlarm;

/**
 * Target of the periodic content-update alarm (ContentUpdateAlarm): each alarm enqueues an
 * automatic (not manual) content-update check.
 */
public class ContentUpdateCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ContentUpdateAlarm.getAlarmAction(context).equals(intent.getAction())) {
            ContentUpdateCheckService.enqueueContentCheck(context, false);
        }
    }
}
