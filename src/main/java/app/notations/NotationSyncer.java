/*
 * Keeps a book's notations in step with the server. start schedules a push and a pull every 60
 * seconds, each on its own single-thread executor, and registers the syncer as the NotationStore's
 * listener; stop reverses this. Pulling reads the saved page cursor through the store, then
 * fetches page after page, storing the user's own top-level notations and saving the cursor after
 * each page. Pushing queries the notations needing push and sends each as a create, update or
 * delete through asynchronous Retrofit calls, then waits on a latch. start and stop are
 * synchronized over the shared bookId, executors and running flag.
 */
package app.notations;

import android.net.ConnectivityManager;
import android.util.Log;

import app.api.v1.ApiClient;
import app.graph.CursorRow;
import app.library.util.DebugLog;
import app.library.util.NetworkChecker;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Notation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Periodically pushes and pulls the user's notations for a book
 */
public class NotationSyncer {

    public static final String TAG = "a";

    public String bookId;
    public NotationStore notationStore;
    public ApiContextStore apiContextStore;
    public ApiClient apiClient;
    public ConnectivityManager connectivity;
    public ScheduledExecutorService pushExecutor;
    public ScheduledExecutorService pullExecutor;
    public boolean running;

    public NotationSyncer(NotationStore notationStore, ApiContextStore apiContextStore,
                          ConnectivityManager connectivity, ApiClient apiClient) {
        this.connectivity = connectivity;
        this.notationStore = notationStore;
        this.apiContextStore = apiContextStore;
        this.apiClient = apiClient;
    }

    /**
     * Does nothing unless running. shutdownNow interrupts any push or pull in progress and drops
     * pending runs, and nulling the executors means a later start creates fresh ones.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }

        notationStore.setListener(null);
        pushExecutor.shutdownNow();
        pushExecutor = null;
        pullExecutor.shutdownNow();
        pullExecutor = null;
        running = false;
    }

    public void pullNotations() {

        if (! NetworkChecker.isOnline(connectivity)) {
            DebugLog.logVerbose(TAG, "Not online, skipping notation pull.");
            return;
        }

        // The saved page cursor is read through the store's runWhenDone, and get blocks this
        // thread until the store has run the task.
        FutureTask<String> pageStartFuture = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return notationStore.getFetchPageStart(bookId);
            }
        });

        notationStore.runWhenDone(pageStartFuture);

        try {
            String pageStart = pageStartFuture.get();
            new PullTask(pageStart).pullPages();
        } catch (InterruptedException e) {
            // Interruption or a failure inside the store task is rethrown as an AssertionError.
            throw new AssertionError(e);
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public class PullTask {

        public String pageStart;

        public PullTask(String pageStart) {
            this.pageStart = pageStart;
        }

        public void pullPages() {

            // A local copy advanced page by page; the field keeps the starting value.
            String pageStart = this.pageStart;

            String producerId = apiContextStore.getApiContext().getAccount().s9id;
            boolean moreResults = true;

            while (moreResults) {
                try {
                    DebugLog.logVerbose(TAG, "Pulling notations, pageStart = " + pageStart);

                    Call<Response<List<Notation>>> call = apiClient.getApiService().getNotations(bookId, pageStart);
                    Response<List<Notation>> response = call.execute().body();
                    DebugLog.logVerbose(TAG, "Processing " + response.result.size() + " fetched notations");
                    for (Notation n : response.result) {

                        // Only notations produced by the signed-in account that have no root
                        // notation are stored; the others on the page are skipped.
                        if (n.producerId.equals(producerId) && null == n.rootNotationId) {

                            // Set a missing clientId from the s9id
                            if (null == n.clientId) {
                                n.clientId = n.s9id;
                            }

                            notationStore.syncNotation(n);
                        }
                    }

                    moreResults = response.info.paging.moreResults;
                    pageStart = response.info.paging.pageNext;

                    // Saving the cursor after every page means a later pull resumes after the last
                    // processed page. An IOException ends the loop and leaves the cursor at the
                    // last page that succeeded.
                    notationStore.setFetchPageStart(pageStart, bookId);
                } catch (IOException e) {
                    Log.w(TAG, "Notations API error", e);
                    break;
                }
            }
        }
    }

    public void pushNotations() {

        if (! NetworkChecker.isOnline(connectivity)) {
            DebugLog.logVerbose(TAG, "Not online, skipping notation push.");
            return;
        }

        FutureTask<CursorRow> notationIdsFuture = new FutureTask<CursorRow>(new Callable<CursorRow>() {

            @Override
            public CursorRow call() throws Exception {
                return notationStore
                        .queryNeedsPush();
            }
        });

        notationStore.runWhenDone(notationIdsFuture);

        try {
            CursorRow notationIds = notationIdsFuture.get();

            int count = notationIds.getCount();

            DebugLog.logVerbose(TAG, "Pushing " + count + " notations.");

            // One count per row; each PushTask counts down exactly once, whether it sends nothing,
            // fails or succeeds. With zero rows await returns at once. After 180 seconds await
            // gives up, and callbacks still pending then keep running and update the store later.
            CountDownLatch latch = new CountDownLatch(count);

            for (int i = 0; i < count; i++) {
                String id = notationIds.readValueAs(i, String.class);
                // push only enqueues its request, so all requests are sent without waiting for
                // earlier replies.
                new PushTask(id, latch).push();
            }

            // Watchdog
            latch.await(180, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public class PushTask implements Callback<Response<Notation>> {

        public String notationId;
        public CountDownLatch latch;
        /**
         * The note's lastModified at send time, handed to updateSyncState or checkNeedsPush with
         * the outcome.
         */
        public long lastModified;

        public PushTask(String notationId, CountDownLatch latch) {
            this.notationId = notationId;
            this.latch = latch;
        }

        public void push() {
            Notation note = notationStore.getNotation(notationId);

            DebugLog.logVerbose(TAG, "Pushing notation: " + note);

            if (null == note) {
                latch.countDown();
                return;
            }

            lastModified = note.lastModified;

            // An inactive note with no s9id never reached the server, so no request is made and
            // only its push state is checked in the store. An inactive note with an s9id is
            // deleted on the server.
            if (note.active == false) {
                if (null == note.s9id) {
                    notationStore.checkNeedsPush(notationId, lastModified);
                    latch.countDown();
                } else {
                    Call<Response<Notation>> call = apiClient.getApiService().deleteNotation(note.s9id);
                    call.enqueue(this);
                }
                return;
            }

            // No s9id means the server has no copy yet, so the note is created; otherwise the
            // existing server copy is updated.
            if (null == note.s9id) {
                Notation.CreateParams params = new Notation.CreateParams(note);
                Call<Response<Notation>> call = apiClient.getApiService().createNotation(params);
                call.enqueue(this);
            } else {
                Notation.UpdateParams params = new Notation.UpdateParams(note);
                Call<Response<Notation>> call = apiClient.getApiService().updateNotation(note.s9id, params);
                call.enqueue(this);
            }
        }

        @Override
        public void onFailure(Call<Response<Notation>> call, Throwable t) {
            DebugLog.logVerbose(TAG, "Notations API error: " + t);
            Response<?> response = null;
            // Only an HttpException carries a server response. For any other failure response
            // stays null, both handlers return false, and the error is logged.
            if (t instanceof HttpException) {
                response = ((HttpException) t).getResponse();
            }

            if (!handleAlreadyExists(response) &&
                !handleDeletedRemotely(response)) {
                Log.w(TAG, "Notations API error", t);
            }

            latch.countDown();
        }

        /*
         * If the server reports the notation as already created, store the s9id it returns.
         */
        public boolean handleAlreadyExists(Response<?> response) {

            if (    null == response
                    || null == response.status
                    || ! response.status.statusCode.equals("ResourceAlreadyExists")) {
                return false;
            }

            // Example: a create answered with ResourceAlreadyExists and resourceId "x" stores s9id
            // "x" and sets needsPush. The next push cycle then finds an s9id and sends an update
            // instead of another create.
            String s9id = (String) response.status.statusDetails.get("resourceId");
            if (null == s9id) {
                return false;
            }

            DebugLog.logVerbose(TAG, "Notation already created, setting s9id " + s9id);

            Map<String, Object> updates = new HashMap<String, Object>();
            updates.put("s9id", s9id);
            updates.put("needsPush", true);
            notationStore.updateFields(notationId, updates);
            return true;
        }

        /*
         * If the note was deleted remotely, handle it locally.
         */
        public boolean handleDeletedRemotely(Response<?> response) {

            if (    null == response
                    || null == response.status
                    || !response.status.statusCode.equals("ResourceNotFound")) {
                return false;
            }

            DebugLog.logVerbose(TAG, "Modified notation deleted on server, deleting locally " + this.notationId);
            Notation note = notationStore.getNotation(this.notationId);
            // Returns true even when the note is no longer stored locally, so the error is not
            // logged.
            if (note != null) {
                // Marking it inactive and clearing needsPush records the server-side deletion
                // locally.
                note.active = false;
                note.needsPush = false;
                notationStore.syncNotation(note);
            }

            return true;
        }

        @Override
        public void onResponse(Call<Response<Notation>> call, retrofit2.Response<Response<Notation>> response) {

            // A response body with no result passes a null s9id.
            String s9id = response.body().result != null ? response.body().result.s9id : null;
            notationStore.updateSyncState(notationId, s9id, lastModified);
            latch.countDown();
        }
    }
    
    public void pushNow() {
        Runnable pushTask = new Runnable() {
            @Override
            public void run() {
                pushNotations();
            }
        };

        // Runs an extra push on the same single thread as the scheduled ones, so it never overlaps
        // them. pushExecutor is only set between start and stop.
        pushExecutor.execute(pushTask);
    }
    
    public synchronized void start(String bookId) {

        // bookId is updated even when already running, so the scheduled tasks use the new book
        // from their next run.
        this.bookId = bookId;

        if (running) {
            return;
        }

        // Single thread executor ensures no overlap
        pushExecutor = Executors.newSingleThreadScheduledExecutor();
        Runnable pushTask = new Runnable() {

            @Override
            public void run() {
                pushNotations();
            }
        };

        // An initial delay of 0 runs the first push immediately. With one thread, a run longer
        // than 60 seconds delays the next run rather than overlapping it.
        pushExecutor.scheduleAtFixedRate(pushTask, 0, 60, TimeUnit.SECONDS);

        pullExecutor = Executors.newSingleThreadScheduledExecutor();
        Runnable pullTask = new Runnable() {

            @Override
            public void run() {
                pullNotations();
            }
        };

        pullExecutor.scheduleAtFixedRate(pullTask, 0, 60, TimeUnit.SECONDS);

        notationStore.setListener(this);

        running = true;
    }
}
