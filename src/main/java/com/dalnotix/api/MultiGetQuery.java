package com.dalnotix.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a simple multi-get query
 * <p>
 * A multi-get query is made to one resource, and the query holds the ids, fields, derefs
 * and params for that resource. The query body maps the resource to the query.
 * </p>
 */
public class MultiGetQuery {

	/**
	 * Constructs a new MultiGetQuery, based on a  
	 * single resource (such as '/question/')
	 * 
	 * @param resource
	 *            The resource URI joined to all the queries supplied to this
	 *            multi-get query body.
	 */
	public MultiGetQuery(String resource) {
		mResource = resource;
		// Query lists stay null until first added to, so Gson leaves unused keys out of the body.
		mQuery = new Query();
	}

	/**
	 * Constructs a new MultiGetQuery, supplying common resource, fields, derefs
	 * and params.
	 * 
	 * @param resource
	 *            The resource URI joined to all the queries supplied to this
	 *            multi-get.
	 * @param ids
	 *            (optional) the list of IDs to retrieve common field results from
	 * @param fields
	 *            (optional) the list of fields to retrieve with the ID for the
	 *            resource.
	 * @param derefs
	 *            (optional) the list of de-references to dereference with the
	 *            ID for the resource.
	 * @param params (optional)
	 *            The parameters added to this query
	 */
	public MultiGetQuery(String resource, List<String> ids,
			List<String> fields, List<String> derefs,
			Map<String, String> params) {

		this(resource);
		
		// Null arguments are skipped. An empty list still creates its field, which is then sent as
		// [].
		if (null != ids) {
			addIds(ids);
		}

		if (null != fields) {
			addFields(fields);
		}

		if (null != derefs) {
			addDerefs(derefs);
		}

		if (null != params) {
			addParams(params);
		}
	}

	public MultiGetQuery addDeref(String deref) {
		// The singleton list is only read by addAll, so its immutability does not matter.
		return addDerefs(Collections.singletonList(deref));
	}

	/**
	 * Adds a list of de-references to this multi-get query
	 * 
	 * @param derefs
	 *            the list of de-references to de-reference
	 */
	public MultiGetQuery addDerefs(Collection<String> derefs) {
		if (mQuery.derefs == null) {
			mQuery.derefs = new ArrayList<String>();
		}
		// Duplicates are kept. Adding the same deref twice sends it twice.
		mQuery.derefs.addAll(derefs);
		return this;
	}

	public MultiGetQuery addField(String field) {
		return addFields(Collections.singletonList(field));
	}

	/**
	 * Adds a list of fields to this multi-get query
	 * 
	 * @param fields
	 *            the list of fields to retrieve with this query
	 */
	public MultiGetQuery addFields(Collection<String> fields) {
		if (mQuery.fields == null) {
			mQuery.fields = new ArrayList<String>();
		}
		mQuery.fields.addAll(fields);
		return this;
	}

	public MultiGetQuery addId(String id) {
		return addIds(Collections.singletonList(id));
	}

	/**
	 * Adds a list of IDs to this multi-get query
	 * 
	 * @param ids
	 *            the list of ID to be retrieved with this query
	 */
	public MultiGetQuery addIds(Collection<String> ids) {
		if (mQuery.ids == null) {
			mQuery.ids = new ArrayList<String>();
		}
		mQuery.ids.addAll(ids);
		return this;
	}

	public MultiGetQuery addParam(String key, String value) {
		return addParams(Collections.singletonMap(key, value));
	}

	/**
	 * Adds a set of parameter key-value pairs to this multi-get query
	 * 
	 * @param params
	 *            the parameters to add to this multi-get query
	 */
	public MultiGetQuery addParams(Map<String, String> params) {
		if (mQuery.params == null) {
			mQuery.params = new HashMap<String, String>();
		}
		// putAll replaces the value of a key that is already present.
		mQuery.params.putAll(params);
		return this;
	}

	/**
	 * @return the query body, formatted as a map. The key object uses the
	 *         resource as its key. The query object contains all the ids,
	 *         fields, derefs and params.
	 */
	public Map<String, Query> getBody() {
		// The map holds mQuery itself, so later adds show up in the body. Example: resource
		// "/question/" with ids a and b gives {"/question/": {"ids": ["a", "b"]}}.
		return Collections.singletonMap(mResource, mQuery);
	}

	/**
	 * @return the query that is joined to the multi-get
	 */
	public Query getQuery() {
		return mQuery;
	}

	/**
	 * @return the resource that is joined to this multi-get
	 */
	public String getResource() {
		return mResource;
	}

	/**
	 * Holds the ids, derefs, fields and params of a multi-get query.
	 */
	public static class Query {
		public List<String> ids;
		public List<String> derefs;
		public List<String> fields;
		public Map<String, String> params;
	}

	public Query mQuery;

	public String mResource;

}
