// Stands in for the card-reading SDK's native engines (libzcard, libImageMetrics), which have no build for this host: Robolectric shadows of their native methods that find, crop and grade a card in the pixels they are given.
package com.norrilin.mobilesdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zallenix.imagemetrics.ImageMetrics;
import zallenix.zcard.ZCard;

public final class ZallenixStandIn {

    private ZallenixStandIn() {
    }

    /** The card is what differs from the picture's corner colour; its bounding box is the crop. */
    @Implements(ZCard.class)
    public static class ZCardStandIn {
        private int[] pixels;
        private int width;
        private int left;
        private int top;
        private int cropWidth;
        private int cropHeight;

        @Implementation
        protected void n_create() {
            cropWidth = cropHeight = 0;
        }

        @Implementation
        protected void n_release() {
            pixels = null;
        }

        /** 1 when a card covers at least a tenth of the picture, else 0. */
        @Implementation
        protected int n_detectBuffer(int[] argb, int w, int h) {
            int minX = w, minY = h, maxX = -1, maxY = -1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (distance(argb[y * w + x], argb[0]) > 60) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            if (maxX < 0 || (maxX - minX + 1) * (maxY - minY + 1) * 10 < w * h) {
                return 0;
            }
            pixels = argb;
            width = w;
            left = minX;
            top = minY;
            cropWidth = maxX - minX + 1;
            cropHeight = maxY - minY + 1;
            return 1;
        }

        /** 0 (ID-1 card, 85.6 x 54 mm) or 1 (passport page, 125 x 88 mm): whichever aspect ratio is nearer. */
        @Implementation
        protected int n_getCardType() {
            double ratio = (double) Math.max(cropWidth, cropHeight) / Math.min(cropWidth, cropHeight);
            return Math.abs(ratio - 85.6 / 54) <= Math.abs(ratio - 125.0 / 88) ? 0 : 1;
        }

        /** The card's pixels at their own size; the caller scales them. */
        @Implementation
        protected int[] n_crop(int dpi) {
            int[] out = new int[cropWidth * cropHeight];
            for (int y = 0; y < cropHeight; y++) {
                System.arraycopy(pixels, (top + y) * width + left, out, y * cropWidth, cropWidth);
            }
            return out;
        }

        @Implementation
        protected int n_getCropWidth() {
            return cropWidth;
        }

        @Implementation
        protected int n_getCropHeight() {
            return cropHeight;
        }

        private static int distance(int a, int b) {
            return Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff))
                    + Math.abs((a & 0xff) - (b & 0xff));
        }
    }

    @Implements(ImageMetrics.class)
    public static class ImageMetricsStandIn {

        /** Variance of the grey Laplacian over 333, at most 1: the usual sign of blur, a variance under 100, grades under 0.30. */
        @Implementation
        protected float native_sharpness(byte[] rgb, int w, int h, int channels, int bitCount) {
            double sum = 0, squares = 0;
            int n = 0;
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    double lap = grey(rgb, w, x - 1, y) + grey(rgb, w, x + 1, y) + grey(rgb, w, x, y - 1)
                            + grey(rgb, w, x, y + 1) - 4 * grey(rgb, w, x, y);
                    sum += lap;
                    squares += lap * lap;
                    n++;
                }
            }
            double variance = n == 0 ? 0 : squares / n - (sum / n) * (sum / n);
            return (float) Math.min(1, variance / 333);
        }

        /** Share of pixels that are not blown out (every channel 250 or more): 1 means no glare. */
        @Implementation
        protected float native_glare(byte[] rgb, int w, int h, int channels, int bitCount) {
            int blown = 0;
            for (int i = 0; i + 2 < rgb.length; i += 3) {
                if ((rgb[i] & 0xff) >= 250 && (rgb[i + 1] & 0xff) >= 250 && (rgb[i + 2] & 0xff) >= 250) {
                    blown++;
                }
            }
            return rgb.length < 3 ? 0 : 1 - blown * 3f / rgb.length;
        }

        private static double grey(byte[] rgb, int w, int x, int y) {
            int i = (y * w + x) * 3;
            return ((rgb[i] & 0xff) + (rgb[i + 1] & 0xff) + (rgb[i + 2] & 0xff)) / 3.0;
        }
    }
}
