/*
 * Static helpers for the SDK: a network check, three process-wide Drawable slots, memory info, and
 * device checks that compare model, manufacturer and device strings against fixed values. The
 * camera check queries camera characteristics through the camera2 service. The log helper has an
 * empty body, so every message passed to it is discarded. All members are static and hold no
 * per-instance state.
 */
package com.norrilin.mobilesdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class Utils {

    private static final String className = "com.norrilin.mobilesdk.util.Utils";
    /**
     * These slots are static, so one value is shared by all callers in the process and stays until
     * it is replaced through its setter.
     */
    private static Drawable firstDrawable;
    private static Drawable secondDrawable;
    private static Drawable thirdDrawable;
    private static final List<String> blacklistedModels = Arrays.asList("GT-I9300");
    private static final List<String> exemptModels = Arrays.asList(new String[0]);

    public static void log(String name, String msg) {
    }

    /**
     * The result is true while the active network is connected or still connecting, and false when
     * there is no active network at all.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static Drawable getFirstDrawable() {
        return firstDrawable;
    }

    public static void setFirstDrawable(Drawable firstDrawable) {
        Utils.firstDrawable = firstDrawable;
    }

    public static Drawable getSecondDrawable() {
        return secondDrawable;
    }

    public static void setSecondDrawable(Drawable secondDrawable) {
        Utils.secondDrawable = secondDrawable;
    }

    public static Drawable getThirdDrawable() {
        return thirdDrawable;
    }

    public static void setThirdDrawable(Drawable thirdDrawable) {
        Utils.thirdDrawable = thirdDrawable;
    }

    /**
     * Only on API 23 and later, and only for models other than the two excluded ones, can this
     * return true. One listed model returns true at once. Otherwise it returns true on the first
     * front-facing camera that reports FULL hardware level. Older APIs, a CameraAccessException,
     * or no matching camera give false.
     */
    public static Boolean hasLegacyBackCamera(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!(Build.MODEL.equals("Nexus 9") || Build.MODEL.equals("Nexus 5X")))
            {
                if(Build.MODEL.equals("Nexus 6P"))
                {
                    return true;
                }
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                try
                {
                    for (String cameraId : manager.getCameraIdList()) {
                            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                            Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                            if (cOrientation != null && (cOrientation.intValue() == CameraCharacteristics.LENS_FACING_FRONT))
                            {
                                if(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                                {
                                    return true;
                                }
                                else
                                {
                                    // The log call has no effect because log is empty.
                                    log("Img", "INFO_SUPPORTED_HARDWARE_LEVEL " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                                }
                            }
                        }
                }
                catch (CameraAccessException e) {}
            } }
        return false;
    }

    /**
     * The model is trimmed and upper-cased, then checked for either of two model-code prefixes.
     * When both appear, the first prefix is checked. The decision then rests on hasVariantSuffix,
     * so a prefix alone does not match.
     */
    public static boolean isGalaxyS7() {
        if (Build.MODEL != null) {
            String model = Build.MODEL.trim().toUpperCase();
            if (!model.equalsIgnoreCase("") && (model.contains("SM-G935") || model.contains("SM-G930"))) {
                if (model.indexOf("SM-G935") != -1)
                {
                    return hasVariantSuffix(model, "SM-G935");
                }
                else if (model.indexOf("SM-G930") != -1)
                {
                    return hasVariantSuffix(model, "SM-G930");
                }
                else
                {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isNexusTablet() {
        return Build.MODEL.equalsIgnoreCase("Nexus 9") || Build.MODEL.equalsIgnoreCase("Nexus 10");
    }

    /**
     * True when either the manufacturer check or the manufacturer-plus-device check below matches.
     */
    public static boolean isProblematicDevice() {
        return isElephone() || isSonyXperia();
    }

    public static boolean isElephone() {
        if(Build.MANUFACTURER.equalsIgnoreCase("Elephone"))
        {
            return true;
        }
        return false;
    }

    public static boolean isMotorolaShamu() {
        return  Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.DEVICE.equalsIgnoreCase("shamu");
    }

    /**
     * Both sides are lower-cased, so the manufacturer must contain the name and either the device
     * or the model must contain the series name, whatever the case.
     */
    public static boolean isSonyXperia() {
        return Build.MANUFACTURER.toLowerCase().contains("sony") && (Build.DEVICE.toLowerCase().contains("xperia") || Build.MODEL.toLowerCase().contains("xperia"));
    }

    /**
     * Reads the character right after the last occurrence of the prefix. A, P, or V match, and R
     * matches only when followed by 4. Example: prefix plus "R4" has a length greater than
     * suffixIndex+1 and the two characters are "R4", so it matches. A model that ends right after
     * the prefix, or right after a lone R, gives false.
     */
    private static boolean hasVariantSuffix(String model, String prefix) {
        int suffixIndex = model.lastIndexOf(prefix) + prefix.length();
        if (model.length() > suffixIndex && (model.substring(suffixIndex, suffixIndex + 1).equalsIgnoreCase("A") || model.substring(suffixIndex, suffixIndex + 1).equalsIgnoreCase("P") || model.substring(suffixIndex, suffixIndex + 1).equalsIgnoreCase("V") || (model.substring(suffixIndex, suffixIndex + 1).equalsIgnoreCase("R") && model.length() > suffixIndex + 1 && model.substring(suffixIndex, suffixIndex + 2).equalsIgnoreCase("R4")))) {
            return true;
        }
        return false;
    }

    /**
     * Fills a new MemoryInfo from the activity manager, so the values are a snapshot taken at call
     * time.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity
                .getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
