/*
 * Stand-in for the app's backend API (the real one can't be had): an error answer, sent as
 * {status:{statusCode,statusMsg,statusDetails}, error:{message}, info:{status,code,...}} so that
 * both the core reader (Response.status) and the node reader (NodeError) find their fields.
 */
package com.dalnotix.stubserver;

import com.google.gson.JsonObject;

final class ApiError extends RuntimeException {
    final int http;
    final String code;
    /** Goes to status.statusDetails. */
    final JsonObject details = new JsonObject();
    /** Extra fields for the info object (e.g. deviceCount, canDeregisterAll, accessToken). */
    final JsonObject info = new JsonObject();

    ApiError(int http, String code, String message) {
        super(message);
        this.http = http;
        this.code = code;
    }

    static ApiError notFound(String what) {
        return new ApiError(404, "ResourceNotFound", "Not found: " + what);
    }

    static ApiError bad(String message) {
        return new ApiError(400, "InvalidRequest", message);
    }

    static ApiError denied(String message) {
        return new ApiError(403, "PermissionDenied", message);
    }
}
