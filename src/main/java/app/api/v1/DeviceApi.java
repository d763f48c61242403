package app.api.v1;

import com.dalnotix.api.NodeResponse;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.PushTokenResponse;

import n.Call;
import n.z.Body;
import n.z.DELETE;
import n.z.POST;
import n.z.Path;

public interface DeviceApi {

    @POST("devices")
    Call<NodeResponse<PushTokenResponse>> registerDevice(@Body CreateDeviceRequest createDeviceRequest);

    /**
     * The deviceId is URL-encoded into one path segment, so a slash in it cannot add a path level.
     */
    @DELETE("devices/{deviceId}")
    Call<NodeResponse> deleteDevice(@Path("deviceId") String deviceId);

}
