package app.graph;

import com.dalnotix.android.objectgraph.AbortTransactionException;

import app.library.util.DebugLog;

/**
 * A task that can be executed on a graph.
 */
public abstract class GraphTask {
  public static final String TAG = "l";

  public abstract void perform(GraphDatabase graph, GraphDatabase.Editor editor) throws
      AbortTransactionException;

  /**
   * By default the error is only logged.
   */
  public void onError(Exception e) {
    DebugLog.logErrorWithException(TAG, null, e);
  }

  /**
   * No-op hook for subclasses.
   */
  public void onFinish() {
  }
}
