package lib.common.util;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} that can be told to stop. abort() may come from any thread; call() checks
 * aborted() at its own safe points and then returns early.
 */
public interface AbortableCallable<T> extends Callable<T> {

    void abort();

    boolean aborted();
}
