// Stands in for the card-reading SDK's native face-liveness engine (libzfaceliveness), which has no build for this host: a Robolectric shadow of ZFaceLiveCapture's native methods that finds a face and tells its eyes open or closed in the NV21 frames it is given.
package com.norrilin.mobilesdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import zallenix.zfacelive.ZFaceLiveCapture;

/**
 * The face is what differs from the frame's corner brightness (the Y plane, as the frame comes), when it covers at least
 * a tenth of the frame. Each eye's value is how much darker a spot in the region's upper part (at a third and two thirds
 * across, a third down) is than the region's middle: an open eye shows its dark pupil, a closed one its lid. A released
 * engine sees no face.
 */
@Implements(ZFaceLiveCapture.class)
public class ZFaceLiveStandIn {
    private static final float OPEN = 0.2f;

    private final Map<Long, float[]> faces = new HashMap<>();
    private long nextHandle = 1;
    private int width;
    private int height;
    private boolean released;

    @Implementation
    protected void n_release() {
        released = true;
    }

    @Implementation
    protected void n_setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Returns a handle to {x, y, width, height, left eye, right eye}; a width of 0 when no face is seen. */
    @Implementation
    protected long n_extractFaceInfo(byte[] buffer, int orientation, float frameEdge) {
        float[] face = new float[6];
        if (!released && buffer != null && width > 0 && buffer.length >= width * height) {
            int corner = buffer[0] & 0xff;
            int minX = width, minY = height, maxX = -1, maxY = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (Math.abs((buffer[y * width + x] & 0xff) - corner) > 40) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            int w = maxX - minX + 1;
            int h = maxY - minY + 1;
            if (maxX >= 0 && w * h * 10 >= width * height) {
                float skin = spot(buffer, minX + w / 2, minY + h / 2, w, h);
                face = new float[]{minX, minY, w, h,
                        darkness(skin, spot(buffer, minX + w / 3, minY + h / 3, w, h)),
                        darkness(skin, spot(buffer, minX + 2 * w / 3, minY + h / 3, w, h))};
            }
        }
        faces.put(nextHandle, face);
        return nextHandle++;
    }

    /** Mean brightness of a spot a tenth of the region across, centred on (cx, cy). */
    private float spot(byte[] buffer, int cx, int cy, int w, int h) {
        int rx = Math.max(1, w / 20);
        int ry = Math.max(1, h / 20);
        int sum = 0;
        int n = 0;
        for (int y = cy - ry; y <= cy + ry; y++) {
            for (int x = cx - rx; x <= cx + rx; x++) {
                sum += buffer[y * width + x] & 0xff;
                n++;
            }
        }
        return (float) sum / n;
    }

    private static float darkness(float skin, float eye) {
        return skin <= 0 ? 0 : Math.max(0, (skin - eye) / skin);
    }

    @Implementation
    protected int[] n_faceInfo_region(long handle) {
        float[] face = faces.get(handle);
        return new int[]{(int) face[0], (int) face[1], (int) face[2], (int) face[3]};
    }

    @Implementation
    protected boolean n_faceInfo_detectedFace(long handle) {
        return faces.get(handle)[2] > 0;
    }

    @Implementation
    protected float n_faceInfo_leftEyeValue(long handle) {
        return faces.get(handle)[4];
    }

    @Implementation
    protected float n_faceInfo_rightEyeValue(long handle) {
        return faces.get(handle)[5];
    }

    @Implementation
    protected boolean n_faceInfo_leftEyeOpen(long handle) {
        return faces.get(handle)[4] > OPEN;
    }

    @Implementation
    protected boolean n_faceInfo_rightEyeOpen(long handle) {
        return faces.get(handle)[5] > OPEN;
    }

    @Implementation
    protected void n_releaseFaceInfo(long handle) {
        faces.remove(handle);
    }
}
