/*
 * Converts camera Image objects into byte arrays: encoded JPEG bytes, a tightly packed luminance
 * plane, or an NV21 buffer. Each copy reads a row at a time using the plane's row stride, because
 * a row in the buffer can be longer than the image width. Whole frames become JPEG by first
 * building NV21 and then compressing it with YuvImage.
 */
package com.dravivia.android.capturesdk.graphics;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class ImageUtils {

    /**
     * JPEG images are copied as is, YUV_420_888 images are converted to NV21 and then compressed
     * to JPEG, and any other format returns null.
     */
    public static byte[] imageToByteArray(Image image) {
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            return bytes;
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            return nv21ToJpeg(yuv_420_888ToNv21(image), image.getWidth(), image.getHeight());
        }
        return null;
    }

    /**
     * Copies the Y plane of a YUV_420_888 image into a width * height array, without moving the plane's buffer.
     */
    public static byte[] extractLuminanceComponentFromYUV420(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        // Works on a duplicate so that moving the position does not move the plane buffer itself.
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int width = image.getWidth();
        byte[] luminance = new byte[width * image.getHeight()];
        for (int row = 0; row < image.getHeight(); row++) {
            // Skips row padding. For example, with width 640 and row stride 704, row 2 starts at
            // buffer index 1408 and lands at array index 1280.
            buffer.position(row * plane.getRowStride());
            buffer.get(luminance, row * width, width);
        }
        return luminance;
    }

    private static byte[] nv21ToJpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null strides make YuvImage treat the NV21 data as tightly packed, which is how
        // yuv_420_888ToNv21 lays it out.
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        // Compresses the full frame at quality 100.
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out); // YUV to JPG
        return out.toByteArray();
    }

    public static byte[] yuv_420_888ToNv21(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer0 = planes[0].getBuffer().duplicate();
        // buffer2 is plane 1 (U) and buffer1 is plane 2 (V); the names follow their place in the
        // NV21 output, not the plane index.
        ByteBuffer buffer2 = planes[1].getBuffer();
        ByteBuffer buffer1 = planes[2].getBuffer();

        int width = image.getWidth();
        int height = image.getHeight();
        // Chroma is half size, rounded up. A 5x3 image gives 3x2 chroma and an array of 15 + 2*6 =
        // 27 bytes.
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;

        byte[] typeDef = new byte[width * height + 2 * chromaWidth * chromaHeight];
        for (int row = 0; row < height; row++) {
            buffer0.position(row * planes[0].getRowStride());
            buffer0.get(typeDef, row * width, width);
        }

        // NV21 interleaves V (plane 2) before U (plane 1)
        int offset = width * height;
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                // The absolute get(index) leaves the chroma buffers' positions unchanged. Using
                // rowStride and pixelStride reads correctly whether the plane is interleaved
                // (pixel stride 2) or planar (pixel stride 1).
                typeDef[offset++] = buffer1.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                typeDef[offset++] = buffer2.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }

        return typeDef;
    }
}
