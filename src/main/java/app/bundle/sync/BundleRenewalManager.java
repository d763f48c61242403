/*
 * Queues bundle history ids for renewal and renews them one at a time. renew and renewAll add ids
 * to the insertion-ordered renewingIds set, and renewNext requests a bundle part for the oldest
 * queued id only when no call is in flight. RenewCallback stores a returned userBundleKey in the
 * library, tells the id's RenewListeners whether a key came back, drops the id and starts the next
 * request, so the queue drains as responses arrive. clear cancels the active call and drops all
 * queued ids and listeners.
 */
package app.bundle.sync;

import android.util.Log;

import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.BundlePart;

import app.api.v1.ApiClient;
import common.AnalyticsEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;

public class BundleRenewalManager {
    public static final String TAG = "a";

    public final ApiClient api;
    public final Library library;
    public final LibraryManager libraryManager;

    public final Map<String, Set<RenewListener>> observers;
    public Call<Response<BundlePart>> renewCall;
    public final LinkedHashSet<String> renewingIds;

    public BundleRenewalManager(ApiClient api, Library library,
                                LibraryManager libraryManager) {
        this.api = api;
        this.library = library;
        this.libraryManager = libraryManager;

        this.observers = new HashMap<>();
        this.renewingIds = new LinkedHashSet<>();
    }

    public synchronized void clear() {
        if (renewCall != null) {
            renewCall.cancel();
            renewCall = null;
        }

        renewingIds.clear();
        observers.clear();
    }

    /**
     * An id that is already queued or in flight is ignored, so duplicates never cause a second
     * request. An id with no bundle id throws instead of being queued.
     */
    public synchronized void renew(final String bundleHistoryId) {
        if (renewingIds.contains(bundleHistoryId)) {
            return;
        }

        final String deliveryId = library.getBundleId(bundleHistoryId);
        if (deliveryId == null) {
            throw new AssertionError("Trying to renew with a bundleHistoryId that doesn't exist" +
                    " or doesn't have any bundles: " + bundleHistoryId);
        }

        renewingIds.add(bundleHistoryId);
        renewNext();
    }

    /**
     * Unlike renew, ids without a bundle id are skipped silently here, and ids that are already
     * queued keep their place.
     */
    public synchronized void renewAll() {
        for (String bundleHistoryId: library.getPartiallyDownloadedTitleIds()) {
            if (!renewingIds.contains(bundleHistoryId)
                    && library.getBundleId(bundleHistoryId) != null) {
                renewingIds.add(bundleHistoryId);
            }
        }

        renewNext();
    }

    public synchronized void renewNext() {
        // if we have a renew call in progress, wait for it to complete
        if (renewCall != null) return;

        // nothing to renew
        final Iterator<String> iterator = renewingIds.iterator();
        if (!iterator.hasNext()) return;

        // The LinkedHashSet iterator yields the earliest-added id, which stays in the set while
        // its call is in flight. isRenewing therefore reports it as renewing and renew ignores it.
        final String bundleHistoryId = iterator.next();
        final String deliveryId = libraryManager.getLibrary().getBundleId(bundleHistoryId);

        // The request key is the bundle id plus the suffix -ga; for example, bundle id 42 becomes
        // 42-ga.
        final String userBundleKey = deliveryId + "-ga";

        new AnalyticsEvent()
                .addParam("field", "userBundleKey");
        String message = "Renewing: " + bundleHistoryId;

        // Assigned while holding the monitor, and both callbacks take the same monitor, so they
        // always see this call stored.
        renewCall = api.getApiService().getBundlePart(userBundleKey, null, "userBundleKey");
        renewCall.enqueue(new RenewCallback(bundleHistoryId));
    }

    public class RenewCallback implements Callback<Response<BundlePart>> {
        public final String bundleHistoryId;

        public RenewCallback(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }

        /**
         * Success depends only on the returned part carrying a userBundleKey. A null key counts as
         * failure and leaves the stored key unchanged.
         */
        @Override
        public void onResponse(Call<Response<BundlePart>> call, retrofit2.Response<Response<BundlePart>> response) {
            String message = "Renewed: " + bundleHistoryId;

            BundlePart bundlePart = response.body().result;

            synchronized(BundleRenewalManager.this) {
                clearRenewal(bundleHistoryId);

                if (bundlePart.userBundleKey != null) {
                    // The key is stored before notification, so onRenewed listeners already see it
                    // in the library.
                    libraryManager.getLibrary().setIndexId(bundleHistoryId, bundlePart.userBundleKey, true);
                    notifyObservers(bundleHistoryId, true);
                } else {
                    notifyObservers(bundleHistoryId, false);
                }
                renewNext();
            }
        }

        @Override
        public void onFailure(Call<Response<BundlePart>> call, Throwable t) {
            String message = "Failed to renew: " + bundleHistoryId;

            synchronized(BundleRenewalManager.this) {
                // A failure from a call that is no longer current, such as one cancelled by clear,
                // is ignored so it cannot dequeue or notify on behalf of a newer request.
                if (call != renewCall) return;
                clearRenewal(bundleHistoryId);
                notifyObservers(bundleHistoryId, false);
                renewNext();
            }
        }
    }

    /**
     * Clears a given renewal request from internal data structures
     */
    public synchronized void clearRenewal(String bundleHistoryId) {
        // renewCall is reset whatever id is passed, so this must only be called for the id of the
        // in-flight call.
        renewCall = null;
        renewingIds.remove(bundleHistoryId);
    }

    /**
     * Returns true if a given bundleHistoryId is currently being renewed
     */
    public synchronized boolean isRenewing(String bundleHistoryId) {
        // True for queued ids as well as the one in flight, since both live in renewingIds.
        return renewingIds.contains(bundleHistoryId);
    }

    /**
     * Notify observers of renew result
     */
    public void notifyObservers(String bundleHistoryId, boolean success) {
        // Listeners are called on a copy of the set while the monitor is held, so they may add or
        // remove observers. An exception from one listener is logged and the rest are still
        // called.
        synchronized (this) {
            // get observers for bundle
            Set<RenewListener> tempObservers;
            synchronized (this) {
                Set<RenewListener> observers = this.observers.get(bundleHistoryId);
                if (observers == null) return;
                tempObservers = new HashSet<>(observers);
            }

            // notify observers
            for (RenewListener observer : tempObservers) {
                try {
                    if (success) {
                        observer.onRenewed();
                    } else {
                        observer.onRenewFailed();
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Error notifying observers", ex);
                }
            }
        }
    }

    /**
     * Add a RenewListener and optionally run a task.
     */
    public synchronized void addObserver(Runnable task, String bundleHistoryId, RenewListener observer) {
        // The task runs synchronously before registration, and only when the id is queued or in
        // flight. Because all of this holds the monitor, no result can be delivered between the
        // check and the registration.
        if (task != null && isRenewing(bundleHistoryId)) {
            task.run();
        }

        Set<RenewListener> observers = this.observers.get(bundleHistoryId);

        if (observers == null) {
            observers = new HashSet<>();
        }

        observers.add(observer);
        this.observers.put(bundleHistoryId, observers);
    }

    /**
     * Removes observer.
     */
    public synchronized void removeObserver(String bundleHistoryId, RenewListener observer) {
        // Empty sets are removed so that the map holds only ids that have listeners.
        Set<RenewListener> observers = this.observers.get(bundleHistoryId);
        if (observers == null) return;

        observers.remove(observer);

        if (observers.isEmpty()) {
            this.observers.remove(bundleHistoryId);
        }
    }

    /**
     * Each renewal that completes for an id calls exactly one of these on every listener
     * registered for it.
     */
    public interface RenewListener {
        public void onRenewed();
        public void onRenewFailed();
    }
}
