/*
 * Shows one exhibit of an opened content bundle and builds the intents that open other exhibits.
 * The S9ML root tag of an exhibit is mapped to the activity class that renders it, and loadExtras
 * reads the launch intent back into fields such as s9mlFile, exhibitDirectory and navigator.
 * loadExtras needs exhibitContent, chapterId and exhibitId to be set first: onCreate checks this,
 * and openChapter assigns them itself. The class also drives the action bar home button through
 * homeButtonState, the display settings and in-book search popups, and bookmark records in a CSO
 * store that are pushed through syncManager. An index update check is scheduled in onCreate and is
 * run no later than onDestroy.
 */
package com.dalnotix.android;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.ContentUpdateCheckService;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.android.view.InBookSearchView;
import com.dalnotix.s9object.Cso;

import app.login.AlertDialogFragment;
import app.login.AppContainer;
import app.login.BlueprintFragment;
import app.book.navigation.BookNavigator;
import app.book.navigation.ContentBundle;
import app.bundle.sync.BundleLockManager;
import app.bundle.sync.BundleRenewalManager;
import app.bundle.sync.BundleStreamOpener;
import app.cso.store.CsoStore;
import app.cso.store.CsoSyncManager;
import app.cso.store.CsoType;
import app.library.util.DebugLog;
import app.library.util.DialogUtils;
import app.library.util.DisplayUtils;
import app.library.util.ImageLoader;
import app.library.util.IndexVersion;
import app.library.util.SupportLinks;
import app.library.util.TextFormatter;
import app.library.util.TextFormatting;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class BaseExhibitActivity extends AbstractExhibitActivity implements
        ContentBundle.ContentBundleObserver,
        BundleLockManager.ConcurrentLimitListener,
        BundleRenewalManager.RenewListener,
        DisplaySettingsView.OnSettingChangeListener,
        BlueprintFragment.BlueprintHost,
        BundleStreamOpener,
        InBookSearchView.OnSearchNavigateListener,
        AlertDialogFragment.OnAlertDialogClickListener,
        LibraryManager.ContentListener {

	public static final String TAG = BaseExhibitActivity.class.getSimpleName();

	public static String getTag() {
		return TAG;
	}

	/**
	 * Static accessors read the field when they are called. Dismiss listeners built earlier
	 * therefore see a button that was assigned after the popup was created.
	 */
	public static View getDisplaySettingsButton(BaseExhibitActivity act) {
		return act.displaySettingsButton;
	}

	public static InBookSearchView getInBookSearchView(BaseExhibitActivity act) {
		return act.inBookSearchView;
	}

	public static View getInBookSearchButton(BaseExhibitActivity act) {
		return act.inBookSearchButton;
	}

	/**
	 * Keys are S9ML root tag names, and the map cannot be modified. "reading" is also the fallback
	 * when no S9ML file exists. A tag that has a display name in getExhibitTypeNameResId but no
	 * entry here, such as "molecule", makes createExhibitIntent throw
	 * ExhibitNotSupportedException.
	 */
	public static final Map<String,Class> EXHIBIT_ACTIVITIES;
	static {
		Map<String,Class> map = new HashMap<String,Class>();
		map.put("reading", WebReaderActivity.class);
		map.put("videofigure", VideoActivity.class);
		map.put("imagefigure", ImageFigureActivity.class);
		map.put("layeredfigure", LayeredFigureActivity.class);
		map.put("multifigure", SlideShowActivity.class);
		map.put("guidedtour", GuidedTourActivity.class);
		map.put("assessment", AssessmentActivity.class);
		EXHIBIT_ACTIVITIES = Collections.unmodifiableMap(map);
	}

	/**
	 * The S9ML path is <content file for chapterId>/<exhibit.id>/<exhibit.id>.s9ml, so exhibit
	 * "ex1" resolves to ".../ex1/ex1.s9ml". A missing file leaves exhibitType null and yields a
	 * reader intent with no exhibitType extra. A parse failure becomes ExhibitContentException
	 * with the message "designation enumeration: title".
	 */
	public static Intent createExhibitIntent(ContentBundle contentBundle, BookNavigator.ExhibitItem exhibit, Context context) throws ExhibitContentException, ExhibitNotSupportedException {
		File exhibitDir = new File(contentBundle.getContentFile(exhibit.chapterId), exhibit.id);
		File s9ml = new File(exhibitDir, exhibitDir.getName() + ".s9ml");
		String exhibitType = null;
		Exception error = null;
		if (s9ml.exists()) {
			try {
				exhibitType = Parser.getRootTagName(s9ml);
			} catch (IOException e) {
				error = e;
			} catch (XmlPullParserException e) {
				error = e;
			}
			if (error != null) {
				String msg = TextFormatter.format("%s %s: %s", exhibit.designation, exhibit.enumeration, exhibit.getTitle(context));
				throw new ExhibitContentException(error, msg, exhibit);
			}
		}
		// Default class. It is replaced below whenever a root tag was read.
		Class activityClass = EXHIBIT_ACTIVITIES.get("reading");
		if (exhibitType != null) {
			// A tag with no entry gives null, so supported is false and the generic error below is
			// thrown.
			activityClass = EXHIBIT_ACTIVITIES.get(exhibitType);
			boolean supported = activityClass != null;

			if (supported) {
				// Use reflection to call a static exhibitIsSupported method, if it exists.
				try {
					// The method must be public and static with exactly these parameters.
					// getMethod also finds inherited public static methods, so a class that
					// extends this one without declaring its own resolves to exhibitIsSupported
					// here, which returns true.
					Method m = activityClass.getMethod("exhibitIsSupported", File.class, StringBuilder.class, Resources.class);
					StringBuilder errors = new StringBuilder();
					// The target is null because the method is static. The builder collects the
					// reasons that become the exception message.
					supported = ((Boolean) m.invoke(null, s9ml, errors, context.getResources())).booleanValue();
					if (!supported) {
						throw new ExhibitNotSupportedException(errors.toString());
					}
				} catch (ExhibitNotSupportedException e) {
					throw e;
				} catch (Exception e) {
					// the support check itself failed; treat the exhibit as unsupported
					Log.w(TAG, "Error determining if exhibit is supported", e);
					supported = false;
				}
			}

			if (!supported) {
				// The message uses the localized type name, or the raw tag when there is no string
				// for it.
				String msg = context.getString(R.string.exhibit_type_not_supported, getExhibitTypeName(context, exhibitType));
				throw new ExhibitNotSupportedException(msg);
			}
		}

		Intent intent = new Intent();
		intent.setClass(context, activityClass);
		// bPIntent is the same object as intent, not a copy.
		Intent bPIntent = intent;
		// loadExtras later reads chapterTitle and exhibitType back. It does not read chapterId or
		// exhibitId, which openChapter assigns directly.
		bPIntent.putExtra("bundleHistoryId", contentBundle.getContentId());
		bPIntent.putExtra("chapterId", exhibit.chapterId);
		bPIntent.putExtra("exhibitId", exhibit.id);
		bPIntent.putExtra("chapterTitle", exhibit.getTitle(context));
		if (exhibitType != null) {
			intent.putExtra("exhibitType", exhibitType);
		}
		return intent;
	}

	/**
	 * Returns a boxed Integer so that null can mean "no display name". A null exhibitType throws
	 * NullPointerException at the first equals call.
	 */
	public static Integer getExhibitTypeNameResId(String exhibitType) {
		if (exhibitType.equals("reading")) {
			return R.string.exhibit_type_reader;
		} else if (exhibitType.equals("imagefigure")) {
			return R.string.exhibit_type_image_figure;
		} else if (exhibitType.equals("multifigure")) {
			return R.string.exhibit_type_multi_figure;
		} else if (exhibitType.equals("videofigure")) {
			return R.string.exhibit_type_video_figure;
		} else if (exhibitType.equals("assessment")) {
			return R.string.exhibit_type_assessment;
		} else if (exhibitType.equals("audiofigure")) {
			return R.string.exhibit_type_audio_figure;
		} else if (exhibitType.equals("webfigure")) {
			return R.string.exhibit_type_web_figure;
		} else if (exhibitType.equals("guidedtour")) {
			return R.string.exhibit_type_guided_tour;
		} else if (exhibitType.equals("hotspotfigure")) {
			return R.string.exhibit_type_hotspot_figure;
		} else if (exhibitType.equals("layeredfigure")) {
			return R.string.exhibit_type_layered_figure;
		} else if (exhibitType.equals("molecule")) {
			return R.string.exhibit_type_molecule;
		} else if (exhibitType.equals("plotfigure")) {
			return R.string.exhibit_type_plot_figure;
		} else if (exhibitType.equals("sliderfigure")) {
			return R.string.exhibit_type_slider_figure;
		} else {
			return null;
		}
	}

	public static String getExhibitTypeName(Context context, String exhibitType) {
		// For example, an unknown type "foo" has no resource id, so "foo" itself is returned.
		Integer resId = getExhibitTypeNameResId(exhibitType);
		if (resId != null) {
			return context.getString(resId.intValue());
		} else {
			return exhibitType;
		}
	}

	/**
	 * Check whether we have an activity for a particular exhibit type.  If there is no activity,
	 * then we will not be able to render it on this platform.
	 * @param type the exhibit type we want to show
	 * @return true if the S9ML exhibit type cannot be determined or there is no activity for it; false otherwise.
	 */
	public static boolean isExhibitTypeUnsupported(String type) {
		// The given type is translated through Outline.getS9mlExhibitType before the lookup. A
		// null translation and a tag with no activity both count as unsupported.
		String exhibitType = Outline.getS9mlExhibitType(type);
		return (exhibitType == null || EXHIBIT_ACTIVITIES.get(exhibitType) == null);
	}

	/**
	 * This is the default check that createExhibitIntent finds by reflection. A subclass that
	 * declares a static method with the same signature hides it, and that subclass's check is the
	 * one invoked.
	 */
	public static boolean exhibitIsSupported(File s9ml, StringBuilder errors, Resources resources) {
		return true;
	}

    /** optional search term to highlight. */
    public String highlightingTerm;

    /** optional boolean to tell if search term is document tokens. */
    public boolean usesHighlightingTokens;

    /**
     * Comes from the "chapterTitle" extra. setupActionBar parses it as HTML for the action bar
     * title. It is null when onCreate skipped loadExtras.
     */
    public String chapterTitle;

    /** exhibit directory reference */
    public File exhibitDirectory;

    /**
     * Set only in onCreate: true when the intent has a chapterId extra and content was already
     * open.
     */
    public boolean hasChapterId;

    /**
     * Null when the exhibit had no S9ML file, because createExhibitIntent then adds no exhibitType
     * extra.
     */
    public String exhibitType;

    /** the s9ml file reference defined in load extras */
    public File s9mlFile;
    /**
     * The fade currently running. animateViews cancels it before starting a new one.
     */
    public ValueAnimator fadeAnimator;

    /**
     * Found lazily as the content root. Popups are centered on it when their toolbar button does
     * not exist.
     */
    public View anchorView;

    /**
     * Created in onResume and removed and cleared in onPause, so it is registered only while the
     * activity is resumed.
     */
    public CsoSyncManager.ConflictListener bookmarkSyncListener;

    /**
     * Fetched in onCreate. hasBookmark and setBookmarked need it to be non-null.
     */
    public CsoStore bookmarkStore;

    /** True if highlighted text should be shown in bold. */
    public boolean boldHighlight;

    /** {@link BookNavigator} of the open content */
    public BookNavigator navigator;

	/**
	 * Action bar height in pixels, resolved from the theme. It stays 0 when the attribute does not
	 * resolve.
	 */
	public int actionBarSize;

	/**
	 * Read from the "homeButtonState" extra, defaulting to 0. State 3 returns to MainActivity,
	 * state 1 opens the parent activity, states 2 and 3 are passed on to child screens as 3, and
	 * loadThumbnail picks the home icon from it.
	 */
	public int homeButtonState;

    /**
     * Each popup, view and menu below is created lazily on first use and reused afterwards.
     */
    public View displaySettingsButton;

    public PopupWindow displaySettingsPopup;

    public InBookSearchView inBookSearchView;

    public View inBookSearchButton;
    public PopupWindow inBookSearchPopup;

    public PopupMenu overflowMenu;

    // Handler for the delayed content update check.
    public final Handler handler = new Handler();
    /**
     * Non-null only while the delayed index check is still pending.
     */
    public Runnable updateCheckRunnable;


    /**
     * The bundle is reopened through mLibraryManager and the exhibit intent is rebuilt. That
     * intent then replaces the activity's own, so this activity shows the new exhibit without
     * starting a new one.
     */
    public void openChapter(BookNavigator.ExhibitItem exhibit, Context context) throws LibraryException {

    	exhibitContent = mLibraryManager.openBundle(bundleHistoryId, this);

    	Intent intent = createExhibitIntent(exhibitContent, exhibit, context);

    	setIntent(intent);
    	// The ids must be assigned before loadExtras, because it builds exhibitDirectory and
    	// s9mlFile from chapterId and exhibitId.
    	chapterId = exhibit.chapterId;
    	exhibitId = exhibit.id;
    	loadExtras(intent);
    	onExhibitLoaded();
    }

	/**
	 * Called after {@link #openChapter} loaded another exhibit into this activity.
	 */
	public void onExhibitLoaded() {
	}

	public BookNavigator getNavigator() {
		return navigator;
	}

    @Override
    public void openExternalUrl(String url) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(intent);
    }

    @Override
    public boolean handleLocationLink(String uri16) {
		DebugLog.logVerbose(TAG,"Navigate to location: " + uri16);
		Uri uri = Uri.parse(uri16);
		String scheme = uri.getScheme();
		String bpId = null;
		if (scheme != null) {
			if (scheme.equals("x-dalnotix")) {
				// "x-dalnotix" URI links
				String query = uri.getQuery();
				if (query != null && query.startsWith("page=")) {
					// Strips the five-character "page=" prefix, so "page=12" becomes "12". A query
					// such as "page=12&x=1" fails to parse and leaves page at -1.
					query = query.substring(5);
					int page = -1;
					try {
						page = Integer.parseInt(query);
					} catch (NumberFormatException e) {
						// page stays -1
						String message = "Invalid page link used: " + uri16;
					}
					SearchIndex index2 = getExhibitContent().getSearchIndex();
					SearchIndex.PageLocation pageLocation = index2.findPage(page);
					if (pageLocation != null) {
						bpId = pageLocation.bpId;
					} else {
						// No location was found for the page, so the user sees an error dialog and
						// the link still counts as handled.
						DialogUtils.showDialogFromActivity(this,
							getString(R.string.reader_page_number_error_title),
							getString(R.string.reader_page_number_error_message, page),
							false, "adialog"
						);
						return true;
					}
				} else {
					// An "x-dalnotix" link without a page query is consumed and nothing is done.
					return true;
				}
			} else {
				// Any other scheme is reported as not handled.
				return false;
			}
		} else {
			// A link with no scheme is treated as a bare bp id, with its scheme-specific part
			// taken as the id.
			bpId = uri.getSchemeSpecificPart();
		}
		if (bpId == null) {
			return false;
		}
		try {
			// Each failure type below shows its own dialog instead of propagating to the caller.
			Intent intent = application.createContentIntent(this, bpId, null, getBundleHistoryId());
			startActivity(intent);
			return true;
		} catch (ExhibitContentException e) {
			DialogUtils.showDialogFromActivity(this,
				getString(R.string.content_error_alert_title),
				getString(R.string.content_error_alert_message, e.getChapterTitle(),
						e.getChapter().id, e.getLocalizedMessage()),
				false, TAG
			);
		} catch (ExhibitNotSupportedException e) {
			DialogUtils.showDialogFromActivity(this,
				getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
				e.getLocalizedMessage(),
				false, TAG
			);
		} catch (NavigationManager.NavigationException e) {
			DialogUtils.showDialogWithActivityResources(this, R.string.content_error_alert_title,
				R.string.unable_to_navigate_to_destination, false, TAG
			);
		} catch (LibraryException e) {
			DialogUtils.showDialogFromActivity(this, getString(R.string.content_error_alert_title),
				getString(R.string.error_loading_library_content),
				false, TAG
			);
		} catch (Throwable t) {
			// any other failure is logged, recorded and reported to the user
			Log.e(TAG, "Unable to open location link: " + uri16, t);
			FirebaseCrashlytics.getInstance().recordException(t);
			DialogUtils.showDialogWithActivityResources(this, R.string.content_error_alert_title,
				R.string.unable_to_navigate_to_destination, false, TAG
			);
		}
		// Also reached after any caught failure, since the link still counts as handled once a
		// dialog was shown.
		return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

    	// Fetched before anything reads bookmarks. hasBookmark and setBookmarked depend on it.
    	bookmarkStore = csoStoreManager.getCso(CsoType.BOOKMARK);

    	final Intent intent = getIntent();

    	// Missing extras default to state 0 and no bold highlight.
    	homeButtonState = intent.getIntExtra("homeButtonState", 0);
    	boldHighlight = intent.getBooleanExtra("Bold_Highlight", false);

    	// Extras are loaded only when the superclass has already opened content. Otherwise
    	// hasChapterId stays false, and the exhibit fields such as s9mlFile and navigator remain
    	// null.
    	if (intent.hasExtra("chapterId") && exhibitContent != null) {
    		hasChapterId = true;
    		loadExtras(intent);
    	} else {
    		hasChapterId = false;
    	}

    	// Runs after loadExtras, so chapterTitle is already set when it becomes the action bar
    	// title.
    	setupActionBar();

		final com.dalnotix.s9object.Bundle bundleData = getBundle();
		// Schedules a check only when bundle data and content both exist and the index on disk
		// does not match the bundle revision.
		if ((bundleData != null) && (exhibitContent != null) && !IndexVersion.isIndexCurrent(exhibitContent.getContentDirectory(), bundleData.revision)) {
			updateCheckRunnable = new Runnable() {

				@Override
				public void run() {
					ContentUpdateCheckService.enqueueIndexCheck(BaseExhibitActivity.this, bundleHistoryId, bundleData.revision);
				}
			};
			// The check runs 8000 ms (8 seconds) later unless onDestroy removes it first and
			// enqueues the check itself.
			handler.postDelayed(updateCheckRunnable, 8000);
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.shared_feedback, menu);
    	return true;
    }

    @Override
    public void onDestroy() {
    	// Whenever bundle data exists, the index check is enqueued here, even if onCreate found
    	// the index current. Removing the pending runnable keeps the handler from enqueuing it a
    	// second time after destroy.
    	final com.dalnotix.s9object.Bundle bundleData = getBundle();
    	if (bundleData != null) {
    		// Cancel the pending delayed check and run the content update check now
    		if (updateCheckRunnable != null) {
    			handler.removeCallbacks(updateCheckRunnable);
    			updateCheckRunnable = null;
    		}
    		ContentUpdateCheckService.enqueueIndexCheck(this, bundleHistoryId, bundleData.revision);
    	}
    	super.onDestroy();
    }

    @Override
    public void onDismiss() {
    	// Requires that showInBookSearch has already created inBookSearchPopup.
    	inBookSearchPopup.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			/*
			 * State 3 returns to the main screen, state 1 opens the parent activity,
			 * any other state behaves like the back button.
			 */
			 if (homeButtonState == 3) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
			} else if (homeButtonState == 1) {
				Intent parentIntent = getParentActivityIntent();
				// The parent screen receives the bundle id under this key so it reopens the same
				// book.
				parentIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());
				startActivity(parentIntent);
			} else {
				onBackPressed();
			}
			return true;
		case R.id.display_settings_button:
			// The toolbar button is looked up lazily so the popup can be anchored under it.
			if (displaySettingsButton == null) {
				displaySettingsButton = findViewById(R.id.display_settings_button);
			}
			showDisplaySettings();
			return true;
		case R.id.in_book_search_button:
			if (inBookSearchButton == null) {
				inBookSearchButton = findViewById(R.id.in_book_search_button);
			}
			logSearchButtonEvent(BaseExhibitActivity.this);
			showInBookSearch(null);
			return true;
		case R.id.notebook_button:
			Intent notebookIntent = new Intent(this, NotebookActivity.class);
			applyHomeButtonState(notebookIntent);
			notebookIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
			// Request code 1. applyHomeButtonState has already passed a state of 3 on when this
			// screen is in state 2 or 3.
			startActivityForResult(notebookIntent, 1);

			application.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(
				EventTypes.CHAPTER_EVENT, ChapterEvents.NOTEBOOK_BUTTON.getLookupKey()
			));

			return true;
		case R.id.action_help:
			// Help breaks out of the switch instead of returning, so the superclass also sees the
			// item.
			SupportLinks.openSupportSite(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static and driven only by the given Context: the analytics source and the application are
	 * resolved from it on each call.
	 */
	public static void logSearchButtonEvent(Context context) {
		AnalyticsDataSource analytics = AnalyticsDataSource.Companion.getInstance(context.getAssets());
		DalnotixApplication app = DalnotixApplication.getInstance(context);

		app.logFirebaseEventWithParams(
			analytics.getFirebaseAnalyticsEventWithParams(
				EventTypes.CHAPTER_EVENT,
				ChapterEvents.SEARCH_BUTTON.getLookupKey()
			)
		);
	}

	/**
	 * Only states 2 and 3 are forwarded, both as 3. In any other state no extra is added, so a
	 * receiver that reads it the way onCreate does gets 0.
	 */
	public void applyHomeButtonState(Intent notebookIntent) {
		/* In states 2 and 3 the opened screen should return to book home */
		if (homeButtonState == 2 || homeButtonState == 3) {
			notebookIntent.putExtra("homeButtonState", 3);
		}
	}

	@Override
    public void onPause() {
    	super.onPause();
		syncManager.removeObserver(bookmarkSyncListener);
		bookmarkSyncListener = null;

		// Keeps the search state when pausing with the popup open. Dismissing the popup saves the
		// state through its own listener.
		if (inBookSearchPopup != null && inBookSearchPopup.isShowing()) {
			inBookSearchView.saveState();
		}

    }

	public void logBookmarkSync() {
		// Called from the bookmark sync listener after conflicts are resolved. It runs hasBookmark
		// against bookmarkStore.
		String message = "Bookmark sync, bookmark for this exhibit: " + hasBookmark();
	}

	/**
	 * If the current exhibit id is known, return whether an active bookmark for this
	 * exhibit exists. If it is unknown, return false.
	 */
	public boolean hasBookmark() {
		// Only the first stored record for this exhibit decides the result. Its active flag
		// distinguishes a removed bookmark from a present one.
		String objectId = getExhibitId();
		if (objectId == null) {
			return false;
		}

		List<Cso> bookmarks = bookmarkStore.retrieveAll(getExhibitContent().getContentId(), objectId);
		if (bookmarks.size() == 0) {
			return false;
		}
		return bookmarks.get(0).active;
	}

	/**
	 * Whether the activity was started with a chapter id while content was available.
	 */
	public boolean hasChapter() {
		return hasChapterId;
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, int which, String tag) {
		// When handleAlert does not consume the alert, the dialog closes and the user returns to
		// the book home screen.
		if (!handleAlert(dialog, tag)) {
			dialog.dismiss();
			// Without a bundle id, the book home screen is not opened. The problem is recorded
			// instead.
			if (getBundleHistoryId() == null) {
				Exception exception = new Exception("BookHomeActivity cannot be opened with a null bundle history id");
				FirebaseCrashlytics.getInstance().recordException(exception);
				return;
			}
			Intent intent = new Intent(this, BookHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());
			// navigateUpTo returns false when no matching activity is in the task, and a fresh one
			// is started in that case.
			if (!navigateUpTo(intent)) {
				startActivity(intent);
			}
		}
	}

	@Override
    public void onResume() {
    	super.onResume();
    	// A new listener is created on every resume because onPause clears the previous one.
    	bookmarkSyncListener = new CsoSyncManager.ConflictListener() {
			@Override
			public void onConflictsResolved() {
				logBookmarkSync();
			}
		};
		// Registers for bookmark conflicts of this bundle only.
		syncManager.addObserver(bundleHistoryId, CsoType.BOOKMARK, bookmarkSyncListener);

    }

    /**
     * Open the searched-for exhibit with back stack.
     */
    @Override
	public void onResultSelected(String contentId, String chapterId, String exhibitId,
			String highlightingTerm, boolean usesHighlightingTokens) {
		// A failed lookup is logged and recorded and leaves exhibitTarget null, so the method
		// returns without navigating. navigator is set only by loadExtras.
		BookNavigator.ExhibitItem exhibitTarget = null;
	    try {
	    	exhibitTarget = navigator.requireExhibit(exhibitId);
	    } catch (ContentException e) {
	    	Log.w(TAG, null, e);
	    	FirebaseCrashlytics.getInstance().recordException(e);
	    }
		if (exhibitTarget == null) {
			return;
		}
		try {
			// The highlighting extras added below are read back by loadExtras in the opened
			// activity.
			Intent intent = createExhibitIntent(exhibitContent, exhibitTarget, BaseExhibitActivity.this);
			applyHomeButtonState(intent);
			intent.putExtra("highlightingTerm", highlightingTerm);
			intent.putExtra("usesHighlightingTokens", usesHighlightingTokens);

			/* dismiss popup window */
			inBookSearchPopup.dismiss();

			// The search popup is dismissed before navigation, and the new exhibit opens with a
			// back stack built from the current homeButtonState.
			NavigationManager.openWithBackStack(BaseExhibitActivity.this, intent, homeButtonState, true, getBundleHistoryId());
		} catch (ExhibitContentException e) {
			DialogUtils.showDialogFromActivity(BaseExhibitActivity.this, getString(R.string.content_error_alert_title),
					getString(R.string.content_error_alert_message, e.getChapterTitle(), exhibitTarget.id, e.getLocalizedMessage()),
					false, TAG);

		} catch (ExhibitNotSupportedException e) {
			DialogUtils.showDialogFromActivity(BaseExhibitActivity.this, getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
					e.getLocalizedMessage(),
					false, TAG);
		}
	}

	/**
	 * Adding always creates a new record. Removing reuses the first stored record, resets
	 * createdAt to 0 and clears active. Nothing happens without an exhibit id, or when removing a
	 * bookmark that was never stored. Either change is merged into the store and a bookmark push
	 * is queued.
	 */
	public void setBookmarked(boolean bookmarked) {
		String objectId = getExhibitId();
		if (objectId == null) {
			return;
		}

		Cso bookmark;
		if (bookmarked) {
			bookmark = new Cso();
			bookmark.csoType = CsoType.BOOKMARK.getName();
			bookmark.env = CsoType.BOOKMARK.getScope().getEnvironment();
			bookmark.rootId = getExhibitContent().getContentId();
			bookmark.objectId = getExhibitId();

		} else {
			List<Cso> existing = bookmarkStore.retrieveAll(getExhibitContent().getContentId(), objectId);
			if (existing.size() == 0) {
				return;
			}
			bookmark = existing.get(0);
			bookmark.createdAt = 0;
		}
		// The time is in seconds with a fraction, so 1500 ms after the epoch is stored as 1.5.
		bookmark.clientUpdateDate = new Date().getTime() / 1000.0;
		bookmark.active = bookmarked;
		bookmarkStore.scheduleMerge(Collections.singletonList(bookmark));
		syncManager.enqueuePush(CsoType.BOOKMARK);
	}

	/**
	 * Load extras; used in onCreate as well as openChapter
	 * {@link BaseExhibitActivity#openChapter(BookNavigator.ExhibitItem, Context)}.
	 *
	 * Current extras include: highlight key term, exhibit type and chapter title.
	 * @param intent
	 */
	public final void loadExtras(Intent intent) {
    	highlightingTerm = intent.getStringExtra("highlightingTerm");
    	usesHighlightingTokens = intent.getBooleanExtra("usesHighlightingTokens", false);
    	exhibitType = intent.getStringExtra("exhibitType");
    	chapterTitle = intent.getStringExtra("chapterTitle");
    	// Requires a non-null exhibitContent and the chapterId and exhibitId fields. The path
    	// matches the one createExhibitIntent parsed, so s9mlFile points to the same file.
    	navigator = exhibitContent.getContentAccessor();
    	exhibitDirectory = new File(exhibitContent.getContentFile(chapterId), exhibitId);
    	s9mlFile = new File(exhibitDirectory, exhibitDirectory.getName() + ".s9ml");
    	// Runs on every load, so each exhibit opened through openChapter is logged as a separate
    	// view.
    	logExhibitView(exhibitType);
	}

	public int getColor() {
		return actionBarSize;
	}

	public void loadThumbnail() {
        int thumbnailSize;
        // States 0 and 1 show the bundle thumbnail. State 2 and any unlisted state fall through to
        // the default back icon.
        switch (homeButtonState) {
        case 0:
        case 1:
            // 32 dp converted to pixels, used for both width and height of the rounded thumbnail.
            thumbnailSize = (int)DisplayUtils.dpToPx(
                    32.0F, getResources().getDisplayMetrics());

            ImageLoader loader = mDalnotixContext.getImageLoader();
            loader.loadRounded(bundle.thumbnailId, thumbnailSize, thumbnailSize, new ImageLoader.BitmapListener() {
                @Override
                public void onBitmap(final Bitmap bitmap) {
                    // runOnUiThread puts the image view update on the UI thread, whichever thread
                    // delivers the bitmap.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ImageView appIconView = (ImageView) findViewById(android.R.id.home);
                            appIconView.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onFailure() {
					DebugLog.logError(getTag(), "requested Bitmap: " + bundle.thumbnailId + " failed to load");
                }
            });

            break;

        case 3:
            setHomeIcon(R.drawable.ic_dalnotix_white_material_light);
            break;
        case 4:
            setHomeIcon(R.drawable.ic_ab_back_material_light);
            break;
        default:
            setHomeIcon(R.drawable.ic_back);
            break;
        }
    }

	public void setupActionBar() {

		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// The theme value is converted to pixels for the current display metrics.
			actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		ImageView image = (ImageView) findViewById(android.R.id.home);

		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The home icon gets 7 dp of padding on the left and right, and its top and bottom padding
        // is kept.
        int horizontalPadding = (int) DisplayUtils.dpToPx(7, displayMetrics);
        image.setPadding(
            horizontalPadding,
            image.getPaddingTop(),
            horizontalPadding,
            image.getPaddingBottom());

		ActionBar bar = getActionBar();
		bar.setTitle(TextFormatting.htmlToSpanned(chapterTitle));
		bar.setHomeButtonEnabled(true);
	}

	/**
	 * The menu is built once with the first view as its anchor. Later calls show that same menu
	 * even if a different view is passed. Item clicks go to onOptionsItemSelected.
	 */
	public void showOverflowPopup(View view) {
		if (overflowMenu == null) {
			overflowMenu = new PopupMenu(this, view);
			MenuInflater inflater = overflowMenu.getMenuInflater();
			inflater.inflate(R.menu.shared_feedback, overflowMenu.getMenu());
			overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return onOptionsItemSelected(item);
				}
			});
		}

		overflowMenu.show();
	}

    public void setHomeIcon(int id) {
        ImageView appIconView = (ImageView) findViewById(android.R.id.home);
        Drawable upArrow = getResources().getDrawable(id);
        // The drawable is tinted with the white color using MULTIPLY before it is placed in the
        // home icon view.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        appIconView.setImageDrawable(upArrow);
    }

	/**
	 * The difference between the top of the visible window frame and the content view's top. For
	 * example, a frame top of 63 and a content top of 0 gives 63.
	 */
	public int getVisibleFrameOffset() {
		Rect rect = new Rect();
		Window w = getWindow();
		w.getDecorView().getWindowVisibleDisplayFrame(rect);
		View userContent = w.findViewById(android.R.id.content);
		int userOffset = userContent.getTop();
		return rect.top - userOffset;
	}

	@Override
	public void onBackPressed() {
		if (homeButtonState == 3) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
		// Applied in both branches, so the back transition looks the same whether MainActivity is
		// opened or the activity finishes.
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
	}

	@Override
    public void onSettingChanged(String contentId, Object sender, Object value) {
	}

	@Override
	public File getBundleDir() {
		// The exhibit directory set by loadExtras. It is null if extras were never loaded.
		return exhibitDirectory;
	}


	/**
	 * Fades views and drawables over 300 ms. drawables must be non-null, while views may be null.
	 * The views become visible before fading in, and after fading out they become INVISIBLE only
	 * once alpha reaches exactly 0.
	 */
	public void animateViews(final View[] views, final Drawable[] drawables, final boolean show) {
		// animate in/out of hidden mode
		if (fadeAnimator != null) {
			 // Cancelling first stops the earlier fade's updates from fighting the new one over
			 // the same alpha values.
			 fadeAnimator.cancel();
		}
		if (show) {
			for (View v : views) {
				v.setVisibility(View.VISIBLE);
			}
		}
		float initialAlpha = show ? 0f : 1f;
		float finalAlpha = show ? 1f : 0f;

		fadeAnimator = ValueAnimator.ofFloat(initialAlpha, finalAlpha);
		fadeAnimator.setDuration(300);
		fadeAnimator.addUpdateListener(new  ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float alphaValue = ((Float) animator.getAnimatedValue()).floatValue();
				for (Drawable toolbar : drawables) {
					// Alpha is mapped from 0..1 to 0..255, so 0.5 becomes 127.
					toolbar.setAlpha((int) (alphaValue * 255));
				}
				boolean finished = alphaValue == 0f && !show;
				if (views != null) {
					for (View v : views) {
						v.setAlpha(alphaValue);
						if (finished) {
							v.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});

		fadeAnimator.start();
	}

	/**
	 * The popup and its settings view are built once and reused. Visibility is refreshed on each
	 * show. With a toolbar button, the popup drops down from it and the button stays disabled
	 * until the dismiss listener re-enables it. Otherwise the popup is centered on the content
	 * root.
	 */
	public final void showDisplaySettings() {

		DisplaySettingsView settingsView;
		if (displaySettingsPopup == null) {
			settingsView = (DisplaySettingsView)getLayoutInflater().inflate(R.layout.display_settings_view, null);

			displaySettingsPopup = new PopupWindow(getApplicationContext(), null, 0, R.style.DisplaySettingsPopup);
			displaySettingsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			displaySettingsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			displaySettingsPopup.setOutsideTouchable(true);
			displaySettingsPopup.setFocusable(true);
			displaySettingsPopup.setContentView(settingsView);
			displaySettingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// re-enable the anchor button once the popup is gone
					if (BaseExhibitActivity.getDisplaySettingsButton(BaseExhibitActivity.this) != null) {
						// Re-enabling is posted to the button, so it happens after the dismissal
						// has been processed.
						BaseExhibitActivity.getDisplaySettingsButton(BaseExhibitActivity.this).post(new Runnable() {

							@Override
							public void run() {
								BaseExhibitActivity.getDisplaySettingsButton(BaseExhibitActivity.this).setEnabled(true);

							}
						});
					}

				}
			});
			settingsView.setOnChangeListener(this);
		} else {
			settingsView = (DisplaySettingsView) displaySettingsPopup.getContentView();
		}
		settingsView.updateSettingVisibility();

		if (displaySettingsButton != null) {
			// The popup is raised by 8 dp so it overlaps the button. At density 2.0 that is an
			// offset of -16 px.
			int base = 8;
			int anchorYOffset = -Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					base, getResources().getDisplayMetrics()));
			displaySettingsPopup.showAsDropDown(displaySettingsButton, 0, anchorYOffset);
			displaySettingsButton.setEnabled(false);
		}
		else {
			if (anchorView == null) {
				anchorView = findViewById(android.R.id.content);
			}
			displaySettingsPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
	}


	/**
	 * The popup is built once. Its width is the configured width plus left and right padding,
	 * capped at the screen width: 400 + 16 + 16 = 432 on a 360 px wide screen becomes 360. Each
	 * call re-initializes the view with the current content and exhibit, and runs a search when a
	 * query is given.
	 */
	public void showInBookSearch(String query) {
		if (inBookSearchPopup == null) {
			inBookSearchView = (InBookSearchView) getLayoutInflater().inflate(R.layout.in_book_search_view, null);
			inBookSearchView.setLuceneExecutor(AppContainer.getInstance().getExecutor());
			inBookSearchView.setFocusable(true);
			inBookSearchView.setFocusableInTouchMode(true);

			// Create it as a drop-down view
			inBookSearchPopup = new PopupWindow(this, null, 0, R.style.InBookSearchPopup);

			int width = getResources().getDimensionPixelSize(R.dimen.in_book_search_popup_width);
			width += getResources().getDimensionPixelSize(R.dimen.in_book_search_popup_padding_left);
			width += getResources().getDimensionPixelSize(R.dimen.in_book_search_popup_padding_right);

			// If the screen is smaller than the required width, then use the whole screen width.
			Display display = getWindowManager().getDefaultDisplay();
			Point screenSize = new Point();
			display.getSize(screenSize);
			if (screenSize.x < width) {
				width = screenSize.x;
			}

			inBookSearchPopup.setWidth(width);

			inBookSearchPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			inBookSearchPopup.setOutsideTouchable(true);
			inBookSearchPopup.setFocusable(true);
			inBookSearchPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			inBookSearchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			inBookSearchPopup.setContentView(inBookSearchView);
			inBookSearchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// The view state is saved whenever the popup is dismissed, and onPause saves
					// it as well if the popup is open then.
					inBookSearchView.saveState();
					// re-enable the anchor button once the popup is gone
					if (BaseExhibitActivity.getInBookSearchButton(BaseExhibitActivity.this) != null) {
						BaseExhibitActivity.getInBookSearchButton(BaseExhibitActivity.this).post(new Runnable() {

							@Override
							public void run() {
								BaseExhibitActivity.getInBookSearchButton(BaseExhibitActivity.this).setEnabled(true);

							}
						});
					}

				}
			});

			inBookSearchView.setOnSearchNavigateListener(this);
		}

		if (inBookSearchButton != null) {
			int base = 8;
			int anchorYOffset = -Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					base, getResources().getDisplayMetrics()));
			inBookSearchPopup.showAsDropDown(inBookSearchButton, 0, anchorYOffset);
			inBookSearchButton.setEnabled(false);
		}
		else {
			// The button is looked up again because it may have been added after earlier calls.
			// The popup is centered on the content root only when the button still does not exist.
			inBookSearchButton = findViewById(R.id.in_book_search_button);
			if (inBookSearchButton != null) {
				int base = 8;
				int anchorYOffset = -Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						base, getResources().getDisplayMetrics()));
				inBookSearchPopup.showAsDropDown(inBookSearchButton, 0, anchorYOffset);
				inBookSearchButton.setEnabled(false);
			} else {
				if (anchorView == null) {
					anchorView = findViewById(android.R.id.content);
				}
				inBookSearchPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
			}
		}
		// Focus is requested after the popup is shown so that input goes to the search view.
		inBookSearchView.requestFocus();
		inBookSearchView.initialize(getExhibitContent(), getExhibitId());
		if (query != null) {
			inBookSearchView.setQueryAndSearch(query);
		}
	}

	@Override
	public File getS9mlFile() { return s9mlFile; }

}
