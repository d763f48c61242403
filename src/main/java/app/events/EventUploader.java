package app.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import app.api.v1.ApiClient;
import app.library.util.NetworkChecker;

import com.dalnotix.api.Response;
import com.dalnotix.s9object.Event;

import lib.common.util.AbortableCallable;
import common.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Uploads logged events to the server. Supports periodic syncing and manual sync.
 */
public class EventUploader extends BroadcastReceiver
{
    public static final String TAG = EventUploader.class.getSimpleName();

    /**
     * The provider treats this cost as a rough ceiling on batch size. EventStore counts it in JSON
     * characters, so 64 * 1024 = 65536 characters per batch.
     */
    public static final int DEFAULT_COST = 64 * 1024;

    public static final long DEFAULT_SYNC_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    public static final String AGENT_NAME = "dalnotix-android";

    public final BatchProvider mProvider;
    public final ApiClient mApiService;

    public ScheduledExecutorService mExecutor;
    public boolean mEnabled;
    public TaskRunnable<?> mSyncTask;
    public Call<Response<Object>> mApiCall;
    public int mCost;

    public boolean mLogging = true;

    public EventUploader(BatchProvider provider, ApiClient apiService, Context context) {
        mProvider = provider;
        mApiService = apiService;
        // The executor has a single thread, so periodic syncs and upload tasks run one after
        // another.
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mCost = DEFAULT_COST;
        // Each instance registers itself, so every connectivity change while connected triggers a
        // sync.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Cancel ongoing sync tasks
     */
    public synchronized void cancel() {
        // abort only sets a flag that the task checks before reading and before posting. A request
        // already in flight is stopped through mApiCall.
        if (mSyncTask != null) mSyncTask.abort();
        if (mApiCall != null) mApiCall.cancel();
        mSyncTask = null;
        mApiCall = null;
    }

    // *******************************
    // BroadcastReceiver implementation
    // *******************************

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only sync if we're connected to the Internet
        if (NetworkChecker.isConnected(context)) {
            sync();
        }
    }

    /**
     * Provides {@link EventUploader} with batches of events to upload. Implementation should be
     * thread-safe.
     */
    public static interface BatchProvider
    {
        /**
         * Get the next batch of events, of roughly up to the given cost.
         *
         * @param cost Maximum cost of batch. Provides provider with a rough ceiling of
         *             desired batch size.
         * @return Next batch of events; may be empty.
         */
        public Batch nextBatch(int cost);

        /**
         * Indicate that the events in these indices have been acknowledged by the server and
         * can be removed.
         *
         * @param indices List of indices to remove.
         */
        public void removeBatch(List<Long> indices);
    }

    public static class Batch {
        public List<Event> events;
        public List<Long> eventIndices;

        public Batch() {
            events = new ArrayList<>();
            eventIndices = new ArrayList<>();
        }
    }

    public class UploadTask implements AbortableCallable<Boolean> {
        public boolean mAborted;

        @Override
        public void abort() {
            mAborted = true;
        }

        @Override
        public boolean aborted() {
            return mAborted;
        }

        /**
         * This clears the two fields that sync() checks. Every exit path of the task calls it, so
         * a later sync can start.
         */
        public void cleanUp() {
            synchronized (EventUploader.this) {
                // cancel() has already cleared the fields of an aborted task; they may now belong
                // to a newer sync.
                if (mAborted) return;
                mApiCall = null;
                mSyncTask = null;
            }
        }

        @Override
        public Boolean call() throws Exception {
            if (mAborted) {
                cleanUp();
                return false;
            }

            final Batch batch;
            try {
                batch = mProvider.nextBatch(mCost);
            } catch (Exception ex) {
                cleanUp();
                Log.w(TAG, "Error getting next batch of events", ex);
                // The fields are cleared before rethrowing so that a failing provider does not
                // keep sync() blocked.
                throw ex;
            }

            if (batch == null || batch.events.size() == 0) {
                cleanUp();

                // No events are left to upload. If we are logged out, disable auto-sync.
                if (!mApiService.hasAccessToken()) {
                    // Disabling stops periodic syncs only. A sync(true) call can still upload
                    // while disabled.
                    setEnabled(false, 0);
                }

                // At this point we have successfully completed uploading all events from the
                // store, hence return success.
                return true;
            }

            // The task checks for abort again after reading the batch, so a cancel during
            // nextBatch prevents the post.
            if (mAborted) {
                cleanUp();
                return false;
            }

            Event.CreateParam params = new Event.CreateParam();
            params.events = batch.events;
            mApiCall = mApiService.getApiService().createEvent(params);
            mApiCall.enqueue(new Callback<Response<Object>>() {
                @Override
                public void onResponse(Call<Response<Object>> call,
                        retrofit2.Response<Response<Object>> response)
                {
                    cleanUp();
                    // Rows are removed only after the server has answered. On failure they stay in
                    // the store and are read again by the next sync.
                    mProvider.removeBatch(batch.eventIndices);
                    if (mLogging) {
                        String message = "Successfully posted " + batch.events.size()
                                + " events";
                    }

                    // If the sync task has not been aborted, more events may remain in the
                    // store. Sync again; an empty batch ends the sync.
                    if (!mAborted) sync();
                }

                @Override
                public void onFailure(Call<Response<Object>> call, Throwable t) {
                    cleanUp();
                    if (mLogging) {
                        String message = "Failed to post " + batch.events.size()
                                + " events";
                        Log.w(TAG, message, t);
                    }
                }
            });

            // True means the request was enqueued, not that the server accepted it.
            return true;
        }
    }

    // ***********
    // API methods
    // ***********

    /**
     * Enable or disable periodic sync with the server.
     *
     * @param enabled  Whether or not to sync periodically or not.
     * @param interval Interval between syncs. A value of 0 schedules no periodic sync.
     */
    public synchronized void setEnabled(boolean enabled, long interval) {
        // No-op if setting to same state as before
        if (mEnabled == enabled) return;

        // A shut-down executor rejects new tasks, so a fresh one replaces it. Later syncs run on
        // the new one.
        if (!enabled) {
            mExecutor.shutdownNow();
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        } else {
            Runnable command = new Runnable() {
                @Override
                public void run() {
                    sync();
                }
            };
            // With an interval of 0 or less, the uploader is marked enabled but schedules nothing.
            // Syncs then come only from connectivity changes and direct calls. The first periodic
            // run starts one interval after enabling.
            if (interval > 0) {
                mExecutor.scheduleAtFixedRate(
                        command, interval, interval, TimeUnit.MILLISECONDS);
            }
        }
        mEnabled = enabled;
    }

    /**
     * Sync now if enabled and not already syncing.
     */
    private synchronized void sync() {
        sync(false);
    }

    /**
     * Sync now if not already syncing.
     *
     * @param forceFireAndForget Whether to sync even if the uploader is disabled
     */
    public synchronized void sync(boolean forceFireAndForget) {
        // Passing true allows one sync while disabled; it does not change mEnabled.
        boolean shouldFireAndForget = forceFireAndForget || mEnabled;
        // mSyncTask covers the time spent reading a batch and mApiCall covers the request in
        // flight. While either is set, no second upload starts, so at most one batch is being
        // posted at a time.
        if (!shouldFireAndForget || mSyncTask != null || mApiCall != null) return;

        mSyncTask = new TaskRunnable<>(new UploadTask());
        mExecutor.execute(mSyncTask);
    }
}
