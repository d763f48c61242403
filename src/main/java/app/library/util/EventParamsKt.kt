/*
 * Turns analytics event configuration from JSON arrays into maps keyed by each entry's lookup key.
 * One map gives the event name and a parameter Bundle, and the other gives the event name alone.
 */
package app.library.util

import android.os.Bundle
import com.dalnotix.android.axis.analytics.AnalyticsUtils
import com.dalnotix.android.axis.analytics.EventDetails
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun toBundle(params: JSONObject): Bundle {
    val bundle = Bundle()

    // Each value is stored with putString. A key whose lookup throws JSONException is logged and
    // left out of the Bundle.
    for (key in params.keys()) {
        try {
            bundle.putString(key, params.get(key) as String)
        } catch (e: JSONException) {
            e.printStackTrace()
            DebugLog.logVerbose(AnalyticsUtils::class.java.name, "Failed to create Bundle for: $key ")
        }
    }
    return bundle
}

@Throws(JSONException::class)
fun toEventBundles(eventName: String, jsonArray: JSONArray) : HashMap<String, Pair<String?, Bundle>> {
    val eventBundles = HashMap<String, Pair<String?, Bundle>>()
    for (i in 0 until jsonArray.length()) {
        val event = jsonArray.getJSONObject(i)
        val lookupKey = event.optString(EventDetails.LOOKUP_KEY.key)
        // getJSONObject throws if the parameter object is missing, and that exception leaves this
        // function.
        val paramBundle = toBundle(event.getJSONObject(EventDetails.PARAM_KEY_VALUE.key))
        // A repeated lookup key overwrites the earlier entry, so the last one in the array wins.
        // Every entry gets the same eventName.
        eventBundles[lookupKey] = Pair(eventName, paramBundle)
    }
    return eventBundles
}

fun toEventNames(jsonArray: JSONArray) : HashMap<String, String?> {
    val eventDetails = HashMap<String, String?>()
    for (i in 0 until jsonArray.length()) {
        val json = jsonArray.getJSONObject(i)
        val lookupKey = json.optString(EventDetails.LOOKUP_KEY.key)
        val eventName = json.optString(EventDetails.EVENT_NAME.key)
        eventDetails[lookupKey] = eventName
    }
    return eventDetails
}
