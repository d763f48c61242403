package com.dalnotix.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.notations.NotationSyncer;

/**
 * Base activity with access to bundleHistoryId.
 *
 * Must be started with an intent carrying the bundle history id as a string
 * extra under BUNDLE_HISTORY_ID_KEY.
 */
public class BundleHistoryActivity extends LoggedInActivity {
	public static final String BUNDLE_HISTORY_ID_KEY =
			"com.dalnotix.android.BUNDLE_HISTORY_ID_KEY";

	public DalnotixApplication mApplication;
	public String mBundleHistoryId;

	public String getBundleHistoryId() {
		return mBundleHistoryId;
	}

	// ##################################################
	// Act like an Activity

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock to portrait where the resources ask for it
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// Sources are tried in order: first the field, then the intent extra, then the saved
		// state. If all are null, onCreate throws after super.onCreate has already run.
		if (mBundleHistoryId == null) {
			mBundleHistoryId = getIntent().getStringExtra(BUNDLE_HISTORY_ID_KEY);
		}

		if (mBundleHistoryId == null && savedInstanceState != null) {
			mBundleHistoryId = savedInstanceState.getString(BUNDLE_HISTORY_ID_KEY);
		}

		if (mBundleHistoryId == null) {
			throw new IllegalArgumentException("BundleHistoryActivity must be started with " +
					"an intent containing a BundleHistoryId specified by key: " +
					"BUNDLE_HISTORY_ID_KEY");
		}

		mApplication = DalnotixApplication.getInstance(this);
	}

	/////////////////////////////////////////////////////////////////////////
	// Search index and saved state

	@Override
	public void onPause() {
		super.onPause();

		// The notation syncer may be null. It is stopped on pause and restarted on resume with this
		// activity's bundle history id.
		NotationSyncer notationSyncer = mDalnotixContext.getNotationSyncer();
		if (notationSyncer != null) {
			notationSyncer.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		NotationSyncer notationSyncer = mDalnotixContext.getNotationSyncer();
		if (notationSyncer != null) {
			notationSyncer.start(mBundleHistoryId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saved so that a recreated activity can recover the id when its intent lacks the extra.
		state.putString(BUNDLE_HISTORY_ID_KEY, mBundleHistoryId);
		super.onSaveInstanceState(state);
	}
}
