/*
 * Wraps one YUV_420_888 camera image as the frame type OpenCV's camera bridge expects. withImage
 * copies the luminance plane into a grey Mat and, on request, a full NV21 Mat, so the Image can be
 * closed once the frame is built. gray returns the luminance data, and rgba converts the NV21 data
 * on each call. release frees the native Mats.
 */
package com.dravivia.android.capturesdk.opencv;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

import com.dravivia.android.capturesdk.graphics.ImageUtils;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Implementation of CvCameraViewFrame for Android's ImageReader.
 */
class CameraFrame implements CameraBridgeViewBase.CvCameraViewFrame {
    private static final int DEFAULT_PREVIEW_FORMAT = ImageFormat.YUV_420_888;

    private final Mat mYuvFrameData;
    private final Mat mNv21FrameData;
    private final int mWidth;
    private final int mHeight;
    private final Mat mRgba;

    /**
     * Returns null for a null image and throws IllegalArgumentException for other formats or plane
     * counts; only the format and plane count are checked, not the strides the message mentions.
     */
    static CameraFrame withImage(Image image, boolean requestNV21data) {
        if (image == null) return null;
        Image.Plane[] planes = image.getPlanes();
        if (image.getFormat() != DEFAULT_PREVIEW_FORMAT || planes.length != 3) {
            throw new IllegalArgumentException(
                    "CameraFrame expected YUV_420_888 image: 3 planes. 0: stride=1,  1/2: stride=2");
        }

        byte[] y = ImageUtils.extractLuminanceComponentFromYUV420(image);
        // A direct buffer, the kind OpenCV's ByteBuffer-based Mat constructor wraps.
        ByteBuffer yBuff = ByteBuffer.allocateDirect(y.length);
        yBuff.put(y);

        Mat yuvFrameData = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC1, yBuff);
        // Without an NV21 request an empty Mat, not null, is kept, so rgba's null check does not
        // reject it.
        Mat nv21FrameData = new Mat();

        if (requestNV21data) {
            byte[] nv21 = ImageUtils.yuv_420_888ToNv21(image);
            // NV21 takes height * 1.5 rows of width bytes. For example, height 480 gives 720 rows.
            nv21FrameData = new Mat(image.getHeight() + image.getHeight() / 2, image.getWidth(), CvType.CV_8UC1);
            nv21FrameData.put(0, 0, nv21);
        }

        // Passes width before height to match the private constructor.
        return new CameraFrame(
                yuvFrameData, nv21FrameData,
                image.getWidth(), image.getHeight());
    }

    /**
     * This public constructor takes height before width, the opposite of the private one, and
     * stores no NV21 data, so rgba throws AssertionError for frames built here.
     */
    public CameraFrame(Mat Yuv420sp, int height, int width) {
        super();
        mWidth = width;
        mHeight = height;
        mYuvFrameData = Yuv420sp;
        mNv21FrameData = null;
        mRgba = new Mat();
    }

    private CameraFrame(Mat Yuv420sp, Mat NV21, int width, int height) {
        super();
        mWidth = width;
        mHeight = height;
        mYuvFrameData = Yuv420sp;
        mNv21FrameData = NV21;
        mRgba = new Mat();
    }

    /**
     * Must be called once the frame is done with, because the native Mat memory is not freed by
     * the frames themselves.
     */
    public void release() {
        mRgba.release();
        mYuvFrameData.release();
        if (mNv21FrameData != null) mNv21FrameData.release();
    }

    @Override
    public Mat gray() {
        // A submatrix spanning the whole frame, sharing memory with mYuvFrameData rather than
        // copying it.
        return mYuvFrameData.submat(0, mHeight, 0, mWidth);
    }

    @Override
    public Mat rgba() {
        if (mNv21FrameData == null) throw new AssertionError("NV21 Frame Data cannot be null");
        // Converts again on every call into the same mRgba, producing 4 channels.
        Imgproc.cvtColor(mNv21FrameData, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        return mRgba;
    }
}
