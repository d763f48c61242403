/*
 * Request body for a password reset email, carrying organization, site, email and username.
 */
package com.dalnotix.axis;

public class PasswordResetEmailRequest {
    public String organizationId;
    public String siteId;
    public String email;

    public String username;
}
