package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.R;
import com.dalnotix.s9object.Cso;

import app.cso.store.CsoStore;
import app.cso.store.CsoSyncManager;
import app.cso.store.CsoType;
import app.library.util.ReaderPopups;

import java.util.List;

public class ReaderSyncController implements CsoSyncManager.ConflictObserver
{
    public final ExhibitDataSource activity;
    public final AppContainer repository;
    public CsoSyncManager.ConflictResolver syncCallback;

    public ReaderSyncController(ExhibitDataSource activity)
    {
        // Later code casts activity to Activity and FragmentActivity, so anything else is rejected
        // here instead of failing later.
        if (!(activity instanceof FragmentActivity))
        {
            throw new IllegalArgumentException("ReaderSync should be an Activity.");
        }

        this.activity = activity;

        repository = AppContainer.getInstance();
    }

    @Override
    public void onConflict(CsoSyncManager.ConflictResolver callback)
    {
        // Stored so that handlePositiveClick and handleNegativeClick can finish resolving the conflict
        // after the dialog.
        this.syncCallback = callback;

        // If there is a query string on this page,
        final String queryString = activity.getHtmlFormLockingSubObjectId();
        // With no query, or no change for it, the conflict is resolved with the local data without
        // asking, and synced without a reload.
        if ( ( queryString == null ) || ( callback.hasChangeFor( queryString ) == false ) )
        {
            // Just use the local fork.
            callback.resolveWithLocal();
            submitSync( false );
            return;
        }

        // Else, the user is left with a choice...

        // Get to the UI thread,
        final Context context = (Context) activity;
        ( (Activity) activity ).runOnUiThread(new Runnable() {
            public void run() {
                // Create an alert dialog.
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder( (Activity) activity);
                builder.setTitle(context.getString(R.string.alert_html_form_sync_conflict_title));
                builder.setMessage(context.getString(R.string.alert_html_form_sync_conflict_message));
                // Not cancelable, so the dialog can only be closed through one of its buttons.
                builder.setCancelable(false);
                builder.setPositiveButtonText(context.getString(R.string.alert_html_form_sync_update_button_title));
                builder.setNegativeButtonText(context.getString(R.string.alert_html_form_sync_cancel_button_title));
                builder.setCustomListener(true);

                // Instantiate the AlertDialog instance.
                AlertDialogFragment alertDialogFragment = builder.build();

                // Show the dialog box.
                alertDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(),
                    "com.dalnotix.android.CONFLICT_ALERT");
            }
        });
    }

    public void handlePositiveClick(DialogInterface dialog, int id)
    {
        final String queryString = activity.getHtmlFormLockingSubObjectId();

        // Scribble data towards this form over the most recent pull.
        repository.getCsoStoreManager().getCso(CsoType.FORM).touch(
            activity.getBundleHistoryId(), activity.getExhibitId(), queryString );

        // Update the store with the conflict resolution primitives provided.
        syncCallback.resolveWithPull( new CsoStore.CsoFilter() {
            @Override
            public boolean matches(String docUrn, String elementId, String matchValue)
            {
                // Only allow through the data that pertains to this form.
                return matchValue != null && matchValue.equals( queryString );
            }
        } );

        // Remove all data tied to this form from the pending set.
        repository.getCsoSyncManager().clearPending( CsoType.FORM );

        // Submit towards a full reload.
        submitSync( true );

        // Dismiss the dialog.
        dialog.dismiss();
    }

    public void handleNegativeClick(DialogInterface dialog, int id)
    {
        // Request the local fork again.
        syncCallback.resolveWithLocal();

        // Submit towards a full reload.
        submitSync( false );

        // Dismiss the dialog.
        dialog.dismiss();
    }

    /**
     * The sync runs only after pending writes have been flushed. The reload flag is passed through
     * to the Cso collection.
     */
    public final void submitSync(boolean reload)
    {
        // Wait for pending writes to flush.
        repository.getCsoStoreManager().runAfterTransaction( new SyncRunnable( this, reload ) );
    }

    /**
     * Static nested classes hold the controller explicitly, through the reference passed in,
     * rather than implicitly.
     */
    private static class SyncRunnable implements Runnable
    {
        private final boolean reload;
        private final ReaderSyncController controller;


        private SyncRunnable( ReaderSyncController controller, boolean reload )
        {
            this.controller = controller;
            this.reload = reload;
        }

        /**
         * runAfterTransaction may call this on any thread, so the load hops to the UI thread before
         * calling into the activity.
         */
        @Override
        public void run()
        {
            ((Activity) controller.activity).runOnUiThread( new SyncLoadTask( this ) );
        }


        private static class SyncLoadTask implements Runnable
        {
            private final SyncRunnable runnable;


            private SyncLoadTask( SyncRunnable runnable )
            {
                this.runnable = runnable;
            }

            @Override
            public void run()
            {
                // Reload through the activity.
                ExhibitDataSource activity = runnable.controller.activity;
                String bundleHistoryId = activity.getBundleHistoryId();
                String exhibitId = activity.getExhibitId();
                // The query is read again when the task runs, so a query changed while the flush
                // was pending is the one used.
                List<Cso> syncedCsos = ReaderPopups.collectCsos( bundleHistoryId, exhibitId, runnable.reload, activity.getHtmlFormLockingSubObjectId() );
                activity.onExhibitsLoaded( syncedCsos );
            }
        }
    }
}
