package com.dalnotix.api;

/**
 * Observer interface for authentication errors
 */
public interface AuthErrorObserver {
     /**
     * Invoked when the application's access token is invalid or has expired
     */
    public void onInvalidOrExpiredAccessToken();

    /**
     * Invoked when the device was deregistered remotely and the supplied access token is no
     * longer recognized.
     */
    public void onDeviceRemotelyDeregistered();

    /**
     * Invoked when the user has exceeded the number of allowed device registrations.
     */
    public void onDeviceLimitExceeded();

    /**
     * Invoked when the user's login or registration was rejected because the app is not
     * enabled for the specified site (or the site does not exist).
     */
	public void onInvalidSite();
	
	/**
     * Invoked when the user's login was rejected because the login credentials entered are invalid.
     */
    public void onInvalidUserCredentials();

    /**
     * Invoked when the device is denylisted and cannot be used to access the app.
     */
    public void onDeviceBanned();
	
	/**
	 * Invoked when the user's ability to login or register with the current access token is
	 * disabled by a kill switch.
	 */  
	public void onKillSwitch();


    /**
     * Invoked when response status does not match cases listed above
     */
    public void onUnknownAuthError(NodeError nodeError);

    /**
     * Invoked when the response status does not match the cases listed above.
     */
    public void onUnknownAuthError(Response.Status status);
}
