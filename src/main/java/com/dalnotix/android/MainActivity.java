/*
 * Runs the logged-in home screen. In the public flavor a bottom navigation bar swaps library,
 * training and profile fragments into one container, and the other flavor inflates a single
 * library layout. onCreate builds the view models, fetches org features, registers a foreground
 * broadcast receiver and a library-update listener. When the library update finishes, the
 * post-login welcome panel may appear. The alert item in the toolbar uses a layered icon, and its
 * badge layer's alpha is recomputed whenever the notices badge notifier or the alerts view model
 * reports a change. Results from child activities come back through onActivityResult, which
 * refreshes course lists, shows dialogs or routes deep links to tabs.
 */
package com.dalnotix.android;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.AssignCourseActivity;
import com.dalnotix.android.axis.ConnectionStateMonitor;
import com.dalnotix.android.axis.CourseDetailActivity;
import com.dalnotix.android.axis.DalnotixRepository;
import com.dalnotix.android.axis.LearningFragment;
import com.dalnotix.android.axis.ManagerActivity;
import com.dalnotix.android.axis.PushTokenManager;
import com.dalnotix.android.axis.SetUpNoticeState;
import com.dalnotix.android.axis.alerts.AlertSeenState;
import com.dalnotix.android.axis.alerts.NotificationType;
import com.dalnotix.android.axis.alerts.ui.AlertsActivity;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModelProviderFactory;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.CallBackInterface;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.axis.analytics.MyCoursesEvents;
import com.dalnotix.android.axis.analytics.NavigationEvents;
import com.dalnotix.android.axis.analytics.TeamCoursesEvents;
import com.dalnotix.android.axis.learning.SwitchTeamController;
import com.dalnotix.android.axis.learning.repository.LearningRepository;
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity;
import com.dalnotix.android.axis.learning.ui.ShowTeamFragment;
import com.dalnotix.android.axis.learning.ui.SwitchTeamFragment;
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam;
import com.dalnotix.android.axis.learning.utils.DraftTeamMember;
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel;
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModelProviderFactory;
import com.dalnotix.android.axis.learning.viewmodel.SwitchTeamViewModel;
import com.dalnotix.android.axis.learning.viewmodel.TeamCourseViewModelProviderFactory;
import com.dalnotix.android.axis.learning.viewmodel.TeamCoursesViewModel;
import com.dalnotix.android.axis.notices.ui.NoticesActivity;
import com.dalnotix.android.axis.serviceLocator.ServiceLocator;
import com.dalnotix.android.library.ContentUpdateCheckService;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.service.CuriosityShoppeInfo;
import com.dalnotix.api.CourseAssignment;
import com.dalnotix.api.Response;
import com.dalnotix.api.Team;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.OrgFeatures;

import app.login.AlertDialogFragment;
import app.login.AppContainer;
import app.login.KeyValueRegistry;
import app.login.LanguageFilterDialog;
import app.cso.store.CsoScope;
import app.cso.store.CsoSyncManager;
import app.userdata.PreferenceStore;
import app.library.util.ClickGuardListener;
import app.library.util.ContentUpdateKt;
import app.library.util.DebugLog;
import app.library.util.EventObserver;
import app.library.util.Flavor;
import app.library.util.NoticesBadgeNotifier;
import app.library.util.ScreenUtils;

import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.List;
import java.util.Set;

public class MainActivity extends LoggedInActivity
        implements AlertDialogFragment.OnAlertDialogClickListener,
        LibraryManager.LibraryUpdateListener,
        LanguageFilterDialog.LanguageDialogListener, SwitchTeamController.OnTeamSelectedListener,
        SwitchTeamFragment.OnTeamSwitchedListener, NoticesBadgeNotifier.Listener {
    /**
     * Log tag used for the verbose onCreate trace and for reporting analytics user-id creation
     * failures.
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Reset on every onResume, so code sharing this lock sees it in its reset state each time the
     * activity returns to the foreground.
     */
    public ClickGuardListener.ClickLock resumeTracker = new ClickGuardListener.ClickLock();

    /**
     * True once the welcome panel has been dismissed or judged unnecessary. It is saved as
     * "show_welcome", and onCreate skips registering the library-update listener when it is
     * restored as true.
     */
    public boolean welcomeShown = false;
    /**
     * Guards the corrupt-book dialog so it is shown at most once per intent. onNewIntent clears
     * it, and onSaveInstanceState carries it across recreation.
     */
    public boolean bookCorruptShown = false;

    /**
     * Read once by createProfileFragment, which clears it right after adding the border argument,
     * so only the next profile fragment it creates gets the border.
     */
    public boolean showLanguageBorder = false;

    /**
     * Fallback tab when no saved tab exists, and the tab onResume returns to when refreshOnResume
     * is set.
     */
    public static int DEFAULT_TAB = R.id.library_tab;
    /**
     * Id of the bottom navigation item last selected. The navigation listener updates it, and it
     * is saved as "bottom_tab_selected".
     */
    public int selectedTab = DEFAULT_TAB;

    /**
     * Fragment last placed in the container by the navigation listener, or the consumer layout's
     * library fragment. It is null until one of these runs, and back handling, language filtering,
     * search and deep-link routing all consult it.
     */
    public Fragment currentFragment;

    public FirebaseCrashlytics crashlytics;
    /**
     * Gson instance whose only use here is serializing the selected language labels to JSON in
     * onLanguagesSelected.
     */
    public com.google.gson.Gson pendingRequests;
    public DalnotixApplication app;
    public PreferenceStore userStore;
    /**
     * Holds the bottom navigation's menu, not the toolbar's options menu. refreshMenu hands it to
     * updateNavigationMenu to add or remove the training tab.
     */
    public Menu optionsMenu;

    /**
     * Badge layer of the alert icon, kept from onCreateOptionsMenu. It stays null until the
     * options menu is created, so every badge update checks it first.
     */
    public Drawable noticesBadgeDrawable;
    /**
     * Mutated copy of the alert icon's layer list. Badge updates write the re-alphaed badge back
     * into it with setDrawableByLayerId.
     */
    public LayerDrawable menuIconLayers;

    public LearningViewModel learningViewModel;
    public TeamCoursesViewModel teamCoursesViewModel;
    public SwitchTeamViewModel switchTeamViewModel;
    /**
     * Set when a request-code-1 result arrives while the activity is below STARTED. onResume
     * consumes it by moving the navigation to DEFAULT_TAB and then clears it.
     */
    public boolean refreshOnResume;
    public BottomNavigationView bottomNavigation;
    /**
     * Assigned only in the public flavor. onLibraryUpdated uses it, together with siteId, under
     * the same flavor check.
     */
    public CsoSyncManager csoSyncManager;
    public String siteId;
    /**
     * Created only in the public flavor, and onResume touches it only under that same check.
     */
    public SetUpNoticeState noticeState;
    public ConnectionStateMonitor connectionMonitor;
    /**
     * Created only when the app is operational and a site id exists; otherwise it stays null.
     * observeAlerts and getNoticesBadgeAlpha both check for null before using it.
     */
    public AlertsViewModel alertsViewModel;

    /**
     * Registered in onCreate for local "application_foregrounded" broadcasts (public flavor only)
     * and unregistered in onDestroy. Each broadcast refetches org features so the push
     * registration and the library UX flag follow the server.
     */
    public BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Flavor.isPublicFlavor()) {
                app.getApiClient().fetchOrgFeatures(new Callback<Response<OrgFeatures>>() {
                    @Override
                    public void onResponse(Call<Response<OrgFeatures>> call,
                                           retrofit2.Response<Response<OrgFeatures>> response) {
                        // The menu refresh runs on every response, even one with an empty body.
                        // invalidateOptionsMenu re-runs onPrepareOptionsMenu to re-evaluate the
                        // alert item, and refreshMenu adds or removes the training tab.
                        Context appContext = context.getApplicationContext();
                        PushTokenManager pushTokenManager = ((DalnotixApplication)
                                appContext).getPushTokenManager();
                        invalidateOptionsMenu();
                        refreshMenu(MainActivity.this, getOptionsMenu(MainActivity.this));

                        // The current token is read before the feature check, so the decision
                        // below compares the server setting with local state.
                        String token = pushTokenManager.getToken(appContext);

                        if (response.body() != null) {
                            OrgFeatures orgFeatures = response.body().result;
                            // Decision table: feature on with no token registers; feature off with
                            // an existing token deregisters. Feature on with a token, feature off
                            // without one, or a null result leaves the token untouched.
                            if (orgFeatures != null &&
                                    (orgFeatures.isFeaturedEnabled("enableAxisPushNotifications")) &&
                                    token == null) {
                                // Register a push token
                                pushTokenManager.registerTokenRequest(appContext);
                            } else if (token != null && orgFeatures != null &&
                                    (!orgFeatures.isFeaturedEnabled("enableAxisPushNotifications"))) {
                                // De-register an existing push token
                                pushTokenManager.deregisterTokenRequest(token, appContext);
                            }
                            // Same library UX flag update as loadOrgFeaturesForLibraryUx, so a
                            // foreground event can also switch the library layout.
                            if (orgFeatures != null) {
                                learningViewModel.getDisplayNewLibraryUX().setValue(
                                        orgFeatures.isFeaturedEnabled("enableCollectionAndFilterImprovements")
                                );
                            }
                        }
                    }

                    // On failure nothing changes, including the menu, because the menu refresh
                    // above happens only in onResponse.
                    @Override
                    public void onFailure(Call<Response<OrgFeatures>> call,
                                          Throwable e) {
                        // Nothing to do for this failure.
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logVerbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Crashlytics and the application instance are fetched first, because later steps in
        // onCreate and onResume depend on both.
        crashlytics = FirebaseCrashlytics.getInstance();
        app = DalnotixApplication.getInstance(this);

        if (Flavor.isPublicFlavor()) {

            // Handled only on first creation, so recreating the activity does not relaunch the
            // search. currentFragment is still null at this point, so handleSearchIntent only
            // starts the search activity and does not touch the not-yet-inflated navigation.
            if (savedInstanceState == null) {
                handleSearchIntent(getIntent());
            }

            noticeState = new SetUpNoticeState(this);
            // Notice preferences are created, and the unread check run, only when noticesSaved
            // reports a non-zero value. The callback then recomputes the unread state.
            if (noticeState.noticesSaved() != 0) {
                noticeState.createNoticesSharedPreferences();
                noticeState.checkForUnreadNotices(()->{
                    noticeState.updateUnreadNoticesState();
                });
            }

            // The same empty extras bundle is passed to both the learning and the team-course
            // factories.
            Bundle extras = new Bundle();
            LearningViewModelProviderFactory learningViewModelProviderFactory =
                    new LearningViewModelProviderFactory((LearningRepository) ServiceLocator.Companion.instance().getRepository(DalnotixRepository.Type.LEARNING), this, extras);
            // Scoped to this activity, so fragments that ask the activity's ViewModelProvider for
            // LearningViewModel get this same instance.
            learningViewModel = (new ViewModelProvider(this, learningViewModelProviderFactory)).get(LearningViewModel.class);

            // Alerts need both an operational app and a known site id. Without them
            // alertsViewModel stays null, and the alert badge then depends only on notices.
            if (app.isOperational() && mDalnotixContext.getApiContext().getSiteId() != null) {
                loadOrgFeaturesForLibraryUx();

                AlertsViewModelProviderFactory alertsViewModelProviderFactory =
                        new AlertsViewModelProviderFactory();
                alertsViewModel = (new ViewModelProvider(this, alertsViewModelProviderFactory)).get(AlertsViewModel.class);
            }

            TeamCourseViewModelProviderFactory teamCourseViewModelProviderFactory =
                    new TeamCourseViewModelProviderFactory((LearningRepository) ServiceLocator.Companion.instance().getRepository(DalnotixRepository.Type.LEARNING), this, extras);
            teamCoursesViewModel = (new ViewModelProvider(this, teamCourseViewModelProviderFactory)).get(TeamCoursesViewModel.class);
            // Built with the default factory, because SwitchTeamViewModel needs no repository
            // here.
            switchTeamViewModel =
                    (new ViewModelProvider(this)).get(SwitchTeamViewModel.class);

            // Push-notice launch: logs the push event and forwards the notice's objectId to
            // NoticesActivity. This runs only on fresh creation, so a rotation does not reopen the
            // notice.
            if ((savedInstanceState == null) && "com.dalnotix.android.axis.PUSH_NOTICE_DETAIL".equals(getIntent().getAction())) {
                app.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.PUSH_NOTIFICATION.getLookupKey());
                String objectId = getIntent().getStringExtra("objectId");
                Intent noticeIntent = new Intent(this, NoticesActivity.class);
                noticeIntent.putExtra("objectId", objectId);
                startActivity(noticeIntent);
            }
        }

        // Created for every flavor, because the language dialog callback can run in either.
        pendingRequests = new com.google.gson.Gson();
        userStore = AppContainer.getInstance().getUserProfile().getPreferences();

        // Clears the book-context crash keys, since no book is open on this screen. onResume
        // repeats this so the keys are also cleared when returning from a book.
        crashlytics.setCustomKey("book_name", "");
        crashlytics.setCustomKey("bundle_history_id", "");
        crashlytics.setCustomKey("bundle_id", "");
        crashlytics.setCustomKey("chapter_id", "");
        crashlytics.setCustomKey("exhibit_id", "");
        KeyValueRegistry.put("CURRENT_BOOK_BUNDLE_HISTORY_ID ", null);

        Intent intent = getIntent();
        // The notification was apparently posted with the hashCode of the bundle history id as its
        // id. NotificationManager.cancel only removes a notification whose id matches, so both
        // sides must derive it the same way.
        if (intent != null && intent.getBooleanExtra("intentFromNotification", false)) {
            NotificationManager notifMgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int notificationIdInt =
                    intent.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY").hashCode();
            notifMgr.cancel(notificationIdInt);
        }

        // Restored before the listener registration below, so a panel already shown is not offered
        // again after recreation.
        welcomeShown = (savedInstanceState != null) && savedInstanceState.getBoolean("show_welcome", false);

        if (!Flavor.isPublicFlavor()) {
            setContentView(R.layout.activity_main_consumer);

        } else {
            // The saved tab is restored before setupBottomNavigation, which selects selectedTab
            // and so commits the matching fragment.
            if (savedInstanceState != null)
                selectedTab = savedInstanceState.getInt("bottom_tab_selected", DEFAULT_TAB);
            // Legacy flavor only: an analytics user id is created at most once, guarded by the
            // "UserKeyAnalytics" preferences. On success the id is stored on the app and the
            // current analytics data source instance is discarded.
            if(Flavor.isLegacyFlavor()) {
                AnalyticsUtils analyticsUtils = new AnalyticsUtils();
                SharedPreferences prefs = this.getSharedPreferences(
                        "UserKeyAnalytics", Context.MODE_PRIVATE);
                if (!analyticsUtils.isUserIdSaved(prefs))
                {
                    analyticsUtils.createUserId(this, app.getApiContext().getSite().slug, new CallBackInterface<String>() {
                        @Override
                        public void onSuccess(String userKey) {
                            if(userKey != null) {
                                app.setAnalyticsUserId(userKey);
                                AnalyticsDataSource.Companion.destroyAnalyticsDataSouce();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            DebugLog.logVerbose(TAG, error + " in MainActivity OnCreate");
                        }
                    });
                }
            }
            // The layout must be set before findViewById, and setupBottomNavigation needs
            // bottomNavigation to be non-null.
            setContentView(R.layout.activity_main_axis);
            bottomNavigation = findViewById(R.id.navigation);
            setupBottomNavigation();
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Runs for both flavors after setContentView. In the consumer flavor it also assigns
        // currentFragment from that layout.
        setupToolbar();

        // This orientation lock applies to both flavors, so the consumer layout is locked too when
        // portrait_only is set.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        if (!welcomeShown) {
            // the welcome screen is shown once the library update has finished
            mLibraryManager.addLibraryUpdateListener(this);
        }

        // Restored before handleBookCorruptIntent so an already shown corrupt-book dialog is not
        // shown again after recreation.
        if (savedInstanceState != null) {
            bookCorruptShown = savedInstanceState.getBoolean("show_book_corrupted", false);
        }
        handleBookCorruptIntent(getIntent());

        // Public-flavor wiring that needs the view models created above, so it must stay after
        // them.
        if (Flavor.isPublicFlavor()) {
            // Setup Broadcast receiver
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(foregroundReceiver, new IntentFilter("application_foregrounded"));
            csoSyncManager = mDalnotixContext.getCsoSyncManager();
            siteId = mDalnotixContext.getApiContext().getSiteId();

            // Each stored team id the learning model emits becomes the team-courses model's
            // initial team.
            learningViewModel.getStoredTeamId().observe(this, (id) -> {
                teamCoursesViewModel.setInitialTeamId(id);
            });

            // Connection changes are observed with this activity as the lifecycle owner and
            // forwarded to the learning model.
            connectionMonitor = new ConnectionStateMonitor(this);
            connectionMonitor.observe(this, (connection) -> {
                learningViewModel.setInternetConnection(connection);
            });
        }

    }

    /**
     * Static entry used from the Runnable in onLibraryUpdateFinished.
     */
    public static void showWelcomeScreen(MainActivity activity) {
        activity.showWelcomeIfNeeded();
    }

    /**
     * Does nothing unless the launch intent carries "loginType". Cases: signup with shoppe shows
     * the signup-with-shoppe title with Later and Download buttons. Signup without shoppe and a
     * non-zero public flavor id shows the without-shoppe title and subtitle with an OK button.
     * Signup without shoppe and flavor id 0 only shows a toast. Login with shoppe shows the login
     * title with Later and Download. Login without shoppe shows nothing.
     */
    public final void showWelcomeIfNeeded() {
        Intent intent = getIntent();

        String loginType = intent.getStringExtra("loginType");

        if (loginType != null) {
            // The panel is inflated against this container and later added to it, so
            // main_activity_content must exist in the current layout.
            final ViewGroup container = (ViewGroup) findViewById(R.id.main_activity_content);

            LayoutInflater inflater = getLayoutInflater();

            final View welcomeView = inflater.inflate(R.layout.library_welcome, container, false);

            TextView titleView = (TextView) welcomeView.findViewById(R.id.welcome_title);

            boolean containsShoppe = intent.getBooleanExtra("use_shoppe", false);

            boolean showWelcome = true;

            if (loginType.equals("signup")) {
                if (containsShoppe) {
                    titleView.setText(getText(R.string.library_welcome_title_signup_with_shoppe));
                } else if (Flavor.getPublicFlavorId() != 0){
                    TextView subtitleView = (TextView) welcomeView.findViewById(R.id.welcome_subtitle);
                    subtitleView.setText(getText(R.string.library_welcome_subtitle_signup_without_shoppe));
                    titleView.setText(getText(R.string.library_welcome_title_signup_without_shoppe));
                } else {
                    Toast.makeText(this, R.string.library_welcome_after_axis_login_flow, Toast.LENGTH_SHORT).show();
                    welcomeShown = true;
                    // Marked as shown without any panel, so onLibraryUpdateFinished and restored
                    // state will not offer it again.
                    showWelcome = false;
                }
            } else {
                if (containsShoppe) {
                    titleView.setText(getText(R.string.library_welcome_title_login_with_shoppe));
                } else {
                    welcomeShown = true;
                    showWelcome = false;
                }
            }

            if (showWelcome) {
                // The cast requires the container to produce RelativeLayout.LayoutParams at
                // inflate time; any other parent type would throw ClassCastException here.
                welcomeView.setLayoutParams((RelativeLayout.LayoutParams) welcomeView.getLayoutParams());

                container.addView(welcomeView);

                Button laterButton = (Button) welcomeView.findViewById(R.id.welcome_later_button);
                Button downloadButton = (Button) welcomeView.findViewById(R.id.welcome_download_button);

                if (containsShoppe) {
                    laterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeWelcomeView(container, welcomeView);
                        }
                    });

                    // Download closes the panel, then queues every free purchase from the
                    // "curiosityShoppeInfo" parcelable that createLoginIntent copied in. If that
                    // parcelable is absent, nothing is downloaded.
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeWelcomeView(container, welcomeView);

                            // The intent is read at click time, so it reflects any intent set by
                            // onNewIntent after the panel appeared.
                            Intent intent = getIntent();
                            CuriosityShoppeInfo shoppeInfo = intent.getParcelableExtra("curiosityShoppeInfo");

                            if (shoppeInfo != null) {
                                for (CuriosityShoppeInfo.FreePurchase purchase : shoppeInfo.getFreePurchases()) {
                                    mLibraryManager.downloadBundle(MainActivity.this, purchase.bundleHistoryId, false);
                                }
                            }
                        }
                    });
                } else {
                    // Without shoppe content there is nothing to download, so the two shoppe
                    // buttons are hidden and a single OK button closes the panel.
                    laterButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);

                    final Button okButton = (Button) welcomeView.findViewById(R.id.welcome_ok_button);

                    okButton.setVisibility(View.VISIBLE);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeWelcomeView(container, welcomeView);
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the welcome as shown before removing it, so onSaveInstanceState records "show_welcome"
     * from then on.
     */
    public final void removeWelcomeView(ViewGroup container, View welcomeView) {
        welcomeShown = true;
        container.removeView(welcomeView);
    }

    /**
     * Intentionally empty; this listener acts only when an update finishes.
     */
    @Override
    public void onLibraryUpdateStarted() {
    }

    @Override
    public void onLibraryUpdateFailed(LibraryManager.LibraryUpdateException e) {
    }

    // N.B. may be run on a non-UI thread
    @Override
    public void onLibraryUpdateFinished() {
        // For flavor id 0, the first finish after app initialization queues a content check and
        // clears the initialized flag, so later activities do not queue it again.
        if (Flavor.getPublicFlavorId() == 0 && DalnotixApplication.isAppInitialized()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentUpdateCheckService.enqueueContentCheck(MainActivity.this, true);
                    DalnotixApplication.setAppInitialized(false);
                }
            });
        }

        mLibraryManager.removeLibraryUpdateListener(this);

        // The welcome panel is shown only after a login-driven launch that has not shown it yet.
        if ((getIntent().getStringExtra("loginType") != null) && (!welcomeShown)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.showWelcomeScreen(MainActivity.this);
                }
            });
        }
    }

    /**
     * Each library update schedules a global CSO sync for the site id captured in onCreate.
     */
    @Override
    public void onLibraryUpdated() {
        if (Flavor.isPublicFlavor()) {
            csoSyncManager.scheduleSync(siteId, CsoScope.GLOBAL);
        }
    }

    /**
     * Builds the intent used after login or signup. It clears the existing session, re-enables the
     * content update check and starts MainActivity in a fresh task, so earlier activities are
     * cleared. The shoppe selection is copied from "curiosityShoppeSelection" into
     * "curiosityShoppeInfo", where the welcome Download button reads it.
     */
    public static Intent createLoginIntent(
            Context context,
            Intent selectionIntent,
            String loginType) {

        // Clear any existing session
        DalnotixApplication.getInstance(context).clearSession();

        ContentUpdateKt.enableContentUpdateCheck(context);

        Intent mainIntent = new Intent(context, MainActivity.class);

        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("loginType", loginType);

        mainIntent.putExtra("use_shoppe", selectionIntent.getBooleanExtra("use_shoppe", false));
        mainIntent.putExtra("curiosityShoppeInfo", (Parcelable) selectionIntent.getParcelableExtra("curiosityShoppeSelection"));

        return mainIntent;
    }

    /**
     * Gives the current fragment the first chance at Back when it implements BackPressConsumer.
     * Default back handling runs only if the fragment declines or does not implement it.
     */
    @Override
    public void onBackPressed() {
        boolean consumed = false;
        if (currentFragment != null && currentFragment instanceof BackPressConsumer) {
            consumed = ((BackPressConsumer) currentFragment).consumeBackPress();
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    /**
     * setIntent makes later getIntent calls see the new intent. bookCorruptShown is cleared so a
     * new corrupt-book extra can raise the dialog again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bookCorruptShown = false;
        handleBookCorruptIntent(intent);
        handleSearchIntent(intent);
    }

    /**
     * After showing the dialog, the extra is removed and the intent stored again, so the same
     * intent cannot trigger the dialog a second time.
     */
    public final void handleBookCorruptIntent(Intent intent) {
        if (!bookCorruptShown) {
            if (intent.getBooleanExtra("book_corrupt", false)) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);

                builder.setTitle(R.string.oops);
                builder.setMessage(R.string.error_loading_toc_message);
                builder.setPositiveButtonText(android.R.string.ok);
                builder.setCancelable(false);
                // The dialog is shown through the support fragment manager with the tag "adialog",
                // and it is not cancelable, so only OK closes it.
                builder.build().show(getSupportFragmentManager(), "adialog");

                bookCorruptShown = true;

                intent.removeExtra("book_corrupt");
                setIntent(intent);
            }
        }
    }

    /**
     * Paired with addListener in onResume, so onBadgeChanged only reaches this activity while it
     * is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Flavor.isPublicFlavor()) {
            AppContainer.getInstance().getNoticesBadgeNotifier().removeListener(this);
        }
    }

    /**
     * Runs on every resume: clears the crash keys, releases the click lock, reapplies the brand
     * title color to the overflow button, handles a deferred tab switch and, in the public flavor,
     * re-attaches badge listening and alert observation.
     */
    @Override
    public void onResume() {
        super.onResume();

        crashlytics.setCustomKey("book_name", "");
        crashlytics.setCustomKey("bundle_history_id", "");
        crashlytics.setCustomKey("bundle_id", "");
        crashlytics.setCustomKey("chapter_id", "");
        crashlytics.setCustomKey("exhibit_id", "");
        KeyValueRegistry.put("CURRENT_BOOK_BUNDLE_HISTORY_ID ", null);

        resumeTracker.reset();

        Brand brand = app.getAxisManager().getAxis().brand;

        if (brand != null) {
            // A title color of 0 means no brand color, so the overflow button keeps its current
            // tint.
            int color = brand.titleColorInt;
            if (color != 0)
                setOverflowMenuButtonColor(color);
        }

        if (refreshOnResume) {
            // If the default tab is already selected, only the flag is cleared and no fragment
            // transaction is made.
            if (selectedTab != DEFAULT_TAB) {
                bottomNavigation.setSelectedItemId(DEFAULT_TAB);
            }
            refreshOnResume = false; // clear this
        }
        if (Flavor.isPublicFlavor()) {
            // Added here and removed in onPause, so onBadgeChanged runs only while the activity is
            // resumed.
            AppContainer.getInstance().getNoticesBadgeNotifier().addListener(this);
            noticeState.updateUnreadNoticesState();

            observeAlerts();
        }
    }

    /**
     * Flags are written only when true, and onCreate reads them with false defaults, so unset
     * means not shown. The selected tab is always saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (bookCorruptShown) {
            outState.putBoolean("show_book_corrupted", true);
        }

        if (welcomeShown) {
            outState.putBoolean("show_welcome", true);
        }

        outState.putInt("bottom_tab_selected", selectedTab);
    }


    /**
     * The alert icon is rebuilt from copies: mutate() keeps tinting and alpha changes from
     * reaching the shared drawable state other users of the resource rely on. The icon layer is
     * tinted with the brand title color, or white when there is no brand or the color is 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main_activity, menu);

        if (Flavor.isPublicFlavor()) {
            Brand brand = app.getAxisManager().getAxis().brand;
            int color = brand != null && brand.titleColorInt != 0 ? brand.titleColorInt : Color.WHITE;
            MenuItem item = menu.findItem(R.id.action_alert);

            Drawable baseDrawable = item.getIcon();
            menuIconLayers = (LayerDrawable) baseDrawable.getConstantState().newDrawable().mutate();

            Drawable noticesIcon = menuIconLayers.findDrawableByLayerId(R.id.notices_icon_drawable)
                    .getConstantState().newDrawable().mutate();
            // MULTIPLY scales the icon's own colors by the tint, so for example a white icon pixel
            // becomes exactly the brand color.
            noticesIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            menuIconLayers.setDrawableByLayerId(R.id.notices_icon_drawable, noticesIcon);

            Drawable noticesBadge = menuIconLayers.findDrawableByLayerId(R.id.notices_badge_drawable);
            // The badge drawable and layer list are kept so that observeAlerts and onBadgeChanged
            // can update the badge without rebuilding the menu.
            noticesBadgeDrawable = noticesBadge;
            // The badge starts either fully hidden (0) or fully visible (255), according to
            // current notice and alert state.
            noticesBadge.setAlpha(getNoticesBadgeAlpha());
            menuIconLayers.setDrawableByLayerId(R.id.notices_badge_drawable, noticesBadge);

            item.setIcon(menuIconLayers);
        }

        return true;
    }

    /**
     * The alert item is visible when any of the three flags is on: notices phase 1, notifications
     * or feedback notifications.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean notificationsEnabled = app.getApiContext().isNotificationsEnabled();
        boolean feedbackNotificationsEnabled = app.getApiContext().isFeedbackNotificationsEnabled();
        menu.findItem(R.id.action_alert).setVisible(app.getApiContext().isNoticesPhase1Enabled()
                || notificationsEnabled
                        || feedbackNotificationsEnabled);
        return true;
    }

    /**
     * Notifications or feedback notifications open AlertsActivity under 11112, with the notices
     * flag attached. Otherwise NoticesActivity opens under 21022. onActivityResult tells the two
     * apart by these codes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_alert) {
            app.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.NOTICES_BUTTON.getLookupKey());
            if (mDalnotixContext.getApiContext().isNotificationsEnabled() || mDalnotixContext.getApiContext().isFeedbackNotificationsEnabled()) {
                Intent i = new Intent(this, AlertsActivity.class);
                i.putExtra("noticesEnabled", mDalnotixContext.getApiContext().isNoticesPhase1Enabled());
                startActivityForResult(i, 11112);
            } else {
                Intent i = new Intent(this, NoticesActivity.class);
                startActivityForResult(i, 21022);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on request code. Codes 1 and 11112 act only on RESULT_OK. The course-detail,
     * manager and assign-course branches log their screen events whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("checkForUpdate", false)) {
                    ContentUpdateCheckService.enqueueContentCheck(this, true);
                }

                // Switching tabs commits a fragment transaction, so it happens right away only
                // once the activity is at least STARTED. Otherwise it is deferred to onResume
                // through refreshOnResume.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    bottomNavigation.setSelectedItemId(R.id.library_tab);
                } else
                    refreshOnResume = true;
            }
        } else if (requestCode == CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                learningViewModel.completedCoursesRefresh();
                learningViewModel.activeCoursesRefresh();
            }
            app.logAnalyticsEvent(EventTypes.MY_COURSES_EVENTS, MyCoursesEvents.SCREEN_NAME.getLookupKey());

        } else if (requestCode == ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // Each team-course list is refreshed only when its own flag is present, so a
                // result may refresh one, both or neither.
                if (data.hasExtra("REFRESH_ACTIVE_TEAM_COURSES")) {
                    teamCoursesViewModel.activeCoursesRefresh();
                }
                if (data.hasExtra("REFRESH_COMPLETED_TEAM_COURSES")) {
                    teamCoursesViewModel.completedCoursesRefresh();
                }
            }
            trackTeamCoursesScreen();

        } else if (requestCode == AssignCourseActivity.ASSIGN_COURSE_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful assignment shows the dialog and refreshes active courses in both
                // the learning and the team models, since either list may include the new course.
                showAssignmentSuccessDialog();
                learningViewModel.activeCoursesRefresh();
                teamCoursesViewModel.activeCoursesRefresh();
            }
            trackTeamCoursesScreen();
        } else if (requestCode == ManageTeamActivity.MANAGE_TEAM_ACTIVITY_CODE) {
            // The current user's role is looked up among the team's draft members. Any role other
            // than "member", such as "manager", refreshes both team-course lists. Role "member",
            // or a user not found (role stays null), refreshes nothing beyond handleTeamUpdate.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("modifiedTeamDetails")) {
                String currentUserId = data.getStringExtra("currentUserId");
                AlertTypeWithTeam team = data.getParcelableExtra("modifiedTeamDetails");
                teamCoursesViewModel.handleTeamUpdate(team);
                List<DraftTeamMember> draftTeamMembers = team.getTeamWithMembers().getDraftMemberList();
                String role = null;
                for (int i = 0; i < draftTeamMembers.size(); i++) {
                    if (draftTeamMembers.get(i).getUserId().equals(currentUserId)) {
                        role = draftTeamMembers.get(i).getRole();
                        break;
                    }
                }
                if (role != null && !role.equals("member")){
                    teamCoursesViewModel.activeCoursesRefresh();
                    teamCoursesViewModel.completedCoursesRefresh();
                }
            }
        } else if (requestCode == 21022) {
            if (Flavor.isPublicFlavor()) {
                if (currentFragment instanceof LibraryFragment) {
                    app.logAnalyticsEvent(EventTypes.LIBRARY_EVENT, LibraryEvents.SCREEN_NAME.getLookupKey());
                }
            }
        } else if (requestCode == 11112) {
            if (Flavor.isPublicFlavor() && resultCode == RESULT_OK) handleDeepLinkIntent(data);
        }
    }

    /**
     * Called from every onResume, so existing observers are removed before new ones are added.
     * Without the removal, each resume would stack another set of observers on the same LiveData.
     */
    public final void observeAlerts() {
        if (alertsViewModel != null && (mUserProfile.getApiContext().isNotificationsEnabled() || mUserProfile.getApiContext().isFeedbackNotificationsEnabled())) {
            alertsViewModel.fetchNotificationsSeenState();
            alertsViewModel.getSeenState().removeObservers(this);
            alertsViewModel.getTeamAlertsMarkedReadEvent().removeObservers(this);
            alertsViewModel.getSelfAlertsMarkedReadEvent().removeObservers(this);
            // Any change in seen state recomputes the badge alpha, when the menu icon exists.
            alertsViewModel.getSeenState().observe(this, (it) -> {
                if (noticesBadgeDrawable != null && menuIconLayers != null) {
                    noticesBadgeDrawable.setAlpha(getNoticesBadgeAlpha());
                    menuIconLayers.setDrawableByLayerId(R.id.notices_badge_drawable, noticesBadgeDrawable);
                }
            });
            // Each marked-read event removes those ids from the stored read ids for its
            // notification type, TEAM here and SELF below. EventObserver wraps the handling of
            // each event.
            alertsViewModel.getTeamAlertsMarkedReadEvent().observe(this, new EventObserver<Set<String>>(it -> {
                alertsViewModel.removeStoredReadIds(NotificationType.TEAM, it);
                return null;
            }));
            alertsViewModel.getSelfAlertsMarkedReadEvent().observe(this, new EventObserver<Set<String>>(it -> {
                alertsViewModel.removeStoredReadIds(NotificationType.SELF, it);
                return null;
            }));
        }
    }

    // the badge is visible while there are unread notices or unseen alerts
    public final int getNoticesBadgeAlpha() {
        return !AppContainer.getInstance().getNoticesBadgeNotifier().isBadgeShown() && !(alertsViewModel != null && AlertSeenState.UNSEEN.equals(alertsViewModel.getSeenState().getValue())) ? 0 : 255;
    }

    /**
     * Extras are checked in a fixed order: course assignment, team course, book, tab destination.
     * Only the first one present is acted on, and an intent with none of them does nothing.
     */
    public final void handleDeepLinkIntent(Intent data) {
        if (data != null && data.hasExtra("com.dalnotix.android.axis.COURSE_ASSIGNMENT_DETAIL")) {
            Intent intent = new Intent(this, CourseDetailActivity.class);
            intent.putExtra("SELECTED_ASSIGNED_COURSE", (CourseAssignment) data.getParcelableExtra("com.dalnotix.android.axis.COURSE_ASSIGNMENT_DETAIL"));
            // The training tab is selected and "MY_COURSES_TAB" stored before the course detail
            // opens, so returning from it lands on My Courses.
            bottomNavigation.setSelectedItemId(R.id.training_tab);
            learningViewModel.storeCurrentTab("MY_COURSES_TAB");
            ActivityCompat.startActivityForResult(
                    this, intent,
                    CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE, null
            );
        } else if (data != null && data.hasExtra("com.dalnotix.android.axis.TEAM_COURSE_DETAIL")) {
            bottomNavigation.setSelectedItemId(R.id.training_tab);
            learningViewModel.storeCurrentTab("TEAM_COURSES_TAB");
            // Team detail is shown as an overlay fragment on top of the training tab, with
            // "TEAM_COURSES_TAB" stored as the current tab.
            showTeamDetail(data.getParcelableExtra("com.dalnotix.android.axis.TEAM_COURSE_DETAIL"));
        } else if (data != null && data.hasExtra("com.dalnotix.android.axis.BOOK_DETAIL")) {
            String bundleHistoryId = data.getStringExtra("com.dalnotix.android.axis.BOOK_DETAIL");
            openBook(bundleHistoryId);
        } else if (data != null && data.hasExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION")) {
            String destinationTag = data.getStringExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION");
            // A switch happens only when a current fragment exists and its tag differs from the
            // destination. Tags other than the three tab names are ignored.
            if (destinationTag != null && currentFragment != null && !destinationTag.equals(currentFragment.getTag())) {
                switch (destinationTag) {
                    case "library_tab":
                        bottomNavigation.setSelectedItemId(R.id.library_tab);
                        break;
                    case "training_tab":
                        bottomNavigation.setSelectedItemId(R.id.training_tab);
                        break;
                    case "profile_tab":
                        bottomNavigation.setSelectedItemId(R.id.profile_tab);
                        break;
                }
            }
        }
    }

    /**
     * Logs the team-courses screen event through the Firebase path rather than logAnalyticsEvent.
     * It runs after manager and assign-course results, whatever their result code.
     */
    public void trackTeamCoursesScreen() {
        app.logFirebaseEventWithParams(
                AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(
                        EventTypes.TEAM_COURSES_EVENT,
                        TeamCoursesEvents.SCREEN_NAME.getLookupKey()
                )
        );
    }

    /**
     * When the current fragment is not the library tab, the library tab is selected first, so
     * closing the search results returns to the library. If currentFragment is null, the
     * navigation is not touched.
     */
    public final void handleSearchIntent(Intent intent) {
        if (intent != null && intent.hasExtra("search_query")) {
            // switch to the library tab before showing the search results
            if (currentFragment != null && !"library_tab".equals(currentFragment.getTag())) {
                bottomNavigation.setSelectedItemId(R.id.library_tab);
            }
            Intent searchIntent = new Intent(this, MyLibrarySearchResultActivity.class);
            searchIntent.putExtra("search_query", intent.getStringExtra("search_query"));
            startActivity(searchIntent);
        }
    }

    /**
     * Removing the listener here covers the case where no update finished, so
     * onLibraryUpdateFinished never removed it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Flavor.isPublicFlavor()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundReceiver);
        }
        mLibraryManager.removeLibraryUpdateListener(this);
    }

    /**
     * Adds the team fragment above all content in android.R.id.content and onto the back stack, so
     * Back pops it. An IllegalStateException, which commit throws after state has been saved, is
     * swallowed and the detail is simply not shown.
     */
    public void showTeamDetail(Team selectedTeam) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            ShowTeamFragment teamFragment = ShowTeamFragment.Companion.newInstance(selectedTeam);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(android.R.id.content, teamFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * A book without a synced current bundle only shows a toast. Otherwise BookHomeActivity opens
     * under 21022, the code also used for notices, so returning logs the library screen if that
     * tab is current.
     */
    public final void openBook(String bundleHistoryId) {
        if (mLibrary.getCurrentBundleSynced(bundleHistoryId) == null) {
            Toast.makeText(this, getResources().getString(R.string.unavailable_book), Toast.LENGTH_SHORT).show();
        } else {
            Intent mBookHomeIntent = new Intent(this, BookHomeActivity.class);
            mBookHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mBookHomeIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
            startActivityForResult(mBookHomeIntent, 21022);
        }
    }

    /**
     * Returns early if the layout has no main_toolbar. In the consumer flavor that early return
     * also leaves currentFragment unassigned.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        if (toolbar == null)
            return;

        setActionBar(toolbar);
        View logo = toolbar.findViewById(R.id.main_image_tab);

        Brand brand = app.getAxisManager().getAxis().brand;

        if (brand != null) {
            // The logo image is loaded only when the brand has a non-empty logo URL. It is resized
            // to the action-bar maximum size, with centerInside keeping its aspect ratio within
            // that box.
            if (!TextUtils.isEmpty(brand.logoUrl)) {
                ImageView icon = (ImageView) logo.findViewById(R.id.icon);

                int height = (int) getResources().getDimension(R.dimen.action_bar_home_icon_max_height);
                int width = (int) getResources().getDimension(R.dimen.action_bar_home_icon_max_width);

                RequestCreator creator = app.getImageLoader().load(brand.logoUrl);
                creator.resize(width, height);
                creator.centerInside();
                creator.into(icon);
            }

            // A background color of 0 means unset, so the logo area and the toolbar keep their
            // layout colors.
            if (brand.backgroundColorInt != 0) {
                logo.setBackgroundColor(brand.backgroundColorInt);

                toolbar.setBackgroundDrawable(new ColorDrawable(brand.backgroundColorInt));
            }

            // The brand's app name is shown next to the logo only on large screens.
            if (ScreenUtils.isLargeScreen(this)) {
                TextView text = (TextView) logo.findViewById(R.id.text);
                text.setVisibility(View.VISIBLE);
                text.setText(brand.appName);

                if (brand.titleColorInt != 0) {
                    text.setTextColor(brand.titleColorInt);
                }
            }

            if (brand.titleColorInt != 0) {
                setOverflowMenuButtonColor(brand.titleColorInt);
            }
        } else {
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_dalnotix_grad));
            setOverflowMenuButtonColor(Color.WHITE);
        }

        // The consumer layout hosts a single library fragment, so it becomes currentFragment
        // directly.
        if (!Flavor.isPublicFlavor()) {
            // the consumer layout hosts a single library fragment
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.library_fragment_consumer);
        }
    }

    /**
     * Tab fragments are found by tag, and each tag is the resource entry name of the menu item id.
     * For example, R.id.training_tab gives "training_tab", which createFragmentForTab maps to
     * LearningFragment. The three tab id names must therefore match the switch cases there.
     */
    public void setupBottomNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                selectedTab = item.getItemId();
                String tabTag = getResources().getResourceEntryName(selectedTab);
                currentFragment = createFragmentForTab(tabTag);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace detaches the previous tab's fragment. Passing the tag lets
                // createFragmentForTab find an existing instance by tag.
                fragmentTransaction.replace(R.id.fragment_container, currentFragment, tabTag);
                fragmentTransaction.commit();

                return true;
            }
        });

        optionsMenu = bottomNavigation.getMenu();
        // If the training tab is needed, the whole menu is rebuilt and then selectedTab is
        // selected. Otherwise selectedTab is selected directly. Either path fires the listener
        // above and commits the first fragment.
        if (shouldAddTrainingTab(optionsMenu)) {
            addNavigationMenuItems(bottomNavigation, optionsMenu, selectedTab);
        } else {
            bottomNavigation.setSelectedItemId(selectedTab);
        }

        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
                // Reselecting the library tab asks the library fragment to scroll to the top.
                // Reselecting any other tab does nothing.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null && "library_tab".equals(fragment.getTag())) {
                    ((LibraryFragment) fragment).scrollToTopIfNeeded();
                }
            }
        });
    }

    /**
     * True only when training is enabled and the menu lacks the item, so a menu that already has
     * it is left alone.
     */
    public boolean shouldAddTrainingTab(Menu menu) {
        return (menu.findItem(R.id.training_tab) == null
                && mDalnotixContext.getApiContext().isTrainingEnabled());
    }

    /**
     * Mirror of shouldAddTrainingTab: true only when the item exists but training is disabled.
     */
    public boolean shouldRemoveTrainingTab(Menu menu) {
        return (menu.findItem(R.id.training_tab) != null
                && !mDalnotixContext.getApiContext().isTrainingEnabled());
    }

    public boolean isTrainingTabSelected(BottomNavigationView bottomNavigation) {
        return bottomNavigation.getSelectedItemId() == R.id.training_tab;
    }

    /**
     * The selection is moved to the library tab before the training item is removed, so the
     * navigation never keeps a removed item selected. When adding, the previous selection is
     * passed on so the rebuild can restore it.
     */
    public final void updateNavigationMenu(Menu menu) {
        int selectedItemId = bottomNavigation.getSelectedItemId();
        if (shouldRemoveTrainingTab(menu)) {
            if (isTrainingTabSelected(bottomNavigation)) {
                bottomNavigation.setSelectedItemId(R.id.library_tab);
            }
            menu.removeItem(R.id.training_tab);
        } else if (shouldAddTrainingTab(menu)) {
            addNavigationMenuItems(bottomNavigation, menu, selectedItemId);
        }
    }

    /**
     * The menu is cleared and the library, training and profile items are re-added with orders 0
     * to 2. The given id is then reselected, which fires the navigation listener again.
     */
    public final void addNavigationMenuItems(BottomNavigationView bottomNavigation,
                                        Menu menu, int selectedItemId) {
        menu.clear();
        menu.add(0, R.id.library_tab, 0, R.string.axis_navigation_library_tab).setIcon(R.drawable.tab_library_icon);
        menu.add(0, R.id.training_tab, 1, R.string.axis_navigation_training_tab).setIcon(R.drawable.tab_training_icon);
        menu.add(0, R.id.profile_tab, 2, R.string.axis_navigation_profile_tab).setIcon(R.drawable.tab_profile_icon);
        bottomNavigation.setSelectedItemId(selectedItemId);
    }

    /**
     * An existing fragment with this tag is reused. Only a newly created fragment logs its
     * navigation event, so returning to an existing tab logs nothing. An unrecognized tag yields
     * null.
     */
    public Fragment createFragmentForTab(String tag) {
        Fragment fragment;
        if (getSupportFragmentManager().findFragmentByTag(tag) != null)
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        else {
            switch(tag) {
                case "library_tab":
                    fragment = new LibraryFragment();
                    app.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.LIBRARY_TAB.getLookupKey());
                    break;
                case "training_tab":
                    fragment = new LearningFragment();
                    app.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.TRAINING_TAB.getLookupKey());
                    break;
                case "profile_tab":
                    fragment = createProfileFragment();
                    app.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.PROFILE_TAB.getLookupKey());
                    break;
                default:
                    fragment = null;
                    break;
            }
        }

        return fragment;
    }

    /**
     * The language border argument goes to a single profile fragment only, because the flag is
     * cleared as soon as it is used.
     */
    public Fragment createProfileFragment() {
        Fragment fragment = new ProfileFragment();
        if (showLanguageBorder) {
            Bundle data = new Bundle(1);
            data.putBoolean("hasLanguagePreferenceBorder", true);
            fragment.setArguments(data);
            showLanguageBorder = false;
        }
        return fragment;
    }

    /**
     * The selection is stored as JSON in the user preferences. It is also applied right away when
     * the library fragment is current, and the dialog is dismissed in either case.
     */
    @Override
    public void onLanguagesSelected(androidx.appcompat.app.AppCompatDialogFragment dialog, Set<String> selectedLabels) {
        userStore.setFilterLanguageArray(pendingRequests.toJson(selectedLabels));
        if (currentFragment instanceof LibraryFragment) {
            LibraryFragment libraryFragment = ((LibraryFragment) currentFragment);
            libraryFragment.saveFilters(selectedLabels);
        }
        dialog.dismiss();
    }

    @Override
    public void onCancelLanguageDialog(androidx.appcompat.app.AppCompatDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void teamHighlighted(Team data) {
        // The highlighted team is cached as a pending choice, not yet switched. teamSelected does
        // the actual switch.
        switchTeamViewModel.cachePendingTeamSelection(data);
        // we need to reset the selected team members state in our view model
        learningViewModel.resetTeamMembers();
    }

    @Override
    public void teamSelected(String id) {
        learningViewModel.handleTeamSwitch(id);
    }

    /**
     * The showBadge argument is ignored. The alpha is recomputed through getNoticesBadgeAlpha, so
     * unseen alerts keep the badge visible even when notices report no badge.
     */
    @Override
    public void onBadgeChanged(boolean showBadge) {
        if (noticesBadgeDrawable != null && menuIconLayers != null) {
            noticesBadgeDrawable.setAlpha(getNoticesBadgeAlpha());
            menuIconLayers.setDrawableByLayerId(R.id.notices_badge_drawable, noticesBadgeDrawable);
        }
    }

    /**
     * Implemented by fragments that need first claim on Back while they are currentFragment.
     */
    public interface BackPressConsumer {

        /**
         * This method is called from onBackPressed to determine if a fragment has 
         * some action to perform before allowing the default back (normally kills the activity).
         * 
         * @return true if the back action has been consumed,
         *          false if the caller should proceed as if the back button was pressed.
         */
        boolean consumeBackPress();
    }

    public final void showAssignmentSuccessDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because AlertDialog.Builder.setView hosts the view itself.
        final View dialoglayout = inflater.inflate(R.layout.custom_alert_successful_assignment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialoglayout);
        Dialog alertDialog = builder.create();
        alertDialog.show();
        // The window height is set after show(), and uses a fixed dimension with wrap-content
        // width.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.custom_alert_height_assign_course_successful));
    }

    /**
     * Fetches org features only to set the new library UX flag. An empty body, a null result or a
     * failure leaves the flag unchanged.
     */
    public final void loadOrgFeaturesForLibraryUx() {
        app.getApiClient().fetchOrgFeatures(new Callback<Response<OrgFeatures>>() {
            @Override
            public void onResponse(Call<Response<OrgFeatures>> call,
                                   retrofit2.Response<Response<OrgFeatures>> response) {
                if (response.body() != null) {
                    OrgFeatures orgFeatures = response.body().result;
                    if (orgFeatures != null) {
                        learningViewModel.getDisplayNewLibraryUX().setValue(
                                orgFeatures.isFeaturedEnabled("enableCollectionAndFilterImprovements")
                        );
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<OrgFeatures>> call, Throwable e) {
                // no-op
            }
        });
    }

    /**
     * The static accessors below read and write this activity's fields for callers holding a
     * MainActivity reference. Each setter returns the value it stored.
     */
    public static int getSelectedTab(MainActivity mainActivity) {
        return mainActivity.selectedTab;
    }

    public static int setSelectedTab(MainActivity mainActivity, int selectedTab) {
        mainActivity.selectedTab = selectedTab;
        return selectedTab;
    }

    public static Fragment getCurrentFragment(MainActivity mainActivity) {
        return mainActivity.currentFragment;
    }

    public static Fragment setCurrentFragment(MainActivity mainActivity, Fragment currentFragment) {
        mainActivity.currentFragment = currentFragment;
        return currentFragment;
    }

    /**
     * Returns the bottom navigation menu, not the toolbar menu, and is null before
     * setupBottomNavigation has run.
     */
    public static Menu getOptionsMenu(MainActivity mainActivity) {
        return mainActivity.optionsMenu;
    }

    /**
     * Adds or removes the training tab in the given menu to match the current training setting.
     */
    public static void refreshMenu(MainActivity mainActivity, Menu optionsMenu) {
        mainActivity.updateNavigationMenu(optionsMenu);
    }

    /**
     * Same as removeWelcomeView, so the panel also counts as shown in saved state.
     */
    public static void dismissWelcomeView(MainActivity mainActivity, ViewGroup container, View welcomeView) {
        mainActivity.removeWelcomeView(container, welcomeView);
    }
}
