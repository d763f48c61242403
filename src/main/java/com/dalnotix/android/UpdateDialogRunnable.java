/*
 * Shows the content-update alert on the reader activity, reached through its
 * ContentUpdateListener, with the title, text and button labels from string resources. The
 * download button runs a DownloadClickListener that uses this runnable's bundle id; the later
 * button only dismisses the dialog.
 */
package com.dalnotix.android;

import android.content.DialogInterface;

import app.library.util.DialogUtils;

public class UpdateDialogRunnable implements Runnable {

    public final ContentUpdateListener this$1;
    public final String val$bundleId;

    public UpdateDialogRunnable( ContentUpdateListener listener,  String s) {
        this$1 = listener;
        val$bundleId = s;
    }
    @Override
    public void run() {
        DialogUtils.showAlertDialog(
                this$1.this$0, this$1.this$0.getString(R.string.content_update_available_title), this$1.this$0.getString(R.string.content_update_available_description), this$1.this$0.getString(R.string.content_update_download), this$1.this$0.getString(R.string.content_update_later), false, new DownloadClickListener(this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
