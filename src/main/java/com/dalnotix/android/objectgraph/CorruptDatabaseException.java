package com.dalnotix.android.objectgraph;

/**
 * Indicates that data was corrupt and the database was somehow
 * in an inconsistent state.
 */
public class CorruptDatabaseException extends Exception {
    public CorruptDatabaseException(String s, Throwable cause) {
        super(s, cause);
    }

    public CorruptDatabaseException(String s) {
        super(s);
    }
}
