// Stand-in for Play services' ConnectionResult (not served).
package com.google.android.gms.common;

import androidx.annotation.Nullable;

/**
 * Holds only a message here, while Play services' ConnectionResult is built from a status code.
 */
public class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }
}
