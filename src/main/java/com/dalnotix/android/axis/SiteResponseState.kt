/*
 * Pairs a status with an optional string resource id; only the error factory sets the id.
 */
package com.dalnotix.android.axis

import com.dalnotix.android.axis.SiteResponseStatus.*

data class SiteResponseState(val status:SiteResponseStatus, val stringId:Int? = null){
    companion object{
        val LOADING = SiteResponseState(RUNNING)
        val LOADED = SiteResponseState(SUCCESS)
        fun error(stringId:Int) = SiteResponseState(ERROR, stringId)
    }
}
