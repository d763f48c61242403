/*
 * Relays library content-update callbacks to the reader activity it was built with. When an update
 * is found for the bundle that activity has open and automatic updates are off, it posts an
 * UpdateDialogRunnable to the UI thread. The error and start callbacks do nothing, and the stop
 * check always returns false.
 */
package com.dalnotix.android;

import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.s9object.BundlePart;

import java.util.List;

public class ContentUpdateListener implements LibraryManager.ContentUpdateListener {

    public final WebReaderActivity this$0;

    public ContentUpdateListener(WebReaderActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Show an alert to the user, giving direct access to the update if automatic updates are not enabled.
     */
    @Override
    public void onContentUpdateFound(String s9Id, List<BundlePart> parts) {
        String bundleId = s9Id;
        if(!this$0.mDalnotixContext.getApiContext().isAutoUpdateEnabled(this$0) && bundleId.equals(this$0.bundleHistoryId))
            this$0.runOnUiThread(new UpdateDialogRunnable(this, bundleId));
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onStart(boolean flag) {
    }

    @Override
    public boolean onStopContentUpdateCheck() {
        return false;
    }
}
