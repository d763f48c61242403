/*
 * Request body that registers a device token with an app bundle id. Its type always starts as
 * "android".
 */
package com.dalnotix.axis;

public class CreateDeviceRequest
{
    public static final String DEVICE_TYPE = "android";
    public String type = DEVICE_TYPE;
    public String token;
    public String appBundleId;
    
    public CreateDeviceRequest(String token, String appBundleId)
    {
        super();
        this.token = token;
        this.appBundleId = appBundleId;
    }
    
}
