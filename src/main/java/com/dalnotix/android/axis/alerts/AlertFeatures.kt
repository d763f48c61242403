/*
 * Builds the list of alert features an organisation has switched on, checking each enum entry's
 * featureName against the organisation's enabled features, in declaration order.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.axis.OrgFeatures
import kotlin.jvm.JvmStatic

enum class AlertFeatures(val featureName:String){
    LP_ALERTS("enableNotifications"),
    FEEDBACK("enableFeedbackNotifications");
    companion object{
        @JvmStatic
        fun enabledAlertFeatures(orgFeatures: OrgFeatures?):List<AlertFeatures>{
            val orgEnabledFeatures = orgFeatures?.enabledFeatures?.toList()
            val finalList = mutableListOf<AlertFeatures>()
            values().forEach {
                // A null organisation or feature list gives null here, not true, so the result is
                // then empty.
                if(orgEnabledFeatures?.contains(it.featureName) == true){
                    finalList.add(it)
                }
            }
            return finalList
        }
    }
}
