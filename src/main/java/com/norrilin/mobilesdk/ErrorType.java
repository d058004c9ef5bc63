/*
 * Integer error codes as public int constants, compared by value since they are not an enum; 0
 * through 14 and 16 are used, and no constant here takes 15.
 */
package com.norrilin.mobilesdk;

public class ErrorType {
    public static final int NorrilinErrorCouldNotReachServer = 0;
    public static final int NorrilinErrorUnableToAuthenticate = 1;
    public static final int NorrilinErrorUnableToProcess = 2;
    public static final int NorrilinErrorInternalServerError = 3;
    public static final int NorrilinErrorUnknown = 4;
    public static final int NorrilinErrorTimedOut = 5;
    public static final int NorrilinErrorAutoDetectState = 6;
    public static final int NorrilinErrorWebResponse = 7;
    public static final int NorrilinErrorUnableToCrop = 8;
    public static final int NorrilinErrorInvalidLicenseKey = 9;
    public static final int NorrilinErrorInactiveLicenseKey = 10;
    public static final int NorrilinErrorAccountDisabled = 11;
    public static final int NorrilinErrorOnActiveLicenseKey = 12;
    public static final int NorrilinErrorValidatingLicensekey = 13;
    public static final int NorrilinErrorCameraUnauthorized = 14;
    /**
     * Set to 200 rather than the next number in sequence, so a range check such as code <= 16 does
     * not include it.
     */
    public static final int NorrilinNoneError = 200;
    public static final int NorrilinErrorIncorrectDocumentScanned = 16;

}
