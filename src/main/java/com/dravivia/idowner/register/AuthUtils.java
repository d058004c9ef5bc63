/*
 * Keeps per-install settings in one SharedPreferences file: the selected environment, a random
 * UUID for each email-and-key pair, a per-environment flag for each device ID, and the last
 * recorded version code. Each getter reads with a default. getEnvironment also writes its result
 * back, and both notification-flag methods call it, so reading a flag can store the default
 * environment. Most writes use apply, which returns before the disk write finishes, while the
 * version setter and the clear use commit, which writes before returning.
 */
package com.dravivia.idowner.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dravivia.idowner.IdOwnerApplication;

import java.util.UUID;

/**
 * Authentication utility functions to retrieve and store the
 * Crypto Number identity device ID and related settings in SharedPreferences.
 */
public class AuthUtils {

    private static final String PREFERENCES_NAME = "label";

    private static final String PREF_KEY_ENVIRONMENT = "environment";
    private static final IdOwnerApplication.Environment DefaultEnvironment = IdOwnerApplication.Environment.PRODUCTION;

    private static final String PREF_KEY_VERSION_UPDATE = "version-update";

    private static final String PREF_KEY_FORMAT_CN_DEVICEID = "%s-cnDeviceId-%s";
    private static final String PREF_KEY_FORMAT_NOTIFICATION_TOKEN = "%s-notificationToken-%s";

    private static SharedPreferences getSharedPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(PREFERENCES_NAME, 0);
    }
    private static Editor getSharedEditor(Context context) {
        return getSharedPrefs(context).edit();
    }

    public static IdOwnerApplication.Environment getEnvironment(Context context) {
        SharedPreferences sharedPrefs = getSharedPrefs(context);

        String defaultValue = DefaultEnvironment.name();
        String envStr = sharedPrefs.getString(PREF_KEY_ENVIRONMENT, defaultValue);
        // valueOf throws IllegalArgumentException if the stored string names no Environment
        // constant.
        IdOwnerApplication.Environment env = IdOwnerApplication.Environment.valueOf(envStr);

        // Writing the value back stores the PRODUCTION default on the first read, so later reads
        // find an explicit entry.
        setEnvironment(context, env);
        return env;
    }

    public static void setEnvironment(Context context, IdOwnerApplication.Environment env) {
        Editor editor = getSharedPrefs(context).edit();
        editor.putString(PREF_KEY_ENVIRONMENT, env.name());
        editor.apply();
    }

    /**
     * Gets the crypto number "device ID" stored for the given email address and key. If
     * one doesn't exist, creates one and stores it.
     * @param context context
     * @param emailAddress the email address the device ID belongs to
     * @param key The key to differentiate different cnDeviceIds.
     * @return the stored or newly created cn device id
     */
    public static String getCnDeviceId(Context context, String emailAddress, String key) {

        SharedPreferences sharedPrefs = getSharedPrefs(context);
        // The key joins the email and key around "-cnDeviceId-", so each pair gets its own ID.
        String deviceIdKey = getCnDeviceIdKey(emailAddress, key);
        String deviceId = sharedPrefs.getString(deviceIdKey, null);

        // A blank stored value counts as missing and is replaced, so callers never receive an
        // empty ID.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = generateCnDeviceId();
            // The new UUID is written with apply, so it is returned at once while the write
            // finishes in the background.
            setCnDeviceId(context, emailAddress, key, deviceId);
        }
        return deviceId;
    }
    protected static void setCnDeviceId(Context context, String emailAddress, String key, String deviceId) {
        Editor sharedEditor = getSharedEditor(context);
        sharedEditor.putString(getCnDeviceIdKey(emailAddress, key), deviceId).apply();
    }

    private static String generateCnDeviceId() {
        return UUID.randomUUID().toString();
    }

    private static String getCnDeviceIdKey(String emailAddress, String key) {
        return String.format(PREF_KEY_FORMAT_CN_DEVICEID, emailAddress, key);
    }

    public static boolean getSubmitNotificationToken(Context context, String cnDeviceId) {
        SharedPreferences sharedPrefs = getSharedPrefs(context);

        IdOwnerApplication.Environment env = getEnvironment(context);

        // This concatenation gives the same key as getNotificationTokenKey. For example,
        // environment PRODUCTION and ID abc give "PRODUCTION-notificationToken-abc", so the getter
        // and setter share one entry.
        String envCnDeviceIdKey = env.name() + "-notificationToken-" + cnDeviceId;
        // With no stored entry, the flag defaults to true.
        return sharedPrefs.getBoolean(envCnDeviceIdKey, true);
    }

    public static void setSubmitNotificationToken(Context context, String cnDeviceId, boolean getNotificationToken) {

        IdOwnerApplication.Environment env = getEnvironment(context);
        String envCnDeviceIdKey = getNotificationTokenKey(env, cnDeviceId);

        getSharedEditor(context).putBoolean(envCnDeviceIdKey, getNotificationToken).apply();

    }

    private static String getNotificationTokenKey(IdOwnerApplication.Environment environment, String cnDeviceId) {
        return String.format(PREF_KEY_FORMAT_NOTIFICATION_TOKEN, environment.name(), cnDeviceId);
    }


    /**
     * Returns 0 until setVersionUpdatedTo has run, and again after clearSharedPreferences.
     */
    public static int getVersionUpdatedTo(Context context) {
        return getSharedPrefs(context).getInt(PREF_KEY_VERSION_UPDATE, 0);
    }

    public static void setVersionUpdatedTo(Context context, int versionCode) {

        // commit blocks until the value is written, unlike the apply calls elsewhere.
        getSharedEditor(context).putInt(PREF_KEY_VERSION_UPDATE, versionCode).commit();
    }

    /**
     * Removes every key in the file, so the environment reverts to PRODUCTION and the next
     * getCnDeviceId call creates a fresh UUID.
     */
    public static void clearSharedPreferences(Context context) {
        Editor editor = getSharedEditor(context);
        editor.clear();
        editor.commit();
    }
}
