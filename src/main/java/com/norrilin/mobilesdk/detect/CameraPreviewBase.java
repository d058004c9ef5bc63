/*
 * Base SurfaceView for a camera preview. When the surface is created it takes the shared camera
 * from AppContext and wires itself in as preview callback and display, and when the surface is
 * destroyed it releases the camera. Every surfaceChanged goes through the abstract
 * applyPreviewSize, which subclasses build from the helpers here. findBestPreviewSize and
 * findPictureSize fill previewSize and pictureSize, adjustSurfaceLayoutSize2 resizes the view, and
 * applyCameraParameters pushes orientation, focus mode and sizes to the camera. reentryDepth and
 * layoutApplied are shared with the subclass so it can tell a first layout pass from a deferred or
 * nested one.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.util.Utils;

import java.io.IOException;
import java.util.List;

/**
 * One view serves all five callback interfaces; the surface callback is registered in the
 * constructor and the preview callback in surfaceCreated.
 */
public abstract class CameraPreviewBase extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, ComponentCallbacks, Camera.AutoFocusCallback {
    public enum LayoutMode {FitToParent, NoBlank}
    private static final String TAG = "com.norrilin.mobilesdk.detect.CameraPreviewBase";
    protected Camera camera;
    protected SurfaceHolder surfaceHolder;
    protected PictureTakenListener pictureListener;
    protected Activity activity;
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    /**
     * Nesting depth of surfaceChanged: 1 during a normal call, 2 when applyPreviewSize retries
     * through surfaceChanged after startPreview failed.
     */
    protected int reentryDepth = 0;
    /**
     * A negative value means no centering; adjustParams only sets margins around centerX and
     * centerY once centerX is 0 or more.
     */
    protected int centerX = -1;
    protected int centerY;
    protected int resizeWidth;
    protected int resizeHeight;
    protected int cardType = -1;
    protected List<Camera.Size> previewSizes;
    protected List<Camera.Size> pictureSizes;
    protected Camera.Size previewSize;
    protected Camera.Size pictureSize;
    protected LayoutMode layoutMode;
    protected PreviewReadyCallback readyCallback = null;
    /**
     * True between a layout pass that resized the view and the following surfaceChanged. It is
     * cleared after parameters are applied and when the surface is destroyed, so the next change
     * selects sizes again.
     */
    protected boolean layoutApplied = false;
    /**
     * Set by findBestPreviewSize and not cleared in this class; while it is true,
     * adjustSurfaceLayoutSize2 keeps the available size instead of the scaled one.
     */
    protected boolean previewSizeFound;
    protected Camera.Parameters cameraParameters;
    /**
     * Starts from the system autofocus feature flag and is cleared in applyCameraParameters when
     * the camera lists none of the three preferred focus modes.
     */
    protected boolean autoFocusSupported;
    protected boolean tapToFocus;
    protected int cameraIndex = -1;

    public CameraPreviewBase(Activity activity, LayoutMode layoutMode, int cameraIndex, int cardType, int resizeWidth, int resizeHeight, PictureTakenListener pictureTakenListener) {
        super(activity); // Always necessary
        this.activity = activity;
        this.layoutMode = layoutMode;
        this.cameraIndex = cameraIndex;
        this.cardType = cardType;
        this.setResizeWidth(resizeWidth);
        this.setResizeHeight(resizeHeight);
        this.pictureListener = pictureTakenListener;
        // Registering for surface callbacks is what drives all camera setup; nothing touches the
        // camera before surfaceCreated.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Utils.log("CameraPreviewBase", "surfaceCreated(SurfaceHolder" + holder + ")");
        try {
            // AppContext owns the camera; this view borrows it and hands it back through
            // releaseCamera. When it returns null, sizes and parameters stay unset, so subclass
            // code has to check camera before using them.
            camera = AppContext.getInstance().getCamera();
            if (camera != null)
            {
            cameraParameters = camera.getParameters();
            previewSizes = cameraParameters.getSupportedPreviewSizes();
            pictureSizes = cameraParameters.getSupportedPictureSizes();
            autoFocusSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

            camera.setPreviewCallback(this);
            // Binding the holder has to come before any startPreview, which happens later in
            // applyPreviewSize.
            camera.setPreviewDisplay(surfaceHolder);
            }
        }
        catch (IOException e) {
            Utils.log("CameraPreviewBase", e.getMessage());
            // On failure the shared camera is handed back to AppContext.
            AppContext.getInstance().releaseCamera();
        }
    }

    // called when x or y dimensions of surface has changed
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height)   {
        Utils.log("CameraPreviewBase", "surfaceChanged(SurfaceHolder" + holder + "int format " + format + "int width " + width + "int height " + height + ")");
        // The counter lets applyPreviewSize tell an outer call (depth 1) from a retry it started
        // itself (depth 2). It must be decremented after the call returns, so that the next outer
        // call is again seen at depth 1.
        reentryDepth++;
        applyPreviewSize(width, height);
        reentryDepth--;
    }


    /**
     * Find the best preview size for this device.  The preview size is
     * calculated taking the aspect ratio of the device into account, which
     * ensures that the preview image is close to ideal size possible while
     * taking the aspect ratio into account.  The reason for this is to
     * create preview that is not distorted.
     *
     * @param availableWidth The width of the control
     */
    protected Camera.Size findBestPreviewSize(boolean isPortrait, int availableWidth, int availableHeight) {
        Utils.log("CameraPreviewBase", "surfaceChanged(boolean" + isPortrait + "int width " + availableWidth + "int height " + availableWidth + ")");
        // In portrait the available sides are swapped so the device ratio is compared with sizes
        // measured width over height; for example 1080x1920 becomes 1920x1080, a ratio of about
        // 1.78.
        if (isPortrait) {
            int t = availableWidth;
            availableWidth = availableHeight;
            availableHeight = t;
        }
        Camera.Size result = null;
        float deviceRatio = (float)availableWidth/availableHeight;

        float smallestDiff = Float.MAX_VALUE;
        // The result is seeded with the first entry, so previewSizes must be non-empty; an empty
        // list throws here.
        result = previewSizes.get(0);
        for (Camera.Size size : previewSizes) {
            float ratio = (float)size.width/size.height;
            float diff = Math.abs(deviceRatio - ratio);

            // Keeps the size closest in aspect ratio. On an exact tie the later size wins if it is
            // at least as large on both sides; for example, with 1280x720 listed before 1920x1080
            // and a 1.78 device ratio, 1920x1080 is kept.
            if ( diff < smallestDiff || (diff == smallestDiff && ((size.width >= result.width) && (size.height >= result.height)))) {
                smallestDiff = diff;
                result = size;
            }
        }
        previewSizeFound = true;
        float smallestDiff2 = smallestDiff;
        for (Camera.Size size : previewSizes) {
            float ratio = (float)size.width/size.height;
            // Second pass: any size at least as large on both sides whose ratio error is within
            // 0.01 of the best error replaces the result, so a bigger size of nearly the same
            // shape is preferred. Each replacement raises the bar for later entries.
            float diff = Math.abs(Math.abs(deviceRatio - ratio) - smallestDiff2);
            if (size.width >= result.width && size.height >= result.height)
            {
                if (diff < 0.01)
                {
                    result = size;
                }
            }
        }

        return result;
    }

    protected Camera.Size findPictureSize(Camera.Size previewSize)
    {
        Utils.log("CameraPreviewBase", "surfaceChanged(Camera.Size" + previewSize + ")");
        int w = previewSize.width;
        int h = previewSize.height;
        Camera.Size result = null;
        // The first supported picture size is the default. It is replaced only when both its sides
        // are below 1500; the loop then takes each size at least as large on both sides as the
        // current pick, so 640x480, 1280x960, 2592x1944 ends at 2592x1944.
        result = pictureSizes.get(0);
        if (result.width < 1500 && result.height < 1500) {
            for (Camera.Size size : pictureSizes) {
                if (result == null || ((size.width >= result.width) && (size.height >= result.height))) {
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * Adjust the size of the surface so it is centered and with the correct
     * aspect ratio.  This code handles both portrait and landscape mode.  This
     * calculation is typically done as a RELATIVE layout of the preview image
     * control.
     */

    protected boolean adjustSurfaceLayoutSize2(Camera.Size previewSize, boolean isPortrait,
                                               int availableWidth, int availableHeight) {

        // The view must sit in a RelativeLayout, because its layout params are cast to
        // RelativeLayout.LayoutParams. Returns true only when the requested size differs from the
        // current view size, and the caller takes that as a resize to wait for.
        Utils.log("CameraPreviewBase", "adjustSurfaceLayoutSize(Camera.Size" + previewSize + "boolean portrait " + isPortrait + ", int availableWidth " + availableWidth + ", int availableHeight " + availableHeight + ")");
        float tx;
        float ty;

        // calculate the needed scale to fit the screen

        if (isPortrait) {
            // tx is matched against the available height and ty against the available width.
            tx = previewSize.width;
            ty = previewSize.height;
        } else {
            tx = previewSize.height;
            ty = previewSize.width;
        }
        // Example, portrait with a 1280x720 preview in 1080x1800: scaleX is 1800/1280 = 1.406 and
        // scaleY is 1080/720 = 1.5.
        float scaleX = availableHeight / tx;
        float scaleY = availableWidth / ty;

        // FitToParent takes the smaller scale, otherwise the larger one fills the screen
        if (layoutMode == LayoutMode.FitToParent) {
            // With the numbers above, FitToParent uses 1.406 and gives a view 1012 wide and 1800
            // high; NoBlank uses 1.5 and gives 1080 by 1920.
            if (!(scaleX < scaleY)) {
                scaleX = scaleY;
            }
        } else {
            if ((scaleX < scaleY)) {
                scaleX = scaleY;
            }
        }
        // grow preview size to ensure that it fits the screen
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        int newWidth = (int) (tx * scaleX);
        int newHeight = (int) (ty * scaleX);
        // once a preview size was found, the available size is used as is
        if (!previewSizeFound) {
            // The scaled sides are swapped back, because newHeight comes from ty, which was
            // matched against the width.
            availableWidth = newHeight;
            availableHeight = newWidth;
        }
        boolean changed = (availableWidth != this.getWidth()) || (availableHeight != this.getHeight());
        // Only update the layout if the size has changed.
        if ( changed ) {
                adjustParams(params, availableWidth, availableHeight);
            }
        return changed;
    }

    /**
     * Writes the size and, when a center point is set, margins that center the view on it; for
     * example, centerY 960 with height 1800 gives topMargin 60.
     */
    private void adjustParams(RelativeLayout.LayoutParams params, int width, int height) {
        params.height = height;
        params.width = width;
        if (centerX >= 0) {
            params.topMargin = centerY - (params.height / 2);
            params.leftMargin = centerX - (params.width / 2);
        }
        setLayoutParams(params);
    }

    protected void applyCameraParameters(Camera.Parameters cameraParameters, boolean isPortrait) {
        Utils.log("CameraPreviewBase", "adjustSurfaceLayoutSize(Camera.Parameters" + cameraParameters + "boolean portrait " + isPortrait + ")");
        // Before API level 8 orientation goes through a raw parameter string; from level 8 on, the
        // preview is rotated with setDisplayOrientation.
        if (android.os.Build.VERSION.SDK_INT < 8)
        {
            if (isPortrait)
                cameraParameters.set("orientation", "portrait");
            else
                cameraParameters.set("orientation", "landscape");
        }
        else
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Stays 180 only if the rotation matches no case.
            int angle = 180;
            // Two specific device models use (360 minus rotation) mod 360, so ROTATION_90 gives
            // 270. Every other device uses (90 minus rotation) mod 360, so ROTATION_90 gives 0 and
            // ROTATION_180 gives 270.
            if (android.os.Build.MODEL.equals("GT-P5100"))
            {
                switch (display.getRotation())
                {
                    case Surface.ROTATION_0:  angle = 0; break;
                    case Surface.ROTATION_90: angle = 270; break;
                    case Surface.ROTATION_180:  angle = 180; break;
                    case Surface.ROTATION_270:  angle = 90; break;
                }
            }
            else if (android.os.Build.MODEL.equals("Nexus 10"))
            {
                switch (display.getRotation())
                {
                    case Surface.ROTATION_0:  angle = 0; break;
                    case Surface.ROTATION_90: angle = 270; break;
                    case Surface.ROTATION_180:  angle = 180; break;
                    case Surface.ROTATION_270:  angle = 90; break;
                }
            }
            else
            {
                switch (display.getRotation())
                {
                    case Surface.ROTATION_0:  angle =90; break;
                    case Surface.ROTATION_90: angle =0; break;
                    case Surface.ROTATION_180:  angle =270; break;
                    case Surface.ROTATION_270:  angle =180; break;
                }
            }
            camera.setDisplayOrientation(angle);
        }

        // Focus modes are tried in the order continuous video, continuous picture, auto, and the
        // first one the camera lists goes into the passed-in parameters. If none is listed,
        // autoFocusSupported becomes false and the subclass then captures without focusing.
        if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null
                && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO )) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
            else if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null
                && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
            else if (camera != null && camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null
                && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        else {
            autoFocusSupported = false;
        }

        // Preview and picture sizes come from fields chosen earlier, so findBestPreviewSize and
        // findPictureSize must have run first or this throws on null.
        cameraParameters.setJpegQuality(100);
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        // Large picture sizes are halved when Utils.isNexusTablet() is true; for example 4000x3000
        // becomes 2000x1500. The object is an entry of pictureSizes, so the halving also changes
        // that list entry for later searches.
        if (pictureSize.width >= 3000 && Utils.isNexusTablet())
        {
            pictureSize.width /= 2;
            pictureSize.height /= 2;
        }

       cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Changes reach the camera only here; the caller stops the preview before this call and
        // starts it again afterwards.
        camera.setParameters(cameraParameters);

    }

    protected boolean isPortrait2() {
        Utils.log("CameraPreviewBase", "isPortrait()");
        // Only a portrait configuration returns true; any other orientation counts as landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        Utils.log("CameraPreviewBase", "setOneShotPreviewCallback(PreviewCallback" + callback + ")");
        // Without a camera the call does nothing.
        if (camera == null) return;

        camera.setOneShotPreviewCallback(callback);
    }

    /**
     * Null until applyPreviewSize selects a size, and null again after a failed startPreview.
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Only stored here; the subclass calls it after each successful startPreview.
     */
    protected void setOnPreviewReady(PreviewReadyCallback c) {
        readyCallback = c;
    }

    // Camera.PreviewCallback

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
    }
    protected void setResizeWidth(int resizeWidth) {
        this.resizeWidth = resizeWidth;
    }
    protected void setResizeHeight(int resizeHeight) {
        this.resizeHeight = resizeHeight;
    }
    /**
     * Called from surfaceChanged with the new surface size; implementations pick sizes, resize the
     * view and start the preview.
     */
    protected abstract void applyPreviewSize(final int availableWidth, final int availableHeight);

    public interface PreviewReadyCallback {
        public void onPreviewReady();
    }
    @Override
    public void onConfigurationChanged(Configuration arg0) {

    }

    @Override
    public void onLowMemory() {
        Log.d("LOW","MEMORY");
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Utils.log("CameraPreviewBase", "public void surfaceDestroyed(SurfaceHolder holder)");
        // Clearing layoutApplied makes the next surfaceChanged choose sizes and lay out again once
        // the surface is recreated.
        layoutApplied = false;
        AppContext.getInstance().releaseCamera();
    }
    /**
     * Empty here; the manual subclass overrides it to take the picture.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
