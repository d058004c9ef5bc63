// Stand-in for Firebase Auth's FacebookAuthProvider (not served): the Facebook Login stand-in's access token is the account's e-mail address.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@NonNull String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
