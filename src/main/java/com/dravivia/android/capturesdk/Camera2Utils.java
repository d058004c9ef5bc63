package com.dravivia.android.capturesdk;

import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collection of utility functions used in this package.
 */
class Camera2Utils {

    private static final String TAG = "Camera2Utils";

    static final SparseIntArray FIX_ORIENTATION_MAP = new SparseIntArray(4);

    static {
        FIX_ORIENTATION_MAP.append(Surface.ROTATION_0, 90);
        FIX_ORIENTATION_MAP.append(Surface.ROTATION_90, 0);
        FIX_ORIENTATION_MAP.append(Surface.ROTATION_180, 270);
        FIX_ORIENTATION_MAP.append(Surface.ROTATION_270, 180);
    }


    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }


    /**
     * Given {@code choices} of {@code Size}s supported by a camera, chooses the smallest one whose
     * width and height are at least as large as the respective requested values.
     * The returned size will be of the same aspect ratio as the ratioSize. I.e.:
     *     (ratioSize.getWidth() / ratioSize.getHeight()) == (returned_size.getWidth() / returned_size.getHeight())
     *
     * @param choices     The list of sizes that the camera supports for the intended output class
     * @param width       The minimum desired width
     * @param height      The minimum desired height
     * @param maxWidth    The maximum width that can be chosen
     * @param maxHeight   The maximum height that can be chosen
     * @param ratioSize   {@code Size} whose aspect ratio matches this value of the chosen optimal {@code Size}.
     * @return The optimal {@code Size}, or an arbitrary one if none were big enough
     */
    static Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size ratioSize) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<>();

        int ratioSizeWidth = ratioSize.getWidth();
        int ratioSizeHeight = ratioSize.getHeight();

        for (Size option : choices) {
            // If the size fits within maxWidth and maxHeight and matches the aspect ratio...
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * ratioSizeHeight / ratioSizeWidth) {
                // ...add it to the relevant List:
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough,
        // pick the largest of those not big enough.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "chooseOptimalSize(): Couldn't find any suitable preview size");
            return choices[0];
        }
    }

}
