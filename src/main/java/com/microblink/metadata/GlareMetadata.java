package com.microblink.metadata;

/**
 * Tells whether the frame passed to the library contains glare or not.
 */
public class GlareMetadata extends Metadata {
    private boolean glareDetected;

    public GlareMetadata(boolean glareDetected) {
        this.glareDetected = glareDetected;
    }

    /**
     * Reports if glare is detected in current image frame or not.
     * @return Glare detected or not.
     */
    public boolean isGlareDetected() {
        return glareDetected;
    }
}
