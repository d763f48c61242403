/*
 * Holds the result of a token request: user id, access and refresh tokens, user key, reset token
 * and three account-state flags. Nested types carry the parameters for refreshing a token and for
 * creating one with credentials and device details.
 */
package com.dalnotix.s9object;

public class AccessToken
{
    public static class RefreshParams {
        public String grantType;
        public String accessToken;
        public String refreshToken;
    }



    public static class CreateParam {
        /**
         * Defaults to the password grant, which pairs with the username and password fields below.
         */
        public String grantType = "password";
        public String username;
        public String password;
        public String organizationId;
        public String siteId;

        public String deviceId;
        public String deviceType;
    }
    
    
    // post result
    public String userId;
    public String accessToken;
    public String refreshToken;
    public String userKey;
    public String passwordResetToken;

    public boolean passwordResetNeeded;
    public boolean securityQuestionsNeeded;
    public boolean passwordExpired;

    public AccessToken(){}
    /**
     * Copies all eight fields, reading user id and access token through getters and the rest
     * directly. A null argument throws NullPointerException.
     */
    public AccessToken(AccessToken accessToken){
        this.userKey= accessToken.userKey;
        this.userId = accessToken.getUserId();
        this.accessToken = accessToken.getAccessToken();
        this.refreshToken = accessToken.refreshToken;
        this.passwordResetToken = accessToken.passwordResetToken;
        this.passwordResetNeeded = accessToken.passwordResetNeeded;
        this.passwordExpired = accessToken.passwordExpired;
        this.securityQuestionsNeeded = accessToken.securityQuestionsNeeded;

    }

    public String getAccessToken() {
        return accessToken;
    }
    public String getUserId() {
        return userId;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
