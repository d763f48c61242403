package com.dalnotix.api;

/**
 * Encapsulates an error response returned from the platform 
 * <p>
 * The response contains two fields:
 * 		error -- a detailed error with further information on why the request was failed
 * 		info -- optional fields reported with errors
 * </p>
 */
public class NodeError {

	// Error message as a string
	public static class Error {
		public String message; 

		public String toString() {
			// Trailing separator matches the other debug strings. A null message prints as "null".
			return "message=" + message + ", ";
		}
	}
	
	// Info object containing additional info about the error state, or null if
	// no additional information was supplied with the error
	public Info info; 
	
	// Error object containing more detailed error information. This is an optional field.
	public Error error;

	
	/**
	 * Helpful for debugging NodeError objects
	 */
	public String toString() {
		// info and error are optional, and either prints as "null" when absent.
		return "info=" + info
				+ ", error=" + error;
	}
	
}
