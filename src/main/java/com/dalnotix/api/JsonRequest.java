package com.dalnotix.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import lib.common.util.HttpRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base class for JSON requests
 * <p>
 * This request handles setting standard 'Accept' and 'Authorization' headers. The server's JSON
 * response is deserialized to a type specified by the client.
 * </p>
 */
public class JsonRequest<T extends Response<?>> extends HttpRequest {

	/**
	 * User agent set on the request
	 */
	public static void setUserAgent(String agent) {
		// Static: applies to every request prepared afterwards. A null value omits the header.
		sUserAgent = agent;
	}

	/**
	 *  App identifier set on request
	 */
	static public void setAppIdentifier(String appId) {
		sAppIdentifier = appId;
	}

	/**
     * App version set on request
     */
	static public void setAppVersion(String appVersion) {
		sAppVersion = appVersion;
	}

	/**
	 * Constructs a new request.
	 * 
	 * @param url
	 *            the URL to make the request to
	 * @param typeToken
	 *            the type token used to Java-ify the JSON response
	 * @param callback
	 *            the callback for this request
	 */
	public JsonRequest(URL url, TypeToken<T> typeToken, ApiCallback<T> callback) {
		// A GET without a body, so prepare sets neither doOutput nor Content-Type.
		this(url, "GET", null, typeToken, callback);
	}

	/**
	 * Constructs a new request.
	 * 
	 * @param url
	 *            the URL to make the request to
	 * @param method
	 *            the HTTP method
	 * @param body
	 *            an object to be Json-ified as the body of the request.
	 * @param typeToken
	 *            the type token used to Java-ify the response
	 * @param callback
	 *            the callback for this request
	 */
	public JsonRequest(URL url, String method, Object body,
			TypeToken<T> typeToken, ApiCallback<T> callback) {
		super(url);

		mMethod = method;
		mBody = body;
		mCallback = callback;
		mTypeToken = typeToken;
	}

	/**{@inheritDoc} */
	@Override
	public void handleAbort() { 
		// Intentional no-op
	}

	/**{@inheritDoc} */
	@Override
	public boolean handleHeader(HttpURLConnection connection, int responseCode) {
		// Intentional no-op
		return true;
	}


	/**{@inheritDoc} */
	@Override
	public void handleErrorStream(int statusCode, InputStream errorStream)
			throws IOException {
		Gson jsonHelper = new Gson();

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		{
			int readAmt;
			byte[] buffer = new byte[ERROR_STREAM_BUF_SIZE];
			int bytesRead = 0;
			// The count is tested after each read. With full 512-byte reads, the chunk read at
			// exactly 8192 bytes is still written, so up to 8704 bytes are kept.
			while (-1 != (readAmt = errorStream.read(buffer)) && (bytesRead <= MAX_ERROR_STREAM_READ_SIZE)) {
				outputStream.write(buffer, 0, readAmt);
				bytesRead += readAmt;
			}
		}

		// A response code of 405 means the HTTP method is not allowed
		HttpURLConnection httpConnection = getHttpUrlConnection();
		// A 405 is reported as InvalidHttpMethodException with the raw bytes and is never parsed
		// as JSON.
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_METHOD) {
			handleFailure(new InvalidHttpMethodException(
							"HTTP method not allowed",
							outputStream.toByteArray()));
		}
		else {

			byte[] bytes = outputStream.toByteArray();

			try {
				// Attempt to deserialize the stream to a response object. If an exception
				// occurs, then the server response was not formatted correctly, or did
				// not match our expectation, and an error code could not be parsed.
				ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
				InputStreamReader inputReader = new InputStreamReader(byteStream);
				Response<Object> response = jsonHelper.fromJson(inputReader,
						new TypeToken<Response<Object>>(){}.getType());
				inputReader.close();

				// DeviceLimitExceeded bodies carry an extra info object that the standard Response
				// parse does not keep.
				if (null != response && null != response.status && "DeviceLimitExceeded".equals(response.status.statusCode)) {
					// The error status code indicates device limit exceeded. In this case, the actual error object being received is different
					// from the standard. In this case, we will attempt to obtain more nested error object information.

					// Clone our byte stream and re-attempt to convert to the JSON error object, and get whatever it is we can get.
					byteStream = new ByteArrayInputStream(bytes);
	
					// A fresh stream is needed because the first reader consumed the bytes.
					inputReader = new InputStreamReader(byteStream);
					Response.DeviceLimitExceededResponse deviceLimitResponse = jsonHelper.fromJson(inputReader, Response.DeviceLimitExceededResponse.class);
					inputReader.close();
					
					if (null == response.status) {
						response.status = new Response.Status();
					}
					
					if (null == response.status.statusDetails) {
						response.status.statusDetails = new HashMap<String, Object>();
					}
					
					if (null != deviceLimitResponse && null != deviceLimitResponse.info) {
						// putAll overwrites any statusDetails entries that share a key with the
						// info map.
						response.status.statusDetails.putAll(deviceLimitResponse.info);
					}
				}

				// Dump the ApiError to a well-defined error object for user inspection.
				mCallback.onApiError(statusCode, null != response ? response.status : null);
			} catch (JsonSyntaxException e) {

				// If this HTTP response is a 404, we have likely hit an endpoint with
				// an incorrect URL. Return this information.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					// A 404 with a non-JSON body becomes FileNotFoundException naming the URL.
					// Other parse errors pass through as JsonSyntaxException.
					handleFailure(new FileNotFoundException("API path not found: " + getUrl()));
				}
				else {
					handleFailure(e);
				}
			}
		}
	}

	/**{@inheritDoc} */
	@Override
	public void handleFailure(Exception e) {
		mCallback.onFailure(e);
	}


	/**{@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleInputStream(InputStream inputStream) throws IOException {

		
		Gson jsonHelper = new Gson();

		T response;
		try {
			response = jsonHelper.fromJson(new BufferedReader(new InputStreamReader(inputStream)),
					mTypeToken.getType());
		}
		catch(JsonSyntaxException e) {
			throw e;
		}
		mCallback.onSuccess(response);
		return true;
	}

	/**{@inheritDoc} */
	@Override
	public boolean handleOutputStream(OutputStream outputStream) throws IOException{
		Gson jsonHelper = null;
		// serializeNulls writes null fields as JSON null. Plain Gson leaves them out.
		if (mOutputJsonShouldSerializeNull) {
			GsonBuilder builder = new GsonBuilder();
			builder.serializeNulls();
			jsonHelper = builder.create();
		} else {
			jsonHelper = new Gson();
		}

		// The writer uses the platform default charset. It is flushed, not closed, so the stream
		// stays open for its owner.
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
		jsonHelper.toJson(mBody, outputStreamWriter);
		outputStreamWriter.flush();

		return true;
	}

	/**{@inheritDoc} */
	@Override
	public void prepare(HttpURLConnection httpConnection) throws ProtocolException {
		// Connection timeout
		httpConnection.setConnectTimeout(mConnectTimeout);
        httpConnection.setReadTimeout(mReadTimeout);

		if (null != Locale.getDefault().getLanguage()) {
			httpConnection.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
		}

		// If we're writing content, add content type header
		if (null != mBody) {
			httpConnection.setDoOutput(true);
			httpConnection.addRequestProperty(
					"Content-Type", JSON_MIME_TYPE);
		}

		// Set user-agent
		if (null != sUserAgent) {
			httpConnection.addRequestProperty("User-Agent", sUserAgent);
		}

		// Set app identifier
		if (null != sAppIdentifier) {
			httpConnection.addRequestProperty("X-AppIdentifier", sAppIdentifier);
		}

		// Set app version
		if (null != sAppVersion) {
			httpConnection.addRequestProperty("X-AppVersion", sAppVersion);
		}

		// Set analytics context
		if (null != mAnalyticsContext) {
			httpConnection.addRequestProperty("X-AnalyticsContext", mAnalyticsContext);
		}

		// A null or empty token sends no Authorization header.
		if (null != mAccessToken && false == mAccessToken.isEmpty()) {
			httpConnection.addRequestProperty("Authorization", "Bearer " + mAccessToken);
		}

		// Set common headers
		httpConnection.addRequestProperty("Accept", JSON_MIME_TYPE);
		httpConnection.addRequestProperty("Accept-Charset", "utf-8");

		// HttpURLConnection throws ProtocolException here for a method it does not support.
		httpConnection.setRequestMethod(mMethod);
	}

	public void setAccessToken(String accessToken){

		mAccessToken = accessToken;
	}

	public void setAnalyticsContext(String analyticsContext){

		mAnalyticsContext = analyticsContext;
	}

	public void setReadTimeout(int readTimeout) {
		mReadTimeout = readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}

	public void setOutputJsonShouldSerializeNull(boolean handleNulls) {
		mOutputJsonShouldSerializeNull = handleNulls;
	}

	public final String mMethod;
	public final ApiCallback<T> mCallback;
	public final TypeToken<T> mTypeToken;

	// Message body
	public final Object mBody;
	public boolean mOutputJsonShouldSerializeNull = false;

	// Access token for requests that require one
	public String mAccessToken;

	/**
	 * HttpURLConnection timeouts are in milliseconds: 60 s to read, 30 s to connect.
	 */
	public int mReadTimeout = 60000;
	public int mConnectTimeout = 30000;

	// Analytics context for the request
	public String mAnalyticsContext;

	// User agent
	public static String sUserAgent;

	// App identifier
	public static String sAppIdentifier;

	// App version
	public static String sAppVersion;

	public static final String JSON_MIME_TYPE = "application/json";
	public static final int ERROR_STREAM_BUF_SIZE = 512;
	public static final int DEBUG_STREAM_BUF_SIZE = 512;
	/**
	 * 8 KiB, the nominal cap on the error body read by handleErrorStream.
	 */
	public static final int MAX_ERROR_STREAM_READ_SIZE = 8*1024;
}
