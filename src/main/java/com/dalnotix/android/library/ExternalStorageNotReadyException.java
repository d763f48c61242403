/*
 * Library exception carrying only a message, for external storage not ready.
 */
package com.dalnotix.android.library;

public class ExternalStorageNotReadyException extends LibraryException {

    public ExternalStorageNotReadyException(String message) {
        super(message);
    }

}
