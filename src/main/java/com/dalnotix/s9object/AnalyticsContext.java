/*
 * Describes the app and device that analytics come from: agent, app id and version, device id and
 * type, source revision, system version, and hardware details such as manufacturer, model and
 * display metrics.
 */
package com.dalnotix.s9object;

public class AnalyticsContext
{
    public String agent;
    public String appIdentifier;
    public String appVersion;
    public String deviceType;
    public String deviceId;
    public String sourceRevision;
    public String systemVersion;

    public String brand;
    public String device;
    public String displayMetrics;
    public String hardwareCodename;
    public String manufacturer;
    public String model;
    
    /**
     * Boxed so it can be null when unknown, which keeps that case apart from false.
     */
    public Boolean isDeregistered;

    /**
     * Copy constructor
     */
    public AnalyticsContext(AnalyticsContext analyticsContext)
    {
        // Copies all fourteen fields one by one. Each is a String or a Boolean, so the copy shares
        // only immutable values and can be changed without affecting the source.
        this.agent = analyticsContext.agent;
        this.appIdentifier = analyticsContext.appIdentifier;
        this.appVersion = analyticsContext.appVersion;
        this.deviceType = analyticsContext.deviceType;
        this.deviceId = analyticsContext.deviceId;
        this.sourceRevision = analyticsContext.sourceRevision;
        this.systemVersion = analyticsContext.systemVersion;
        this.brand = analyticsContext.brand;
        this.device = analyticsContext.device;
        this.displayMetrics = analyticsContext.displayMetrics;
        this.hardwareCodename = analyticsContext.hardwareCodename;
        this.manufacturer = analyticsContext.manufacturer;
        this.model = analyticsContext.model;
        this.isDeregistered = analyticsContext.isDeregistered;
    }

    /**
     * Empty constructor.
     */
    public AnalyticsContext(){}
}
