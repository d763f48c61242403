/*
 * Runs the table-of-contents ingest as the upgrade step. On failure it clears the bundle's pending
 * upgrade and reports false to observers; on success it clears it and posts UpgradeStartRunnable
 * to the main thread.
 */
package app.book.navigation;

import android.os.Handler;
import android.os.Looper;

public class ContentUpgradeTask extends ContentBundle.TocIngestTransaction {
    public final ContentBundle contentBundle;

    public ContentUpgradeTask(ContentBundle contentBundle) {
        // The qualified super call binds the inner superclass to this bundle.
        contentBundle.super();
        this.contentBundle = contentBundle;
    }

    @Override
    public void onError(Exception exc) {
        super.onError(exc);
        ContentBundle.setUpgradeTask(this.contentBundle, null);
        this.contentBundle.notifyContentGraphUpgraded(false);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ContentBundle.setUpgradeTask(this.contentBundle, null);
        new Handler(Looper.getMainLooper()).post(new UpgradeStartRunnable(this));
    }
}
