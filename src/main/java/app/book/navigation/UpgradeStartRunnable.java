/*
 * Runs on the main looper after ContentUpgradeTask finishes: it warns observers that the graph
 * will be upgraded, then submits UpgradeCompleteTransaction to the bundle's database.
 */
package app.book.navigation;

public class UpgradeStartRunnable implements Runnable {
    public final ContentUpgradeTask contentUpgradeTask;

    public UpgradeStartRunnable(ContentUpgradeTask contentUpgradeTask) {
        this.contentUpgradeTask = contentUpgradeTask;
    }

    @Override
    public void run() {
        this.contentUpgradeTask.contentBundle.notifyContentGraphWillBeUpgraded();
        ContentBundle.getContentDatabase(this.contentUpgradeTask.contentBundle).submitTransaction(new UpgradeCompleteTransaction(this));
    }
}
