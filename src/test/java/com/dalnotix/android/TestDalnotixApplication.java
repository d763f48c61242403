package com.dalnotix.android;

/**
 * The application Robolectric starts in the tests and in the README's start command: DalnotixApplication
 * itself, with the flavor chosen and the endpoint setting pointed at a fresh stub server before its
 * onCreate runs (Robolectric picks a class named Test + the application's name by itself).
 */
public class TestDalnotixApplication extends DalnotixApplication {

    /** The flavor this run starts in: "public" (the map as it stands) or "axis". */
    protected String flavor() {
        return System.getProperty("app.flavor", "public");
    }

    @Override
    public void onCreate() {
        AppHarness.beforeStart(this, flavor());
        super.onCreate();
    }
}
