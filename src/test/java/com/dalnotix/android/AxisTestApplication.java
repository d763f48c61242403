package com.dalnotix.android;

/** The application in the axis flavor, for tests annotated @Config(application = AxisTestApplication.class). */
public class AxisTestApplication extends TestDalnotixApplication {

    @Override
    protected String flavor() {
        return "axis";
    }
}
