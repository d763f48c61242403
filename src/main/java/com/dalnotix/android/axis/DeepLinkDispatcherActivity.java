/*
 * Takes a deep link URI, reads a site slug from the first label of its host, and routes the user
 * from there. A site mismatch triggers logout and a recreate. A user who is not signed in goes to
 * login or to a site lookup. Otherwise the path is parsed into bundle history and exhibit ids and
 * the content is opened. onCreate builds a DeepLinkOpened analytics event that the exit paths log,
 * either as is or as a DeepLinkErrored copy with a redirect reason. When the title is not in the
 * local library, a LibraryObserver waits for a single-title update and then re-enters
 * dispatchExhibitActivity; onStop unregisters it.
 */
package com.dalnotix.android.axis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.login.AppContainer;
import app.library.util.DialogUtils;
import app.library.util.NetworkChecker;
import app.library.util.ReadUrls;

import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.InvalidBundleHistoryIdException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.EventInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Dispatches the content represented by a deep link.
 */
public class DeepLinkDispatcherActivity extends BaseActivity {
    /**
     * Log tag used for navigation failures.
     */
    public static final String TAG = DeepLinkDispatcherActivity.class.getSimpleName();

    // Intent extra set when the deep link was opened from a notice detail.
    public static final String FROM_NOTICE_DETAIL = "FromNoticeDetail";

    /**
     * Path segment keys: parseUri rejects any key not in VALID_URI_KEYS, so a new key must be
     * added to that set too.
     */
    public static final String EXHIBIT_URI_KEY = "p";
    public static final String BUNDLE_HISTORY_URI_KEY = "b";
    public static final Set VALID_URI_KEYS = new HashSet<>(Arrays.asList(new String[] { BUNDLE_HISTORY_URI_KEY, EXHIBIT_URI_KEY }));

    /**
     * Extra placed on this activity's own intent before recreate(), so the recreated onCreate
     * reads true and skips logging the received event a second time.
     */
    public static final String SITE_MISMATCH_KEY =
            "com.dalnotix.android.SITE_MISMATCH_KEY";

    /*
     * Members
     */

    public DalnotixApplication mDalnotixApplication;

    /**
     * Hidden before an error dialog is shown over the dispatcher layout.
     */
    public View mLoadingView;

    /**
     * Built in onCreate and updated during dispatch (loggedIn, siteMismatch, redirect fields)
     * before one of the start methods logs it.
     */
    public EventInfo.DeepLinkOpened mDeepLinkOpenedEvent;

    /**
     * Non-null only while a title fetch is pending; onStop clears it.
     */
    public LibraryObserver mLibraryObserver;

    /**
     * Exhibit id that raised ContentException; when set, startExhibitActivity alerts before
     * opening the fallback exhibit and a download is requested for this id instead of the
     * fallback.
     */
    public String mInvalidExhibitId;

    /*
     * Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock orientation if needed
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        mDalnotixApplication = DalnotixApplication.getInstance(this);
        mDeepLinkOpenedEvent = new EventInfo.DeepLinkOpened();

        // The layout, loading view and event fields are only set up when the intent carries a URI;
        // without one, dispatchActivity shows the invalid link alert.
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            mDeepLinkOpenedEvent.linkUrl = intentUri.toString();
            // Starts true; startLoginActivity sets it false when a sign-in is needed.
            mDeepLinkOpenedEvent.loggedIn = true;
            mDeepLinkOpenedEvent.siteMismatch =
                    getIntent().getBooleanExtra(SITE_MISMATCH_KEY, false);
            mDeepLinkOpenedEvent.contentDownloaded = true;
            mInvalidExhibitId = null;

            setContentView(R.layout.activity_deep_link_dispatcher);
            mLoadingView = findViewById(R.id.library_loading_view);

            // On the pass after a mismatch logout the received event was already logged, so it is
            // skipped.
            if (!mDeepLinkOpenedEvent.siteMismatch) {
                logDeepLinkReceivedEvent();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dispatch runs on every start, so returning from the login or welcome screen, which this
        // activity does not finish for, dispatches the same link again.
        dispatchActivity(getIntent());
    }

    @Override
    public void onStop() {
        // Remove any leftover library observer, since it references an Activity
        if (mLibraryObserver != null) {
            // The observer is an inner class holding this activity, so it must not outlive the
            // stop.
            mLibraryManager.removeLibraryUpdateListener(mLibraryObserver);
            mLibraryObserver = null;
        }

        super.onStop();
    }

    /*
     * Methods
     */

    /**
     * Start the appropriate activity based on the type of content the deep link references.
     */
    private void dispatchActivity(Intent intent) {
        Uri data = intent.getData();
        // For a host such as "acme.x.y" this yields ("acme", "x.y"); a host with no dot gives null
        // and the invalid link alert.
        Pair<String, String> siteAndReadHost = data != null ? getSiteAndReadHost(data) : null;

        if (siteAndReadHost != null) {
            Site currentSite = mDalnotixApplication.getAxisManager().getAxis().site;
            String siteSlug = siteAndReadHost.first;
            AppContainer appContainer = AppContainer.getInstance();
            // A link for another site while one is set: the session is ended before anything else
            // is tried.
            if (currentSite != null && !siteSlug.equals(currentSite.slug)) {
                // Site mismatch. User will need to break their current site session.
                mDeepLinkOpenedEvent.siteMismatch = true;
                getIntent().putExtra(SITE_MISMATCH_KEY, true);

                // After logout the site is cleared on both managers and recreate() restarts the
                // flow, which then reaches the no-current-site branch and looks the slug up.
                mDalnotixApplication.logout(false, this, new Runnable() {
                    @Override
                    public void run() {
                        // Start over with no current site
                        mDalnotixApplication.getAxisManager().setSite(
                                DeepLinkDispatcherActivity.this, null, null);
                        mDalnotixApplication.getApiContext().setSite(null);
                        recreate();
                    }
                });
            } else if (appContainer.getApiClient().hasAccessToken()
                    && appContainer.getApiContext().getOrgFeatures() != null) {
                HashMap<String, String> parsedOptions = parseUri(data);
                // parseUri has already shown the invalid link alert.
                if (parsedOptions == null) {
                    return;
                }
                String bundleHistoryId = parsedOptions.get(BUNDLE_HISTORY_URI_KEY);
                // No options goes to the library and logs a plain open; options without a "b"
                // value, such as {p:7}, go there as MALFORMED_URL.
                if (parsedOptions.isEmpty() || TextUtils.isEmpty(bundleHistoryId)) {
                    startLibraryActivity(parsedOptions.isEmpty() ?
                            null : "MALFORMED_URL");
                    finish();
                } else {
                    String exhibitId = parsedOptions.get(EXHIBIT_URI_KEY);

                    // A title missing locally is fetched first; dispatch then happens from the
                    // observer.
                    if (mLibrary.getTitleObject(bundleHistoryId) == null) {
                        // Fetch the title and dispatch once the library update completes.
                        fetchTitle(bundleHistoryId, exhibitId);
                    } else {
                        // otherwise just dispatch Activity
                        dispatchExhibitActivity(bundleHistoryId, exhibitId);
                    }

                }
            } else if (currentSite == null) {
                // No site is set, so the slug must be resolved through the API before login.
                String host = siteAndReadHost.second;
                // No current site. Look the site up by its slug and then log in.
                getSiteAndLogin(siteSlug, host);
            } else {
                // Current site we need to login
                startLoginActivity(currentSite);
            }
        } else {
            // The data is null or poorly formatted
            showInvalidLinkAlert();
        }
    }

    /**
     * Builds the content intent and maps each failure to an outcome: an alert, the bundle alert, a
     * retry without the exhibit, or a download.
     */
    private void dispatchExhibitActivity(String bundleHistoryId, String exhibitId) {
        try {
            Intent exhibitIntent =
                    mDalnotixApplication.createContentIntent(this, exhibitId, null, bundleHistoryId);
            // A content intent without an exhibit type means the content is not on the device yet.
            if (exhibitIntent.getStringExtra("exhibitType") == null) {
                // No exhibit type. This means we have an exhibit that needs to be downloaded.
                startDeepLinkDownloadActivity(bundleHistoryId,
                        mInvalidExhibitId == null ? exhibitId : mInvalidExhibitId);
            } else {
                // If no exhibitId was given in the URI, send along analytics info about the redirect
                if (exhibitId == null) {
                    // No exhibit was named in the link, so the exhibit chosen by
                    // createContentIntent is recorded as the redirect destination.
                    final String exhibitIdExtra = "exhibitId";
                    mDeepLinkOpenedEvent.redirectReason = "EXHIBIT_UNSPECIFIED";
                    mDeepLinkOpenedEvent.redirectDestination =
                            ReadUrls.pageUrl(bundleHistoryId, exhibitIntent.getStringExtra(exhibitIdExtra), mDalnotixApplication);
                }
                startExhibitActivity(exhibitIntent);
            }
        } catch (AbstractExhibitActivity.ExhibitContentException e) {
            //content has been corrupted
            mLoadingView.setVisibility(View.GONE);
            // Corrupt content: the dialog shows the chapter title, chapter id and error text.
            DialogUtils.showDialogFromActivity(this, null, getString(R.string.content_error_alert_message, e.getChapterTitle(), e.getChapter().id, e.getLocalizedMessage()), true, "adialog");

        } catch (AbstractExhibitActivity.ExhibitNotSupportedException e) {
            //exhibit type not supported
            mLoadingView.setVisibility(View.GONE);
            DialogUtils.showDialogFromActivity(this, getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title), e.getLocalizedMessage(), true, "adialog");

        } catch (NavigationManager.NavigationException e) {
            //navigation through the content failed
            mLoadingView.setVisibility(View.GONE);
            DialogUtils.showDialogFromActivity(this, null, e.getLocalizedMessage(), true, "adialog");
            Log.w(TAG, "Navigation Exception", e);
        } catch (InvalidBundleHistoryIdException e) {
            // The bundle history id is unknown; the alert text depends on connectivity.
            showInvalidBundleHistoryAlert();
        } catch (ContentException e) {
            // The named exhibit could not be resolved: it is remembered and dispatch retries with
            // no exhibit id, letting createContentIntent choose one.
            mInvalidExhibitId = exhibitId;
            dispatchExhibitActivity(bundleHistoryId, null);
        } catch (LibraryException e) {
            // Any other library error is treated as content that must be downloaded.
            startDeepLinkDownloadActivity(bundleHistoryId, exhibitId);
        }
    }

    private void fetchTitle(String bundleHistoryId, String exhibitId) {
        // The listener is registered before the update is requested, so a fast completion is not
        // missed.
        mLibraryObserver = new LibraryObserver(bundleHistoryId, exhibitId);
        mLibraryManager.addLibraryUpdateListener(mLibraryObserver);
        mLibraryManager.updateSingleTitle(bundleHistoryId);

    }

    /**
     * Get site and then upon success, start the login activity.
     *
     * @param siteSlug slug of the site to look up
     */
    private void getSiteAndLogin(final String siteSlug, final String host) {
        // Looks the site up by slug; onFailure covers network errors and shows the invalid link
        // alert.
        Call<Response<Site[]>> call = mDalnotixApplication.getApiClient().getApiService().getSites(siteSlug);
        addApiCall(call);
        call.enqueue(new Callback<Response<Site[]>>() {
            @Override
            public void onFailure(Call<Response<Site[]>> call, Throwable t) {
                showInvalidLinkAlert();
            }

            @Override
            public void onResponse(Call<Response<Site[]>> call, retrofit2.Response<Response<Site[]>> response) {
                // Only the first returned site is used. An empty array, or setSite returning
                // false, falls through to the organization screen with the slug suggested.
                Site[] sites = response.body().result;
                if (sites.length > 0) {
                    Site site = sites[0];

                    // Set the site and its brand for the current AXIS config
                    if (mDalnotixApplication.getAxisManager()
                            .setSite(DeepLinkDispatcherActivity.this, site, new Brand(site.brandInfo))) {
                        startLoginActivity(site);
                        return;
                    }
                }
                // We failed to find a Site or set the site for the current AXIS config
                startOrganizationActivity(siteSlug);
            }
        });
    }

    private Pair<String, String> getSiteAndReadHost(Uri data) {
        // Only the first dot splits; offset > 0 also rejects a host that starts with a dot.
        int offset = data.getHost().indexOf(".");
        String site = null;
        if (offset > 0) {
            site = data.getHost().substring(0, offset);
            String readHost = data.getHost().substring(offset + 1);
            return new Pair<>(site, readHost);
        } else {
            return null;
        }
    }

    private void logDeepLinkReceivedEvent() {
        // A generic app event is logged first; the detailed DeepLinkReceived event follows with
        // the referrer, or null when there is none.
        mDalnotixApplication
                .logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.DEEP_LINK.getLookupKey());
        Uri linkUri = getIntent().getData();
        Uri referrerUrl = ActivityCompat.getReferrer(this);
        String referrer = referrerUrl != null ? referrerUrl.toString() : null;
        if (linkUri != null) {
            mDalnotixApplication.logEvent(
                    new EventInfo.DeepLinkReceived(linkUri.toString(), referrer));
        }
    }

    /**
     * Utility method to parse the provided {@link Uri} and generate a {@link HashMap}
     * of the valid key value pairs in the URI.
     */
    private HashMap<String, String> parseUri(Uri uri) {
        // Path segments after the first are read as key/value pairs: [x, b, 12, p, 5] gives {b:12,
        // p:5}, [x, b] gives {b:null}, and [x, q, 1] shows the alert and returns null. A repeated
        // key keeps its last value.
        List<String> segments = uri.getPathSegments();
        int i = 1;
        int segmentsCount = uri.getPathSegments().size();
        HashMap<String, String> parsedOptions = new HashMap<String, String>();
        while (i < segmentsCount) {
            String key = segments.get(i);
            if (!VALID_URI_KEYS.contains(key)) {
                showInvalidLinkAlert();
                return null;
            }

            i++;
            if (i < segmentsCount) {
                parsedOptions.put(key, segments.get(i));
            } else {
                parsedOptions.put(key, null);
            }
            i++;
        }

        return parsedOptions;
    }

    /**
     * Not cancelable, so the only way out is the button, which logs, opens the library and
     * finishes.
     */
    private void showAlertAndGoToLibrary(final String message, final String redirectReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_dismiss_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLibraryActivity(redirectReason);
                finish();
            }
        });
        builder.show();
    }

    private void showInvalidBundleHistoryAlert() {
        final String message;
        final String redirectReason;
        // Online, the bundle is reported as not found; offline it cannot be checked, so it is
        // reported as unknown.
        if (NetworkChecker.isOnline(this)) {
            message = getString(R.string.invalid_bhid_error);
            redirectReason = "BUNDLE_NOT_FOUND";
        } else {
            message = getString(R.string.invalid_bhid_offline_error);
            redirectReason = "BUNDLE_UNKNOWN";
        }
        showAlertAndGoToLibrary(message, redirectReason);
    }

    private void showInvalidLinkAlert() {
        showAlertAndGoToLibrary(getString(R.string.invalid_link_error), "MALFORMED_URL");
    }

    /**
     * Start the DeepLinkDownloadActivity with the given bundle history ID and exhibit ID.
     */
    private void startDeepLinkDownloadActivity(String bundleHistoryId, String exhibitId) {
        // Passes the ids, login and mismatch state and the original URI on to the download screen,
        // then finishes the dispatcher.
        Intent downloadIntent = new Intent(this, DeepLinkDownloadActivity.class);
        downloadIntent
                .putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId)
                .putExtra("com.dalnotix.android.EXHIBIT_ID_KEY", exhibitId)
                .putExtra("com.dalnotix.android.LOGGED_IN", mDeepLinkOpenedEvent.loggedIn)
                .putExtra(SITE_MISMATCH_KEY, mDeepLinkOpenedEvent.siteMismatch)
                .setData(getIntent().getData());
        startActivity(downloadIntent);
        finish();
    }

    /**
     * Start the exhibit Activity that was passed by instantiating an intent
     */
    private void startExhibitActivity(Intent exhibitIntent) {
        // The home button state value on the exhibit intent depends on whether the link came from
        // a notice detail.
        boolean isFromNoticeViewController = getIntent().getBooleanExtra(FROM_NOTICE_DETAIL, false);
        exhibitIntent
                .putExtra("homeButtonState",
                        isFromNoticeViewController ? 4 : 1);

        // With no bad exhibit recorded, the exhibit opens and the opened event is logged straight
        // away.
        if (mInvalidExhibitId == null) {
            startActivity(exhibitIntent);
            mDalnotixApplication.logEvent(mDeepLinkOpenedEvent);
            finish();
        } else {
            // On dismiss the fallback exhibit opens and an errored event with EXHIBIT_NOT_FOUND is
            // logged instead of the opened event.
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(exhibitIntent);
                    EventInfo.DeepLinkErrored errorEvent = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
                    errorEvent.redirectReason = "EXHIBIT_NOT_FOUND";
                    mDalnotixApplication.logEvent(errorEvent);
                    finish();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.invalid_exhibitid_error);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.alert_dismiss_button_title, okListener);
            builder.show();
        }
    }

    /**
     * Start the LibraryActivity with a redirect reason
     */
    private void startLibraryActivity(String redirectReason) {
        // A null reason logs the opened event; any other reason logs an errored copy whose
        // destination is the site URL.
        if (redirectReason == null) {
            mDalnotixApplication.logEvent(mDeepLinkOpenedEvent);
        } else {
            EventInfo.DeepLinkErrored errorEvent = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
            errorEvent.redirectReason = redirectReason;
            errorEvent.redirectDestination = ReadUrls.siteUrl(mDalnotixApplication);
            mDalnotixApplication.logEvent(errorEvent);
        }
        AnalyticsUtils analyticsUtils = new AnalyticsUtils();
        analyticsUtils.firebaseCreateUserAndLogLoginEvent(this);
        // Does not finish this activity; the callers do that.
        startActivity(MainActivity.createLoginIntent(this, getIntent(), "login"));
    }

    /**
     * Start the login Activity.
     *
     * @param site the current Site object.
     */
    private void startLoginActivity(Site site) {
        // Marked as not logged in, so later events and the download screen show the link needed
        // sign-in. A site with no identity provider id uses LoginActivity; otherwise
        // WelcomeActivity is used.
        mDeepLinkOpenedEvent.loggedIn = false;
        if (site.identityProviderId == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("startedFromDeepLink", true);
            startActivity(loginIntent);
        } else {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            welcomeIntent.putExtra("startedFromDeepLink", true);
            startActivity(welcomeIntent);
        }
    }

    /**
     * Start the {@link OrganizationActivity} with a suggested organization.
     *
     * @param suggestedOrg The site slug which returned no valid site.
     */
    private void startOrganizationActivity(String suggestedOrg) {
        // The new task flags make the organization screen the only one in its task.
        Intent organizationIntent = new Intent(this, OrganizationActivity.class);
        organizationIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        organizationIntent.putExtra("suggested_organization", suggestedOrg);
        startActivity(organizationIntent);

        // The failed lookup is logged as SITE_NOT_FOUND, with the endpoint URL as the destination.
        EventInfo.DeepLinkErrored errorEvent = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
        errorEvent.redirectReason = "SITE_NOT_FOUND";
        errorEvent.redirectDestination = ReadUrls.endpointUrl(mDalnotixApplication);
        mDalnotixApplication.logEvent(errorEvent);

        finish();
    }

    /**
     * Only the finished and failed callbacks act, and both redispatch the same ids. A failed
     * update therefore still ends in a download, an alert or the content, depending on what
     * dispatchExhibitActivity finds.
     */
    public class LibraryObserver implements LibraryManager.LibraryUpdateListener {
        public String mBundleHistoryId;
        public String mExhibitId;

        public LibraryObserver(String bundleHistoryId, String exhibitId) {
            super();
            mBundleHistoryId = bundleHistoryId;
            mExhibitId = exhibitId;
        }

        @Override
        public void onLibraryUpdateStarted() {

        }

        @Override
        public void onLibraryUpdated() {

        }

        @Override
        public void onLibraryUpdateFinished() {
            // runOnUiThread makes sure dispatch, which starts activities and shows dialogs, runs
            // on the main thread whatever thread calls back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getOuter().dispatchExhibitActivity(mBundleHistoryId, mExhibitId);
                }
            });
        }

        @Override
        public void onLibraryUpdateFailed(LibraryManager.LibraryUpdateException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getOuter().dispatchExhibitActivity(mBundleHistoryId, mExhibitId);
                }
            });
        }

        /**
         * Lets the Runnables reach the activity, since inside them "this" is the Runnable.
         */
        final DeepLinkDispatcherActivity getOuter() {
            return DeepLinkDispatcherActivity.this;
        }
    }
}
