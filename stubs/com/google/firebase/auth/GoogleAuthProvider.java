// Stand-in for Firebase Auth's GoogleAuthProvider (not served): the Google Sign-In stand-in's id token is the account's e-mail address.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
