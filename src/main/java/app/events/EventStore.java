/*
 * Persists events as JSON text in a one-column SQLite table and hands them out in batches for
 * upload. Inserts run on a single-thread executor so callers need not block, while inserts, reads
 * and deletes all hold the instance lock. open() must run before any add, read or delete, because
 * it sets both the database handle and the compiled insert statement. nextBatch first waits for
 * the inserts already queued, then reads rows with their rowids, which removeBatch later deletes
 * once the server accepts them.
 */
package app.events;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.dalnotix.api.DateHelper;
import com.dalnotix.s9object.Event;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Stores logged events in a persistent data store. Implements
 * {@link EventUploader.BatchProvider} so it can provide event batches
 * to {@link EventUploader}.
 */
public class EventStore implements EventUploader.BatchProvider
{
    /**
     * Path of the SQLite file; open() creates it when absent and recreates it when the table
     * cannot be queried.
     */
    public final File mFile;
    public SQLiteDatabase mDatabase;

    /**
     * One worker thread, so queued inserts run one at a time in submission order; nextBatch relies
     * on that order.
     */
    public final Executor mInsertExecutor;
    /**
     * Compiled once in open() and reused by every insertEvent, which rebinds its single parameter.
     */
    public SQLiteStatement mInsertStatement;

    public EventStore(File file) {
        mFile = file;
        mInsertExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Queues the insert and returns before it is written.
     */
    public void add(Event event) {
        add(event, false);
    }

    public void add(final Event event, boolean synchronous) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                if (event != null) insertEvent(event);
            }
        };

        // A null event becomes a no-op task; because the executor has one thread, waiting on it
        // means every insert queued earlier has finished. Interruption and task failures during
        // the wait are swallowed, so a synchronous caller returns either way.
        FutureTask<Void> task = new FutureTask<Void>(command, null);
        mInsertExecutor.execute(task);
        if (synchronous) {
            try {
                task.get();
            }
            catch (InterruptedException ignored) {}
            catch (ExecutionException ignored) {}
        }
    }

    /**
     * Open the database. Must be called before use. Implicitly creates the database if it does
     * not exist.
     */
    public void open() {
        // Rejects a second open so the existing handle is kept.
        if (mDatabase != null) {
            throw new AssertionError("Database already opened");
        }

        if (mFile.exists()) {
            if (mFile.isDirectory()) {
                throw new AssertionError("Database file cannot be a directory");
            }

            try {
                mDatabase = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
            catch (SQLiteException e) {
                throw new AssertionError(e);
            }
        }
        else {
            try {
                mDatabase = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                // A new file gets a table with one untyped column; rows are addressed through
                // SQLite's implicit rowid.
                mDatabase.execSQL("CREATE TABLE events (value)");
            }
            catch (SQLiteException e) {
                throw new AssertionError(e);
            }
        }

        try {
            // Query the table to confirm integrity. If this fails, we'll rebuild the db
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM events LIMIT 1", null);
            cursor.moveToNext();
            cursor.close();
        }
        catch (SQLException e) {
            try {
                // Rebuild path: deleting the file drops all stored events, then an empty table is
                // created.
                close();
                mFile.delete();
                mDatabase = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                mDatabase.execSQL("CREATE TABLE events (value)");
            }
            catch (SQLException ee) {
                throw new AssertionError("Database is corrupt: " + ee);
            }
        }

        // Prepare insert statement
        try {
            mInsertStatement = mDatabase.compileStatement("INSERT INTO events (value) VALUES (?)");
        }
        catch (SQLException e) {
            // Closes the handle so a failed open leaves the store unopened.
            close();
            throw new AssertionError("Failed to prepare the insert statement");
        }
    }

    /**
     * Close the database.
     */
    public void close() {
        // Calling close twice, or before open, is rejected.
        if (mDatabase == null) {
            throw new AssertionError("Database never opened or already closed");
        }
        mDatabase.close();
        mDatabase = null;
    }

    public synchronized void deleteAll() {
        mDatabase.execSQL("DELETE FROM events");
    }

    /**
     * Runs on the insert thread; the lock keeps binding and executing the shared statement from
     * interleaving with reads and deletes.
     */
    public synchronized void insertEvent(Event event) {
        Gson helper = new Gson();
        String json = helper.toJson(event);
        mInsertStatement.bindString(1, json);
        mInsertStatement.executeInsert();
    }

    @Override
    public EventUploader.Batch nextBatch(int cost) {
        // The inserts submitted before this call, such as a real-time event logged just before
        // its sync, are written before the batch is read.
        add(null, true);
        return readBatch(cost);
    }

    /**
     * Reads at most 512 rows, adding each row's JSON length to a running cost and stopping once it
     * reaches the limit.
     */
    public synchronized EventUploader.Batch readBatch(int cost) {
        EventUploader.Batch batch = new EventUploader.Batch();
        String sql = "SELECT rowid, value FROM events LIMIT 512";

        Cursor cursor = mDatabase.rawQuery(sql, null);
        Gson helper = new Gson();
        for (int cumulativeCost = 0; cursor.moveToNext();) {
            long rowid = cursor.getLong(0);
            String json = cursor.getString(1);

            Event event = helper.fromJson(json, Event.class);
            // The send time is stamped when the row is read, not stored, so a retried event gets a
            // new one.
            event.clientSendDatetime = DateHelper.currentDateIsoString();
            batch.events.add(event);
            batch.eventIndices.add(rowid);

            // The row that reaches the limit is kept, so a batch is non-empty whenever rows exist.
            // Example: cost 100 and rows of 60 characters give 60, then 120, so two rows are
            // returned.
            cumulativeCost += json.length();
            if (cumulativeCost >= cost) {
                break;
            }
        }
        cursor.close();

        return batch;
    }

    @Override
    public synchronized void removeBatch(List<Long> indices) {
        // An empty list returns early, before min and max are left at their sentinel values.
        if (indices.size() == 0) return;

        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (long index : indices) {
            if (index < min) min = index;
            if (index > max) max = index;
        }

        // Deletes every row whose rowid lies between the smallest and largest given index; indices
        // 3, 7 and 5 delete rowids 3 through 7.
        String sql = "DELETE FROM events WHERE rowid >= " + min +
                " AND rowid <= " + max;
        mDatabase.execSQL(sql);
    }
}
