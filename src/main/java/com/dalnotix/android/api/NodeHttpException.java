/*
 * Wraps an HTTP status code and a parsed node error as an IOException; the message and
 * unauthorized checks return null or false unless both the node error and its inner error are
 * present.
 */
package com.dalnotix.android.api;

import com.dalnotix.api.NodeError;

import java.io.IOException;
import java.net.HttpURLConnection;

public class NodeHttpException extends IOException
{
    public NodeError nodeError;
    public int statusCode;

    public NodeHttpException(int statusCode, NodeError nodeError)
    {
        this.nodeError = nodeError;
        this.statusCode = statusCode;
    }

    public NodeError getNodeError ()
    {
        return nodeError;
    }

    public String getErrorMessage ()
    {
        if (!hasError()) return null;
        return nodeError.error.message;
    }

    public final boolean hasError()
    {
        return nodeError != null && nodeError.error != null;
    }

    /**
     * Both an error body and a 401 status are required.
     */
    public boolean isUnauthorized() {
        if (!hasError()) return false;
        return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }


}
