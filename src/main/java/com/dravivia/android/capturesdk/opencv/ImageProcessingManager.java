/*
 * Runs camera frames through OpenCV on one background HandlerThread and reports results through
 * ImageProcessingListener. Preview frames are dropped while a frame is still being processed,
 * tracked by a volatile flag set on the caller's thread and cleared on the worker. A final-capture
 * request is always queued. It turns the latest ImageReader image into a CameraFrame, lets
 * ImageProcessor find the largest quadrilateral, and writes a scaled JPEG file for the listener.
 * The debug fragment can swap the OpenCV parameters at any time.
 */
package com.dravivia.android.capturesdk.opencv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SizeF;

import androidx.annotation.NonNull;

import com.dravivia.android.capturesdk.extensions.OpenCvSize_UtilsKt;
import com.dravivia.android.capturesdk.ui.debug.DebuggingViewFragment;
import com.dravivia.android.capturesdk.utils.android.FileUtilsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageProcessingManager implements DebuggingViewFragment.DebugFragmentParamsChangeListener {
    private static final String TAG = "ImageProcessingManager";

    public static final String CAPTURE_SDK_DIR = "EidCaptureSdk";

    public static final int JPEG_QUALITY = 80;

    public static final int FINAL_IMAGE_CROP_MARGIN = 100;

    private final Context context;
    private final ImageProcessor processor;
    private OpencvProcessingParameters opencvParams;

    private final ImageProcessingListener listener;

    /**
     * Started in the constructor; every processOnHandler call runs on it one after another, and
     * all listener callbacks come from it.
     */
    private HandlerThread thread = new HandlerThread("ImageProcessingThread");
    private Handler handler;

    /**
     * Written by the thread calling process and by the worker, hence volatile.
     */
    private volatile boolean isProcessing = false;

    /**
     * Only touched on the thread calling process; it counts preview frames dropped since the last
     * accepted one.
     */
    private int skippedFrames = 0;

    /**
     * Stored and returned only; nothing shown here reads it.
     */
    private int targetImageRotation = 0;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // quitSafely lets already queued work finish before join waits for the thread to end.
        thread.quitSafely();
        try {
            thread.join();
            thread = null;
            handler = null;
        } catch (InterruptedException e) {
            Log.w(TAG, "Ignoring exception while freeing resources:");
            e.printStackTrace();
        }
    }

    public interface ImageProcessingListener {
        void frameProcessed(Bitmap finalImage, PointF[] quadrilateralVertices);
        void errorProcessing();
        void finalImageProcessed(String croppedImagePath, PointF[] quadrilateralVertices);
    }

    /**
     * The ImageProcessor receives this manager. getLooper blocks until the started thread's looper
     * exists, so the handler is ready when the constructor returns.
     */
    public ImageProcessingManager(@NonNull Context context,
                                  @NonNull OpencvProcessingParameters opencvParams,
                                  @NonNull ImageProcessingListener listener,
                                  @NonNull SizeF targetCroppedSize,
                                  @NonNull Rect centerCropRect) {
        this.context = context;
        this.opencvParams = opencvParams;
        this.processor = new ImageProcessor(this, targetCroppedSize, centerCropRect);
        this.listener = listener;

        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void process(@NonNull ImageReader imageReader) {
        // Preview path: no NV21 data, and the result goes to frameProcessed.
        process(imageReader, false, 0, null);
    }

    public void process(@NonNull ImageReader imageReader, int finalImageWidth, @NonNull String runId) {
        // Final-capture path: NV21 is requested and the image is written to a file named from
        // runId.
        process(imageReader, true, finalImageWidth, runId);
    }

    private void process(
            @NonNull final ImageReader imageReader,
            final boolean isCroppedImageProcessing,
            final int finalImageWidth,
            final String runId) {
        // Final captures are never dropped. For example, three preview frames arriving while one
        // is processed leave skippedFrames at 3, and the next accepted call logs "Skipped 3
        // frames".
        if (isProcessing && !isCroppedImageProcessing) {
            skippedFrames++;
            // discard the frame, just return
            return;
        } else if (skippedFrames > 0) {
            Log.w(TAG, "Skipped " + skippedFrames + " frames");
        }

        // Set before posting, so preview frames offered while this one waits in the queue are
        // already dropped.
        isProcessing = true;
        skippedFrames = 0;

        handler.post(new Runnable() {
            @Override
            public void run() {
                processOnHandler(imageReader, isCroppedImageProcessing, finalImageWidth, runId);
            }
        });
    }

    private void processOnHandler(
            @NonNull ImageReader imageReader,
            boolean isCroppedImageProcessing,
            int finalImageWidth,
            String runId) {
        // acquire the latest image from the handler queue (most recent)
        // and discard older ones
        Image image = imageReader.acquireLatestImage();
        // An empty reader counts as an error, which clears isProcessing so later frames are
        // accepted again.
        if (image == null) {
            errorProcessing();
            return;
        }

        // convert to a representation that OpenCV can process
        CameraFrame frame = CameraFrame.withImage(image, isCroppedImageProcessing);
        // Handles the null return; a non-YUV image makes withImage throw instead.
        if (frame == null) { // conversion error
            image.close();
            errorProcessing();
            return; // to discard
        }

        // Stays null when no quadrilateral is found, and is passed to the listener as null.
        PointF[] quad = null;

        // process the frame
        ImageProcessor.OcvResult ocvResult = processor.process(
                frame, opencvParams, isCroppedImageProcessing);
        Mat debugMat = ocvResult.imageMat;
        if (ocvResult.largestQuadrilateral != null) {
            // The array holds four vertices, so largestQuadrilateral is expected to have exactly
            // four points.
            quad = new PointF[4];
            int i = 0;
            for (Point p : ocvResult.largestQuadrilateral.toArray()) {
                quad[i++] = new PointF((float) p.x, (float) p.y);
            }
        }

        // This branch does not clear isProcessing, so after a final capture, preview frames keep
        // being skipped until an error clears the flag.
        if (isCroppedImageProcessing) {
            // for cropped image processing, resize to fit the desired width
            if (ocvResult.largestQuadrilateral != null) {
                // The image is resized to finalImageWidth only when a quadrilateral was found;
                // otherwise it keeps its own size.
                Size finalImageSize = OpenCvSize_UtilsKt.scaleTo(debugMat.size(), finalImageWidth);
                Imgproc.resize(debugMat, debugMat, finalImageSize);
            }

            // convert to a suitable format
            Bitmap debugBitmap = Bitmap.createBitmap(debugMat.width(), debugMat.height(),
                    Bitmap.Config.ARGB_8888);
            // matToBitmap needs the bitmap to match the Mat's size, which is why the bitmap is
            // created from debugMat's width and height.
            Utils.matToBitmap(debugMat, debugBitmap);

            // write to file
            File imageFile = FileUtilsKt.getImageFile(context, runId);
            String filePath;
            // The stream closes even on failure; an IOException leaves filePath null, and the
            // listener still receives that null.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                debugBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
                fos.flush();
                filePath = imageFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                filePath = null;
            }

            listener.finalImageProcessed(filePath, quad);
        } else {
            // convert to a suitable format for display
            Bitmap bitmap = null;
            // A null result Mat gives a null bitmap to frameProcessed.
            if (debugMat != null) {
                bitmap = Bitmap.createBitmap(debugMat.width(), debugMat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(debugMat, bitmap);
            }
            doneProcessing(bitmap, quad);
        }

        // The result Mat and the frame's Mats are freed before the image is closed; closing it
        // returns the buffer to the ImageReader for later acquires.
        if (debugMat != null) {
            debugMat.release();
        }

        frame.release();
        image.close();
    }

    private void doneProcessing(Bitmap debugBitmap, PointF[] quad) {
        // The listener runs before the flag clears, so frames offered during the callback are
        // still skipped.
        listener.frameProcessed(debugBitmap, quad);
        isProcessing = false;
    }

    private void errorProcessing() {
        // Clears the flag before notifying, so the listener can already submit a new frame from
        // its callback.
        isProcessing = false;
        listener.errorProcessing();
    }

    @Override
    public void opencvParameterChanged(OpencvProcessingParameters opencvParams) {
        // Picked up by the next frame the worker processes.
        this.opencvParams = opencvParams;
    }

    public int getTargetImageRotation() {
        return targetImageRotation;
    }

    public void setTargetImageRotation(int targetImageRotation) {
        this.targetImageRotation = targetImageRotation;
    }
}
