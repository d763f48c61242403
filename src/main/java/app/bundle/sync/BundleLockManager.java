/*
 * Keeps server-side locks on bundle history ids alive while local code holds them, using reference
 * counts so nested acquire and release calls send one lock request and one unlock request per id.
 * acquireLock and releaseLock update the shared locks map. lockBundle sends createLock only once
 * the cached expiry has passed, and a single-thread scheduler started by start() calls it for
 * every held id at REFRESH_INTERVAL_MS. Nothing is sent while the manager is disabled. A
 * LockAlreadyExists failure is passed on to the listeners registered for that id with addObserver.
 */
package app.bundle.sync;

import android.util.Log;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.BundleHistoryLock;

import app.api.v1.ApiClient;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

public class BundleLockManager {
    public static final String TAG = "b";

    /**
     * REFRESH_INTERVAL_MS is half of LOCK_TIMEOUT_MS: 120000 / 2 = 60000 ms.
     */
    public static final long LOCK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);
    public static final long REFRESH_INTERVAL_MS = LOCK_TIMEOUT_MS / 2;

    public final ApiClient api;

    /**
     * LockRefresher and the callbacks read this without holding the monitor; start and stop write
     * it while holding it.
     */
    public boolean enabled;

    /**
     * Holds only ids with a refCount of at least 1, because releaseLock removes an entry as soon
     * as its count reaches zero.
     */
    public final Map<String, LockCount> locks;
    public final Map<String, Set<ConcurrentLimitListener>> observers;

    public ScheduledExecutorService executor;

    public BundleLockManager(ApiClient api) {
        this.api = api;
        this.locks = new HashMap<>();
        this.observers = new HashMap<>();
    }

    /**
     * Every acquire calls lockBundle, but a second acquire within a minute of the first only
     * raises the count and sends nothing. While the manager is disabled the count still rises, and
     * the lock is sent on the refresher's first run after start.
     */
    public synchronized void acquireLock(String bundleHistoryId) {
        LockCount lockCount = locks.get(bundleHistoryId);
        if (lockCount == null) {
            lockCount = new LockCount();
        }

        lockCount.refCount++;
        locks.put(bundleHistoryId, lockCount);
        lockBundle(bundleHistoryId, lockCount);
    }

    /**
     * Releasing an id that was never acquired, or was already fully released, is ignored. The
     * unlock request goes out only when the last holder releases; for example, two acquires
     * followed by one release keep the lock.
     */
    public synchronized void releaseLock(String bundleHistoryId) {
        LockCount lockCount = locks.get(bundleHistoryId);
        if (lockCount == null) return;

        // Entries are removed as soon as they reach zero, so a stored count below 1 means the
        // public map was changed outside these methods.
        if (lockCount.refCount < 1) {
            throw new AssertionError("Inconsistency error, lock refCount < 1 for bundleHistoryId: " + bundleHistoryId);
        }

        lockCount.refCount--;
        if (lockCount.refCount == 0) {
            locks.remove(bundleHistoryId);
            unlockBundle(bundleHistoryId);
        }
    }

    /**
     * Add a ConcurrentLimitListener for the given bundleHistoryId.
     */
    public synchronized void addObserver(String bundleHistoryId, ConcurrentLimitListener listener) {
        // Listeners are kept in a HashSet per id, so adding the same listener twice registers it
        // once.
        Set<ConcurrentLimitListener> entityObservers = observers.get(bundleHistoryId);

        if (entityObservers == null) {
            entityObservers = new HashSet<>();
        }

        entityObservers.add(listener);
        observers.put(bundleHistoryId, entityObservers);
    }

    /**
     * Removes ConcurrentLimitListener for the given bundleHistoryId.
     */
    public synchronized void removeObserver(String bundleHistoryId, ConcurrentLimitListener observer) {
        Set<ConcurrentLimitListener> observers = this.observers.get(bundleHistoryId);
        if (observers == null) return;

        observers.remove(observer);
        // Empty sets are dropped so that the map holds only ids that still have listeners.
        if (observers.isEmpty()) {
            this.observers.remove(bundleHistoryId);
        }
    }

    /**
     * expiresAt is moved forward before the request is sent and is not reset on failure. A failed
     * lock is therefore retried only after the interval has passed.
     */
    public final synchronized void lockBundle(String bundleHistoryId, LockCount lockCount) {
        if (!enabled) return;

        Date now = new Date();
        if (lockCount.expiresAt != null && now.before(lockCount.expiresAt)) {
            return;
        }

        lockCount.expiresAt = new Date(now.getTime() + REFRESH_INTERVAL_MS);

        BundleHistoryLock.CreateParam.Lock param = new BundleHistoryLock.CreateParam.Lock(bundleHistoryId);
        LockCallback callback = new LockCallback(bundleHistoryId);
        api.getApiService().createLock(param).enqueue(callback);
    }

    /**
     * Sent with no local state change and no expiry check; failures are only logged by
     * UnlockCallback.
     */
    public final synchronized void unlockBundle(String bundleHistoryId) {
        if (!enabled) return;

        BundleHistoryLock.CreateParam.Unlock param = new BundleHistoryLock.CreateParam.Unlock(bundleHistoryId);
        UnlockCallback callback = new UnlockCallback();
        api.getApiService().deleteLock(param).enqueue(callback);
    }

    /**
     * Each start after a stop creates a fresh executor because stop shuts the old one down. The
     * first refresh runs one full interval after starting.
     */
    public synchronized void start() {
        // already started
        if (enabled) return;

        enabled = true;

        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new LockRefresher(),
                REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
    /**
     * Held ids stay in locks and no unlock requests are sent, so a later start resumes refreshing
     * them.
     */
    public synchronized void stop() {
        // already stopped
        if (!enabled) return;

        enabled = false;
        executor.shutdown();
        executor = null;
    }

    public class LockRefresher implements Runnable {
        @Override
        public void run() {
            // This is checked before taking the monitor so that a run racing with stop exits
            // early, and lockBundle checks again under the monitor.
            if (!enabled) return;

            synchronized (BundleLockManager.this) {
                // Holding the manager's monitor keeps acquire and release from changing the map
                // during the loop. The re-entry by the synchronized lockBundle on the same monitor
                // is allowed.
                for (Map.Entry<String, LockCount> entry: locks.entrySet()) {
                    lockBundle(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public class LockCallback implements Callback<Response<Object>> {
        public final String bundleHistoryId;

        public LockCallback(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }

        @Override
        public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {}

        /**
         * Only an HttpException whose response status code is LockAlreadyExists is reported to
         * listeners, as another holder of the lock. Every other failure is only logged, and the
         * expiry stays set, so the next attempt comes from a later refresh.
         */
        @Override
        public void onFailure(Call<Response<Object>> call, Throwable t) {
            if (!enabled) return;

            if (t instanceof HttpException) {
                HttpException httpException = (HttpException) t;

                Response.Status status = httpException.getResponse().status;
                if (status != null && "LockAlreadyExists".equals(status.statusCode)) {
                    String message = "The bundleHistoryId is already locked: " + bundleHistoryId;

                    notifyConcurrentLimitReached(bundleHistoryId);
                    return;
                }
            }

            Log.w(TAG, "Failed to lock bundleHistoryId: " + bundleHistoryId, t);
        }
    }

    public class UnlockCallback implements Callback<Response<Object>> {

        @Override
        public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {}

        @Override
        public void onFailure(Call<Response<Object>> call, Throwable t) {
            if (!enabled) return;

            Log.w(TAG, "Failed to unlock bundleHistoryId", t);
        }
    }

    /**
     * Iterates over a copy, so a listener that adds or removes observers during the callback does
     * not disturb the loop, and the reentrant monitor lets it make those calls. An exception from
     * one listener is logged and the others are still notified.
     */
    public final synchronized void notifyConcurrentLimitReached(String bundleHistoryId) {
        Set<ConcurrentLimitListener> tempObservers;
        Set<ConcurrentLimitListener> listeners = observers.get(bundleHistoryId);
        if (listeners == null) return;
        tempObservers = new HashSet<>(listeners);

        for (ConcurrentLimitListener observer : tempObservers) {
            try {
                observer.onConcurrentViewingLimitReached();
            } catch (Exception e) {
                Log.w(TAG, "Error notifying observers onConcurrentViewingLimitReached", e);
            }
        }
    }

    /**
     * refCount counts outstanding acquireLock calls. expiresAt is the earliest time another
     * createLock may be sent, not the server's own lock expiry.
     */
    public static class LockCount {
        public int refCount;
        public Date expiresAt;
    }

    public interface ConcurrentLimitListener {
        void onConcurrentViewingLimitReached();
    }
}
