// Stands in for the device's back camera: a camera in Robolectric's ShadowCameraManager whose sessions expose a picture (a light card on a dark background, or none) to their ImageReaders.
package com.dravivia.android.capturesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

final class CameraStandIn {
    /** The card's place in the picture, as fractions of its width and height; null for a picture with no card. */
    static RectF card;
    static volatile CaptureRequest preview;

    private CameraStandIn() {
    }

    /** Adds a back camera with 1920x1080 YUV and preview outputs, and grants the camera permission. */
    static void install() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080)).addOutputSize(new Size(1920, 1080)).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        preview = null;
    }

    /** The preview's texture comes up (no layer is drawn under Robolectric), so the capture screen opens the camera. */
    static void showPreview(Activity activity) {
        TextureView view = activity.findViewById(R.id.capture_fragment_preview_texture);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }

    /** The camera sends one frame of the repeating preview request. */
    static void frame() {
        expose(preview);
    }

    private static void expose(CaptureRequest request) {
        for (Surface surface : request.getTargets()) {
            if (surface.getClass() != Surface.class) { // an ImageReader's surface, not the on-screen texture
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
            }
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        /** As on a device, a null handler means the calling thread's looper. */
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            preview = request;
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            preview = null;
        }

        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            expose(request);
            return 1;
        }
    }

    /** The app's ImageReader over Robolectric's Java shadow (native graphics has no YUV producer), so that its images are Pictures. */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
    }

    /** An ImageReader image holds the picture in YUV_420_888 planes of the reader's size. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Picture extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            int w = getWidth();
            int h = getHeight();
            Mat luma = new Mat(h, w, CvType.CV_8UC1, new Scalar(40));
            if (card != null) {
                Imgproc.rectangle(luma, new Point(card.left * w, card.top * h), new Point(card.right * w, card.bottom * h), new Scalar(220), -1);
            }
            byte[] y = new byte[w * h];
            luma.get(0, 0, y);
            byte[] chroma = new byte[w * h / 2 - 1];
            Arrays.fill(chroma, (byte) 128);
            return new Image.Plane[] {plane(y, 1), plane(chroma, 2), plane(chroma, 2)};
        }

        private Image.Plane plane(byte[] data, int pixelStride) {
            int rowStride = getWidth();
            return new Image.Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data);
                }
            };
        }
    }
}
