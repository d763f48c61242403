package com.dalnotix.api;

import android.content.Context;

import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Organization;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.Account;

import app.library.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ApiContext class contains various API-related objects that are needed
 * for API calls, such as the current API endpoint being accessed,
 * data for the current logged-in user, etc.
 * This class is passed around by most Api class objects.
 */
public final class ApiContext {
    
    /**
     * String identifiers of the various device-types that can register with Site9.
     */
    public static String DEVICE_TYPE_ANDROID_SMALL = "android_small";
    public static String DEVICE_TYPE_ANDROID_NORMAL = "android_normal";
    public static String DEVICE_TYPE_ANDROID_LARGE = "android_large";
    public static String DEVICE_TYPE_ANDROID_XLARGE = "android_xlarge";
    public static String DEVICE_TYPE_ANDROID_UNKNOWN = "android_unknown";

    /**
     * Keys used by {@link com.dalnotix.axis.OrgFeatures OrgFeatures}
     */
    public static final String ENABLE_AUTO_DOWNLOAD_ALWAYS = "enableContentAutoDownload";
    public static final String ENABLE_AUTO_DOWNLOAD_WIFI = "enableContentAutoDownloadWifi";
    public static final String ENABLE_AUTO_UPDATE_ALWAYS = "enableContentAutoUpdate";
    public static final String ENABLE_AUTO_UPDATE_WIFI = "enableContentAutoUpdateWifi";
    public static final String ENABLE_NOTIFICATIONS = "enableNotifications";
    public static final String ENABLE_FEEDBACK_NOTIFICATIONS = "enableFeedbackNotifications";
    public static final String ENABLE_AXIS_PUSH_NOTIFICATIONS = "enableAxisPushNotifications";
    public static final String ENABLE_TRAINING_MOBILE_BETA = "enableTrainingMobileBeta";
    public static final String ENABLE_TRAINING_FEATURES = "enableTraining";
    public static final String ENABLE_TEAMS = "enableTeamsPhase1";
    public static final String ENABLE_NOTICES_FEATURES = "enableNoticesOnWebPhase1";
    public static final String ENABLE_AXIS_INKDOC_FEEDBACK = "enableInkdocFeedback";
    public static final String ENABLE_COLLECTION_AND_FILTER_IMPROVEMENTS =
            "enableCollectionAndFilterImprovements";

    /** The endpoint that can be used to access a site9 API server */
    public Endpoint endpoint;
    
    /**
     * A string that specifies what device type
     * the current device is (e.g. android_small, android_large, etc)
     */
    public String deviceType;
    
    /**
     * A string uniquely specifies the current device.
     */
    public String deviceId;
    
    /**
     * Contains the access token used when making authenticated requests to the API.
     */
    public AccessToken accessTokenContainer;

    /**
     * A container for information related to the currently logged-in user
     */
    public Account account;

    /**
     * The organization of the current context
     */
    public Organization organization;
    
    /**
     * Contains current site details
     */
    public Site site;

    /**
     * Shared, not copied, by the copy constructor; starts null and reset() sets it back to null.
     */
    public Password password;
    
    /**
     * Features enabled for the organization
     */
    public OrgFeatures orgFeatures;

    /**
     * Starts false and is carried over by the copy constructor; reset() leaves it unchanged.
     */
    public boolean disabled;
        
    /**
     * the current security questions from the server.
     */
    public ArrayList<ArrayList<Map<String, String>>> securityQuestions;
    
    /**
     * Used for logging api calls
     */
    public boolean debugLog;

    /**
     * Copies the login state (token, account, organization) into new objects, while endpoint,
     * feature flags, site, password and the security question list stay shared, so a change to a
     * shared object through either context shows up in both. other must not be null.
     */
    public ApiContext(ApiContext other) {
        // Endpoint is copied by reference
        this.endpoint = other.endpoint;

        this.deviceType = other.deviceType;
        this.deviceId = other.deviceId;

        this.accessTokenContainer = new AccessToken(other.accessTokenContainer);
        this.account = new Account(other.account);
        this.organization = new Organization(other.organization);
        // OrgFeatures is copied by reference
        this.orgFeatures = other.orgFeatures;
        // Site is copied by reference
        this.site = other.site;

        // Password is copied by reference
        this.password = other.password;

        this.disabled = other.disabled;

        this.debugLog = other.debugLog;
        this.securityQuestions = other.securityQuestions;
    }

    /**
     * Builds a logged-out context. orgFeatures and securityQuestions stay null, so every feature
     * check below returns false until setOrgFeatures is called.
     */
    public ApiContext(Endpoint endpoint,
                      String deviceType,
                      String deviceId,
                      boolean logApiCalls) {
        this.endpoint = endpoint;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        
        this.accessTokenContainer = new AccessToken();
        this.account = new Account();
        this.organization = new Organization();
        this.site = null;
        this.password = null;
        
        this.disabled = false;
        
        this.debugLog = logApiCalls;
    }
    
    public AccessToken getAccessTokenContainer() {
        return accessTokenContainer;
    }

    public Account getAccount() {
        return account;
    }

    public boolean getDebugLog() {
        return debugLog;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Every call allocates a new Endpoint, while the public endpoint field still gives direct
     * access to the stored one.
     */
    public Endpoint getEndpoint() {
        return new Endpoint(endpoint); // return a copy
    }

    public OrgFeatures getOrgFeatures() {
        return orgFeatures;
    }

    public Password getPassword() {
        return password;
    }
    
    public ArrayList<ArrayList<Map<String, String>>> getSecurityQuestions() {
        return securityQuestions;
    }
    
    public Site getSite() {
        return site;
    }
    
    /**
     * Null until a site is set; reset() does not clear the site, so the id survives a logout.
     */
    public String getSiteId() {
        return site == null ? null : site.s9id;
    }
    
    /**
     * The constructors and reset() always install a container, so null here only comes from
     * setAccessTokenContainer(null).
     */
    public String getUserKey() {
        if (accessTokenContainer == null) return null;
        return accessTokenContainer.userKey;
    }
    
    /**
     * True if the always flag is on, whatever the network; the Wi-Fi flag counts only while Wi-Fi
     * is connected at the moment of the call, so the answer can change between calls and should
     * not be cached.
     */
    public boolean isAutoDownloadEnabled(Context context) {
        return orgFeatures != null &&
               (orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_AUTO_DOWNLOAD_ALWAYS) ||
                (orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_AUTO_DOWNLOAD_WIFI) &&
                 NetworkChecker.isWifiConnected(context)));
    }
    
    public boolean isAutoUpdateEnabled(Context context) {
      return orgFeatures != null &&
             (orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_AUTO_UPDATE_ALWAYS) ||
              (orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_AUTO_UPDATE_WIFI) &&
               NetworkChecker.isWifiConnected(context)));
    }
    
    public boolean isAxisInkdocFeedbackEnabled() {
        return orgFeatures != null &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_AXIS_INKDOC_FEEDBACK);
    }

    public boolean isAxisPushNotificationsEnabled() {
        return orgFeatures != null &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_AXIS_PUSH_NOTIFICATIONS);
    }
    
    public boolean isCollectionAndFilterImprovementsEnabled() {
        return orgFeatures != null &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_COLLECTION_AND_FILTER_IMPROVEMENTS);
    }

    public boolean isFeedbackNotificationsEnabled() {
        return orgFeatures != null &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_FEEDBACK_NOTIFICATIONS);
    }

    public boolean isNoticesPhase1Enabled() {
        return orgFeatures != null &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_NOTICES_FEATURES);
    }

    public boolean isNotificationsEnabled() {
        return orgFeatures != null && orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_NOTIFICATIONS);
    }
    
    /**
     * Unlike the other checks this one needs two flags: training and the mobile beta must both be
     * on.
     */
    public boolean isTrainingEnabled() {
        return orgFeatures != null &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_TRAINING_FEATURES) &&
               orgFeatures.isFeaturedEnabled(ApiContext.ENABLE_TRAINING_MOBILE_BETA);
    }
    
    /**
     * Clear the login-related data for this context.
     *
     * This method can be used when logging out, for example,
     * so that the ApiContext will be reset to a pre-login state.
     */
    public void reset() {
        // Unlike the constructor, organization becomes null rather than a fresh object, and site,
        // orgFeatures, securityQuestions, disabled, device data and endpoint are all kept.
        accessTokenContainer = new AccessToken();
        account = new Account();
        password = null;
        organization = null;
    }
    
    public void setAccessTokenContainer(AccessToken accessTokenContainer) {
        this.accessTokenContainer = accessTokenContainer;
    }
    
    public void setAccount(Account account) {
        this.account = account;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOrgFeatures(OrgFeatures orgFeatures) {
        this.orgFeatures = orgFeatures;
    }
    
    public void setPassword(Password password) {
        this.password = password;
    }
    
    public void setSecurityQuestions(ArrayList<ArrayList<Map<String, String>>> securityQuestions) {
        this.securityQuestions = securityQuestions;
    }
    
    public void setSite(Site site) {
        this.site = site;
    }
}
