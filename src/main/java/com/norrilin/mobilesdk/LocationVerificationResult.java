/*
 * Plain int codes for a location check result: failed, passed or not available.
 */
package com.norrilin.mobilesdk;

public class LocationVerificationResult {
    /**
     * Result constants
     */
    public static final int FAILED = 0;
    public static final int PASSED = 1;
    public static final int NOT_AVAILABLE = 2;
}
