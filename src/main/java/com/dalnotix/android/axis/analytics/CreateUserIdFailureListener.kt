/*
 * Turns a Play services task failure into a CallBackInterface failure, replacing the exception
 * with a fixed message.
 */
package com.dalnotix.android.axis.analytics

import com.google.android.gms.tasks.OnFailureListener

private class CreateUserIdFailureListener(private val callback: CallBackInterface<String?>) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        callback.onFailure("FAILED TO GET REMOTE CONFIGS FOR ANALYTICS ORG LIST")
    }
}
