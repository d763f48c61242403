/*
 * Request body that sets a user's password from a hashed value and a token.
 */
package com.dalnotix.axis;

public class SetPasswordWithTokenRequest {
    public String hashedPassword;
    public String token;
    public String userId;
}
