/*
 * Responds to the CSO sync manager's conflicts-resolved callback. On the UI thread, it collects
 * CSOs using the host's bundle history, exhibit and locking sub-object ids, then hands the list
 * back to the same host.
 */
package app.login;

import android.app.Activity;

import com.dalnotix.s9object.Cso;

import app.cso.store.CsoSyncManager;
import app.library.util.ReaderPopups;

import java.util.List;

public class ExhibitLoader implements CsoSyncManager.ConflictListener {

    public final ExhibitDataSource host;

    /**
     * The host must be both an ExhibitDataSource and an Activity, or onConflictsResolved throws
     * ClassCastException.
     */
    public ExhibitLoader(ExhibitDataSource host) {
        this.host = host;
    }

    @Override
    public void onConflictsResolved() {
        // The host is expected to be an Activity
        ((Activity) host).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Cso> exhibits = ReaderPopups.collectCsos(
                    host.getBundleHistoryId(),
                    host.getExhibitId(),
                    false,
                    host.getHtmlFormLockingSubObjectId());
                        host.onExhibitsLoaded(exhibits);
            }
        });
    }
}
