package com.dalnotix.api;

/**
 * Objects which change over the lifetime of the application,
 * but whose states are shared amongst many API consumers, can implement this interface
 * to expose that state to those consumers.
 */
public interface ApiContextStore {
    ApiContext getApiContext();
    void setApiContext(ApiContext apiContext);

    /**
     * Whether or not the currently-stored context can be used for performing operations.
     * Defaults to {@code true} unless overridden.
     * @return false if the current ApiContext is null or incomplete, true otherwise.
     */
    default boolean isOperational() {
        // Stores whose context can be missing or only partly filled should override this; the
        // default never blocks callers.
        return true;
    }
}
