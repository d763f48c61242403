/*
 * Immutable error record for a task: a numeric code plus, depending on the constructor, either a
 * causing throwable or an HTTP status with an API status. Fields a constructor does not take stay
 * 0 or null, so callers must check which kind they hold.
 */
package app.content.download;

import com.dalnotix.api.Response;

/** TaskError details */
public class TaskError {
    public final int errorCode;
    public final int httpStatus;
    public final Response.Status apiStatus;
    public final Throwable error;

    public TaskError(int errorCode) {
        this.errorCode = errorCode;
        error = null;
        httpStatus = 0;
        apiStatus = null;
    }

    public TaskError(int errorCode, Throwable error) {
        this.errorCode = errorCode;
        this.error = error;
        this.httpStatus = 0;
        this.apiStatus = null;
    }

    public TaskError(int errorCode, int httpStatus, Response.Status apiStatus) {
        this.errorCode = errorCode;
        error = null;
        this.httpStatus = httpStatus;
        this.apiStatus = apiStatus;
    }

    @Override
    public String toString() {
        return "errorCode=" + errorCode
            + ", httpStatus=" + httpStatus
            + ", apiStatus=" + apiStatus
            + ", error=" + error;
    }
}
