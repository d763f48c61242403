package com.dalnotix.api;

import java.util.Map;

/**
 * Encapsulates a multi-get response. Each ID specified in the query is a key in the map, with a
 * value equal to another map of responses.
 */
public class MultiGetResponse<T> extends Response<Map<String, Map<String, Response<T>>>> {

	
}
