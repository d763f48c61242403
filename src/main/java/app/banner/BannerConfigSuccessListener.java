/*
 * Handles a completed remote-config fetch: it reads the banner setting, parses it as a JSON array
 * and passes the first element to the callback as a BannerMessageDetails. Any JSON error goes to
 * the callback's failure path instead.
 */
package app.banner;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalnotix.android.axis.analytics.CallBackInterface;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BannerConfigSuccessListener<TResult> implements OnSuccessListener<Boolean> {
    public final CallBackInterface callback;
    public final FirebaseRemoteConfig remoteConfig;

    public BannerConfigSuccessListener(FirebaseRemoteConfig remoteConfig, CallBackInterface callBackInterface) {
        this.remoteConfig = remoteConfig;
        this.callback = callBackInterface;
    }

    @Override
    public final void onSuccess(Boolean bool) {
        String configValue = this.remoteConfig.getString("bannerMessage_key");
        Intrinsics.checkNotNullExpressionValue(configValue, "remoteConfig.getString(F\u2026TE_CONFIG_BANNER_MESSAGE)");
        try {
            // Throws JSONException when the value isn't array text, when the array is empty or
            // when its first element isn't an object; each case ends in onFailure.
            JSONObject jsonObject = new JSONArray(configValue).getJSONObject(0);
            // Missing keys don't throw: optBoolean falls back to false and optString to an empty
            // string.
            boolean optBoolean = jsonObject.optBoolean("shouldDisplay");

            String message = jsonObject.optString("message");
            String targetApiLevel = jsonObject.optString("targetAPILevel");
            Intrinsics.checkNotNullExpressionValue(message, "message");
            BannerMessageDetails bannerMessageDetails = new BannerMessageDetails(optBoolean, message, targetApiLevel);
            this.callback.onSuccess(bannerMessageDetails);
        } catch (JSONException exception) {
            this.callback.onFailure("JSONException: " + exception.getLocalizedMessage());
        }
    }
}
