/*
 * Callback for one result: onSuccess receives the value, onError a message.
 */
package app.library.util;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String message);
}
