package com.norrilin.mobilesdk;

/**
 * This interface defines 2 callback functions that can be called by a class
 * implementing this interface.
 */
public interface WebServiceListener {

    // Callback functions
    public void processImageServiceCompleted(Card card);
    public void validateLicenseKeyCompleted(LicenseDetails info);
}
