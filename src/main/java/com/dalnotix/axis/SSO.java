/*
 * Pairs a refresh token string with an AccessToken object.
 */
package com.dalnotix.axis;

import com.dalnotix.s9object.AccessToken;

public class SSO
{
    public String refreshToken;
    public AccessToken accessToken;
}
