package com.dravivia.android.capturesdk.graphics;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class ImageUtils {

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
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int width = image.getWidth();
        byte[] luminance = new byte[width * image.getHeight()];
        for (int row = 0; row < image.getHeight(); row++) {
            buffer.position(row * plane.getRowStride());
            buffer.get(luminance, row * width, width);
        }
        return luminance;
    }

    private static byte[] nv21ToJpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out); // YUV to JPG
        return out.toByteArray();
    }

    public static byte[] yuv_420_888ToNv21(Image image) {
        ByteBuffer buffer0 = image.getPlanes()[0].getBuffer();
        ByteBuffer buffer2 = image.getPlanes()[1].getBuffer();
        ByteBuffer buffer1 = image.getPlanes()[2].getBuffer();

        int remaining0 = buffer0.remaining();
        int remaining1 = buffer1.remaining();
        int remaining2 = buffer2.remaining();

        byte[] typeDef = new byte[remaining0 + remaining1 + remaining2];
        buffer0.get(typeDef, 0, remaining0);
        buffer1.get(typeDef, remaining0, remaining1); // swapped buffer 1 with 2
        buffer2.get(typeDef, remaining0 + remaining1, remaining2);

        return typeDef;
    }
}
