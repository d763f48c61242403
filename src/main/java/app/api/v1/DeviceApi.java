/*
 * Registers and removes devices on relative paths under the base URL; registration returns
 * push-token data, while removal uses a raw NodeResponse with no type argument.
 */
package app.api.v1;

import com.dalnotix.api.NodeResponse;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.PushTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DeviceApi {

    @POST("devices")
    Call<NodeResponse<PushTokenResponse>> registerDevice(@Body CreateDeviceRequest createDeviceRequest);

    @DELETE("devices/{deviceId}")
    Call<NodeResponse> deleteDevice(@Path("deviceId") String deviceId);

}
