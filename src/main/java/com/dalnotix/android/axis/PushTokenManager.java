/*
 * Registers this device's Firebase instance-id token with the backend device API and keeps the
 * token the server returns in a private SharedPreferences file. Registration runs only after
 * Firebase supplies a token and only when the API client holds an access token; an earlier
 * registration call still pending is cancelled first. Deregistration clears the stored token
 * locally before asking the server to delete the device, and ignores the server's answer. getToken
 * reads the stored value, returning null when none is stored.
 */
package com.dalnotix.android.axis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalnotix.android.api.NodeHttpException;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.PushTokenResponse;

import app.login.AppContainer;
import app.api.v1.DeviceApi;
import app.library.util.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushTokenManager {

    public static final String TAG = PushTokenManager.class.getSimpleName();
    public static final String AXIS_PUSH_NOTIFICATION = "AxisPushNotification";
    public static final String AXIS_PUSH_NOTIFICATION_TOKEN = "AxisPushNotificationToken";

    public final String mAppBundleId;

    /**
     * The most recent registration call, kept so a later registration can cancel it.
     */
    public Call<NodeResponse<PushTokenResponse>> mCreateDeviceCall;

    public PushTokenManager(String appBundleId) {
        this.mAppBundleId = appBundleId;
    }

    public void registerTokenRequest(final Context applicationContext) {

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // Only success is handled; if Firebase cannot supply an instance id, nothing is registered
        // or stored.
        instanceId.getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
           @Override
           public void onSuccess(InstanceIdResult instanceIdResult) {
               String newToken = instanceIdResult.getToken();

               DeviceApi deviceApi = AppContainer.getInstance().getApiClient().getDeviceApi();

               // Without an access token no request is made and the stored token is left
               // unchanged.
               if (AppContainer.getInstance().getApiClient().hasAccessToken()) {
                   CreateDeviceRequest request = new CreateDeviceRequest(newToken, mAppBundleId);

                   // Cancelling the earlier call keeps a stale registration from overwriting the
                   // token stored by the newest one.
                   if (mCreateDeviceCall != null) {
                       mCreateDeviceCall.cancel();
                   }
                   mCreateDeviceCall = deviceApi.registerDevice(request);

                   mCreateDeviceCall.enqueue(new Callback<NodeResponse<PushTokenResponse>>() {
                       @Override
                       public void onResponse(Call<NodeResponse<PushTokenResponse>> call, Response<NodeResponse<PushTokenResponse>> response) {
                           NodeResponse<PushTokenResponse> responseBody = response.body();
                           // The value stored is the token from the server's response, not the
                           // Firebase token that was sent.
                           storePushNotificationToken(responseBody.result.token, applicationContext);

                       }

                       @Override
                       public void onFailure(Call<NodeResponse<PushTokenResponse>> call, Throwable t) {
                           // Failures only log the server's message when it is a
                           // NodeHttpException; the stored token is not changed.
                           if (t instanceof NodeHttpException) {
                               DebugLog.logVerbose(TAG, ((NodeHttpException) t).getErrorMessage());
                           }

                       }
                   });
               }
           }
        });
    }

    public void deregisterTokenRequest(String tokenId, Context applicationContext) {

        // Clearing first means getToken returns null from now on, even if the server delete below
        // fails.
        removePushNotificationToken(applicationContext);

        DeviceApi deviceApi = AppContainer.getInstance().getApiClient().getDeviceApi();

        Call<NodeResponse> deregisterCall = deviceApi.deleteDevice(tokenId);
        // Both callbacks are empty, so the result of the delete is not reported anywhere.
        deregisterCall.enqueue(new Callback<NodeResponse>() {
            @Override
            public void onResponse(Call<NodeResponse> call, Response<NodeResponse> response) {
            }

            @Override
            public void onFailure(Call<NodeResponse> call, Throwable t) {
            }
        });

    }

    public String getToken(Context applicationContext) {
        return applicationContext.getSharedPreferences(AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE).getString(AXIS_PUSH_NOTIFICATION_TOKEN, null);
    }

    public void storePushNotificationToken(String token, Context applicationContext) {
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE).edit();
        editor.putString(AXIS_PUSH_NOTIFICATION_TOKEN, token);
        // apply() writes to disk in the background, but reads through SharedPreferences in this
        // process see the new value at once.
        editor.apply();
    }

    public void removePushNotificationToken(Context applicationContext) {
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE).edit();
        editor.remove(AXIS_PUSH_NOTIFICATION_TOKEN);
        editor.apply();
    }
}
