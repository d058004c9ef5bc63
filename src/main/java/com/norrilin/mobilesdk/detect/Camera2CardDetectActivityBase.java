/*
 * Runs a Camera2 card capture screen with a full-screen preview and tap-to-capture stills.
 * onCreate builds a black RelativeLayout holding an AutoFitTextureView, and a tap on that view
 * calls capture. onResume starts the CardCamera handler thread, installs the texture listener and
 * opens a camera; onPause closes everything and stops the thread. startPreview is entered either
 * when the camera opens (on the background thread) or when the texture becomes available (on the
 * main thread), and it needs mCameraDevice and mImageReader already set. Each still lands in a
 * JPEG ImageReader whose listener passes it to the subclass's imageCaptured on the main thread and
 * closes it afterwards; a camera that fails to open reports code 14 to the SDK error listener and
 * finishes the activity.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.TaskState;
import com.norrilin.mobilesdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Camera2 card capture screen: a full-screen preview of the back camera under
 * mContentView; a tap on the preview takes one JPEG still through an ImageReader and hands it to
 * imageCaptured.
 */
public abstract class Camera2CardDetectActivityBase extends Activity {

    private final static String TAG = Camera2CardDetectActivityBase.class.getName();

    /**
     * Subclasses can add their own overlay views here; the preview texture is added first, so
     * views added later are drawn over it.
     */
    protected RelativeLayout mContentView;
    /**
     * Never assigned in this class, so it may stay null; it is hidden as soon as a capture shows
     * the hold-steady text.
     */
    protected View initialMessageView;
    /**
     * Also left to subclasses and may be null; its visibility follows every
     * setHoldSteadyTextVisibility call.
     */
    protected View finalMessageView;
    /**
     * Rebuilt on every startPreview; capture copies its FLASH_MODE into the still request, so a
     * flash mode set here carries over to the still.
     */
    protected CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Set only once a session is configured; capture does nothing while it is null.
     */
    protected CameraCaptureSession mCaptureSession;

    private AutoFitTextureView mTextureView;
    private CameraDevice mCameraDevice;
    private ImageReader mImageReader;
    /**
     * Kept so the previous preview surface can be released when startPreview runs again and when
     * the camera closes.
     */
    private Surface mPreviewSurface;
    /**
     * Created in onResume and quit in onPause; the camera, session and ImageReader callbacks are
     * all given its handler.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Set while a still request is outstanding; only a failed request and closeCamera clear it, so
     * taps after a successful capture are ignored until the camera is closed.
     */
    private boolean capturing = false;

    /** Called with the captured JPEG still; the image is closed after this returns. */
    public abstract void imageCaptured(Image image);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = new RelativeLayout(this);
        mContentView.setBackgroundColor(getResources().getColor(android.R.color.black));
        mTextureView = new AutoFitTextureView(this);
        mContentView.addView(mTextureView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Any tap tries a capture; capture itself drops taps that come before the session is ready
        // or while a capture is pending.
        mTextureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        setContentView(mContentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread must be running before openCamera, because the reader listener and the camera
        // callbacks are given mBackgroundHandler.
        mBackgroundThread = new HandlerThread("CardCamera");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture can arrive before or after the camera opens; if the camera is
                // already open the session is rebuilt so the preview surface joins it, otherwise
                // onOpened starts the session with the texture already in place.
                if (mCameraDevice != null) {
                    startPreview();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is closed while its handler thread still runs, and then the thread is quit;
        // the fields are cleared so the next onResume starts a fresh thread.
        closeCamera();
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already begun finishing the activity; the task is then marked canceled and, if
        // a controller instance exists, the card cropping listener is told with null arguments.
        AppContext.getInstance().setTaskState(TaskState.CANCELED);
        if (NorrilinAndroidMobileSDKController.getInstance() != null) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCancelCapture(null, null, null);
        }
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // The first camera listed is kept unless a back-facing one comes later. Each
            // back-facing id overwrites the choice, so the last back-facing camera wins, and if
            // there is none the first camera is used.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                }
            }
            // With an empty camera list nothing is opened and no error is reported, so the screen
            // stays black.
            if (cameraId == null) {
                return;
            }
            // This is the floor for the still size. A JPEG size replaces it only when its pixel
            // area is larger: 4032x3024 (12,192,768 pixels) beats 1920x1080 (2,073,600). If the
            // camera lists nothing larger, 1920x1080 is kept.
            Size largest = new Size(1920, 1080);
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null && map.getOutputSizes(ImageFormat.JPEG) != null) {
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    // The areas are compared as long so that width times height cannot overflow an
                    // int.
                    if ((long) size.getWidth() * size.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                        largest = size;
                    }
                }
            }
            // At most two images are held at once; each is closed after imageCaptured returns,
            // which frees its slot.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // This runs on the background handler; the image is handed to the main thread
                    // so that imageCaptured can touch views.
                    final Image image = reader.acquireNextImage();
                    if (image == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                imageCaptured(image);
                            } finally {
                                // finally closes the image even when imageCaptured throws, so the
                                // reader does not run out of its two slots.
                                image.close();
                            }
                        }
                    });
                }
            }, mBackgroundHandler);
            // Width and height are passed swapped, so a 1920x1080 reader gives the view 1080 by
            // 1920.
            mTextureView.setAspectRatio(largest.getHeight(), largest.getWidth());
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Runs on the background thread; startPreview includes the preview surface
                    // only if the texture already exists.
                    mCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnected device can't be used; clearing the field makes capture and
                    // later texture callbacks skip it.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    mCameraDevice = null;
                    // The listener is optional; code 14 with the same message is also sent from
                    // the catch below.
                    if (NorrilinAndroidMobileSDKController.getInstance() != null
                            && NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null) {
                        NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener()
                                .didFailWithError(14, "Unable to open the camera.");
                    }
                    finish();
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // SecurityException covers a missing camera permission, which is reported the same way
            // as onError.
            Utils.log(TAG, e.getMessage());
            if (NorrilinAndroidMobileSDKController.getInstance() != null
                    && NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener() != null) {
                NorrilinAndroidMobileSDKController.getInstance().getNorrilinErrorListener()
                        .didFailWithError(14, "Unable to open the camera.");
            }
            finish();
        }
    }

    /**
     * Starts the session: the still reader always, the preview once the texture is there (the
     * texture listener calls this again then).
     */
    private void startPreview() {
        try {
            // A new builder is made on each call, so a preview target added by an earlier call is
            // not carried over.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            final List<Surface> surfaces = new ArrayList<>();
            // The reader's surface is always in the session because capture targets it; the
            // preview surface is added only when the texture exists.
            surfaces.add(mImageReader.getSurface());
            final SurfaceTexture texture = mTextureView.getSurfaceTexture();
            if (texture != null) {
                // The texture's buffers take the still size, so the preview and the still share
                // one aspect ratio.
                texture.setDefaultBufferSize(mImageReader.getWidth(), mImageReader.getHeight());
                if (mPreviewSurface != null) {
                    // The surface from an earlier call is released before a new one wraps the same
                    // texture.
                    mPreviewSurface.release();
                }
                Surface preview = new Surface(texture);
                mPreviewSurface = preview;
                mPreviewRequestBuilder.addTarget(preview);
                surfaces.add(preview);
            }
            // Creating a session on the same device replaces any earlier session.
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // onPause or an error may have closed the camera while the session was being
                    // set up; the session is then dropped.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mCaptureSession = session;
                    // Without a texture no preview repeats, but the session is still stored, so
                    // capture can already take stills into the reader.
                    if (texture != null) {
                        try {
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                        } catch (CameraAccessException e) {
                            Utils.log(TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // The failure is only logged; mCaptureSession is null the first time, so taps
                    // keep being ignored.
                    Utils.log(TAG, "preview configuration failed");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Utils.log(TAG, e.getMessage());
        }
    }

    /**
     * Takes one JPEG still of the card; the hold-steady text shows until the crop is done.
     */
    public void capture() {
        // Taps that come before a configured session, or during an outstanding capture, are
        // dropped.
        if (mCameraDevice == null || mCaptureSession == null || capturing) {
            return;
        }
        capturing = true;
        // The hold-steady text is shown before the request is sent, and nothing in this class
        // hides it again.
        setHoldSteadyTextVisibility(View.VISIBLE);
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the reader surface is targeted, and the repeating preview keeps running
            // alongside.
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            Integer flash = mPreviewRequestBuilder.get(CaptureRequest.FLASH_MODE);
            // The preview's flash mode is used when one is set there; otherwise FLASH_MODE_OFF.
            builder.set(CaptureRequest.FLASH_MODE, flash != null ? flash : CameraMetadata.FLASH_MODE_OFF);
            // No capture callback is given, so the result arrives only through the reader
            // listener.
            mCaptureSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // Clears the flag so the next tap can try again.
            capturing = false;
            Utils.log(TAG, e.getMessage());
        }
    }

    public void setHoldSteadyTextVisibility(int visibility) {
        // Showing the hold-steady text hides the initial message, but hiding it again does not
        // bring the initial message back.
        if (initialMessageView != null && visibility == View.VISIBLE) {
            initialMessageView.setVisibility(View.GONE);
        }
        if (finalMessageView != null) {
            finalMessageView.setVisibility(visibility);
        }
    }

    private void closeCamera() {
        // Closes the session first, then the preview surface, the device and the reader; capturing
        // is reset so that taps are accepted after the next onResume.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        capturing = false;
    }
}
