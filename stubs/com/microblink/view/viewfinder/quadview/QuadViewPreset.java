// Stand-in for the Microblink barcode SDK: the look of the quad overlay; each preset names the quad's resting place, as left, top, right, bottom scaled to 0..1.
package com.microblink.view.viewfinder.quadview;

public enum QuadViewPreset {
    DEFAULT_CORNERS_FROM_SCAN_ACTIVITY(0.1f, 0.3f, 0.9f, 0.7f),
    DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY(0.05f, 0.4f, 0.95f, 0.6f);

    final float left;
    final float top;
    final float right;
    final float bottom;

    QuadViewPreset(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
