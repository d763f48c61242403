/*
 * Blocks repeat clicks: onClick runs onSingleClick only while the shared ClickLock is not busy,
 * and marks it busy first. Listeners sharing one lock block each other, and nothing here clears
 * the flag, so callers call reset() to accept clicks again.
 */
package app.library.util;

import android.view.View;

public abstract class ClickGuardListener implements View.OnClickListener {

    public final ClickLock lock;

    public ClickGuardListener(ClickLock lock) {
        this.lock = lock;
    }

    @Override
    public final void onClick(View view) {
        if (ClickLock.isBusy(lock)) {
            return;
        }
        // Marked busy before the callback runs, so a click during the callback is ignored too.
        ClickLock.setBusy(lock, true);
        onSingleClick(view);
    }

    public abstract void onSingleClick(View view);

    /**
     * Class meant to provide a shared lock between {@link ClickGuardListener} implementations.
     */
    public static class ClickLock {
        public boolean busy;

        public void reset() {
            busy = false;
        }

        public static boolean isBusy(ClickLock clickLock) {
            return clickLock.busy;
        }

        public static boolean setBusy(ClickLock clickLock, boolean busy) {
            clickLock.busy = busy;
            return busy;
        }
    }
}
