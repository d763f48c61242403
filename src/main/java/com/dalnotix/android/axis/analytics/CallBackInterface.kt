/*
 * Two-outcome callback: onSuccess carries a T, and onFailure carries a message.
 */
package com.dalnotix.android.axis.analytics

interface CallBackInterface<T> {
    fun onSuccess(obj: T)
    fun onFailure(message: String)
}
