/*
 * When the task succeeds, builds an analytics user id from a new UUID and the internal org id that
 * getOrgId finds for slug in the remote-config list under "analytics_slugs". The id is stored only
 * when none is saved yet, the config is not blank and the slug matches. It is written both to
 * preferences and to the shared userId reference.
 */
package com.dalnotix.android.axis.analytics

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.dalnotix.android.axis.analytics.AnalyticsUtils.Companion.UNIQUE_USER_ID_KEY
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.UUID

private class CreateUserIdSuccessListener(
    private val analyticsUtils: AnalyticsUtils,
    private val remoteConfig: FirebaseRemoteConfig,
    private val sharedPref: SharedPreferences,
    private val slug: String,
    private val userId: Ref.ObjectRef<String>,
    private val callback: CallBackInterface<String?>
) : OnSuccessListener<Boolean> {
    override fun onSuccess(aBoolean: Boolean) {
        // This local shadows the userId property, so the reference is reached below as
        // this.userId.
        val userId = UUID.randomUUID().toString()
        val firebaseConfig = remoteConfig.getString(FIREBASE_REMOTE_CONFIG_ORG_LIST_KEY)
        if (!analyticsUtils.isUserIdSaved(sharedPref)) {
            val config =
                if (firebaseConfig.isNotBlank()) JSONObject(firebaseConfig) else null
            config?.let { configObj ->
                val internalOrgId = analyticsUtils.getOrgId(slug, configObj)

                internalOrgId?.let { orgId ->
                    val uuidValue = "$userId:$orgId"
                    val editor = sharedPref.edit()
                    editor.putString(UNIQUE_USER_ID_KEY, uuidValue)
                    editor.apply()
                    this.userId.element = uuidValue
                }
            }
        }
        // Called on every success, even when nothing was stored, with whatever the reference holds
        // at that point.
        callback.onSuccess(this.userId.element)
    }
}
