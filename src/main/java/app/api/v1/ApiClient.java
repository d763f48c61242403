/*
 * Every HTTP client here is derived from one shared OkHttpClient. A header layer adds the app's
 * headers and the bearer token to each request, and the core and node clients stack an error layer
 * on top of it. The service getters all go through service(), which keeps one Retrofit proxy per
 * interface and drops the whole cache when the endpoint in the current ApiContext changes. The
 * ApiContextStore is read on every request for the token and the endpoint. Without a store or a
 * context, requests go to Endpoint.RELEASE_ENDPOINT with no Authorization header.
 */
package app.api.v1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.api.NodeHttpException;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.ApiErrorCode;
import com.dalnotix.api.AuthErrorObserver;
import com.dalnotix.api.Endpoint;
import com.dalnotix.api.FileRequest;
import com.dalnotix.api.JsonRequest;
import com.dalnotix.api.NodeError;
import com.dalnotix.api.Response;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.s9object.AnalyticsContext;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services, each on its base URL from the current {@link Endpoint}, with the
 * headers of {@link JsonRequest#prepare} (bearer token from the {@link ApiContextStore}, app id and
 * version, analytics context). A non-2xx reply fails the call with {@link HttpException} (core
 * services: CoreApi, SearchApi, AccountService) or {@link NodeHttpException} (the node services),
 * and authentication errors are passed to the registered {@link AuthErrorObserver}s.
 */
public class ApiClient {

    /**
     * One connection pool and dispatcher for every client, so cancelAllRequests reaches them all.
     */
    private static final OkHttpClient sSharedClient = new OkHttpClient();

    /**
     * One Gson serves both the analytics header and the parsing of error bodies; Gson keeps no
     * per-call state, so request threads can share it.
     */
    private static final Gson sGson = new Gson();

    private final Context mContext;
    private final AnalyticsContext mAnalyticsContext;
    /**
     * Serialized once in the constructor rather than on every request. It is null when no
     * analytics context was given, and then addHeaders leaves X-AnalyticsContext out.
     */
    private final String mAnalyticsHeader;
    /**
     * The shared client plus the header interceptor. getApiHttpClient hands it out for file
     * fetches, and the core and node clients are built from it.
     */
    private final OkHttpClient mHttpClient;
    /**
     * Both of these add an ErrorInterceptor after the header interceptor, so the error layer sees
     * the request with its headers and gets the raw reply. They differ only in how error bodies
     * are parsed.
     */
    private final OkHttpClient mCoreClient;
    private final OkHttpClient mNodeClient;
    /**
     * Given to every Retrofit builder, so the callbacks of every service run on the main looper.
     */
    private final Executor mCallbackExecutor;
    /**
     * The LinkedHashMap notifies observers in registration order. Adding an observer again only
     * swaps its executor and keeps its place. The synchronized add, remove and notify methods
     * guard it.
     */
    private final Map<AuthErrorObserver, Executor> mAuthErrorObservers = new LinkedHashMap<>();
    /**
     * Keyed only by interface class: each interface always pairs with the same base-URL getter and
     * client, so the class alone identifies a proxy. The synchronized service() guards it.
     */
    private final Map<Class<?>, Object> mServices = new HashMap<>();
    /**
     * The endpoint the cached proxies were built for. It is null at first, so the first service()
     * call records the current endpoint.
     */
    private Endpoint mServicesEndpoint;
    private ApiContextStore mApiContextStore;

    /**
     * The store defaults to the application when it is one (DalnotixApplication); setApiContextStore
     * replaces it.
     */
    public ApiClient(Context context, AnalyticsContext analyticsContext) {
        mContext = context;
        mAnalyticsContext = analyticsContext;
        mAnalyticsHeader = analyticsContext != null ? sGson.toJson(analyticsContext) : null;
        if (analyticsContext != null) {
            // These setters are static, so they apply process-wide and a later ApiClient
            // overwrites them. An agent "reader" with version "3.2" gives the User-Agent
            // "reader/3.2".
            JsonRequest.setAppIdentifier(analyticsContext.appIdentifier);
            JsonRequest.setAppVersion(analyticsContext.appVersion);
            JsonRequest.setUserAgent(analyticsContext.agent + "/" + analyticsContext.appVersion);
        }
        Context application = context.getApplicationContext();
        // The store is taken from the application context, not from the given context, so an
        // Activity passed in still finds it.
        if (application instanceof ApiContextStore) {
            mApiContextStore = (ApiContextStore) application;
        }
        // newBuilder shares the connection pool and dispatcher of sSharedClient, which lets
        // cancelAllRequests stop calls made through any client built here.
        mHttpClient = sSharedClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Runs before the ErrorInterceptor, and the token is read fresh for each request.
                return chain.proceed(addHeaders(chain.request()));
            }
        }).build();
        mCoreClient = mHttpClient.newBuilder().addInterceptor(new ErrorInterceptor(false)).build();
        mNodeClient = mHttpClient.newBuilder().addInterceptor(new ErrorInterceptor(true)).build();
        // Callbacks run on the main thread, as Retrofit does by default on a device, also where
        // Retrofit does not detect Android (Robolectric).
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mCallbackExecutor = mainHandler::post;
    }

    public static void cancelAllRequests() {
        // Cancels queued and running calls on the shared dispatcher, which every ApiClient
        // instance uses.
        sSharedClient.dispatcher().cancelAll();
    }

    /**
     * The client without the app's headers, for fetches that need no login.
     */
    public static OkHttpClient getSharedClient() {
        return sSharedClient;
    }

    /**
     * The client with the app's headers (and the access token), for authenticated file fetches.
     */
    public OkHttpClient getApiHttpClient() {
        return mHttpClient;
    }

    public ApiContextStore getApiContextStore() {
        return mApiContextStore;
    }

    public void setApiContextStore(ApiContextStore apiContextStore) {
        mApiContextStore = apiContextStore;
    }

    public boolean isOperational() {
        // False when no store was found or set.
        return mApiContextStore != null && mApiContextStore.isOperational();
    }

    public boolean hasAccessToken() {
        ApiContext apiContext = getApiContext();
        // A null container, a null token and an empty string all count as no token.
        return apiContext != null && apiContext.getAccessTokenContainer() != null
                && !TextUtils.isEmpty(apiContext.getAccessTokenContainer().getAccessToken());
    }

    public boolean isAuthenticated() {
        // Only checks that a token is present locally; it does not ask the server whether the
        // token is still valid.
        return hasAccessToken();
    }

    /**
     * The app bundle id, sent when registering for push messages.
     */
    public String getServiceClient() {
        // Falls back to the package name when there is no analytics context or when it has no app
        // identifier.
        return mAnalyticsContext != null && mAnalyticsContext.appIdentifier != null
                ? mAnalyticsContext.appIdentifier : mContext.getPackageName();
    }

    public synchronized void addAuthErrorObserver(AuthErrorObserver observer, Executor executor) {
        // Synchronized with notifyAuthError, so the observer map does not change while a
        // notification walks it.
        mAuthErrorObservers.put(observer, executor);
    }

    public synchronized void removeAuthErrorObserver(AuthErrorObserver observer) {
        mAuthErrorObservers.remove(observer);
    }

    /**
     * Fetches the features of the current organization and keeps them in the ApiContext before
     * the callback runs.
     */
    public void fetchOrgFeatures(final Callback<Response<OrgFeatures>> callback) {
        final ApiContext apiContext = getApiContext();
        // The site's organization id wins. Without a site the organization's s9id is used, and
        // with neither the id passed is null.
        String organizationId = apiContext.getSite() != null ? apiContext.getSite().organizationId
                : apiContext.organization != null ? apiContext.organization.s9id : null;
        getApiService().getOrgFeatures(organizationId).enqueue(new Callback<Response<OrgFeatures>>() {
            @Override
            public void onResponse(Call<Response<OrgFeatures>> call, retrofit2.Response<Response<OrgFeatures>> response) {
                // The features are stored and written back to the store before the callback runs,
                // so the callback sees them. A reply with no body or no result leaves the context
                // unchanged but still reaches the callback.
                if (response.body() != null && response.body().result != null) {
                    apiContext.setOrgFeatures(response.body().result);
                    mApiContextStore.setApiContext(apiContext);
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Response<OrgFeatures>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public String getFileUrl(String fileId) {
        // For an API endpoint ending in v1, file 42 gives v1/files/42; withSlash keeps the
        // separator from doubling.
        return withSlash(getEndpoint().getApiEndpoint()) + "files/" + fileId;
    }

    public FileRequest createFileRequest(String fileId, FileRequest.Callback callback) {
        try {
            ApiContext apiContext = getApiContext();
            // The token may be null, and then FileRequest gets no token.
            String token = apiContext != null && apiContext.getAccessTokenContainer() != null
                    ? apiContext.getAccessTokenContainer().getAccessToken() : null;
            return new FileRequest(new URL(getFileUrl(fileId)), token, callback);
        } catch (MalformedURLException e) {
            // The checked MalformedURLException becomes unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public CoreApi getApiService() {
        // Core services use mCoreClient, so their error replies are parsed as the Response
        // envelope and raised as HttpException.
        return service(CoreApi.class, getEndpoint().getApiEndpoint(), mCoreClient);
    }

    /**
     * getService and getCoreApi return the same cached proxy as getApiService.
     */
    public CoreApi getService() {
        return getApiService();
    }

    public CoreApi getCoreApi() {
        return getApiService();
    }

    public SearchApi getSearchService() {
        return service(SearchApi.class, getEndpoint().getSearchEndpoint(), mCoreClient);
    }

    public AccountService getAccountService() {
        return service(AccountService.class, getEndpoint().getAccountsEndpoint(), mCoreClient);
    }

    public AccountService getMultipassApi() {
        return getAccountService();
    }

    public CourseAssignmentApi getCoursesService() {
        // Courses, teams, notices, push and feedback use mNodeClient, so their error bodies are
        // parsed as NodeError.
        return service(CourseAssignmentApi.class, getEndpoint().getCoursesEndpoint(), mNodeClient);
    }

    public TeamApi getTeamsService() {
        return service(TeamApi.class, getEndpoint().getTeamsEndpoint(), mNodeClient);
    }

    public NoticeApi getNoticeService() {
        return service(NoticeApi.class, getEndpoint().getNoticeEndpoint(), mNodeClient);
    }

    public DeviceApi getPushService() {
        return service(DeviceApi.class, getEndpoint().getPushEndpoint(), mNodeClient);
    }

    public DeviceApi getDeviceApi() {
        return getPushService();
    }

    public FeedbackApi getFeedbackService() {
        return service(FeedbackApi.class, getEndpoint().getFeedbackEndpoint(), mNodeClient);
    }

    /**
     * Services are kept until the endpoint changes, then built again on the new hosts.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> T service(Class<T> type, URI baseUri, OkHttpClient client) {
        Endpoint endpoint = getEndpoint();
        // Endpoint equality decides. Any change clears every cached proxy at once, so each service
        // is rebuilt on the new hosts the next time it is requested.
        if (!endpoint.equals(mServicesEndpoint)) {
            mServices.clear();
            mServicesEndpoint = endpoint;
        }
        // On a cache hit, the baseUri and client arguments are not used.
        Object service = mServices.get(type);
        if (service == null) {
            // Retrofit requires a base URL that ends in a slash, hence withSlash. Relative paths
            // such as "accesstokens" then resolve under it.
            service = new Retrofit.Builder()
                    .baseUrl(withSlash(baseUri))
                    .client(client)
                    .callbackExecutor(mCallbackExecutor)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(type);
            mServices.put(type, service);
        }
        // The stored value came from create(type) for this same key, so the cast matches.
        return (T) service;
    }

    private static String withSlash(URI uri) {
        String url = uri.toString();
        // For example, "x/api" becomes "x/api/", while "x/api/" stays as it is.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Null without a store, or while the store has no context yet (DalnotixApplication throws
     * IllegalStateException before its profile is loaded).
     */
    private ApiContext getApiContext() {
        if (mApiContextStore == null) return null;
        try {
            return mApiContextStore.getApiContext();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private Endpoint getEndpoint() {
        ApiContext apiContext = getApiContext();
        // Falls back to RELEASE_ENDPOINT when there is no context or the context has no endpoint.
        return apiContext != null && apiContext.endpoint != null ? apiContext.endpoint : Endpoint.RELEASE_ENDPOINT;
    }

    private Request addHeaders(Request request) {
        // header() replaces any value the service call already set. Accept-Language carries only
        // the language code, e.g. "en" for an en_US locale.
        Request.Builder builder = request.newBuilder()
                .header("Accept", JsonRequest.JSON_MIME_TYPE)
                .header("Accept-Charset", "utf-8")
                .header("Accept-Language", Locale.getDefault().getLanguage());
        // These values come from the static JsonRequest fields set in the constructor. Each header
        // is left out while its value is null.
        if (JsonRequest.sUserAgent != null) builder.header("User-Agent", JsonRequest.sUserAgent);
        if (JsonRequest.sAppIdentifier != null) builder.header("X-AppIdentifier", JsonRequest.sAppIdentifier);
        if (JsonRequest.sAppVersion != null) builder.header("X-AppVersion", JsonRequest.sAppVersion);
        if (mAnalyticsHeader != null) builder.header("X-AnalyticsContext", mAnalyticsHeader);
        ApiContext apiContext = getApiContext();
        String token = apiContext != null && apiContext.getAccessTokenContainer() != null
                ? apiContext.getAccessTokenContainer().getAccessToken() : null;
        // A null or empty token leaves the Authorization header out.
        if (!TextUtils.isEmpty(token)) builder.header("Authorization", "Bearer " + token);
        return builder.build();
    }

    /**
     * Turns a non-2xx reply into the service's exception, after telling the observers of an
     * authentication error.
     */
    private class ErrorInterceptor implements Interceptor {
        /**
         * True for the node services: their error bodies are parsed as NodeError instead of the
         * core envelope.
         */
        private final boolean mNode;

        ErrorInterceptor(boolean node) {
            mNode = node;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request());
            // 2xx replies pass through untouched to Retrofit's converter.
            if (response.isSuccessful()) {
                return response;
            }
            // A response body can be read only once, so it is read into a string here and the
            // response is closed before the exception is built from that string.
            String body = response.body() != null ? response.body().string() : "";
            response.close();
            if (mNode) {
                // parse gives null when the body is not valid JSON.
                NodeHttpException error = new NodeHttpException(response.code(), parse(body, NodeError.class));
                // Only unauthorized node errors notify observers, using the code from the error's
                // info block.
                if (error.isUnauthorized()) {
                    NodeError nodeError = error.getNodeError();
                    notifyAuthError(nodeError.info != null ? nodeError.info.code : null, null, nodeError);
                }
                throw error;
            }
            // The anonymous TypeToken subclass keeps the generic type Response<Object> at runtime
            // for Gson.
            Response<Object> parsed = parse(body, new TypeToken<Response<Object>>() {}.getType());
            // A body that is not the JSON envelope yields a blank Response, so the exception still
            // gets one.
            HttpException error = new HttpException(response.code(), parsed != null ? parsed : new Response<Object>());
            Response.Status status = error.getResponse().status;
            // Observers are told when the reply is an authentication error or the status code is
            // one of the four codes of isAuthErrorCode, whatever the HTTP status. Without a
            // status, nothing is reported.
            if (status != null && (error.isAuthenticationError() || isAuthErrorCode(status.statusCode))) {
                notifyAuthError(status.statusCode, status, null);
            }
            throw error;
        }
    }

    private static <T> T parse(String body, java.lang.reflect.Type type) {
        try {
            // Malformed JSON or a type mismatch gives null instead of an exception.
            return sGson.fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static boolean isAuthErrorCode(String code) {
        return ApiErrorCode.DEVICE_DEREGISTERED.equals(code) || ApiErrorCode.DEVICE_LIMIT_EXCEEDED.equals(code)
                || ApiErrorCode.INVALID_FOR_SITE.equals(code) || ApiErrorCode.DEVICE_BANNED.equals(code);
    }

    /**
     * Tells each observer on its own executor; exactly one of status (core) and nodeError (node)
     * is given, for the unknown-error case.
     */
    private synchronized void notifyAuthError(final String code, final Response.Status status, final NodeError nodeError) {
        // The lock covers only handing out the runnables. Each observer method runs later on its
        // own executor, outside the lock.
        for (final Map.Entry<AuthErrorObserver, Executor> entry : mAuthErrorObservers.entrySet()) {
            entry.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    AuthErrorObserver observer = entry.getKey();
                    // The first matching code wins. equals is called on the constant, so a null
                    // code falls through to the unknown-error branches.
                    if (ApiErrorCode.INVALID_ACCESS_TOKEN.equals(code) || ApiErrorCode.ACCESS_TOKEN_EXPIRED.equals(code)) {
                        observer.onInvalidOrExpiredAccessToken();
                    } else if (ApiErrorCode.DEVICE_DEREGISTERED.equals(code)) {
                        observer.onDeviceRemotelyDeregistered();
                    } else if (ApiErrorCode.DEVICE_LIMIT_EXCEEDED.equals(code)) {
                        observer.onDeviceLimitExceeded();
                    } else if (ApiErrorCode.INVALID_FOR_SITE.equals(code)) {
                        observer.onInvalidSite();
                    } else if (ApiErrorCode.INVALID_CREDENTIALS.equals(code)) {
                        observer.onInvalidUserCredentials();
                    } else if (ApiErrorCode.DEVICE_BANNED.equals(code)) {
                        observer.onDeviceBanned();
                    } else if (ApiErrorCode.KILL_SWITCH.equals(code)) {
                        observer.onKillSwitch();
                    } else if (nodeError != null) {
                        observer.onUnknownAuthError(nodeError);
                    } else {
                        observer.onUnknownAuthError(status);
                    }
                }
            });
        }
    }
}
