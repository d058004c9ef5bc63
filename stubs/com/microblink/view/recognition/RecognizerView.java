// Stand-in for the Microblink barcode SDK: the camera view that runs the recognizers. There is no camera or native recognizer here: deliverFrame feeds it what the camera would see, and zxing reads the PDF417 barcodes in it.
package com.microblink.view.recognition;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.Image;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.blinkbarcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.BaseCameraView;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.CameraSurface;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Follows the host's lifecycle (create, start, resume, pause, stop, destroy). On resume the camera "opens": a refused or
 * missing licence key is reported to the CameraEventsListener as FeatureNotSupportedException(INVALID_LICENSE_KEY),
 * a missing camera permission as onCameraPermissionDenied; otherwise the preview runs until pause. Frames are taken
 * only while the preview runs; barcodes are read from them only while scanning is not paused. Callbacks come on the main
 * looper.
 * Licence: this stand-in refuses a key that is null, blank or the sample placeholder "YOUR_PDF417_LICENSE_KEY"; any
 * other key is accepted, with or without a licensee.
 */
public class RecognizerView extends BaseCameraView {
    private static final String PLACEHOLDER_LICENSE_KEY = "YOUR_PDF417_LICENSE_KEY";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecognitionSettings recognitionSettings;
    private ScanResultListener scanResultListener;
    private MetadataListener metadataListener;
    private MetadataSettings metadataSettings;
    private CameraEventsListener cameraEventsListener;
    private OnSizeChangedListener onSizeChangedListener;
    private boolean licensed;
    private boolean previewRunning;
    private boolean scanningPaused;

    public RecognizerView(Context context) {
        super(context);
    }

    public void setLicenseKey(String licenseKey) throws InvalidLicenceKeyException {
        checkLicenseKey(licenseKey);
    }

    public void setLicenseKey(String licenseKey, String licensee) throws InvalidLicenceKeyException {
        checkLicenseKey(licenseKey);
    }

    private void checkLicenseKey(String licenseKey) throws InvalidLicenceKeyException {
        licensed = licenseKey != null && !licenseKey.trim().isEmpty() && !PLACEHOLDER_LICENSE_KEY.equals(licenseKey);
        if (!licensed) {
            throw new InvalidLicenceKeyException("Licence key refused: " + licenseKey);
        }
    }

    public void setRecognitionSettings(RecognitionSettings recognitionSettings) {
        this.recognitionSettings = recognitionSettings;
    }

    public RecognitionSettings getRecognitionSettings() {
        return recognitionSettings;
    }

    public void setScanResultListener(ScanResultListener listener) {
        this.scanResultListener = listener;
    }

    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
        this.metadataListener = listener;
        this.metadataSettings = settings;
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
        this.cameraEventsListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    // Camera and sensor options. There is no camera or orientation sensor here, so they change nothing.

    public void setOnActivityFlipListener(OnActivityFlipListener listener) {
    }

    public void setOrientationAllowedListener(OrientationAllowedListener listener) {
    }

    public void setVideoResolutionPreset(VideoResolutionPreset preset) {
    }

    public void setForceUseLegacyCamera(boolean force) {
    }

    public void setScanningRegion(Rectangle region, boolean rotateWithDevice) {
    }

    public void setPinchToZoomAllowed(boolean allowed) {
    }

    public void setInitialOrientation(Orientation orientation) {
    }

    public void setCameraType(CameraType cameraType) {
    }

    public void setRequestedSurfaceViewForCameraDisplay(CameraSurface surface) {
    }

    public void setOptimizeCameraForNearScan(boolean optimize) {
    }

    public void setAspectMode(CameraAspectMode mode) {
    }

    public void setAnimateRotation(boolean animate) {
    }

    public void setMeteringAreas(RectF[] areas, boolean rotateWithDevice) {
    }

    // Lifecycle

    public void create() {
        cameraViewState = CameraViewState.CREATED;
    }

    public void start() {
        cameraViewState = CameraViewState.STARTED;
    }

    public void resume() {
        cameraViewState = CameraViewState.RESUMED;
        if (!licensed) {
            final FeatureNotSupportedException error = new FeatureNotSupportedException(NotSupportedReason.INVALID_LICENSE_KEY);
            notifyCamera(listener -> listener.onError(error));
        } else if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            notifyCamera(CameraEventsListener::onCameraPermissionDenied);
        } else {
            previewRunning = true;
            notifyCamera(CameraEventsListener::onCameraPreviewStarted);
        }
    }

    public void pause() {
        cameraViewState = CameraViewState.STARTED;
        if (previewRunning) {
            previewRunning = false;
            notifyCamera(CameraEventsListener::onCameraPreviewStopped);
        }
    }

    public void stop() {
        cameraViewState = CameraViewState.CREATED;
    }

    public void destroy() {
        cameraViewState = CameraViewState.DESTROYED;
    }

    public void changeConfiguration(Configuration configuration) {
        requestLayout();
    }

    private void notifyCamera(Consumer<CameraEventsListener> event) {
        final CameraEventsListener listener = cameraEventsListener;
        if (listener != null) {
            mainHandler.post(() -> event.accept(listener));
        }
    }

    // Scanning

    public void pauseScanning() {
        scanningPaused = true;
    }

    /** resetState would drop partial results; the stand-in keeps none. */
    public void resumeScanning(boolean resetState) {
        scanningPaused = false;
    }

    /**
     * What the camera sees. While the preview runs, the frame goes as ImageMetadata to the metadata listener when the
     * metadata settings ask for the current video frame; then, when scanning is not paused and a PDF417 recognizer is
     * set, zxing's PDF417 reader reads the frame and a barcode found there reaches the ScanResultListener as a
     * successful RecognitionResults holding a Pdf417ScanResult. Returns whether the frame was taken (preview running).
     */
    public boolean deliverFrame(Bitmap frame) {
        if (!previewRunning) {
            return false;
        }
        if (metadataListener != null && metadataSettings != null
                && metadataSettings.getImageMetadataSettings().isCurrentVideoFrameEnabled()) {
            final ImageMetadata metadata = new ImageMetadata(new Image(frame));
            mainHandler.post(() -> metadataListener.onMetadataAvailable(metadata));
        }
        if (scanningPaused || scanResultListener == null || !hasPdf417Recognizer()) {
            return true;
        }
        String barcodeData = readPdf417(frame);
        if (barcodeData != null) {
            final RecognitionResults results = new RecognitionResults(
                    new BaseRecognitionResult[]{new Pdf417ScanResult(barcodeData)}, RecognitionType.SUCCESSFUL);
            mainHandler.post(() -> scanResultListener.onScanningDone(results));
        }
        return true;
    }

    /** The text of the PDF417 barcode in the frame, or null when zxing finds none. */
    private static String readPdf417(Bitmap frame) {
        int[] argb = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(argb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        LuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), argb);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException | FormatException | ChecksumException e) {
            return null;
        }
    }

    private boolean hasPdf417Recognizer() {
        if (recognitionSettings == null || recognitionSettings.getRecognizerSettingsArray() == null) {
            return false;
        }
        for (RecognizerSettings settings : recognitionSettings.getRecognizerSettingsArray()) {
            if (settings instanceof Pdf417RecognizerSettings) {
                return true;
            }
        }
        return false;
    }

    // Views and camera state

    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public Orientation getHostScreenOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.ORIENTATION_LANDSCAPE_RIGHT : Orientation.ORIENTATION_PORTRAIT;
    }

    /** A torch works while the preview runs on a device with a camera flash. */
    public boolean isCameraTorchSupported() {
        return previewRunning && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** Returns whether the torch was switched; the switch is immediate, so waiting makes no difference. */
    public boolean setTorchState(boolean on, boolean wait) {
        return isCameraTorchSupported();
    }

    public void setTorchState(boolean on, SuccessCallback callback) {
        callback.onOperationDone(isCameraTorchSupported());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(width, height);
        }
    }
}
