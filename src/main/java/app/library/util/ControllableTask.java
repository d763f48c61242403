package app.library.util;

/**
 * Runnable that can be aborted and resumed
 */
public interface ControllableTask extends Runnable {
    /**
     * Both are declared without checked exceptions, so implementations cannot throw checked ones.
     */
    void abort();
    void resume();
}
