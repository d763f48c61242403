/*
 * Handles the download button of the update dialog. It registers the reader activity as download
 * listener for its bundleHistoryId, closes the dialog, and then asks the library manager to
 * download the bundle id the dialog was raised for.
 */
package com.dalnotix.android;

import android.content.DialogInterface;

public class DownloadClickListener implements DialogInterface.OnClickListener {

    public final UpdateDialogRunnable this$2;
    
    public DownloadClickListener( UpdateDialogRunnable dialogrunnable) {
        this$2 = dialogrunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this$2.this$1.this$0.mLibraryManager.addBundleDownloadListener(
                this$2.this$1.this$0.getBundleHistoryId(),  this$2.this$1.this$0);
        dialog.dismiss();
        this$2.this$1.this$0.mLibraryManager.downloadBundle(this$2.this$1.this$0, this$2.val$bundleId, false);
    }
}
