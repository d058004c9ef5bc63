/*
 * Application subclass that exposes a static instance through getInstance and offers a helper that
 * turns a JSON array of numbers into bytes.
 */
package com.norrilin.mobilesdk.util;

import android.app.Application;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application class that keeps a shared instance of itself.
 */
public class ManageApp extends Application {
    private static final String TAG = ManageApp.class.getName();

    /**
     * Before onCreate runs this returns the instance built by the field initializer, which has no
     * Android context attached.
     */
    public static ManageApp getInstance() {
        if (ManageApp.instance == null) {
            ManageApp.instance = new ManageApp();
        }
        return ManageApp.instance;
    }

    private static ManageApp instance = new ManageApp();

    public ManageApp() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the eagerly built instance with the one the system created.
        instance = this;

    }

    public byte[] readByteArray(JSONObject json, String label) {
        byte[] buffer = null;
        try {
            JSONArray jsonArray;
            jsonArray  =json.getJSONArray(label);
            buffer=new byte[jsonArray.length()];
            for(int i=0; i<jsonArray.length();i++){
                // Each value is narrowed to one byte, so 255 becomes -1 and 256 becomes 0.
                buffer[i] = (byte)jsonArray.getInt(i);
            }
        } catch (JSONException e){
            Log.w(TAG, "Could not read byte array for label " + label, e);
            buffer = null;
        }
        return buffer;
    }

}
