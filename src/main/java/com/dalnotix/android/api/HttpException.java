/*
 * Carries the HTTP status code and parsed API response of a failed call as an IOException, and
 * checks whether the API status code in that response is a login-related error.
 */
package com.dalnotix.android.api;

import com.dalnotix.api.ApiErrorCode;
import com.dalnotix.api.Response;

import java.io.IOException;

public class HttpException extends IOException
{
    public Response response;
    public int statusCode;

    public HttpException(int statusCode, Response response)
    {
        this.response = response;
        this.statusCode = statusCode;
    }

    public Response getResponse ()
    {
        return response;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public boolean isAuthenticationError()
    {
        // With no status object there is no code to check, so the error is not treated as an
        // authentication error.
        if (null == response.status) {
            return false;
        } else {
            // Return true if any of the login-related errors come back.
            return ApiErrorCode.isKindOfError(response.status.statusCode, "AuthenticationRequired")
                    || response.status.statusCode.equals("InvalidCredentials")
                    || response.status.statusCode.equals("InvalidEmailAddress")
                    || response.status.statusCode.equals("InvalidAccessToken")
                    || response.status.statusCode.equals("KillSwitch");
        }
    }


}
