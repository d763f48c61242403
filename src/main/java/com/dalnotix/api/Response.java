package com.dalnotix.api;

import java.util.HashMap;

/**
 * Base class for JSON platform responses. This class holds the 'result', 'status'
 * and 'info' fields common to a normal response. For instance:
 * 
 * '{'
 * '	"info": {'
 * '		"userId": "...",'
 * '		"accessToken": "1234567890abcdef",'
 * '		"suggestedPollInterval": 60'
 * '	}'
 * '	"result": { ... }'
 * '}'
 * 
 * @param <T>
 *            The Java type used to represent the JSON data in the body's result field. 
 */
public class Response<T> {

	/**
	 * The info object, containing authentication information. This field
	 * is optional.
	 */
	public static class Info {
		/**
		 * Fields absent from the JSON stay null, 0 or false.
		 */
		public String accessToken; 
		public double suggestedPollInterval;
		public String userId;
		public Paging paging;
		public int deviceCount;
		public boolean canDeregisterAll;

		/**
		 * Useful for debugging Info objects
		 */
		public String toString() {
			// accessToken and userId are left out of this debug text.
			return "suggestedPollInterval=" + suggestedPollInterval
					+ ", paging=" + paging
					+ ", deviceCount=" + deviceCount
					+ ", canDeregisterAll=" + canDeregisterAll
					+ ", ";
		}
		
		public static class Paging{
			public String pageNext;
			public String pageStart; 
			public int totalCount;
			public int count;
			public boolean moreResults;

			/**
			 * Useful for debugging the Paging object
			 */
			public String toString() {
				return "count=" + count
						+ ", moreResults=" + moreResults
						+ ", pageStart=" + pageStart
						+ ", pageNext=" + pageNext
						+ ", totalCount=" + totalCount
						+ ", ";
			}
		}
	}

	/**
	 * The status of the response.
	 */
	public static class Status {

		public String statusCode; // error status code
		public String statusMsg; //error type string -- if not successful	

		// Optional information for the client. For a DeviceLimitExceeded status code
		// it is filled with the info object of the error response.
		public HashMap<String, Object> statusDetails;
		
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("statusCode=");
			builder.append(statusCode);
			builder.append(", ");
			
			builder.append("statusMsg=");
			builder.append(statusMsg);
			
			// An empty map prints the same as a missing one: "statusDetails=null".
			if (null != statusDetails && !statusDetails.isEmpty()) {
				builder.append(", statusDetails={" );
				for (String key : statusDetails.keySet()) {
					Object value = statusDetails.get(key);
					// Each entry is prefixed with ", ", so the output reads "{, key=value}".
					builder.append(", ");
					builder.append(key);
					builder.append("=");
					builder.append(value == null ? value : value.toString());
				}
				builder.append("}");
			}
			else {
				builder.append(", statusDetails=");
				builder.append("null");
			}
			
			return builder.toString();
		}
	}
	
	/**
	 *  Represents the JSON object returned with a DeviceLimitExceeded error. 
	 *
	 */
	public static class DeviceLimitExceededResponse {
		/**
		 * A raw map, unlike Response.Info, so any keys the server sends are kept.
		 */
		public HashMap<String, Object> info;
	}
	

	/**
	 * An optional field that provides status information relating to the processing of
	 * a request.
	 */
	public Status status;
	
	/**
	 * An optional field that holds the result of the request.
	 */
	public T result;
	
	/**
	 * An optional field that contains request or server-specific 
	 * information.
	 */
	public Info info;
	
	/**
	 * Helpful for debugging response objects
	 */
	public String toString() {
		return "info=" + info
				+ ", status=" + status
				+ ", result=" + result;
		}
	
}
