/*
 * Runs the account session operations (sign-up, log in with a plain or hashed password or a
 * supplied access token, session refresh, password-reset request, logout and deregistering all
 * devices) on background threads, and records each outcome for observers. Each starter checks that
 * no session is running, marks its SessionType as active, clears the previous result and hands the
 * network calls to an AsyncTask or a Retrofit enqueue. The log-in, sign-up and refresh paths work
 * on a copy of the current ApiContext held in a private in-memory store, and make that copy
 * current only after every call has succeeded. Completion always goes through a SessionCallback,
 * which, under the manager's monitor, clears the active type, stores the response or error, calls
 * every observer and wakes one thread waiting on the monitor. Callers then read the outcome
 * through getLastSessionType, getResponse, getResponseStatus and getError.
 */
package app.session;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.axis.PushTokenManager;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.api.Password;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.PasswordResetEmailRequest;
import com.dalnotix.axis.PushTokenResponse;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.Account;

import app.library.util.BrandStyler;
import app.library.util.DebugLog;
import app.library.util.Flavor;
import app.login.AppContainer;
import app.api.v1.ApiClient;
import app.api.v1.DeviceApi;
import common.Base64Codec;

import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Allow users to log in, sign up, request a password reset or log out of the app.
 * <p>
 * Implements a simple state machine for the above functionality to handle the volatility in user state.
 */
public class SessionManager implements ApiContextStore {

    /**
     * Log tag shared by the warning and verbose log calls below.
     */
    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     * runOnAdd runs under the same monitor that SessionCallback holds while it finishes a session.
     * A caller can therefore check state here, for example isSessionActive, and register in one
     * step, without a completion slipping in between the check and the registration.
     */
    public synchronized void addObserver(Runnable runOnAdd, SessionObserver observer) {
        if (runOnAdd != null) {
            runOnAdd.run();
        }
        observers.add(observer);
    }

    /**
     * Removing an observer that was never added leaves the set unchanged.
     */
    public synchronized void removeObserver(SessionObserver observer) {
        observers.remove(observer);
    }

    /**
     * Objects which observe this Session should implement this interface.
     * The {@link #onSessionComplete()} method will be called when it is safe to start a new Session.
     */
    public interface SessionObserver {

        /**
         * Called when session log in/log out/deregistration is either complete (successfully or
         * otherwise) and now safe to access login state from outside.
         */
        void onSessionComplete();
    }

    /**
     * storedContext keeps the given context unchanged for the later isSameAccount and
     * isUserKeyChanged comparisons, while currentContext starts as a new ApiContext built from it.
     * The email is prefilled from the account username, falls back to the account email when the
     * username is null or empty, and becomes "" when both are null. Setting the password to ""
     * makes the Password object non-null from the start, and receiving email defaults to true.
     */
    public SessionManager(ApiContext apiContext) {
        storedContext = apiContext;
        currentContext = new ApiContext(storedContext);
        observers = new HashSet<>();
        email = currentContext.getAccount().username;
        if (TextUtils.isEmpty(email)) {
            email = currentContext.getAccount().email;
        }
        if (email == null) {
            email = "";
        }
        setPlainPassword("");
        receiveEmail = true;
    }

    @Override
    public ApiContext getApiContext() {
        return currentContext;
    }

    public Response.Status getResponseStatus() {
        return responseStatus;
    }

    public Exception getError() {
        return error;
    }

    public SessionType getLastSessionType() {
        return lastSessionType;
    }

    /**
     * Returns false for a null or empty email; otherwise the format check is left to
     * Base64Codec.isValidEmail.
     */
    public boolean isEmailValid() {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        if (!Base64Codec.isValidEmail(email)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null or empty password; otherwise the rules of Password.isValidPassword
     * decide.
     */
    public boolean isPasswordValid() {
        if (TextUtils.isEmpty(plainPassword)) {
            return false;
        }
        if (!Password.isValidPassword(plainPassword)) {
            return false;
        }
        return true;
    }

    public String getPlainPassword() {
        return plainPassword;
    }

    public String getEmail() {
        return email;
    }

    public boolean isReceiveEmail() {
        return receiveEmail;
    }

    /**
     * @return {@code true} while a sign up, log in, password reset, deregistration or log out is running
     * (until the callback to {@link SessionObserver#onSessionComplete()}).
     */
    public synchronized boolean isSessionActive() {
        return activeSessionType != null;
    }

    /**
     * An empty or null stored s9id means no account was known at construction, so any current
     * account counts as the same. For example, stored "" with current "x" gives true, stored "a"
     * with current "b" gives false, and stored "a" with current null gives false.
     */
    public boolean isSameAccount() {
        String storedS9id = storedContext.getAccount().s9id;
        String currentS9id = currentContext.getAccount().s9id;
        if (storedS9id == null || storedS9id.isEmpty()) {
            return true;
        }
        return storedS9id.equals(currentS9id);
    }

    /**
     * The default here is the opposite of isSameAccount: with no stored user key, nothing counts
     * as changed. Stored "k1" with current "k2" or null gives true.
     */
    public boolean isUserKeyChanged() {
        String storedUserKey = storedContext.getUserKey();
        String currentUserKey = currentContext.getUserKey();
        if (storedUserKey == null || storedUserKey.isEmpty()) {
            return false;
        }
        return !storedUserKey.equals(currentUserKey);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Keeps the plain text and the Password wrapper in step. requestLogin sends the plain text,
     * while requestHashedLogin and registerAccount send the wrapper's hex hash.
     */
    public void setPlainPassword(String plainPassword) {
        this.plainPassword = plainPassword;
        this.password = new Password(plainPassword);
    }

    public void setReceiveEmail(boolean receiveEmail) {
        this.receiveEmail = receiveEmail;
    }

    /**
     * Attempt to register a new account with the email, first name and last name currently set.
     * The user will also be logged in after the account is created.
     *
     * @param context A context associated with this manager.
     */
    public synchronized void signUp(final Context context) {
        // Rejects overlapping sessions with IllegalStateException and an invalid email with
        // AssertionError before any state changes. Because the method is synchronized, the
        // background task can only start work after the active type has been set.
        if (isSessionActive()) {
            throw new IllegalStateException("Already running. Current session type: " + activeSessionType);
        }
        if (!isEmailValid()) {
            throw new AssertionError("Should not call signUp with invalid email");
        }
        // Marking the session active before releasing the monitor means a second starter called
        // before the task runs already sees it as active. clearState comes after the mark because
        // it does not touch activeSessionType.
        activeSessionType = SessionType.SIGN_UP;
        clearState();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The task reads the password field when it runs, not when signUp was called, so a
                // setPlainPassword call in between changes what is sent.
                registerAccount(password, context, new SessionCallback(SessionType.SIGN_UP));
                return null;
            }
        }.execute();
    }

    /**
     * Begin logging in with the current set of user credentials.
     * Should only be called if there is no already active login/sign up event
     * ({@code #isSessionActive()} is false).
     * Results of the {@code #login} can be obtained from {@code #getLastSessionType()} and
     * {@code #getResponse()}} on completion
     *
     * @param context A context associated with this manager.
     */
    public synchronized void login(final Context context) {
        if (isSessionActive()) {
            throw new IllegalStateException("Already running. Current session type: " + activeSessionType);
        }
        // In the public flavor the email check is skipped, so a login can start with any email
        // value, including "".
        if (!Flavor.isPublicFlavor() && !isEmailValid()) {
            throw new AssertionError("Should not call login with invalid email");
        }
        activeSessionType = SessionType.LOGIN;
        clearState();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // This store and client are used only for the site lookup. loginWithSite builds
                // its own store and client from the context as it stands after that lookup.
                ApiContextStore store = createStore();
                ApiClient apiClient = createApiClient(context, store);
                if (Flavor.isPublicFlavor()) {
                    DalnotixApplication application = DalnotixApplication.getInstance(context);
                    Site site = application.getAxisManager().getAxis().site;
                    try {
                        // The site is refreshed from the server by its slug first. When the axis
                        // manager reports a change, the new site is read back and set on the
                        // current context, so requestLogin sends the updated site and organization
                        // IDs.
                        boolean updatedSite = updateSiteFor(site.slug, apiClient, context);
                        if (updatedSite) {
                            site = application.getAxisManager().getAxis().site;
                            getApiContext().setSite(site);
                        }
                    } catch (HttpException error) {
                        // A failed site lookup ends the LOGIN session through onError for both
                        // exception types, so no server response or status is recorded for it.
                        // loginWithSite is not reached.
                        new SessionCallback(SessionType.LOGIN).onError(error);
                        return null;
                    } catch (IOException error) {
                        new SessionCallback(SessionType.LOGIN).onError(error);
                        return null;
                    }
                    // loginWithSite is synchronized, so this background thread holds the manager's
                    // monitor for the whole network exchange. Other synchronized members, such as
                    // isSessionActive or addObserver, wait until it finishes.
                    loginWithSite(site, context);
                } else {
                    loginWithHashedPassword(context);
                }
                return null;
            }
        }.execute();
    }

    /**
     * A refresh is reported as a LOGIN session, so observers cannot tell it apart from a full
     * login through getLastSessionType. No email check is made.
     */
    public synchronized void refreshAsync(final Context context) {
        if (isSessionActive()) {
            throw new IllegalStateException("Already running. Current session type: " + activeSessionType);
        }
        activeSessionType = SessionType.LOGIN;
        clearState();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                refreshSession(context);
                return null;
            }
        }.execute();
    }

    public synchronized void loginWithSite(Site site, Context context) {
        // Public and callable directly: it neither checks nor sets activeSessionType, yet its
        // callback still clears the active type and notifies observers.
        SessionCallback callback = new SessionCallback(SessionType.LOGIN);
        ApiContext context_current = getApiContext();
        ApiContextStore store = createStore();
        ApiClient client = createApiClient(context, store);
        try {
            // Sends the plain password together with the site's IDs. The token response is then
            // applied to a new context built from the current one, so currentContext is untouched
            // until the end.
            Response<AccessToken> response = requestLogin(client, context_current, site);
            AccessToken result = response.result;
            ApiContext context_after_login = new ApiContext(context_current);
            context_after_login.setAccessTokenContainer(result);
            context_after_login.setPassword(password);
            context_after_login.getAccount().username = email;
            // The client was built on this store, so putting the new context there first lets the
            // following account, features and push calls use the context that holds the new token.
            store.setApiContext(context_after_login);
            // When the server demands a password reset, the account, organization features and
            // push registration are skipped. The context then keeps its earlier account fields,
            // with the username set to the entered email.
            if (!result.passwordResetNeeded) {
                context_after_login.setAccount(fetchAccount(client, context_after_login).result);
                fetchOrgFeatures(site, context_after_login, client);
                registerPushToken(context, context_after_login, client);
            }
            if (result.securityQuestionsNeeded) {
                Locale locale = Locale.getDefault();
                // The options are requested for the device's default language and country, and the
                // untyped result list is stored as it comes.
                Response questions = client.getAccountService().getSecurityQuestionOptions(locale.getLanguage(), locale.getCountry()).execute().body();
                context_after_login.setSecurityQuestions((ArrayList) questions.result);
            }
            // currentContext is replaced only after every step succeeded. Any exception above
            // leaves the previous context current and ends the session through the callback.
            setApiContext(context_after_login);
            callback.onSuccess(response);
        } catch (HttpException error) {
            callback.onHttpError(error);
        } catch (IOException error) {
            callback.onError(error);
        }
    }

    /**
     * The non-public-flavor login sends the email with the Password hex hash and then always
     * fetches the account. It does no organization features, push registration or
     * security-question handling.
     */
    private synchronized void loginWithHashedPassword(Context context) {
        SessionCallback callback = new SessionCallback(SessionType.LOGIN);
        ApiContext context_current = getApiContext();
        ApiContextStore store = createStore();
        ApiClient client = createApiClient(context, store);
        try {
            Response<AccessToken> response = requestHashedLogin(client, context_current);
            ApiContext context_after_login = new ApiContext(context_current);
            context_after_login.setAccessTokenContainer(response.result);
            context_after_login.setPassword(password);
            store.setApiContext(context_after_login);
            context_after_login.setAccount(fetchAccount(client, context_after_login).result);
            setApiContext(context_after_login);
            callback.onSuccess(response);
        } catch (HttpException error) {
            callback.onHttpError(error);
        } catch (IOException error) {
            callback.onError(error);
        }
    }

    /**
     * Only runs when the new context has push notifications enabled. It blocks the calling
     * background thread on the Firebase instance-ID task, registers the device with the returned
     * token and stores the server's push token. Any failure is logged and clears the stored token
     * but does not fail the login.
     */
    private void registerPushToken(Context context, ApiContext context_after_login, ApiClient client) {
        Context applicationContext = context.getApplicationContext();
        // Register with firebase
        PushTokenManager pushTokenManager = ((DalnotixApplication) applicationContext).getPushTokenManager();
        if (context_after_login.isAxisPushNotificationsEnabled()) {
            try {
                String firebaseToken = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
                CreateDeviceRequest deviceRequest = new CreateDeviceRequest(firebaseToken, client.getServiceClient());
                Call<NodeResponse<PushTokenResponse>> registerCall = client.getPushService().registerDevice(deviceRequest);
                NodeResponse<PushTokenResponse> pushTokenResponse = registerCall.execute().body();
                String token = pushTokenResponse.result.token;
                pushTokenManager.storePushNotificationToken(token, applicationContext);
            } catch (ExecutionException | InterruptedException e) {
                if (e instanceof InterruptedException) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again for code further up the stack.
                    Thread.currentThread().interrupt();
                }
                DebugLog.logVerbose(TAG, "Unable to get registration token.");
                pushTokenManager.removePushNotificationToken(applicationContext);
            } catch (IOException e) {
                DebugLog.logVerbose(TAG, "Unable to register push notification token.");
                pushTokenManager.removePushNotificationToken(applicationContext);
            }

        }
    }

    /**
     * Unlike the other starters, logout waits for a running session instead of throwing. wait()
     * releases the monitor, and the loop re-checks after each wake-up because SessionCallback's
     * notify wakes only one waiter. If interrupted while waiting, logout returns without starting.
     */
    public synchronized void logout(final boolean keepToken, final Context context) {
        while (isSessionActive()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        // clearState is not called here, so the previous session's error and status stay readable
        // until this logout's callback overwrites the fields it sets.
        activeSessionType = SessionType.LOGOUT;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The device's push token is deleted on the server only when the caller does not
                // keep it and the flavor is public. A failed deletion is only logged, so the
                // logout still goes ahead.
                if (!keepToken && Flavor.isPublicFlavor()) {
                    String token = ((DalnotixApplication) context.getApplicationContext()).getPushTokenManager().getToken(context);
                    if (token != null) {
                        // This request uses the app container's shared client, not one built on
                        // this manager's context.
                        DeviceApi pushService = AppContainer.getInstance().getApiClient().getPushService();
                        try {
                            pushService.deleteDevice(token).execute();
                        } catch (IOException e) {
                            DebugLog.logVerbose(TAG, "Could not deregister token.");
                        }
                    }
                }
                // The client uses the manager itself as its store, so it reads currentContext and
                // the access token that is current at this point.
                ApiClient client = createApiClient(context, SessionManager.this);
                SessionCallback callback = new SessionCallback(SessionType.LOGOUT);
                String token = getApiContext().getAccessTokenContainer().getAccessToken();
                try {
                    // Organization sites log out through the account service; all other sites
                    // delete the access token through the API service.
                    Call<Response> request = BrandStyler.hasOrganizationSite(context) ? client.getAccountService().logout(token) :
                            client.getApiService().deleteAccessToken(token);
                    callback.onSuccess(request.execute().body());
                } catch (HttpException error) {
                    callback.onHttpError(error);
                } catch (IOException error) {
                    callback.onError(error);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Request a password reset email for the email currently set.
     *
     * @param context A context associated with this manager.
     */
    public synchronized void resetPassword(final Context context) {
        // Same guard order as signUp: an overlapping session throws first, then an invalid email.
        if (isSessionActive()) {
            throw new IllegalStateException("Already running. Current session type: " + activeSessionType);
        }
        if (!isEmailValid()) {
            throw new AssertionError("Should not call password reset with invalid email");
        }
        activeSessionType = SessionType.RESET_PASSWORD;
        clearState();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                requestPasswordReset(context);
                return null;
            }
        }.execute();
    }

    /**
     * Starts a LOGIN session from an access token supplied by the caller; no email or password is
     * checked or sent.
     */
    public synchronized void startTokenLogin(final Context context, final AccessToken token) {
        if (isSessionActive()) {
            throw new IllegalStateException("Already running. Current session type: " + activeSessionType);
        }
        activeSessionType = SessionType.LOGIN;
        clearState();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                performTokenLogin(token, context);
                return null;
            }
        }.execute();
    }

    /**
     * Records the outcome of a session of the given type and notifies observers.
     */
    public class SessionCallback {
        /**
         * The type recorded as lastSessionType when this callback completes.
         */
        private SessionType sessionType;

        public SessionCallback(SessionType sessionType) {
            this.sessionType = sessionType;
        }

        public void onHttpError(HttpException error) {
            // All three outcomes clear the active type before calling observers. An observer runs
            // on the same thread under the reentrant monitor, so it sees isSessionActive as false
            // and may start the next session from inside onSessionComplete.
            synchronized (SessionManager.this) {
                activeSessionType = null;
                lastSessionType = sessionType;
                // The server response and its status come from the exception, while the error
                // field stays null from clearState.
                response = error.getResponse();
                responseStatus = error.getResponse().status;
                notifyObservers();
                // Wakes one thread blocked in logout's wait loop; that thread re-checks
                // isSessionActive before it proceeds.
                SessionManager.this.notify();
            }
        }

        public void onError(Exception error) {
            synchronized (SessionManager.this) {
                activeSessionType = null;
                lastSessionType = sessionType;
                // Only the exception is recorded; response and responseStatus keep whatever values
                // they had before.
                SessionManager.this.error = error;
                notifyObservers();
                SessionManager.this.notify();
            }
        }

        /**
         * Called when a session has been successful. Notifies observers.
         */
        public void onSuccess(Response response) {
            synchronized (SessionManager.this) {
                // The response is stored as given. For logout and deregisterAll it is the HTTP
                // body, which the callers pass on without checking.
                SessionManager.this.response = response;
                lastSessionType = sessionType;
                activeSessionType = null;
                notifyObservers();
                SessionManager.this.notify();
            }
        }
    }

    /**
     * Holds a single context in memory with no persistence. Each session creates its own store, so
     * a context that is still being built is never visible through the manager until it is
     * promoted with setApiContext.
     */
    private static class MemoryContextStore implements ApiContextStore {
        private ApiContext context;

        public MemoryContextStore() {
        }

        @Override
        public ApiContext getApiContext() {
            return context;
        }

        @Override
        public void setApiContext(ApiContext context) {
            this.context = context;
        }
    }

    /**
     * Call onSessionComplete() on all observers.
     */
    public synchronized void notifyObservers() {
        // Iterating over a copy lets an observer add or remove observers during onSessionComplete
        // without disturbing the loop. Each observer's exception is logged so the remaining
        // observers are still called, in the set's unspecified order.
        HashSet<SessionObserver> observersImmutable = new HashSet<>(this.observers);
        for (SessionObserver observer : observersImmutable) {
            try {
                observer.onSessionComplete();
            } catch (Exception e) {
                Log.w(TAG, "Error notifying observers onSessionComplete", e);
            }
        }
    }

    /**
     * Logs in again with the stored credentials: the plain password in the public flavor, the
     * hashed one otherwise. The site is read in both flavors but only used in the public one.
     */
    private synchronized void refreshSession(Context context) {
        SessionCallback callback = new SessionCallback(SessionType.LOGIN);
        ApiContext context_current = getApiContext();
        ApiContextStore store = createStore();
        ApiClient client = createApiClient(context, store);
        Site site = DalnotixApplication.getInstance(context).getAxisManager().getAxis().site;
        try {
            Response<AccessToken> response;
            if (Flavor.isPublicFlavor()) {
                response = requestLogin(client, context_current, site);
            } else {
                response = requestHashedLogin(client, context_current);
            }
            ApiContext context_after_login = new ApiContext(context_current);
            context_after_login.setAccessTokenContainer(response.result);
            context_after_login.setPassword(password);
            store.setApiContext(context_after_login);
            // The account is fetched only when the context has no s9id yet, and organization
            // features only in the public flavor when none are set, so repeated refreshes reuse
            // data that was already loaded.
            if (context_after_login.getAccount().s9id == null) {
                context_after_login.setAccount(fetchAccount(client, context_after_login).result);
            }
            if (Flavor.isPublicFlavor() && context_after_login.getOrgFeatures() == null) {
                fetchOrgFeatures(site, context_after_login, client);
            }
            setApiContext(context_after_login);
            callback.onSuccess(response);
        } catch (HttpException error) {
            callback.onHttpError(error);
        } catch (IOException error) {
            callback.onError(error);
        }
    }

    private synchronized void performTokenLogin(AccessToken token, Context context) {
        SessionCallback callback = new SessionCallback(SessionType.LOGIN);
        // The supplied token is put into the store before the client is created, so every request
        // in this session, including the site lookup, is made with that token. No password is set
        // on this context.
        ApiContext context_after_login = new ApiContext(getApiContext());
        context_after_login.setAccessTokenContainer(token);
        ApiContextStore store = createStore();
        store.setApiContext(context_after_login);
        ApiClient client = createApiClient(context, store);
        Site site = DalnotixApplication.getInstance(context).getAxisManager().getAxis().site;

        try {
            boolean updatedSite = updateSiteFor(site.slug, client, context);
            if (updatedSite) {
                DalnotixApplication application = DalnotixApplication.getInstance(context);
                site = application.getAxisManager().getAxis().site;
                // Unlike login, an updated site is set only on the new context, which becomes
                // current at the end.
                context_after_login.setSite(site);
            }
            Response<Account> response = fetchAccount(client, context_after_login);
            context_after_login.setAccount(response.result);
            fetchOrgFeatures(site, context_after_login, client);
            registerPushToken(context, context_after_login, client);
            setApiContext(context_after_login);
            callback.onSuccess(response);
        } catch (HttpException error) {
            callback.onHttpError(error);
        } catch (IOException error) {
            callback.onError(error);
        }
    }

    /**
     * Returns false without any request when the slug is null or empty, and false when the server
     * returns no sites. Otherwise only the first returned site is applied, and the axis manager's
     * return value tells the caller whether the site changed.
     */
    private boolean updateSiteFor(String slug, ApiClient client, Context context) throws IOException {
        if (TextUtils.isEmpty(slug)) {
            return false;
        }
        Call<Response<Site[]>> siteRequest = client.getApiService().getSites(slug);
        Response<Site[]> siteResponse = siteRequest.execute().body();
        if (siteResponse.result.length > 0) {
            Site site = siteResponse.result[0];
            return DalnotixApplication.getInstance(context).getAxisManager().setSite(context, site, new Brand(site.brandInfo));
        }
        return false;
    }

    /**
     * Sends only the current email, through the application's shared client rather than a client
     * bound to a session store. The current context is left unchanged.
     */
    private synchronized void requestPasswordReset(Context context) {
        SessionCallback callback = new SessionCallback(SessionType.RESET_PASSWORD);
        ApiClient client = DalnotixApplication.getInstance(context).getApiClient();
        try {
            PasswordResetEmailRequest request = new PasswordResetEmailRequest();
            request.email = email;
            Response response = client.getApiService().requestPasswordReset(request).execute().body();
            callback.onSuccess(response);
        } catch (HttpException error) {
            callback.onHttpError(error);
        } catch (IOException error) {
            callback.onError(error);
        }
    }

    /**
     * Read and changed only inside members that hold the manager's monitor.
     */
    private final Set<SessionObserver> observers;
    private String plainPassword;
    private String email;
    /**
     * Derived from plainPassword by setPlainPassword and never set on its own.
     */
    private Password password;
    /**
     * Only sent by registerAccount.
     */
    private boolean receiveEmail;

    // Contexts provided when SessionManager is created.
    private final ApiContext storedContext;
    /**
     * Replaced as a whole by setApiContext; the background paths build a new context and swap it
     * in at the end rather than editing this one.
     */
    private ApiContext currentContext;

    // State machine related fields.
    private SessionType lastSessionType;
    /**
     * Non-null exactly while a session runs: set by each starter and cleared by every
     * SessionCallback outcome.
     */
    private SessionType activeSessionType;

    // Response of the last session.
    private Response response;

    // Response fields.
    private Response.Status responseStatus;

    // Error fields.
    private Exception error;

    public SessionType getActiveSessionType() {
        return activeSessionType;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Attempt to deregister all devices for a user.
     * Should only be called if there is no already active login/sign up event
     * ({@code #isSessionActive()} is false).
     * Results of the {@code #deregisterAll} can be obtained from {@code #getLastSessionType()} and
     * {@code #getResponse()}} on completion
     *
     * @param context A context to associate with this manager.
     */
    public synchronized void deregisterAll(final String accessToken, final String deviceId, final Context context) {
        // Runs through Retrofit's asynchronous enqueue instead of an AsyncTask. The request is
        // sent with a new context built from the current one, in which the access token is set to
        // the given one.
        if (isSessionActive()) {
            throw new IllegalStateException("Already running. Current session type: " + activeSessionType);
        }
        activeSessionType = SessionType.DEREGISTER_ALL;
        clearState();
        SessionManager.MemoryContextStore memoryContextStore = new SessionManager.MemoryContextStore();
        final ApiContext apiContext = new ApiContext(getApiContext());
        apiContext.getAccessTokenContainer().setAccessToken(accessToken);
        memoryContextStore.setApiContext(apiContext);
        final SessionCallback callback = new SessionCallback(SessionType.DEREGISTER_ALL);
        ApiClient client = createApiClient(context, memoryContextStore);
        Call<Response> request = client.getApiService().deregisterAllDevices(deviceId);
        // Retrofit calls onResponse for every HTTP response, including error codes, for which
        // body() is null and is recorded as the session's response.
        request.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Both outcomes reset the context and make it current, so the local session ends
                // whether or not the server deregistered the devices.
                apiContext.reset();
                setApiContext(apiContext);
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Response> call, Throwable error) {
                apiContext.reset();
                setApiContext(apiContext);
                if (error instanceof HttpException) {
                    HttpException httpException = (HttpException) error;
                    callback.onHttpError(httpException);
                } else {
                    callback.onError((Exception) error);
                }
            }
        });
    }

    /**
     * Clears only the outcome fields. activeSessionType is left alone because the starters call
     * this right after marking their session active.
     */
    public synchronized void clearState() {
        response = null;
        error = null;
        responseStatus = null;
        lastSessionType = null;
    }

    /**
     * Each call builds a new client with the application's analytics context, bound to the given
     * store, so clients from different sessions never share a store.
     */
    private ApiClient createApiClient(Context context, ApiContextStore store) {
        DalnotixApplication application = DalnotixApplication.getInstance(context);
        ApiClient client = new ApiClient(context, application.getAnalyticsContext());
        client.setApiContextStore(store);
        return client;
    }

    /**
     * Seeded with the current context, so a new client starts with whatever token and account are
     * current until the session replaces the stored context.
     */
    private ApiContextStore createStore() {
        ApiContextStore store = new MemoryContextStore();
        store.setApiContext(getApiContext());
        return store;
    }

    /**
     * Set the current ApiContext for this {@code SessionManager}.
     * Any ApiClient subsequently created by this object will use this ApiContext.
     */
    @Override
    public void setApiContext(ApiContext context) {
        currentContext = context;
    }

    /**
     * A failed request is logged with the organization ID, reported to Crashlytics and rethrown,
     * so the calling session fails through its IOException handler instead of continuing without
     * features.
     */
    private void fetchOrgFeatures(Site site, ApiContext context_after_login, ApiClient client) throws IOException {
        try {
            Call<Response<OrgFeatures>> featuresRequest = client.getApiService().getOrgFeatures(site.organizationId);
            Response<OrgFeatures> featuresResponse = featuresRequest.execute().body();
            context_after_login.setOrgFeatures(featuresResponse.result);
        } catch (IOException e) {
            DebugLog.logVerboseError(TAG, "Unable to fetch OrgFeatures for " + site.organizationId, e);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            throw e;
        }
    }

    /**
     * Builds the token request from the device ID and type of the given context, the entered email
     * and plain password, and the site's own and organization IDs.
     */
    private Response<AccessToken> requestLogin(ApiClient client, ApiContext context_current, Site site) throws IOException {
        AccessToken.CreateParam params = new AccessToken.CreateParam();
        params.deviceId = context_current.getDeviceId();
        params.deviceType = context_current.getDeviceType();
        params.username = email;
        params.password = plainPassword;
        params.siteId = site.s9id;
        params.organizationId = site.organizationId;
        Call<Response<AccessToken>> loginRequest = client.getAccountService().createAccessToken(params);
        return loginRequest.execute().body();
    }

    /**
     * Sends the email with the Password hex hash and the device ID and type; the hashed
     * counterpart of requestLogin.
     */
    private Response<AccessToken> requestHashedLogin(ApiClient client, ApiContext context_current) throws IOException {
        Call<Response<AccessToken>> loginRequest = client.getApiService().loginWithPassword(
                email,
                password.getHexHash(),
                context_current.getDeviceId(),
                context_current.getDeviceType());
        return loginRequest.execute().body();
    }

    private Response<Account> fetchAccount(ApiClient client, ApiContext context_after_login) throws IOException {
        // The user ID comes from the token container of the given context, so the token must
        // already be set on it.
        Call<Response<Account>> accountRequest = client.getApiService()
                .getAccount(context_after_login.getAccessTokenContainer().getUserId());
        return accountRequest.execute().body();
    }

    /**
     * Creates the account and then logs in with the hashed password in the same background task.
     * The session succeeds with the fetched Account, not with the token response.
     */
    private void registerAccount(Password hashedPassword, Context context, SessionCallback callback) {
        ApiContextStore store = createStore();
        ApiClient client = createApiClient(context, store);
        try {

            ApiContext context_current = getApiContext();
            Account account = context_current.getAccount();
            Account.CreateParam params = new Account.CreateParam();
            // First and last name come from the current context's account, so they must be set
            // there before signUp.
            params.firstName = account.firstName;
            params.lastName = account.lastName;
            params.receiveEmail = receiveEmail;
            params.sendCreationEmail = true;
            params.email = email;
            params.facebookAccessToken = null;
            // A null Password sends a null hash instead of failing here.
            params.hashedPassword = hashedPassword != null ? hashedPassword.getHexHash() : null;
            params.deviceId = context_current.getDeviceId();
            params.deviceType = context_current.getDeviceType();
            Call<Response> createAccountRequest = client.getApiService().createAccount(params);
            // The create call's response body is not read; the flow goes straight on to the hashed
            // login with the same email and password.
            createAccountRequest.execute();
            Response<AccessToken> response = requestHashedLogin(client, context_current);
            ApiContext context_after_login = new ApiContext(context_current);
            context_after_login.setAccessTokenContainer(response.result);
            context_after_login.setPassword(hashedPassword);
            store.setApiContext(context_after_login);
            Response<Account> accountResponse = fetchAccount(client, context_after_login);
            context_after_login.setAccount(accountResponse.result);
            setApiContext(context_after_login);
            callback.onSuccess(accountResponse);
        } catch (HttpException error) {
            callback.onHttpError(error);
        } catch (IOException error) {
            callback.onError(error);
        }
    }

    /**
     * Values recorded in activeSessionType and lastSessionType; a refresh and a token login are
     * both reported as LOGIN.
     */
    public enum SessionType {
        SIGN_UP,
        LOGIN,
        RESET_PASSWORD,
        DEREGISTER_ALL,
        LOGOUT
    }
}
