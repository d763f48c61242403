/*
 * Checked IOException type for requests needing authentication; the constructor keeps nothing from
 * the response.
 */
package com.dalnotix.android.api;

import java.io.IOException;

import okhttp3.Response;

public class AuthenticationRequiredException extends IOException
{
    public AuthenticationRequiredException(Response userResponse)
    {

    }
}
