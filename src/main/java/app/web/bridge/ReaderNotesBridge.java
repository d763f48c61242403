package app.web.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.view.readercardui.ReaderWebView;

import app.library.util.DebugLog;

// JavaScript interface through which the reader page reports notes, highlights and selection
// events; each call is posted to the UI thread of the reader web view
public class ReaderNotesBridge {
	public static final String TAG = "c";
	public ReaderWebView mReaderWebView;
	
	/**
	 * JavaScript interface methods run on a background thread, so each entry point below posts its
	 * work to the view's UI thread.
	 */
	public ReaderNotesBridge(ReaderWebView readerWebView) {
		mReaderWebView = readerWebView;			
	}

	// Used by Javascript
	@JavascriptInterface
	public void logMessage(String s) {
		DebugLog.logVerbose(TAG, s);
	}
	
	// javascript entry point
	@JavascriptInterface
	public void openToolbar(final String highlightId, final float x, final float y, final float minY, final float maxY) {	
		DebugLog.logVerbose(TAG, "openToolbar called");
		
		// Post to UI thread
		mReaderWebView.post(new Runnable() {	
			@Override
			public void run() {
				// The arguments are final so the Runnable can capture them. They are read when the
				// Runnable runs, not when the call is made.
				mReaderWebView.openToolbar(highlightId, x, y, minY, maxY);
			} 
		});
	}

	// javascript entry point
	@JavascriptInterface
	public void closeSelectionMenu() {
		// Post to UI thread
		mReaderWebView.post(new Runnable() {	
			@Override
			public void run() {
				mReaderWebView.closeSelectionMenu();
			} 
		});
	}
	
	// javascript entry point
	@JavascriptInterface
	public void invalidateToolbar() {
		// Post to UI thread
		mReaderWebView.post(new Runnable() {	
			@Override
			public void run() {
				mReaderWebView.invalidateToolbar();
			} 
		});
	}
		
	// javascript entry point
	@JavascriptInterface
	public void saveNote(String noteInfo, final float x, final float minY, final float maxY) {
		DebugLog.logVerbose(TAG, noteInfo);
		final String noteJSON = noteInfo;
		// Post to UI thread
		mReaderWebView.post(new Runnable() {	
			@Override
			public void run() {
				mReaderWebView.saveNote(noteJSON, x, minY, maxY);
			} 
		});
	}
	
	// javascript entry point
	@JavascriptInterface
	public void removeNote(String noteId) {
		// The id is copied into a final local so the Runnable can capture it.
		final String id = noteId;
		// Post to UI thread
		mReaderWebView.post(new Runnable() {	
			@Override
			public void run() {
				mReaderWebView.removeNote(id);
			} 
		});
	}
	
	@JavascriptInterface
	public void searchText(final String text) {
		DebugLog.logVerbose(TAG, text);
		// post to UI thread
		mReaderWebView.post(new Runnable() {
			@Override
			public void run() {
				((WebReaderActivity) mReaderWebView.getContext()).showInBookSearch(text);
			}
		});
	}
	
	@JavascriptInterface
	public void copyText(final String text) {
		DebugLog.logVerbose(TAG, text);
		// Post to UI thread
		mReaderWebView.post(new Runnable() {	
			@Override
			public void run() {
				mReaderWebView.setClipboardText(text);
			} 
		});
	}
	
	@JavascriptInterface
	public void updateToolbar(final int minX, final int maxX, final int minY, final int maxY) {
		mReaderWebView.post(new Runnable() {
			@Override
			public void run() {
				mReaderWebView.updateToolbar(minX, maxX, minY, maxY);
			}
		});
	}
	
	@JavascriptInterface
	public void updateSelectionMenu(final int highlightCount, final int noteCount) {
		mReaderWebView.post(new Runnable() {
			@Override
			public void run() {
				mReaderWebView.updateSelectionMenu(highlightCount, noteCount);
			}
		});
	}
	
	@JavascriptInterface
	public void sendFeedbackData(final String rating, final String feedbackStr, final double isbn, final String guid, final double siteId) {
		// This does the same as the anonymous Runnables above, written as a lambda.
		mReaderWebView.post(() -> mReaderWebView.sendFeedbackData(rating, feedbackStr, isbn, guid, siteId));
	}
	
	@JavascriptInterface
	public void onExistingNotesLoaded() {
		mReaderWebView.post(new Runnable() {
			@Override
			public void run() {
				// The view's context has to be an AbstractExhibitActivity here, or the cast throws
				// on the UI thread.
				AbstractExhibitActivity exhibitActivity = (AbstractExhibitActivity) mReaderWebView.getContext();
				String existingNotes = exhibitActivity.getNotationId();
				// Null or empty notes skip the call to focusNotation.
				if (TextUtils.isEmpty(existingNotes)) {
					return;
				}
				mReaderWebView.focusNotation(existingNotes);
			}
		});
	}
}
