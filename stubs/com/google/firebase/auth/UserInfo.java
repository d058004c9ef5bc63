// Stand-in for Firebase Auth's UserInfo (not served): one provider entry of a FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserInfo {
    private final String providerId;

    UserInfo(String providerId) {
        this.providerId = providerId;
    }

    /** "password", "google.com" or "facebook.com". */
    @NonNull
    public String getProviderId() {
        return providerId;
    }

    /** No provider here hands over a photo. */
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }
}
