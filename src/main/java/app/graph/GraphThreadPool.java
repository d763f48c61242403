/*
 * A one-thread executor named GraphThread with an unbounded queue, so tasks run one at a time in
 * submission order. Every task's failure is logged as a warning, including exceptions captured
 * inside Futures.
 */
package app.graph;

import android.util.Log;

import app.library.util.DebugLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GraphThreadPool extends ThreadPoolExecutor {

	public static final String TAG = GraphThreadPool.class.getSimpleName();
	
	/**
	 * Creates a single thread pool
	 */
	public GraphThreadPool() {
		super(1, 1, 0l, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setName("GraphThread");
				return t;
			}
		});
	}
	
	@Override
	public void afterExecute(Runnable r, Throwable t) { // Performs the error logging
		super.afterExecute(r, t);
		// Tasks given to submit run inside a Future that keeps their exception, so t is null here.
		// Calling get on the finished Future rethrows it wrapped, and the cause is logged. The
		// isDone check keeps get from blocking.
		if (t == null && r instanceof Future<?> && ((Future<?>)r).isDone()) {
			try {
				((Future<?>)r).get();
			} catch (CancellationException cancelled) {
				t = cancelled;
			} catch (ExecutionException e) {
				t = e.getCause();
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}
		
		if (t != null) {
			Log.w(TAG, t);
		}
	}
	
	@Override
	public void terminated() {
		DebugLog.logVerbose(TAG, "Terminated");
		super.terminated();
	}
	
}
