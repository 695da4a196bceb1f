/*
 * Holds the running Application in a static field and reads server URL templates and referrer
 * header values from Firebase Remote Config. onCreate stores the instance and installs the XML
 * defaults. After that, every getter returns the activated remote value when there is one, and the
 * default otherwise. The getters read through config on each call, so a newly activated fetch
 * shows up in later calls without a restart.
 */
package com.torlavan.app.musicdownloader;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The application. The music servers' URL templates are remote config values; their defaults are
 * in res/xml/remote_config_defaults.xml.
 */
public class App extends Application {
    /**
     * Null until onCreate runs; getInstance and application both return this same field.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public static App application() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installed at start so that keys with no remote value still resolve to the XML values.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    private static String config(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public String getSecondServerUrl() {
        return config("second_server_url");
    }

    public String getSecondServerReferrerHeader() {
        return config("second_server_referrer");
    }

    public String getThirdServerUrl() {
        return config("third_server_url");
    }

    public String getThirdServerReferrerHeader() {
        return config("third_server_referrer");
    }

    public String getThirdServerImageUrl() {
        return config("third_server_image_url");
    }

    public String getSixthServerUrl() {
        return config("sixth_server_url");
    }

    public String getSeventhServerUrl() {
        return config("seventh_server_url");
    }

    public String getEightServerUrl() {
        return config("eight_server_url");
    }

    public String getEighthServerUrl() {
        return config("eighth_server_url");
    }

    public String getNineServerUrl() {
        return config("nine_server_url");
    }

    public String getTenServerUrl() {
        return config("ten_server_url");
    }
}
