// Stands in for OpenCV's Android Utils (org.opencv.android.Utils): Bitmap <-> Mat conversion (RGBA, 8 bits a channel).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        // Android's getPixels gives unpremultiplied ARGB, so this Mat holds unpremultiplied RGBA,
        // whereas OpenCV's bitmapToMat copies an ARGB_8888 bitmap's premultiplied bytes unless
        // asked to unpremultiply them.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() == CvType.CV_8UC4) {
            mat.copyTo(rgba);
        } else {
            throw new IllegalArgumentException("Mat must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] data = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, data);
        rgba.release();
        int[] pixels = new int[data.length / 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16
                    | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
