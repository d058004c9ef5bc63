// Stand-in for the Facebook SDK's Profile (not served): a profile is fetched from the Graph API, which is not here, so there is never a current one.
package com.facebook;

import android.net.Uri;

import androidx.annotation.Nullable;

public final class Profile {
    private Profile() {
    }

    @Nullable
    public static Profile getCurrentProfile() {
        return null;
    }

    @Nullable
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
