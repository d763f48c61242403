package com.dalnotix.android.objectgraph;

/**
 * An exception that indicates a transaction must be rolled back.
 */
public class AbortTransactionException extends Exception {

    public AbortTransactionException(String s) {
        super(s);
    }

    public AbortTransactionException(Throwable cause) {
        super(cause);
    }
}
