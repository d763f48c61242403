/*
 * Base screen for reading one content bundle. onCreate reads the bundleHistoryId extra and opens
 * the bundle through the library manager; if that fails, it returns to MainActivity and finishes.
 * onResume registers the activity with the download controller, the content-sync service, the CSO
 * sync manager and the library manager, and onPause undoes each of those registrations, so the two
 * methods must stay paired. Encrypted files are opened through openExhibitStream, whose error
 * callback can start a bundle renewal. The renewal progress dialog and the progressShowing flag
 * are shared by beginLoading, showProgressDialog and the renewal callbacks. UI work in the
 * removal, limit and renewal callbacks is posted with runOnUiThread, so those callbacks can be
 * called from any thread.
 */
package com.dalnotix.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.ExternalStorageNotReadyException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import app.login.AlertDialogFragment;
import app.login.KeyValueRegistry;
import app.login.ReaderOverlay;
import app.bundle.sync.BundleFile;
import app.bundle.sync.BundleLockManager;
import app.bundle.sync.BundleRenewalManager;
import app.bundle.sync.BundleStreamOpener;
import app.book.navigation.ContentBundle;
import app.book.navigation.BookNavigator;
import app.cso.store.CsoSyncManager;
import app.events.ReadingTracker;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

abstract public class AbstractExhibitActivity extends BaseActivity implements ContentBundle.ContentBundleObserver, BundleLockManager.ConcurrentLimitListener, BundleRenewalManager.RenewListener, BundleStreamOpener, LibraryManager.ContentListener {
	
	public static final String TAG = AbstractExhibitActivity.class.getSimpleName();

	/**
	 * A LibraryException subclass that carries only a message; callers that also catch
	 * LibraryException must catch this one first, as the up-navigation in AssessmentActivity does.
	 */
	public static class ExhibitNotSupportedException extends LibraryException {
		public ExhibitNotSupportedException(String detailedMessage) {
			super(detailedMessage);
		}
	}

	public static class ExhibitContentException extends ContentException {
		/**
		 * The message is built from chapter.chapterId and the title, so chapter must not be null;
		 * both are also kept so handlers can put them into an error dialog.
		 */
		public ExhibitContentException(Exception e, String chapterTitle, BookNavigator.ExhibitItem chapter) {
			super("Chapter id=" + chapter.chapterId + ", title=" + chapterTitle, e);
			this.chapter = chapter;
			this.chapterTitle = chapterTitle;
		}

		public BookNavigator.ExhibitItem chapter;
		public String chapterTitle;

		public BookNavigator.ExhibitItem getChapter() {
			return chapter;
		}

		public String getChapterTitle() {
			return chapterTitle;
		}
	}
	/**
	 * Null when opening the bundle failed in onCreate; subclasses check getExhibitContent() before
	 * building their views.
	 */
	public ContentBundle exhibitContent;
	public ReadingTracker readingTracker;
	public com.dalnotix.s9object.Bundle bundle;
    
	/**
	 * These three ids are set only by handleIntent, from the intent extras of the same names, and
	 * are null until then.
	 */
	public String exhibitId;
	public String chapterId;
	public String fragmentId;

	public String notationId;
    
	public DalnotixApplication application;
    public CsoStoreManager csoStoreManager;
    public CsoSyncManager syncManager;
    
	/**
	 * Taken from the bundleHistoryId intent extra; it keys the library lookups, the lock, the sync
	 * root and every observer registration in this class.
	 */
	public String bundleHistoryId;
	public FirebaseCrashlytics crashlytics;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = DalnotixApplication.getInstance(this);

		syncManager = mDalnotixContext.getCsoSyncManager();
		csoStoreManager = mDalnotixContext.getCsoStoreManager();
		
		crashlytics = FirebaseCrashlytics.getInstance();
		
		Intent myIntent = getIntent();
		bundleHistoryId = myIntent.getStringExtra("bundleHistoryId");
		bundle = mLibrary.getCurrentBundleSynced(bundleHistoryId);

		// On any LibraryException the user is sent back to MainActivity with CLEAR_TOP and this
		// activity finishes; the early return leaves readingTracker unset and handleIntent
		// uncalled.
		try {
			exhibitContent = mLibraryManager.openBundle(bundleHistoryId, this);
		} catch (LibraryException e) {
			DebugLog.logVerboseError(TAG, null, e);
			if(e instanceof ExternalStorageNotReadyException){
				Toast.makeText(this, R.string.error_loading_library_content_sd_card_not_ready, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.error_loading_library_content, Toast.LENGTH_LONG).show();
			}
        	Intent home = new Intent(this, MainActivity.class);
        	home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
			return;
		}
		readingTracker = mDalnotixContext.getBundleHistory(bundleHistoryId);

		// Chapter extras are applied only when the bundle opened, so handleIntent never runs
		// against null content.
		if (myIntent.hasExtra("chapterId") && exhibitContent != null)
			handleIntent(myIntent);
	}

	@Override
	public void onDestroy() {
		// Only a bundle that was opened is released; an IllegalArgumentException from the release
		// is recorded and logged, so super.onDestroy still runs.
		try {
			if(exhibitContent != null) {
				mLibraryManager.releaseBundle(exhibitContent,this);
			}
		} catch (IllegalArgumentException e) {
			crashlytics.recordException(e);
			DebugLog.logError(TAG, "Attempting to release a bundle that is not observed, or bundle is invalid.");
		}
		super.onDestroy();
	}

    @Override
    public void onPause() {
    	// Each step here undoes a registration made in onResume; leaving one out would keep this
    	// activity subscribed, or the lock held, after it leaves the foreground.
    	syncManager.removeRootId(bundleHistoryId);

    	/*
         * Cancel membership requests for renewal notifications, bundle lock count limit notifications, and content renewal callbacks
         */    	
		application.getContentSync().removeObserver(bundleHistoryId, this);

		// Unlike onResume, which starts the controller before observing and locking, this stops
		// observing, releases the lock and only then stops the controller.
		final BundleLockManager lockManager = application.getDownloadController();
		lockManager.removeObserver(bundleHistoryId, this);
        lockManager.releaseLock(bundleHistoryId);
        lockManager.stop();

		mLibraryManager.removeContentListener(this);

        super.onPause();
    }	
    
    @Override
	public void onResume() {
		super.onResume();
		// The same crash-report keys are set in handleIntent; here they are refreshed on every
		// resume, with an empty string for the name and id when bundle is null.
		crashlytics.setCustomKey("book_name", bundle != null ? bundle.title : "");
		crashlytics.setCustomKey("bundle_history_id", bundleHistoryId);
		crashlytics.setCustomKey("bundle_id", bundle != null ? bundle.s9id : "");
		crashlytics.setCustomKey("chapter_id", chapterId);
		crashlytics.setCustomKey("exhibit_id", exhibitId);
		KeyValueRegistry.put("CURRENT_BOOK_BUNDLE_HISTORY_ID ", bundleHistoryId);

		BundleLockManager lockManager = application.getDownloadController();
		lockManager.start();
		lockManager.addObserver(bundleHistoryId, this);
        lockManager.acquireLock(bundleHistoryId);

		// The runnable handed to the content-sync service shows the renewal progress dialog;
		// showProgressDialog ignores it while a dialog is already up.
		application.getContentSync().addObserver(new Runnable() {
			@Override
			public void run() {
				showProgressDialog();
			}
		}, bundleHistoryId, this);

		syncManager.addRootId(bundleHistoryId);
		mLibraryManager.addContentListener(this);
	}

	public com.dalnotix.s9object.Bundle getBundle(){
		return this.bundle;
	}

	public File getBundleFile(){
		return (exhibitContent != null ? exhibitContent.getContentDirectory() : null);
	}
	
	public String getChapterId(){
		return this.chapterId;
	}

	public void setNotationId(String notationId) {
		this.notationId = notationId;
	}

	public ContentBundle getExhibitContent() {
		return exhibitContent;
	}

	public ReadingTracker getReadingTracker() {
		return readingTracker;
	}

	/**
	 * Reads the chapter, exhibit, fragment and notation ids from the intent and refreshes the
	 * crash-report keys. Unless shouldRecordLocation returns false, it schedules a save of the
	 * last read location 3000 ms later on a Handler bound to the calling thread's looper.
	 */
	public void handleIntent(Intent myIntent) {
		chapterId = myIntent.getStringExtra("chapterId");
    	exhibitId = myIntent.getStringExtra("exhibitId");
    	fragmentId = myIntent.getStringExtra("fragmentId");
		notationId = myIntent.getStringExtra("notationId");
		crashlytics.setCustomKey("book_name", bundle != null ? bundle.title : "");
		crashlytics.setCustomKey("bundle_history_id", bundleHistoryId);
		crashlytics.setCustomKey("bundle_id", bundle != null ? bundle.s9id : "");
		crashlytics.setCustomKey("chapter_id", chapterId);
		crashlytics.setCustomKey("exhibit_id", exhibitId);
		KeyValueRegistry.put("CURRENT_BOOK_BUNDLE_HISTORY_ID ", bundleHistoryId);
    	if (shouldRecordLocation()) {
        	Handler saveLocationHandler = new Handler();
        	saveLocationHandler.postDelayed(new Runnable(){
    			@Override
    	        public void run() {
    				// The runnable reads the exhibitId field when it runs, not when it is posted:
    				// if handleIntent switches from exhibit A to B within the 3 s, both saves
    				// record B. Only exhibitId is filled in the saved location.
    				ReadLocation location = new ReadLocation();
    				location.exhibitId = exhibitId;
    				mLibrary.setLastReadLocation(getBundleHistoryId(), location);
    			}
    		}, 3000L);
    	}
	}

	/**
	 * An override returning false skips the delayed last-location save in handleIntent.
	 */
	public boolean shouldRecordLocation() {
		return true;
	}
	
	public String getNotationId() {
		return notationId;
	}
	
	public Title getBookTitle() {
		return mLibrary.getTitle(bundleHistoryId);
	}
	
	public void logExhibitView(String source) {
		// Overlays, and screens whose bundle is null, log no exhibit view. Otherwise the title
		// must be non-null, or this throws.
		if (!(this instanceof ReaderOverlay) && bundle != null) {
	        Title viewTitle = getBookTitle();
			application.logEvent(new EventInfo.ExhibitView(bundleHistoryId,
					chapterId,
					exhibitId,
					source,
					viewTitle.latestRevision,
					viewTitle.shortName,
					viewTitle.trackName,
					bundle.commit));
		}
	}

	/******************************************************************************************
	 * BundleStreamOpener Protocol
	 ******************************************************************************************/

	@Override
	public InputStream openStream(BundleFile bundleFile) {
		return openExhibitStream(bundleFile);
	}

	/******************************************************************************************
	 * Renew/Cancel
	 ******************************************************************************************/

	/**
	 * Finishes the activity with a toast if the current bundle is among the given ids
	 *
	 * @param deletedIds
	 */
	public final void finishIfDeleted(Set<String> deletedIds) {
		// A null or empty history id never matches, so the activity stays open. Otherwise the
		// toast and the finish are posted to the UI thread.
		if(getBundleHistoryId() != null && !getBundleHistoryId().equals("")) {
			if(deletedIds.contains(getBundleHistoryId())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "This book has been deleted or you no longer have permission to read it.", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}
	}

	@Override
	public void onBundlesRemoved(Set<String> removedRootIds) {
		finishIfDeleted(removedRootIds);
	}

	@Override
	public void onBundlesUnlinked(Set<String> unlinkedRootIds) {
		finishIfDeleted(unlinkedRootIds);
	}

	@Override
	public void onContentGraphUpgraded(boolean isMigrated) {
	}

	@Override
	public void onContentGraphWillBeUpgraded() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onConcurrentViewingLimitReached() {

		/*
         * Cancel our membership request for bundle lock count limit notifications
         */
        application.getDownloadController().removeObserver(bundleHistoryId, this);

		// Only this id's lock observer was removed above; the controller keeps running until
		// onPause releases the lock and stops it. The alert is built and shown on the UI thread.
		AbstractExhibitActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(AbstractExhibitActivity.this);
				builder.setTitle(getString(R.string.concurrent_viewing_limit_reached_error_title));
				builder.setMessage(getString(R.string.concurrent_viewing_limit_reached_error_message));
				builder.setPositiveButtonText(getString(R.string.alert_dismiss_button_title));
				builder.setCustomListener(true);
				AlertDialogFragment dialog = builder.build();
				dialog.show(getSupportFragmentManager(), "adialog");
			}
		});
	}

	@Override
	public void onRenewed() {
		// Clearing progressShowing lets a later beginLoading request another renewal; the dialog
		// is dismissed on the UI thread.
		AbstractExhibitActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                progressShowing = false;
				dismissProgressDialog();
			}
		});
	}

	public String getBundleHistoryId() {
		return this.bundleHistoryId;
	}

	public String getExhibitId() {
		return this.exhibitId;
	}

	public String getBundleId() {
		return mLibrary.getBundleId(bundleHistoryId);
	}

	@Override
	public void onRenewFailed() {
		// Stops observing content sync for this id until the next onResume adds the observer
		// again. Then, on the UI thread, it clears the renewal flag, dismisses the progress dialog
		// and shows a renewal error dialog.
		application.getContentSync().removeObserver(this.bundleHistoryId, this);
        AbstractExhibitActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                progressShowing = false;
				dismissProgressDialog();
				DialogUtils.showDialogFromActivity(AbstractExhibitActivity.this, null, getString(R.string.bundle_key_renewal_error_message), true,"adialog");
			}
		});
	}

	/**
	 * Non-null from showProgressDialog until dismissProgressDialog resets it.
	 */
	public ProgressDialog progressDialog;
	/** To prevent duplicate showing of progress dialog */
	public boolean progressShowing;

	/**
	 * Creates at most one dialog at a time; cancelling it, for example with back, finishes the
	 * activity.
	 */
	public void showProgressDialog() {
		if (progressDialog != null)
			return;
		
		progressDialog = new ProgressDialog(AbstractExhibitActivity.this);
		progressDialog.setMessage(getString(R.string.bundle_key_renewal_modal_progress_dialog_title));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		progressDialog.show();
	}
	
	public void dismissProgressDialog() {
		if (progressDialog == null)
			return;
		
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * progressShowing is set before the dialog is posted, so a second call does nothing until
	 * onRenewed or onRenewFailed clears the flag. The renew request is issued at once, while the
	 * dialog appears later on the UI thread.
	 */
	public void beginLoading() {
    	/*
         * If a progress dialog is not showing, begin renewing the bundle
         */
    	if (!progressShowing) {
    		progressShowing = true;
    		runOnUiThread(new Runnable() {

				@Override
				public void run() {
		        	showProgressDialog();
				}
			});

    		application.getContentSync().renew(bundleHistoryId);
        }
	}

	/**
	 * Wraps a plain file as a BundleFile so it goes through the same decryption path as
	 * openStream.
	 */
	public InputStream openExhibitFileStream(File file) {
		BundleFile bundleFile = new BundleFile(file);
		return openExhibitStream(bundleFile);
	}

	/**
	 * Decrypts with the library's index id for this bundle and the API context's user key.
	 */
	public InputStream openExhibitStream(BundleFile bundleFile) {
		String key = mLibrary.getIndexId(getBundleHistoryId());
		String userId = application.getApiContext().getUserKey();
		int updateFrequency = application.getUpdateFrequency();
		HtmlUtils.ErrorCallback errorCallback = null;
		// Retry the bundle renewal at most twice when decryption fails
		if(updateFrequency < 2) {
			// updateFrequency is captured when the stream is opened. Starting at 0, a failure
			// stores 1 and renews; the next open still gets a callback, and a failure there stores
			// 2. From then on, streams open with a null callback and no renewal starts.
			errorCallback = new HtmlUtils.ErrorCallback() {
				@Override
				public void onError() {
					application.setUpdateFrequency(updateFrequency + 1);
					beginLoading();
				}
			};
		}

		return HtmlUtils.openEncryptedFile(bundleFile, key, userId, errorCallback);
	}
}
