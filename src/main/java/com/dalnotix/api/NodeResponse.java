package com.dalnotix.api;

/**
 * Encapsulates a response for a platform 'GET'. Such a response contains the main JSON
 * response (the body in the 'result' key-space), as well as paging information.
 */
public class NodeResponse<T> {

	// Paging information of the results. Optional field
	public Paging paging;
	
	// Info object containing additional info, or null if no additional
	// information was supplied
	public Info info;
	
	// The main body of the response
	public T result;
    

	/**
	 * Helpful for debugging NodeResponse objects
	 */
	public String toString() {
		// Every field is optional. Absent ones print as "null" through string concatenation.
		return "info=" + info
				+ ", result=" + result
				+ ", paging=" + paging
				;
	}
	

}
