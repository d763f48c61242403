/*
 * Reports the outcome of deleting one course assignment to a ResultCallback, and names the
 * assignment ID in the error messages it builds itself.
 */
package com.dalnotix.android.axis.learning.repository

import app.library.util.ResultCallback
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteTeamAssignedCourseCallback(
    private var callback: ResultCallback<Any>,
    private var assignedCourseId: String
) :
    Callback<NodeResponse<String>> {

    override fun onFailure(
        call: Call<NodeResponse<String>>,
        t: Throwable
    ) {
        // If the throwable has a message, that message alone is passed on; otherwise the text
        // includes the ID and the throwable's string form.
        callback.onError(
            t.message ?: "Failed to delete course assignment $assignedCourseId. $t"
        )
    }

    override fun onResponse(
        call: Call<NodeResponse<String>>,
        response: Response<NodeResponse<String>>
    ) {
        if (response.isSuccessful) {
            // A successful reply with a null body skips the callback entirely.
            response.body()?.let {
                callback.onSuccess(it.result)
            }
        } else {
            callback.onError(
                "Failed to delete course assignment $assignedCourseId - error code: ${response.code()}"
            )
        }
    }
}
