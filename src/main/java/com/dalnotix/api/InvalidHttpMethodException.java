package com.dalnotix.api;

/**
 * The exception returned when an HTTP 405 method not allowed response is received from the 
 * server
 *
 */
public class InvalidHttpMethodException extends Exception {
	/**
	 * JsonRequest passes the capped error-stream bytes as the response body.
	 */
	public InvalidHttpMethodException(String message, byte[] responseBody) {
		super(message);
		mResponse = responseBody;
	}

	public byte[] getResponse() {
		return mResponse;
	}

	public byte[] mResponse;
}
