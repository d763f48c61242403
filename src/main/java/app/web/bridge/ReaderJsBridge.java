package app.web.bridge;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.library.util.DebugLog;
import app.library.util.DisplayUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReaderJsBridge {
	public static final String TAG = "b";

	public WebView mWebView;

	public AtomicInteger mCounter;
	public Map<Integer, JsCallback> mCallbackMap;
	public Map<String, BridgeMethod> mBridgeMethodMap;

	public interface JsCallback {
		void onComplete(Object result);
	}

	public ReaderJsBridge(WebView webView) {
		mWebView = webView;
		mCounter = new AtomicInteger();
		mCallbackMap = new ConcurrentHashMap<Integer, JsCallback>();
		mBridgeMethodMap = new ConcurrentHashMap<String, BridgeMethod>();
	}	

	// Returns the value for the key as an int, or 0 if it is not a number
	public static int getIntFromMap(Map map, String key) {
		Object value = map.get(key);
		if (!(value instanceof Number)) {
			return 0;
		}
		// intValue truncates fractions, so 12.7 gives 12. Missing keys and non-numbers give 0.
		return ((Number) value).intValue();
	}

	/*
	 * Takes a Map posted from JavaScript representing a rectangle, with
	 * - x: x origin in dips
	 * - y: y origin in dips
	 * - width: width in dips
	 * - height: height in dips
	 * 
	 * returns an (Android) Rect object. 
	 */
	public static Rect getRectFromJsObject(Object rect, DisplayMetrics metrics) {
		if (rect instanceof Map) {
			// Convert to pixels
			Map rectMap = (Map)rect;
			// Each field is converted on its own. Right and bottom are the origin plus the size,
			// after conversion.
			int x = getIntFromMap(rectMap, "x");
			x = (int) DisplayUtils.dpToPx(x, metrics);
			int y = getIntFromMap(rectMap, "y");
			y = (int) DisplayUtils.dpToPx(y, metrics);
			
			int width = getIntFromMap(rectMap, "width");
			width = (int) DisplayUtils.dpToPx(width, metrics);
			int height = getIntFromMap(rectMap, "height");
			height = (int) DisplayUtils.dpToPx(height, metrics);

			return new Rect(x, y, x + width, y + height);
		}

		// Input that is not a map gives an empty Rect with all edges 0.
		return new Rect();
	}

	// Calls arbitrary javascript
	public void callJavaScript(String jsStr) {
		// The evaluated value is discarded. evaluateJavascript has to be called on the UI thread.
		mWebView.evaluateJavascript(jsStr, null);
	}

	// Calls the named function through System.androidTrigger with the given arguments as JSON.
	// If a callback is provided, it receives the result dispatched back with the same identifier.
	public void callReaderjs(final String method, final Object[] arguments, final JsCallback callback) {

		// getAndAdd gives distinct ids across threads. Past Integer.MAX_VALUE the counter wraps to
		// negative values.
		final int identifier = mCounter.getAndAdd(1);
		if (callback != null) {
			// The callback stays in the map until a result with this id is passed to
			// dispatchJsCallResult.
			mCallbackMap.put(Integer.valueOf(identifier), callback);
		}

		final StringBuilder jsStringBuilder = new StringBuilder();
		// This builds, for example, System.androidTrigger("3","load",{"a":1},[2]). The id is sent
		// as a string.
		jsStringBuilder.append("System").append('.').append("androidTrigger").append('(')
			.append('"').append(identifier).append('"')
			.append(',').append('"').append(method).append('"');
		
		if (arguments != null && arguments.length > 0) {
			jsStringBuilder.append(',');
			GsonBuilder jsonBuilder = new GsonBuilder();
			jsonBuilder.disableHtmlEscaping();
			Gson jsonHelper = jsonBuilder.create();
			// Arguments are comma-separated with no trailing comma. With no arguments, only the id
			// and the method are passed.
			final int maxIndex = arguments.length - 1;
			for (int i = 0; i < arguments.length; i++) {
				jsStringBuilder.append(jsonHelper.toJson(arguments[i]));
				if (i != maxIndex) {
					jsStringBuilder.append(',');
				}
			}
		}

		jsStringBuilder.append(')');

		callJavaScript(jsStringBuilder.toString());
	}

	/*
	 * These are classes used in interpreting JSON objects passed back and forth to JavaScript.
	 */
	public static class BridgeRequest {
		// Name of method to be called
		public String method;
		// List of arguments to be passed to the method
		public List<Object> arguments;
	}

	public interface BridgeMethod {
		Object call(List<Object> arguments);
	}

	public static class CallResult {
		public String method;
		public Object result; // Arbitrary object, placed into a JS result
		public String identifier; // Used as integer
	}
	
	// Called from JavaScript with the JSON result of a call; hands it to the waiting callback.
	@JavascriptInterface
	public void dispatchJsCallResult(String resultStr) {
		Gson jsonHelper = new Gson();
		CallResult r = jsonHelper.fromJson(resultStr, CallResult.class);
		// A result with a missing or empty identifier reaches no callback.
		if (r.identifier == null || r.identifier.length() == 0) {
			return;
		}

		int identifier;
		try {
			identifier = Integer.parseInt(r.identifier);
		} catch (NumberFormatException e) {
			return;
		}

		// Removing the entry means each callback fires at most once. onComplete runs on the thread
		// JavaScript calls in on, not the UI thread.
		JsCallback callback = mCallbackMap.remove(identifier);
		if (callback != null) {
			callback.onComplete(r.result);
		}
	}

	// Convenience function for outside this class
	public boolean hasPendingCallbacksForReaderJsCalls() {
		// This is true while any call still waits for its result.
		return !mCallbackMap.isEmpty();
	}

	// Runs the given javascript, then passes the given result expression back through
	// dispatchJsCallResult to the callback, if one is provided.
	public void callJavaScript(String methodStr, String parametersStr, final JsCallback callback) {

		final int identifier = mCounter.getAndAdd(1);
		if (callback != null) {
			mCallbackMap.put(Integer.valueOf(identifier), callback);
		}

		final StringBuilder jsStringBuilder = new StringBuilder();
		if (methodStr != null) {
			jsStringBuilder.append(methodStr);
		}

		// var result: an object containing the result expression
		// and the integer identifier corresponding to the callback
		// that was passed in (if any.)
		jsStringBuilder.append("var result = {identifier:\"").append(identifier).append("\", result:")
			.append((parametersStr == null || parametersStr.length() <= 0) ? "\"\"" : parametersStr)
			.append("};");

		// The JavaScript then calls the
		//     dispatchJsCallResult
		// interface method defined above with the result object as JSON.
		jsStringBuilder.append("s9android.dispatchJsCallResult(JSON.stringify(result));");

		callJavaScript(jsStringBuilder.toString());
	}

	@JavascriptInterface
	public String performNativeMethod(String methodJson) {
		Gson jsonHelper = new Gson();
		BridgeRequest request = jsonHelper.fromJson(methodJson, BridgeRequest.class);
		String returned = null;
		// An unregistered method name and a null return both give null to JavaScript, not a JSON
		// "null".
		BridgeMethod method = mBridgeMethodMap.get(request.method);
		Object r = null;
		if (method != null) {
			r = method.call(request.arguments);
		}
		if (r != null) {
			returned = jsonHelper.toJson(r);
		}
		return returned;
	}

	public void registerBridgedMethod(String label, BridgeMethod method) {
		// A label that is already registered is replaced by the new method.
		mBridgeMethodMap.put(label, method);
	}

	public void unregisterBridgedMethod(String label) {
		mBridgeMethodMap.remove(label);
	}

	// Called from JavaScript to log a message
	@JavascriptInterface
	public void logMessage(String s) {
		DebugLog.logVerbose(TAG, s);
	}
}
