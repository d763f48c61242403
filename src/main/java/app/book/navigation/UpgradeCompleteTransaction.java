/*
 * Final step of the upgrade chain: a sweep transaction submitted by UpgradeStartRunnable. Its
 * onFinish reaches the bundle through the runnable and the upgrade task, then tells observers the
 * graph was upgraded.
 */
package app.book.navigation;

import com.dalnotix.android.objectgraph.AbortTransactionException;

import app.graph.GraphDatabase;
import app.graph.GraphTask;

public class UpgradeCompleteTransaction extends GraphTask {
    public final UpgradeStartRunnable upgradeStartRunnable;

    public UpgradeCompleteTransaction(UpgradeStartRunnable upgradeStartRunnable) {
        this.upgradeStartRunnable = upgradeStartRunnable;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.upgradeStartRunnable.contentUpgradeTask.contentBundle.notifyContentGraphUpgraded(true);
    }

    @Override
    public void perform(GraphDatabase graphDatabase, GraphDatabase.Editor editor) throws AbortTransactionException {
        editor.sweep();
    }
}
