/*
 * Field names inside event definition files. EVENT_NAME is read by
 * getAnalyticsKeysForEventParamsPackage.
 */
package com.dalnotix.android.axis.analytics

enum class EventDetails(val key: String) {
    LOOKUP_KEY("lookupKey"),
    EVENT_NAME("eventName"),
    PARAM_KEY_VALUE("paramsKeyValue");
}
