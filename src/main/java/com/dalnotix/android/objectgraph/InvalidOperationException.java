package com.dalnotix.android.objectgraph;

/**
 * Indicates a recoverable error due to an invalid operation.
 */
public class InvalidOperationException extends Exception {

    public InvalidOperationException(Throwable cause) {
        super(cause);
    }

    public InvalidOperationException(String message) {
        super(message);
    }
}
