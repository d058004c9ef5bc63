/*
 * Android application class whose onCreate keeps a static reference to the running instance, after
 * the framework's own setup has finished.
 */
package com.norrilin.mobilesdk;

import android.app.Application;

public class ManageApp extends Application {
    private static ManageApp instance;
    private static final String TAG = ManageApp.class.getName();

    public ManageApp() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
       instance = this;
    }


}
