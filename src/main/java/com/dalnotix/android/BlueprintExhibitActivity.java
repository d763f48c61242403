package com.dalnotix.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;

import app.library.util.DebugLog;

/**
 * Base class for exhibits whose content is parsed from blueprint S9ML.
 */
public abstract class BlueprintExhibitActivity extends BaseExhibitActivity {
	public static final String LOG_TAG = BlueprintExhibitActivity.class.getSimpleName();

	/**
	 * Creates the blueprint S9ML parser
	 * @return The S9ML parser
	 */
	public abstract Parser createParser();

	/**
	 * Creates the ReflectionObjectEmitter object to be plugged into the parser
	 * so as to properly process the blueprint's S9ML
	 * @return an S9ML emitter
	 */
	public abstract ReflectionObjectEmitter createEmitter();

	/**
	 * Updates the UI after the exhibit has been loaded. Runs on the UI thread.
	 */
	public abstract boolean refreshOnUiThread();

	/**
	 * Extracts and returns the parsed blueprint object from the blueprint's S9ML entry
	 * @return The parsed blueprint object, or null if parsing failed
	 */
	public Object parseBlueprint() {
		// A new parser and emitter are created on every call, so no state carries over between
		// parses.
		Parser parser = createParser();
		ReflectionObjectEmitter emitter = createEmitter();

		// Any exception from parsing is logged, reported to Crashlytics, and turned into a null
		// result, which callers must handle.
		try {
			parser.parseXml(getS9mlFile(), emitter);
		} catch (Exception e) {
			DebugLog.logErrorWithException(LOG_TAG, "Error parsing s9ml", e);
			// Report this exception in case we end up in a failure state
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}

		return emitter.getObject();
	}

	@Override
	public void onExhibitLoaded() {
		super.onExhibitLoaded();
		// The caller may not be on the UI thread, so the refresh is posted. Its boolean result is
		// ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshOnUiThread();
			}
		});
	}
}
