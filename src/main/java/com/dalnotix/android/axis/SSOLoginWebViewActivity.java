package com.dalnotix.android.axis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Response;
import com.dalnotix.axis.SSO;

import app.session.SessionManager;
import common.AnalyticsEvent;
import app.core.net.UrlBuilder;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The {@link SSOLoginWebViewActivity} is an Activity class which houses a WebView and,
 * when SSO login is configured for the user's site, displays the SSO login form for the
 * user to enter login credentials. After the user enters credentials and submits the login
 * form, the SSO signin process will execute using the User's entered credentials in
 * order to signin to the AXIS API.
 */
public class SSOLoginWebViewActivity extends FragmentActivity implements SessionManager.SessionObserver {

    public static final String TAG = SSOLoginWebViewActivity.class.getSimpleName();

    public WebView mWebView;
    public DalnotixApplication mApplication;
    public TextView mTitle;
    public RelativeLayout mTitleBar, mLoadingSpinnerContainer;
    public ProgressBar mLoginLoadingSpinner, mProgressBar;
    public String mSlug;
    /**
     * mAnimationShown turns true after the first non-API page plays its entry animation; only
     * after that do API-endpoint requests show the login spinner. mApiLoginInProgress turns true
     * when the token login starts, and onBackPressed is ignored from then on.
     */
    public boolean mAnimationShown, mApiLoginInProgress;
    /**
     * setJSONResponse ignores every call until onPageFinished has reached a page under the API
     * endpoint and set this flag.
     */
    public boolean mGetJSON;
    public ApiContext mApiContext;
    public String mUrlString;
    public SessionManager mAuthSession;

    /**
     * Keys are API status codes plus DEFAULT_ERROR_CODE as the fallback; values are the messages
     * passed to SSOLoginWebViewErrorActivity.
     */
    public Map<String, String> mErrorCodes;

    public static final String DEFAULT_ERROR_CODE = "defaultErrorCode";

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson fills result as an SSO
     * object rather than a generic map.
     */
    public Type mSsoResponseType = new TypeToken<Response<SSO>>() {}.getType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_login_web_view);
        mApplication = DalnotixApplication.getInstance(SSOLoginWebViewActivity.this);
        mSlug = mApplication.getAxisManager().getAxis().site.slug;
        mApiContext = mApplication.getApiContext();

        mApiLoginInProgress = false;

        // These become the query parameters of the SSO start URL: site slug, device type and
        // device id.
        AnalyticsEvent attributes = new AnalyticsEvent();
        attributes.addParam("siteSlug", mSlug);
        attributes.addParam("deviceType", mApiContext.getDeviceType());
        attributes.addParam("deviceId", mApiContext.getDeviceId());

        URL url = null;
        try {
            url = UrlBuilder.build(mApiContext.getEndpoint().getApiEndpoint(), "/saml/v2/sso/", attributes).toURL();
        } catch (Exception e) {
            // If the URL cannot be built, an alert is shown whose button sends the user to
            // OrganizationActivity and finishes this activity.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.sso_unexpected_error);
            builder.setMessage(R.string.sso_unexpected_error_message);
            builder.setPositiveButton(R.string.axis_security_questions_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Return-to-login handling
                            Intent intent = new Intent(SSOLoginWebViewActivity.this, OrganizationActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            builder.create().show();
            return;
        }
        mUrlString = url.toString();

        // ResourceNotFound and InvalidForSite share one message. validateStatus can also return
        // AccessTokenExpired, which has no entry here, so get() yields null and the error screen
        // keeps its layout text.
        mErrorCodes = new HashMap<String, String>() {{
            put("ResourceNotFound", getString(R.string.sso_error_message_username_not_in_csv));
            put("InvalidAccessToken", getString(R.string.sso_error_session_terminated));
            put("InvalidForSite", getString(R.string.sso_error_message_username_not_in_csv));
            put(DEFAULT_ERROR_CODE, getString(R.string.sso_default_error_message));
        }};

        mLoginLoadingSpinner = (ProgressBar) findViewById(R.id.sso_login_spinner);

        // The WebView is built in code and only added to mLoadingSpinnerContainer after its URL is
        // loaded.
        mWebView = new WebView(SSOLoginWebViewActivity.this) {};

        mTitle = (TextView) findViewById(R.id.sso_title);
        mLoadingSpinnerContainer = (RelativeLayout) findViewById(R.id.loading_webview_spinner_container);
        mTitleBar = (RelativeLayout) findViewById(R.id.sso_login_titlebar);
        // Set the title of the title bar with the brand's app name.
        mTitle.setText(mApplication.getAxisManager().getAxis().brand.appName.concat(" ").concat(getString(R.string.sso_title_bar)));

        mProgressBar = (ProgressBar) findViewById(R.id.sso_webview_spinner);

        mAuthSession = mApplication.getSession();
        // Registering here lets onSessionComplete run once startTokenLogin succeeds.
        mAuthSession.addObserver(null, this);

        LinearLayout.LayoutParams linearParamsWebView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mAnimationShown = false;
        mGetJSON = false;

        mLoginLoadingSpinner.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        linearParamsWebView.gravity = Gravity.CENTER;

        WebSettings setting = mWebView.getSettings();
        setting.setBuiltInZoomControls(true);
        // JavaScript must stay enabled, or evaluateJavascript cannot read the JSON out of the
        // result page.
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        mWebView.setPadding(0, 0, 0, 0);
        // add WebViewClient
        mWebView.setWebViewClient(new Callback());
        // The WebView stays hidden behind mProgressBar until the first page finishes loading.
        mWebView.setVisibility(View.GONE);

        CookieSyncManager.createInstance(SSOLoginWebViewActivity.this);
        CookieManager cm = CookieManager.getInstance();
        // Cookies are cleared before the first load, so the identity provider page starts without
        // cookies from an earlier session.
        cm.removeAllCookie();
        setting.setSaveFormData(false);

        // Give the WebView specific layout params
        mWebView.setLayoutParams(linearParamsWebView);

        // Open the SSO signin page
        mWebView.loadUrl(mUrlString);

        mLoadingSpinnerContainer.addView(mWebView);
    }

    @Override
    public void onSessionComplete() {
        // The session's API context replaces the application's, so later requests use the newly
        // logged-in user.
        mApplication.setApiContext(mAuthSession.getApiContext());
        // log the user into firebase for analytics usage.
        if (!this.getIntent().getBooleanExtra("startedFromDeepLink", false)) {
            new AnalyticsUtils().firebaseCreateUserAndLogLoginEvent(this);
            Intent intent = MainActivity.createLoginIntent(this, this.getIntent(),
                    "login");
            startActivity(intent);
        }
        finish();
    }

    public class Callback extends WebViewClient {

        /**
         * WebView calls this off the UI thread, so the spinner change is posted with
         * runOnUiThread. Returning null lets every request load normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // When a request goes to the API endpoint after the login page has been shown,
            // show the login spinner.
            if (url.startsWith(DalnotixApplication.getInstance(SSOLoginWebViewActivity.this).getApiContext().getEndpoint().getApiEndpoint().toString()) && mAnimationShown) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginLoadingSpinner.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {

            // Spinners are reset on every finished page, including redirects between identity
            // provider pages.
            mProgressBar.setVisibility(View.GONE);
            mLoginLoadingSpinner.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            // If the client is requesting from the URL that houses the key JSON,
            // retrieve that JSON from the JavaScript interface.
            if (url.startsWith(DalnotixApplication.getInstance(SSOLoginWebViewActivity.this).getApiContext().getEndpoint().getApiEndpoint().toString())) {
                // The result page shows raw JSON, so it is hidden from the user while it is read.
                mWebView.setVisibility(View.INVISIBLE);
                // Obtain the JSON shown in the WebView; it is sent to setJSONResponse to handle.
                view.evaluateJavascript("document.body.getElementsByTagName('pre')[0].innerHTML;", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript hands back a JSON-encoded value, so Gson unwraps the
                        // string literal. For example "{\"status\":…}" becomes {"status":…}. A
                        // page with no pre element gives "null", which decodes to null and is
                        // skipped.
                        String json = value == null ? null : new Gson().fromJson(value, String.class);
                        if (json != null) {
                            setJSONResponse(json);
                        }
                    }
                });

                // The callback runs asynchronously, after this line, so mGetJSON is already true
                // when setJSONResponse runs.
                mGetJSON = true;
            } else if (!mAnimationShown) {
                // If we are not on the key URL and this is the first time the login page
                // has loaded, play an animation on the WebView.
                Animation a = AnimationUtils.loadAnimation(SSOLoginWebViewActivity.this, R.anim.bottom_to_middle);

                mWebView.setVisibility(View.VISIBLE);

                //set animation listener
                a.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //show the title bar as the animation starts.
                        mTitleBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mWebView.startAnimation(a);
                mAnimationShown = true;
            }
        }
    }

    /**
     * Make sure that the back button won't interfere with the API login
     */
    @Override
    public void onBackPressed() {
        // Make sure we don't press the back button if we're currently undergoing the
        // API login.
        if (!mApiLoginInProgress) {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing unless mGetJSON is set. On success it starts the token login; on an error
     * status it opens SSOLoginWebViewErrorActivity and finishes this activity.
     */
    @JavascriptInterface
    public void setJSONResponse(String json) {
        // If the JSON has been sent, and the correct flag has been set in Callback.onPageFinished,
        // parse the SSO Response object.
        if (mGetJSON) {
            // An empty string parses to null, and validateStatus maps null to DEFAULT_ERROR_CODE.
            Response<SSO> ssoObject = new Gson().fromJson(json, mSsoResponseType);

            String errorMessageCode = validateStatus(ssoObject);
            if (errorMessageCode == null) {
                // make sure the calling activity is still active.
                if (!this.isFinishing()) {
                    // The refresh token for SSO resides in the result object, so move it
                    // into the access token before logging in.
                    ssoObject.result.accessToken.refreshToken = ssoObject.result.refreshToken;
                    // This is set before the login starts so back presses are ignored until
                    // onSessionComplete finishes the activity.
                    mApiLoginInProgress = true;
                    // mAuthSession handles the logging in of the (SSO) User.
                    mAuthSession.startTokenLogin(this, ssoObject.result.accessToken);
                }
            } else {
                // If the SSO response object obtained has a status code outlining an error (e.g. ResourceNotFound),
                // display an error message.
                Intent ssoErrorIntent = new Intent(SSOLoginWebViewActivity.this, SSOLoginWebViewErrorActivity.class);
                ssoErrorIntent.putExtra("error_message", mErrorCodes.get(errorMessageCode));
                startActivity(ssoErrorIntent);
                finish();
            }
        }
    }

    /**
     * Returns a key to be used in the {@link #mErrorCodes} map if any invalid data occurred,
     * or null if the response holds an access token.
     * Status codes provided by the API are returned as keys; any other error yields the
     * default error code.
     */
    public String validateStatus(Response<SSO> ssoObject) {
        // Check for SSO Response Object Error Handling
        if (ssoObject != null) {
            // A result that carries an access token counts as success, whatever the status says.
            if (ssoObject.result != null && ssoObject.result.accessToken != null) {
                return null;
            }
            // If access token expired, invalid for site, or resource not found, return it to the error handling
            if ("AccessTokenExpired".equalsIgnoreCase(ssoObject.status.statusCode) ||
                    "InvalidForSite".equalsIgnoreCase(ssoObject.status.statusCode) ||
                    "ResourceNotFound".equalsIgnoreCase(ssoObject.status.statusCode)) {
                // Matching ignores case, but the code is returned exactly as sent, and mErrorCodes
                // lookups are case-sensitive.
                return ssoObject.status.statusCode;
            }
        }
        // Other error, use generic message.
        return DEFAULT_ERROR_CODE;
    }

    /**
     * Builds the same intent, with the same "error_message" extra, that setJSONResponse starts on
     * an error.
     */
    public static Intent returnSSOErrorIntent(Context context, String message) {
        Intent intent = new Intent(context, SSOLoginWebViewErrorActivity.class);
        intent.putExtra("error_message", message);
        return intent;
    }

}
