package com.dalnotix.api;

import com.google.gson.reflect.TypeToken;
import lib.common.util.AbortableCallable;
import lib.common.util.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * <p>File download request for a platform node.
 * <p>
 * The URL is first requested with the JSON driver. If the server redirects across protocols,
 * the redirect target is fetched with a raw file request; otherwise the response stream of the
 * JSON request is handed to the callback.
 * </p>
 */
public class FileRequest implements AbortableCallable<Boolean> {

	/**
	 * Performs a file request for the supplied URL.
	 * 
	 * @param url the URL of the file.
	 * @param accessToken the access token to be added to the request for authentication.
	 * @param callback the callback for this request.
	 */
	public FileRequest(URL url, String accessToken, Callback callback) {
		mUrl = url;
		mAccessToken = accessToken;
		mCallback = callback;
	}


	/**{@inheritDoc} */
	@Override
	public void abort() {
		// Abort is idempotent: after the first call, later calls do nothing.
		if (mAborted) {
			return;
		}
		
		mAborted = true;
		
		// No callable is held before call() starts or after the redirect fetch ends. Then only the
		// flag is set, and call() checks it before each step.
		AbortableCallable<Boolean> running = mRunningCallable;
		if (null != running) {
			running.abort();
		}
	}

	/**{@inheritDoc} */
	@Override
	public boolean aborted() {
		return mAborted;
	}

	/**{@inheritDoc} */
	@Override
	public Boolean call() throws Exception {
		// An abort before start returns false without touching the network.
		if (mAborted) {
			return false;
		}

		// While a callable is held, call() will not start a second request on the same object.
		if (null != mRunningCallable) {
			return false;
		}
		
		// First, use our JSON driver, since we expect the node to
		// respond to this HTTP GET request with a redirect to a new location.
		mRunningCallable = new FileJsonRequest(mUrl, new TypeToken<Response<Object>>() {},
			new ApiCallback<Response<Object>>() {

				@Override
				public void onApiError(int statusCode, Response.Status status) {
					mCallback.onApiError(statusCode, status);
			}

				@Override
				public void onFailure(Exception e) {
					mCallback.onFailure(e);
			}

				@Override
				public void onSuccess(Response<Object> response) {
					// FileJsonRequest overrides handleInputStream and never deserializes, so this
					// callback's onSuccess cannot be reached.
					throw new AssertionError("Should never reach here");
			}
			
		});
		((FileJsonRequest) mRunningCallable).setAccessToken(mAccessToken);

		// On false, the JSON request's handlers have already forwarded any error to
		// mCallback.onApiError or onFailure.
		if (!mRunningCallable.call()) {
			return false;
		}

		// This request has either successfully completed, or was aborted. Now,
		// inspect the request object to determine if the request redirected to 
		// a URL. If a URL was returned, request it using the RawFileRequest.
		// If no URL was returned, the response stream was already passed to
		// the callback.
		URL redirectUrl = ((FileJsonRequest) mRunningCallable).getRedirectUrl();

		// No cross-protocol redirect: FileJsonRequest.handleInputStream already gave the body
		// stream to the callback.
		if (redirectUrl == null) {
			return true;
		}
		
		// RawFileRequest.prepare adds no headers, so the access token is not sent to the redirect
		// target.
		mRunningCallable = new RawFileRequest(redirectUrl, mCallback);
		// An abort may have arrived during the JSON step, so it is checked again before the second
		// request. It is checked after the assignment so that a later abort reaches this request.
		if (mAborted) {
			mRunningCallable = null;
			return false;
		}
		boolean succeeded = mRunningCallable.call();
		// Cleared so that a later abort() does not reach a finished request.
		mRunningCallable = null;

		return succeeded;
	}

	/**
	 * Callback interface for {@link FileRequest}.
	 */
	public static interface Callback {

		/**
		 * Invoked when we receive the input stream of a successful response.
		 */
		public void onInputStream(InputStream inputStream) throws IOException;

		/**
		 * Invoked when an API error response is received.
		 * 
		 * @param statusCode
		 *            the response status code
		 */
		public void onApiError(int statusCode, Response.Status status);
		
		/**
		 * Invoked when the request could not be completed.
		 * 
		 * @param e
		 *            the exception
		 */
		public void onFailure(Exception e);
		
	}

	/**
	 * The {@link FileJsonRequest} is a sub-class of {@link JsonRequest} that
	 * records when a redirect has taken place from one (either http or https)
	 * protocol, to another (https or http).
	 */
	public class FileJsonRequest extends JsonRequest<Response<Object>> {

		/**
		 * Stays null unless a cross-protocol redirect was seen.
		 */
		public URL mRedirectUrl;

		public FileJsonRequest(URL url, String method, Object body,
				TypeToken<Response<Object>> typeToken,
				ApiCallback<Response<Object>> callback) {
			super(url, method, body, typeToken, callback);
		}

		public FileJsonRequest(URL url,
				TypeToken<Response<Object>> typeToken,
				ApiCallback<Response<Object>> callback) {
			super(url, typeToken, callback);
		}

		/**
		 * After the request has either completed successfully or been aborted, this method
		 * returns the cross-protocol redirect URL. If this method returns null, no such
		 * redirect took place.
		 */
		public URL getRedirectUrl() {
			return mRedirectUrl;
		}

		/**
		 * This method is invoked when a redirect across protocols has occured from HTTPS to HTTP
		 * (or the reverse). This method stashes the after-redirect URL so that it can be used
		 * to spawn a RawFileRequest.
		 */
		@Override
		public boolean shouldHandleCrossProtocolRedirect(URL url) {
			// Records the target so FileRequest.call can fetch it with RawFileRequest once this
			// request returns.
			mRedirectUrl = url;
			return true;
		}

		/**
		 * This method is invoked when we receive the input stream of a
		 * successful response.
		 */
		@Override
		public boolean handleInputStream(InputStream inputStream)
				throws IOException {

			// Pass this input stream back to our FileRequest's callback.
			FileRequest.this.mCallback.onInputStream(inputStream);
			return true;
		}

	}

	/**
	 * RawFileRequest retrieves the file from the redirect URL and passes the
	 * data as an InputStream to the {@link Callback}.
	 */
	public static class RawFileRequest extends HttpRequest {

		public RawFileRequest(URL url, Callback callback) {
			super(url);
			mCallback = callback;
		}

		/**
		 * Indicates that the request was successful and passes the input stream
		 * to the {@link Callback}.
		 */
		@Override
		public boolean handleInputStream(InputStream inputStream)
				throws IOException {
			mCallback.onInputStream(inputStream);
			return true;
		}

		/**
		 * prepare never enables output, so this request sends no body.
		 */
		@Override
		public boolean handleOutputStream(OutputStream outputStream)
				throws IOException { 
			// This request does not send data
			throw new AssertionError("Should never reach here");
		}

		@Override
		public boolean handleHeader(HttpURLConnection connection,
				int responseCode) {
			// Intentional no-op
			return true;
		}

		@Override
		public void prepare(HttpURLConnection connection)
				throws ProtocolException { 
			// Intentional no-op
		}

		/**
		 * Reads the error stream and builds a
		 * {@link RawFileSourceHttpErrorException} from the data. The exception
		 * is supplied to the {@link Callback}.
		 */
		@Override
		public void handleErrorStream(int responseCode,
				InputStream errorStream) throws IOException {
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			// Limit the number of bytes read to
			// RawFileSourceHttpErrorException.MAX_BYTES
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			int readSize;
			// The cap is checked before each read. With full 4096-byte reads the loop stops at
			// exactly 16384 bytes, but short reads can leave up to 16383 + 4096 = 20479 bytes.
			while (bytesRead < RawFileSourceHttpErrorException.MAX_BYTES
					&& -1 != (readSize = errorStream.read(buffer))) {
				bytesRead += readSize;
				outputStream.write(buffer, 0, readSize);
			}

			RawFileSourceHttpErrorException e = new RawFileSourceHttpErrorException(
					"Raw file source HTTP error", responseCode, outputStream.toByteArray());

			// A non-success status from the raw source reaches onFailure, not onApiError.
			mCallback.onFailure(e);
		}

		@Override
		public void handleFailure(Exception e) {
			mCallback.onFailure(e);
		}

		@Override
		public void handleAbort() { 
			// Intentional no-op
		}
		
		public Callback mCallback;

	}
	
	/**
	 * <p>Exception reported when the source server returns an unsuccessful
	 * response.</p>
	 * 
	 * <p>This exception is given to the {@link Callback#onFailure(Exception)}
	 * method.</p>
	 */
	public static class RawFileSourceHttpErrorException extends Exception {

		/**
		 * Also bounds the error-stream read loop in RawFileRequest.handleErrorStream.
		 */
		public static final int MAX_BYTES = 16384;

		public RawFileSourceHttpErrorException(String message, int statusCode, 
				byte[] firstBytes) {
			super(message);
			mStatusCode = statusCode;
			mFirstBytes = firstBytes;
		}

		/**
		 * Returns the first bytes of the error stream, about {@link #MAX_BYTES} at most
		 */
		public byte[] getFirstBytes() {
			return mFirstBytes;
		}

		/**
		 * Returns the HTTP response code
		 */
		public int getStatusCode() {
			return mStatusCode;
		}

		public int mStatusCode;
		public byte[] mFirstBytes;
	}
	
	// Indicates if this request has been aborted or not.
	public volatile boolean mAborted;
	
	// Access token used to call to a Node
	public String mAccessToken;
	
	// Our callback.
	public Callback mCallback;
	
	// The running callable spawned from this request, or null
	// if there is not a running request.
	public volatile AbortableCallable<Boolean> mRunningCallable;
	
	// The URL of the file.
	public URL mUrl;
}
