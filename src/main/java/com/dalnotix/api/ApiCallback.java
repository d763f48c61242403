package com.dalnotix.api;

/**
 * A callback object to be passed in when making an API call
 *
 *
 * @param <T> - The class of object that will get passed back to the callback
 */
public interface ApiCallback<T extends Response<?>> {
    
    /**
     * A callback for when a call is successful
     * @param o - The Response object that contains the API response
     */
    void onSuccess(T o);
    
    /**
     * A callback for when a call has failed due to bad status code
     * @param statusCode- an integer specifying the error
     * @param errorCode - the Response.Status describing the error
     */
    void onApiError(int statusCode, Response.Status errorCode);

    /**
     * A callback for any other failure (e.g. network errors, not enough disk space, etc)
     * @param exception- the original exception thrown
     */
    void onFailure(Exception exception);
}
